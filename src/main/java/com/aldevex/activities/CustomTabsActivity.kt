/*
 * Binds to a Custom Tabs service while the activity is started and records in the shared view
 * model whether custom tabs may be used. findCustomTabsPackage chooses the service package by
 * probing a fixed list of Chrome builds in order. URL opening is delegated to the view model, and
 * the auth requests it posts are shown as prompts once onCreate starts observing them.
 */
package com.aldevex.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService
import com.aldevex.security.AuthResult
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.viewmodel.CustomTabsViewModel
import event.Event
import logging.Logger

open class CustomTabsActivity : BaseActivity() {

  protected open val viewModel: CustomTabsViewModel by viewModels()

  private object ChromePackages {
    val packages = listOf(
      "com.google.android.apps.chrome",
      "org.chromium.chrome",
      "com.chrome.canary",
      "com.chrome.dev",
      "com.chrome.beta",
      "com.android.chrome"
    )
  }

  /**
   * Events with null content are ignored, and any other content must be an AuthResult or the cast
   * throws.
   */
  private fun showAuthDialog(activity: CustomTabsActivity, event: Event<*>) {
    val authRes = event.content as AuthResult?
    if (authRes != null) {
      MlsAuthenticationUtil.showAuthenticationPrompt(activity, activity.supportFragmentManager, authRes)
    }
  }

  /**
   * Returns the first candidate, in list order, whose package resolves the Custom Tabs connection
   * service, or null when none does.
   */
  open fun findCustomTabsPackage(context: Context, packages: List<String>?, ignoreDefault: Boolean): String? {
    val pm = context.packageManager
    val packageList = packages?.toMutableList() ?: mutableListOf()

    // The default browser is the activity that resolves a plain http VIEW intent;
    // the Samsung browser is skipped.
    val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
    // With ignoreDefault true, as onStart passes, only the supplied packages are probed.
    if (!ignoreDefault) {
      val defaultViewHandler = pm.resolveActivity(activityIntent, 0)
      if (defaultViewHandler != null) {
        val defaultBrowser = defaultViewHandler.activityInfo.packageName

        if (defaultBrowser != "com.sec.android.app.sbrowser") {
          packageList.add(defaultBrowser)
        }
        if (packages != null) {
          packageList.addAll(packages)
        }
      }
    }

    val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    for (packageName in packageList) {
      serviceIntent.setPackage(packageName)
      if (pm.resolveService(serviceIntent, 0) != null) {
        return packageName
      }
    }

    return null
  }

  override fun openUrl(url: String, flags: Int) {
    viewModel.openUrl(this, this, url)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    viewModel.authRequests?.observe(this) { event -> showAuthDialog(this, event) }
  }

  override fun onStart() {
    super.onStart()
    try {
      val packageName = findCustomTabsPackage(this, ChromePackages.packages, true)

      // bound is null when there is no service connection, which leaves customTabsAllowed
      // unchanged, and only an explicit false from the bind turns it off.
      val bound = viewModel.serviceConnection?.let { connection ->
        CustomTabsClient.bindCustomTabsService(this, packageName, connection)
      }
      if (bound == false) {
        viewModel.customTabsAllowed = false
      }
    } catch (ex: Exception) {
      // A failure while finding or binding also turns custom tabs off instead of escaping onStart.
      viewModel.customTabsAllowed = false
      Logger.e(ex)
    }
  }

  override fun onStop() {
    // Unbinds before super.onStop, pairing with the bind in onStart.
    viewModel.serviceConnection?.let { sc -> unbindService(sc) }
    super.onStop()
  }
}
