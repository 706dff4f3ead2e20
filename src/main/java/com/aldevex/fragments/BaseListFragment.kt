/*
 * Base for list screens that push their toolbar settings into an activity-scoped ToolbarViewModel.
 * updateToolbar runs on attach. It runs again after any back-stack change while the fragment shown
 * in containerId is this one and is neither hidden nor being removed. The listener is added in
 * onAttach and removed in onDetach, so it is registered only while attached. Subclasses supply the
 * back-button, elevation and title values, which default to false, false and 0, and the two
 * container ids that containerId chooses between.
 */
package com.aldevex.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.brand.BrandConfig
import com.aldevex.fragments.FragmentUtils.CONTAINER_ID
import com.aldevex.fragments.FragmentUtils.DEFAULT_CONTAINER_ID
import com.aldevex.fragments.FragmentUtils.isPhoneLayout
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.viewmodel.NetworkLogViewModel
import com.aldevex.viewmodel.ToolbarViewModel

abstract class BaseListFragment : Fragment() {
    open val mapContainerId = CONTAINER_ID
    open val listContainerId = DEFAULT_CONTAINER_ID

    companion object {
        private val TAG = BaseListFragment::class.java.simpleName
    }

    private val toolbarViewModel: ToolbarViewModel by activityViewModels()

    private val networkLogViewModel: NetworkLogViewModel by activityViewModels()
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        val f = activity?.supportFragmentManager?.findFragmentById(containerId)
        // Without this check, every attached fragment would rewrite the toolbar whenever any
        // back-stack entry changed.
        if(f != null && f == this && !isRemoving && !isHidden) {
            updateToolbar()
        }
    }

    private val hasToolbar = true
    private var backButtonVisible: Boolean = false
    private var elevated: Boolean = false
    private var toolbarTitleResId: Int = 0

    private fun updateToolbar() {
        // The two values passed are always opposite, so exactly one of the logo and the
        // title-with-logo is visible.
        toolbarViewModel.logoVisibility.setValue(if(isBackButtonVisible && BrandConfig.getInstance().isSearchBarInMainView)
            View.VISIBLE
        else
            View.GONE)
        toolbarViewModel.titleWithLogoResId.setValue(if(isBackButtonVisible && BrandConfig.getInstance().isSearchBarInMainView)
            View.GONE
        else
            View.VISIBLE)
        toolbarViewModel.setTitle(getToolbarTitle())
        // Elevated screens hide the logo.
        toolbarViewModel.logoHidden.setValue(isElevated)
    }

    open val isBackButtonVisible: Boolean
        get() = backButtonVisible

    open val isElevated: Boolean
        get() = elevated

    open fun getToolbarTitle(): Int =
        toolbarTitleResId

    val containerId: Int
        get() = if(isPhoneLayout())
            mapContainerId
        else
            listContainerId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateToolbar()
        activity?.supportFragmentManager?.addOnBackStackChangedListener(backStackListener)
    }

    /**
     * Always false, and subclasses cannot override it because it is not open.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    override fun onDetach() {
        super.onDetach()
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The outer observer uses the current view lifecycle as owner. The inner
        // observer is bound to the view lifecycle so it stops with the view.
        viewLifecycleOwnerLiveData.observe(viewLifecycleOwner) {
            // Runs for each new view lifecycle owner and registers a fresh observer from
            // createObserver for that view.
            networkLogViewModel.uiState.observe(viewLifecycleOwner, networkLogViewModel.createObserver(this))
        }
    }
}
