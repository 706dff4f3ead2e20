/*
 * Hosts the augmented reality HomeSpotter fragment when the device has a rear camera, and
 * otherwise shows a camera error on start. Navigation choices, whether from an event or from a
 * child activity's result, go back to the caller as a navigationMenuButton extra with RESULT_OK,
 * and then the activity finishes. Permission results either refresh the fragment's location or
 * preview, or close the activity when the location request is refused.
 */
package com.aldevex.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.events.VowAccountEvent
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.HomeSpotterFragment
import com.aldevex.homespotter.HomeSpotterPreview
import com.aldevex.util.LocationHelper
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.views.NavigationMenuView
import events.NavigationButtonEvent

class HomeSpotterActivity : BaseActivity(), HomeSpotterFragment.HomeSpotterListener {
  /**
   * Stays null when no rear camera was found, so every call on it is null-guarded.
   */
  private var fragment: HomeSpotterFragment? = null
  private var cameraAvailable = false

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results for request code 7 that carry a menu button are passed on unchanged to this
    // activity's own caller.
    if (resultCode == Activity.RESULT_OK && requestCode == 7 && null != data) {
      val menuButton = data.getSerializableExtra("navigationMenuButton") as NavigationMenuView.MenuButton?
      if (null != menuButton) {
        val result = Intent()
        result.putExtra(
          "navigationMenuButton",
          menuButton
        )
        setResult(Activity.RESULT_OK, result)
        finish()
      }
    }
  }

  override fun onBackPressed() {
    // Back presses are ignored until the fragment reports that its view is ready.
    if (null != fragment && fragment!!.isViewReady) {
      super.onBackPressed()
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Landscape maps to rotation 0 and portrait to 90, and any other orientation returns without
    // touching the fragment.
    val rotation: Int = when (newConfig.orientation) {
      Configuration.ORIENTATION_LANDSCAPE -> 0
      Configuration.ORIENTATION_PORTRAIT -> 90
      else -> return
    }
    if (null != fragment) {
      fragment?.updateMenu()
      fragment?.setScreenRotation(rotation)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    cameraAvailable = HomeSpotterPreview.hasBackCamera()
    if (cameraAvailable) {
      // On a fresh start the fragment is added. After recreation the fragment manager has already
      // restored it, so it is looked up by tag instead of being added a second time.
      if (null == savedInstanceState) {
        fragment = HomeSpotterFragment()
        supportFragmentManager
          .beginTransaction()
          .add(android.R.id.content, fragment!!, HomeSpotterFragment.TAG)
          .commit()
      } else {
        fragment = FragmentUtils.findFragment(supportFragmentManager, HomeSpotterFragment.TAG) as HomeSpotterFragment?
      }

      HsAnalytics.trackScreen(this, "augmented reality")
    }

    ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view: View, insets: WindowInsetsCompat ->
      applyWindowInsets(this, view, insets)
    }
  }

  fun onEvent(vae: VowAccountEvent) {
    val criteria = vae.criteria
    // Page 0 applies the account's filter criteria when they are present, page 1 reports a
    // cancelled agreement, and other pages do nothing.
    when (vae.page) {
      0 -> {
        if (null != criteria) fragment?.applyFilterCriteria(criteria)
      }
      1 -> {
        val title = getString(R.string.vow_agreement_cancelled_title)
        val message = getString(R.string.vow_agreement_cancelled_message)
        showAlert(title, message, false)
      }
    }
  }

  fun onEvent(nbe: NavigationButtonEvent) {
    // Selecting HomeSpotter again keeps this screen open, while any other button closes it and
    // hands that button back.
    if (nbe.button !== NavigationMenuView.MenuButton.HomeSpotter) {
      val result = Intent()
      result.putExtra(
        "navigationMenuButton",
        nbe.button
      )
      setResult(Activity.RESULT_OK, result)
      finish()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The first granted result decides the outcome. Request 0 pushes the best last known location
    // to the fragment, request 4 restarts the preview, and each returns early.
    for (grantResult in grantResults) {
      if (grantResult == PackageManager.PERMISSION_GRANTED) {
        when (requestCode) {
          0 -> {
            try {
              if (null != fragment) {
                val helper = LocationHelper(this)
                val lastKnownLocation = helper.findBestLastKnownLocation()
                if (null != lastKnownLocation) {
                  fragment?.onEvent(LocationHelper.LocationUpdate(lastKnownLocation))
                }
              }
            } catch (ex: PermissionDeniedException) {
              // no location available; nothing to update
            }
            return
          }
          4 -> {
            fragment?.restartPreview()
            return
          }
        }
      }
    }

    // This is reached when no granted result matched request 0 or 4. For request 0 with grants
    // [DENIED] the screen closes, while a refused request 4 leaves it open.
    if (requestCode == 0) {
      finish()
    }
  }

  override fun onStart() {
    super.onStart()
    if (!cameraAvailable) {
      showAlert("Camera Error", "We were unable to detect a rear-facing camera on your device. Unfortunately, the ${RuntimeConfigUtil.getStringLiveData(R.string.homespotter).value} feature requires a rear-facing camera.", true)
    }
  }

  override fun onDismissed() {
    finish()
  }

  private fun applyWindowInsets(activity: HomeSpotterActivity, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val top = insets.systemWindowInsetTop

    val menuView = activity.findViewById<NavigationMenuView>(R.id.navigation_menu)
    menuView?.addAgentContainerOffset(top)

    // The listener removes itself after the first dispatch, so the top inset is added to the menu
    // offset only once.
    ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), null)

    return insets
  }
}
