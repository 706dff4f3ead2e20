/*
 * Function object that returns BrandConfig.getInstance() each time it is invoked.
 */
package com.aldevex.activities

import app.brand.BrandConfig

internal object MapActivityBrandLambda: () -> BrandConfig {
    override fun invoke(): BrandConfig {
        return BrandConfig.getInstance()
    }
}
