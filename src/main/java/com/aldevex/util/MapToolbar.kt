package com.aldevex.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import app.brand.BrandConfig
import com.google.android.material.appbar.MaterialToolbar
import com.aldevex.R

/**
 * Toolbar themed light or dark according to the brand's header color hint.
 */
class MapToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    var defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : MaterialToolbar(
    ContextThemeWrapper(
        context, if (BrandConfig.getInstance()
                    .getString("mraLightDarkHeaderColorHint") == "Light"
        ) R.style.Material_ActionBar_Light else R.style.Material_ActionBar
    ),
    attrs,
    defStyleAttr
)
