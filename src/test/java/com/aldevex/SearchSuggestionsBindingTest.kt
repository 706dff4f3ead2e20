package com.aldevex

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import app.databinding.SearchItemBinding
import app.databinding.SearchSuggestionsFragmentBinding
import app.databinding.SearchSuggestionsFragmentBindingImpl
import com.aldevex.apis.MraSearchItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Typing a search: the suggestions screen and its rows get their binding objects through DataBindingUtil
 * (the app's DataBinderMapperImpl), and a row shows the suggestion it is bound to.
 */
@RunWith(RobolectricTestRunner::class)
class SearchSuggestionsBindingTest {
    @Test
    fun suggestionsLayoutAndRowAreBoundThroughTheAppMapper() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Material_AppTheme)
        val inflater = LayoutInflater.from(context)

        val screen = SearchSuggestionsFragmentBinding.inflate(inflater, null, false)
        assertTrue(screen is SearchSuggestionsFragmentBindingImpl)

        val row = DataBindingUtil.inflate<SearchItemBinding>(inflater, R.layout.list_suggestion_row, FrameLayout(context), false)
        row.setItem(MraSearchItem(display = "Main St, Springfield"))
        row.executePendingBindings()
        assertEquals("Main St, Springfield", row.label.text.toString())
    }
}
