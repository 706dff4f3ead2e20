/*
 * Signs a user in through the brand's web login page from end to end. The test sets the login URL
 * on the brand and reaches the page through the drawer and the sign-in dialog. It then posts the
 * page's form to the server itself and hands the redirect it gets back to the WebView's client, as
 * the page would. The client's handling of that address signs the user in, stores the first name
 * and shows My Account with the user's email. The Config line has Robolectric instrument the
 * compose platform package so that the shadow from AccountsTest can apply there.
 */
package com.aldevex

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.listings.SessionHelper
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.LoginWebFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.widgets.ProgressButton
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Web login (brand `mraWebUserLoginUrl` set): the sign-in button opens the brand's login page, and the token the
 * page hands back signs the user in; My Account then welcomes the user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AccountsTest.UncomposedView::class], instrumentedPackages = ["androidx.compose.ui.platform"])
class WebLoginTest : StandInTest() {
    @Test
    fun theLoginPagesTokenSignsTheUserIn() {
        val map = start().last() as MapActivity
        AppHost.layOverBrand(map, "weblogin", "{\"mraWebUserLoginUrl\": \"\${mraServerRoot}/account/webLogin\"}")

        map.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        idle()
        // Favorites is tapped while no one is signed in, and the test then expects the
        // SignInDialogFragment to be shown.
        map.findViewById<View>(R.id.btn_favorites).performClick()
        idle()
        val signIn = map.supportFragmentManager.findFragmentByTag(SignInDialogFragment.TAG) as SignInDialogFragment
        signIn.requireView().findViewById<ProgressButton>(R.id.btn_login).findViewById<View>(R.id.button).performClick()
        idle()
        val page = (map.supportFragmentManager.findFragmentByTag(LoginWebFragment.TAG) as LoginWebFragment)
            .requireView().findViewById<WebView>(R.id.web_view)
        // Robolectric's WebView fetches nothing and only records the URL, which is why the test
        // posts the form itself below.
        val url = shadowOf(page).lastLoadedUrl
        assertEquals("http://localhost:8480/account/webLogin", url)

        // the page's form, sent as the browser would; the page then moves on to the address with the token
        val form = URL(url).openConnection() as HttpURLConnection
        // Without this, HttpURLConnection would follow the 302 itself, and the Location that
        // carries the token would be lost.
        form.instanceFollowRedirects = false
        form.requestMethod = "POST"
        form.doOutput = true
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        form.outputStream.use { it.write("email_address=ann%40example.com&password=secret".toByteArray()) }
        assertEquals(302, form.responseCode)
        // Resolving against the page's URL turns a relative Location, such as a bare path, into a
        // full address on the same server. An absolute Location passes through unchanged.
        val next = Uri.parse(URL(URL(url), form.getHeaderField("Location")).toString())
        // Calling the client directly mimics the WebView following the page's redirect. The
        // request object only answers what a client may ask of it.
        page.webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
            override fun getUrl() = next
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idle()
        assertTrue(SessionHelper.isLoggedIn())
        assertEquals("Ann", BaseApplication.getSharedPrefsValue().getString("firstName", null))
        // My Account welcomes the user that the server names for the token
        val account = (map.supportFragmentManager.findFragmentByTag(MyAccountDialogFragment.TAG) as MyAccountDialogFragment).requireView()
        assertNotNull(AppHost.shownWithText(account, "ann@example.com"))
    }
}
