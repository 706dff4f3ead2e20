/*
 * Supplies the BrandConfig singleton each time it is called.
 */
package com.aldevex.fragments

import app.brand.BrandConfig

internal object BrandedThemeSupplier : () -> BrandConfig {
    override fun invoke() = BrandConfig.getInstance()
}
