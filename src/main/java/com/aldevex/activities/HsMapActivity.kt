/*
 * A map screen that requires an authenticated user and clears the map, list and drawing state when
 * a new search request arrives. When the user is not acting as an agent, it also records their
 * role for analytics.
 */
package com.aldevex.activities

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.security.SecurityManager
import com.aldevex.views.NavigationMenuView
import app.agent2.AgentBranding
import events.EventBus
import events.SearchRequestEvent

class HsMapActivity : MapActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Unauthenticated users are sent to login after the base setup in super.onCreate has already
    // run.
    if (!SecurityManager.isAuthenticated()) {
      navigateToLogin()
    }
  }

  fun onEventMainThread(request: SearchRequestEvent) {
    if (request.isNewSearch) { // clear any existing results
      contactMenuView?.refreshBranding()

      findViewById<NavigationMenuView>(R.id.navigation_menu)?.bindAgentInfo()

      val fragment = FragmentUtils.findFragment(supportFragmentManager, "SearchCriteriaFragment") as SearchCriteriaFragment?
      fragment?.onSearchContextChanged()

      if (!AgentBranding.isAgentRole()) {
        // Source "search0" gives role listHubMember, and any other source gives idxMember.
        val role = if (request.source == "search0") "listHubMember" else "idxMember"

        // The role is saved before the analytics user type and identity are refreshed.
        val editor = BaseApplication.sharedPrefs.edit()
        editor.putString("role", role)
        editor.apply()

        HsAnalytics.updateUserType()
        HsAnalytics.identifySegmentUser()
      }

      mapFragment?.let { f ->
        cancelPendingRequests()
        f.clearPolygonList()
        f.refreshMarkers()
        f.setAnnotations(null)
      }

      listFragment?.replaceAnnotations(null, false)

      resetScrollPosition(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION)
      endDrawMode()
    }

    // The sticky request is removed whether or not it was a new search, so it is not kept for
    // later delivery.
    EventBus.removeStickyEvent(request)
  }
}
