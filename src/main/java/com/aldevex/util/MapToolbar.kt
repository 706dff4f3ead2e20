package com.aldevex.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import app.brand.BrandConfig
import androidx.appcompat.widget.Toolbar
import com.aldevex.R

/**
 * Toolbar themed light or dark according to the brand's header color hint.
 * An appcompat Toolbar: MaterialToolbar of material 1.6.0 (the version served here) fails in onLayout once a
 * logo is set beside the drawer toggle's arrow, whose drawable has no constant state.
 */
class MapToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    var defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(
    ContextThemeWrapper(
        context, if (BrandConfig.getInstance()
                    .getString("mraLightDarkHeaderColorHint") == "Light"
        ) R.style.Material_ActionBar_Light else R.style.Material_ActionBar
    ),
    attrs,
    defStyleAttr
)
