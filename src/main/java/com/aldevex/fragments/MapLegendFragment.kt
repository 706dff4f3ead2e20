/*
 * Dialog showing a legend of map marker themes above a web page of basic information.
 * createContentView builds one text row per distinct theme id from the brand theme list through
 * createLegendView, which uses addedThemeIds to merge the labels of themes that share an id. It
 * then loads the brand's info URL, rehosted by resolveUrl, into the WebView with brand headers.
 * The marker container is hidden when the hideLegend argument is set or when no theme list exists.
 */
package com.aldevex.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.http.HttpUtils
import com.aldevex.maps.MapMarkerUtil
import com.aldevex.search.ThemeItem
import com.aldevex.search.ThemeList
import com.aldevex.util.DevToolUtil
import java.net.MalformedURLException
import java.net.URL

class MapLegendFragment: BaseDialogFragment() {

    companion object {
        /**
         * The flag travels in the arguments, so a recreated fragment still hides the legend.
         */
        fun create(hideLegend: Boolean): MapLegendFragment {
            val f = MapLegendFragment()
            val args = Bundle()
            args.putBoolean("hideLegend", hideLegend)
            f.arguments = args
            return f
        }
    }

    /**
     * Set in createContentView before any legend view is built, and 0 until then.
     */
    private var density = 0f
    /**
     * Theme ids that already have a row, reset for each new content view so rows are not merged
     * with those of a previous view.
     */
    private var addedThemeIds: ArrayList<String>? = null

    /**
     * Returns a new row for an unseen id, or null for a null item or a repeated id; a repeated id
     * has its label appended to the existing row, found by tag. Example: two themes with id x and
     * labels Sale and Lease give one row reading Sale, Lease.
     */
    private fun createLegendView(baseLayout: View, item: ThemeItem?): TextView? {
        item?.run {
            val id = this.id
            if(addedThemeIds?.contains(id) != true) {
                val textView = TextView(activity)
                textView.tag = id
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.text = label
                textView.setTextColor(resources.getColor(R.color.default_text_color))
                val drawable = MapMarkerUtil.getMarkerDrawable(resources, id, false)
                textView.setCompoundDrawables(drawable, null, null, null)
                // 8 dp in pixels, so at density 2 this is 16.
                textView.compoundDrawablePadding = (8 * density).toInt()
                textView.typeface = ResourcesCompat.getFont(baseLayout.context, R.font.montserrat_regular)
                addedThemeIds?.add(id)
                return textView
            } else {
                // The row is found only because the caller adds each returned row to the layout
                // before asking for the next one.
                val tv = baseLayout.findViewWithTag<View>(id) as TextView
                tv.text = tv.text.toString() + ", " + label
            }
        }
        return null
    }

    // Moves a trusted URL onto the host of the replaced base URL.
    fun resolveUrl(urlString: String): String {
        val finalUrl: String?
        try {
            if(BaseApplication.isBaseUrlReplaced() && HttpUtils.isTrustedServer(urlString)) {
                val u = URL(urlString)
                val rootUrl = URL(BaseApplication.getBaseMraUrlValue())
                // Keeps the path and query of the given URL, e.g. /info?id=7, with the base URL's
                // protocol, host and port. A base with no port gives -1, which leaves the port
                // out.
                finalUrl = URL(rootUrl.protocol, rootUrl.host, rootUrl.port, u.file).toString()
                return finalUrl
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return urlString
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val baseLayout = inflater.inflate(R.layout.fragment_map_legend, container, false)
        addedThemeIds = arrayListOf()
        baseLayout?.run {
            DevToolUtil.attachDebugTapListener(activity, findViewById(R.id.marker_container))
            val webView = findViewById<View>(R.id.web_view) as WebView
            val markerContainer = findViewById<View>(R.id.marker_container) as ViewGroup
            val args = arguments
            if(args != null && args.getBoolean("hideLegend", false)) {
                markerContainer.visibility = View.GONE
            }
            density = this@MapLegendFragment.resources.displayMetrics.density
            val margin = (density * 4).toInt()
            // One params object, with 4 dp margins on every side, is shared by all legend rows.
            var layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                setMargins(margin, margin, margin, margin)
            }
            val brand = BrandConfig.getInstance()
            val basicInfoUrlString: String = brand.getString("mraBasicInfoUrl")
            var basicInfoUrl: String = resolveUrl(basicInfoUrlString)
            val themeList: ThemeList? = brand.getThemeList("mraPropertyThemeList")
            if(themeList != null) {
                val iterator = themeList.items.entries.iterator()
                while(iterator.hasNext()) {
                    val entry = iterator.next()
                    val themeKey = entry.key
                    // The Default entry, matched in any letter case, gets no row.
                    if(!"Default".equals(themeKey, ignoreCase = true)) {
                        val theme = entry.value
                        val legendView = createLegendView(baseLayout, theme)
                        if(legendView != null) {
                            markerContainer.addView(legendView, layoutParams)
                        }
                    }
                }
                // Added only when a theme list exists.
                basicInfoUrl += "&version=2"
            } else {
                markerContainer.visibility = View.GONE
            }
            val progressDialog = findViewById<View?>(R.id.progress_dialog)
            // The page-load indicator is wired only if the layout has one.
            if(progressDialog != null) {
                webView.webViewClient = object: WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        progressDialog.visibility = View.INVISIBLE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        progressDialog.visibility = View.VISIBLE
                    }
                }
            }
            // Headers are looked up for the final URL, after any host change and version suffix.
            webView.loadUrl(basicInfoUrl, brand.getHeaders(basicInfoUrl))
        }
        return baseLayout
    }

    override val screenName: String
        get() = MapLegendFragment::class.java.simpleName

    override val dialogId: Int
        get() = -9999

    override val toolbarTitle = R.string.more_info
}
