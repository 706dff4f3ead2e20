/*
 * Carries a list of untyped results, exposed through a single getter with no setter.
 */
package com.aldevex.models;

import java.util.List;

public class EnvironmentResult extends BaseModel {

    private List<Object> results;

    public List<Object> getResults() {
        return results;
    }
}
