package com.aldevex.apis;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Excludes the class defined by type.
 */
public class ExactTypeExclusionStrategy implements ExclusionStrategy {

    private final Class<?> type;

    /**
     * 
     * @param type The exact class type to exclude.
     */
    public ExactTypeExclusionStrategy(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Skips any field whose attribute matches the type exactly; subclasses of the type are not
        // skipped.
        return type.equals(f.getDeclaredClass());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // equals() is used instead of isAssignableFrom, so only the exact class is excluded.
        return type.equals(clazz);
    }

}
