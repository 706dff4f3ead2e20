/*
 * Hosts one WebFragment in a bare FrameLayout and routes the fragment's page-info callbacks and
 * the back key through this activity. onCreate reuses a fragment it finds by tag, so after
 * recreation the restored fragment is kept and no second one is added. Either way, the listener
 * and the webFragment field are set again on every creation.
 */
package com.aldevex.activities

import android.os.Bundle
import android.widget.FrameLayout
import com.aldevex.R
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.WebFragment

/**
 * The in-app browser: shows the page of the `com.aldevex.URL` extra in a [WebFragment], with the
 * user agent of the `user_agent` extra. The `title` extra, else the page's own title, is the
 * screen's title. Back goes back through the page's history before it closes the screen.
 */
class WebActivity : BaseActivity(), WebFragment.PageInfoListener {

    private var webFragment: WebFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets FragmentUtils.CONTAINER_ID so that the fragment transaction below has
        // a view to add into.
        setContentView(FrameLayout(this).apply { id = FragmentUtils.CONTAINER_ID })

        val pageTitle = intent.getStringExtra("title")
        if (pageTitle != null) {
            title = pageTitle
        }

        // The lookup by WebFragment.TAG runs first so a restored fragment is reused. Only when
        // none exists is a new one made, with the URL, a title (the title extra, else the tag) and
        // the user agent.
        val fragment = supportFragmentManager.findFragmentByTag(WebFragment.TAG) as? WebFragment
            ?: WebFragment.newInstanceWithTitle(intent.getStringExtra("com.aldevex.URL"), R.string.web_page, pageTitle ?: WebFragment.TAG).also {
                it.setUserAgent(intent.getStringExtra("user_agent"))
                supportFragmentManager.beginTransaction()
                    .add(FragmentUtils.CONTAINER_ID, it, WebFragment.TAG)
                    .commit()
            }
        fragment.setPageInfoListener(this)
        webFragment = fragment
    }

    override fun onPageInfo(pageTitle: String?, url: String?) {
        // Page titles are ignored whenever the title extra is set, so a title given by the caller
        // is never replaced.
        if (intent.getStringExtra("title") == null && pageTitle != null) {
            title = pageTitle
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The fragment gets the first chance at back. The screen closes only when it returns
        // anything other than true, which includes there being no fragment.
        if (webFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
