package com.aldevex

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import androidx.databinding.DataBindingUtil
import app.databinding.SearchItemBinding
import app.databinding.SearchSuggestionsFragmentBinding
import app.databinding.SearchSuggestionsFragmentBindingImpl
import com.aldevex.activities.MapActivity
import com.aldevex.apis.MraSearchItem
import com.aldevex.fragments.MraMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import map.GoogleMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * Typing a search: the suggestions screen and its rows get their binding objects through DataBindingUtil
 * (the app's DataBinderMapperImpl), and a row shows the suggestion it is bound to: typed in the main screen's
 * search, the stand-in's suggestion (its match in <b> markup) shows formatted, the match in bold.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchSuggestionsBindingTest : StandInTest() {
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

    @Test
    fun aSuggestionRowShowsItsTextWithTheTypedPartInBold() {
        val main = AppHost.start().last()
        val search = main.findViewById<SearchView>(R.id.toolbarSearch)
        search.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        search.setQuery("pine", false)
        idle()
        val rows = main.findViewById<RecyclerView>(R.id.search_suggestions_recycler_view)
        val label = ArrayList<View>().also { rows.findViewsWithText(it, "1200 Pine St, Boulder, CO", View.FIND_VIEWS_WITH_TEXT) }
            .single { it.isShown } as TextView
        val text = label.text as Spanned
        assertEquals("1200 Pine St, Boulder, CO", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("Pine", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
    }

    @Test
    fun aPickedAreaSuggestionSearchesItsOutlineAndIsNamedInTheStatusBarWithClearArea() {
        val main = AppHost.start().last() as MapActivity
        // picked after a ZIP, whose search the area's replaces
        AppHost.searchFirstSuggestion(main, "80304")
        assertTrue(AppHost.waitFor { rows(main) == listOf("1002") })
        AppHost.searchFirstSuggestion(main, "downtown")
        // the area's outline, loaded from its URL, holds two of Boulder's listings (1001, 1003)
        val bar = main.findViewById<View>(R.id.status_bar_header)
        val found = main.resources.getQuantityString(R.plurals.properties_found, 2, 2)
        assertTrue(AppHost.waitFor { AppHost.shows(bar, found) && AppHost.shows(bar, "Downtown Boulder") })
        assertEquals(listOf("1001", "1003"), rows(main).sorted())
        assertTrue(AppHost.shows(bar, main.getString(R.string.border_clear)))
        // the map shows the area's outline until Clear area, which searches the map's region again
        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView.getMapAsync { map = it }
        val outline = { ReflectionHelpers.getField<List<Polygon>>(map, "polygons") }
        assertTrue(AppHost.waitFor { map != null && outline().isNotEmpty() })
        AppHost.tap(bar, main.getString(R.string.border_clear))
        // the map's region, where the area's search left it, holds all six of the stand-in's listings
        assertTrue(AppHost.waitFor { rows(main).size == 6 })
        assertEquals(listOf("1001", "1002", "1003", "1004", "1005", "1006"), rows(main).sorted())
        assertTrue(outline().isEmpty())

        // with the search empty its list offers the previous searches below Current Location; a long press selects each
        val search = main.findViewById<SearchView>(R.id.toolbarSearch)
        search.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        search.setQuery("", false)
        idle()
        val list = main.findViewById<RecyclerView>(R.id.search_suggestions_recycler_view)
        listOf("Downtown Boulder", "80304").forEach {
            list.findContainingItemView(AppHost.shownWithText(list, it)!!)!!.performLongClick()
            idle()
        }
        assertTrue(AppHost.shows(main.window.decorView, "2 selected"))
    }
}
