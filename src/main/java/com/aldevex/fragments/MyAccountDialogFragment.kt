/*
 * Loads the listings of one list type through a lazily created MapSearchController and reports
 * progress, failure, emptiness and results to the views through searchCallback. The buttons either
 * post an event on the EventBus, end the session or start account deletion. Deletion runs in the
 * view model, and its one-shot state events enable or disable the delete button, end the session,
 * or show an error alert. The binding and the controller's listener exist only between
 * createContentView and onDestroyView, which is why every callback reaches the views through safe
 * calls.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.Button
import androidx.fragment.app.viewModels
import app.adapters.FavoriteAdapter
import app.databinding.MyAccountBinding
import app.listings.SessionHelper
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.adapters.WrapLinearLayoutManager
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.MapSearchController
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.viewmodel.MyAccountFragmentViewModel
import com.google.android.material.composethemeadapter.MdcTheme
import events.EventBus
import events.SessionResetEvent
import state.ErrorState
import state.LoadingFlagStatus
import state.SuccessState

/**
 * The signed-in user's account: the favorite or hidden listings (by [PropertyListType]), buttons that
 * show favorites, hidden homes or saved searches on the main screen (a [MyAccountEvent]), logout and
 * account deletion.
 */
class MyAccountDialogFragment : BaseDialogFragment() {

    /**
     * Chosen once through newInstance and stored in the arguments; it picks the toolbar title, the
     * adapter and the search criteria.
     */
    enum class PropertyListType { FAVORITES, HIDDEN_HOMES }

    /** Posted on the EventBus for the main screen. */
    enum class MyAccountEvent { FAVORITES, SAVED_SEARCH, HIDDEN_HOMES }

    /**
     * Null before createContentView and after onDestroyView, so a callback arriving then changes
     * nothing.
     */
    private var binding: MyAccountBinding? = null
    private var adapter: PropertyRecyclerAdapter? = null
    /**
     * Created by the first refresh and then reused by later ones, so clustering is turned off only
     * once.
     */
    private var searchController: MapSearchController? = null
    private val viewModel: MyAccountFragmentViewModel by viewModels()

    /**
     * Read from the arguments on every access; missing or unreadable arguments fall back to
     * FAVORITES, so a fragment built without newInstance shows favorites.
     */
    private val listType: PropertyListType
        get() = arguments?.getSerializable(KEY_LIST_TYPE) as? PropertyListType ?: PropertyListType.FAVORITES

    override val screenName: String
        get() = TAG

    override val toolbarTitle: Int
        get() = if (listType == PropertyListType.HIDDEN_HOMES) R.string.my_account_hidden_homes else R.string.my_account_favorites

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MyAccountBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.welcomeMessage.text = SessionHelper.getLoginName()
        binding.viewHeader?.setText(toolbarTitle)
        binding.btnMyFavorites?.setOnClickListener { postAndDismiss(MyAccountEvent.FAVORITES) }
        binding.btnHiddenHomes?.setOnClickListener { postAndDismiss(MyAccountEvent.HIDDEN_HOMES) }
        binding.btnSavedSearches?.setOnClickListener { postAndDismiss(MyAccountEvent.SAVED_SEARCH) }
        binding.btnRetry?.setOnClickListener { refresh() }
        // Logout follows the same order as a successful deletion: the session ends,
        // SessionResetEvent is posted, then the dialog closes.
        binding.btnLogout.setOnClickListener {
            SessionHelper.logout()
            EventBus.post(SessionResetEvent(true))
            dismissDialog()
        }
        // Only accounts the server marks as deletable offer the delete button.
        val canBeDeleted = BaseApplication.sharedPrefs.getBoolean("canBeDeleted", false)
        binding.btnDeleteAccount.visibility = if (canBeDeleted) View.VISIBLE else View.GONE
        binding.btnDeleteAccount.setOnClickListener { confirmDeleteAccount() }
        // The delete view also hosts a Compose Button in MdcTheme, and its click opens the same
        // confirmation as the view's own click listener.
        binding.btnDeleteAccount.setContent {
            MdcTheme { Button(onClick = { confirmDeleteAccount() }, content = MyAccountDialogContent.deleteAccountButtonContent) }
        }
        // With no recycler view in the layout, adapter stays null and onLoaded's results go
        // nowhere.
        binding.propertyRecyclerView?.let { recyclerView ->
            // The favorites list drops a home once it is unsaved and posts its pick as SelectedFavorite.
            val adapter = if (listType == PropertyListType.FAVORITES) FavoriteAdapter(requireActivity()) else PropertyRecyclerAdapter(requireActivity(), false, true)
            this.adapter = adapter
            recyclerView.adapter = adapter
            recyclerView.layoutManager = WrapLinearLayoutManager(requireActivity())
        }
        // The delete state is observed before the first search starts, with the fragment as
        // lifecycle owner.
        observeDeleteState()
        refresh()
        return binding.root
    }

    /** Loads the listings of [listType] again. */
    fun refresh() {
        val criteria = if (listType == PropertyListType.HIDDEN_HOMES) {
            SearchCriteriaFactory.getHiddenListingsFilterCriteria()
        } else {
            SearchCriteriaFactory.getSavedListingsFilterCriteria()
        }
        // The listener is set again on every call because onDestroyView clears it, so a refresh
        // after the view is rebuilt reports to this fragment again.
        val controller = searchController ?: MapSearchController.createInstance().also {
            it.setClusteringEnabled(false)
            it.setListener(searchCallback)
            searchController = it
        }
        controller.setListener(searchCallback)
        // Results come back through searchCallback: onStarted, then onLoaded or onFailed.
        controller.searchCriteriaForced(criteria, true)
    }

    /**
     * A property initialized when the fragment is constructed, so it already exists when
     * createContentView calls refresh.
     */
    private val searchCallback = object : HomeAnnotationSearchCallback {
        override fun onStarted(filterCriteria: FilterCriteria?) {
            showLoading(true)
        }

        override fun onLoaded(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalProperties: Int) {
            showLoading(false)
            binding?.errorContainer?.visibility = View.GONE
            // An empty result, such as an account with no favorites, shows the empty text and
            // passes an empty list to the adapter.
            binding?.emptyText?.visibility = if (propertyList.isEmpty()) View.VISIBLE else View.GONE
            adapter?.setAnnotations(propertyList)
        }

        override fun onFailed(filterCriteria: FilterCriteria?, exception: Exception) {
            showLoading(false)
            // The previous rows stay in the adapter; btnRetry calls refresh to try again.
            binding?.errorContainer?.visibility = View.VISIBLE
        }

        // Returns the listings unchanged, so the adapter receives exactly what the search
        // returned.
        override fun processAnnotations(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalAvailable: Int): List<HomeAnnotation> =
            propertyList
    }

    private fun showLoading(isLoading: Boolean) {
        binding?.loadingListingsView?.let {
            it.visibility = if (isLoading) View.VISIBLE else View.GONE
            it.updateLoading(isLoading, getString(R.string.loading))
        }
    }

    private fun postAndDismiss(event: MyAccountEvent) {
        // Closed first: closing pops the back stack, which would otherwise take the screen the event opens.
        dismissDialog()
        EventBus.post(event)
    }

    private fun confirmDeleteAccount() {
        val context = context ?: return
        // Only the positive button starts deletion; cancel closes the alert and nothing else
        // happens.
        AlertDialog.Builder(context)
            .setMessage(R.string.delete_account_button)
            .setPositiveButton(R.string.delete_account_button) { _, _ -> viewModel.deleteAccount() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun observeDeleteState() {
        // getContentIfNotHandled yields each state only once and null after that, which falls to
        // the empty else branch.
        viewModel.state.observe(this) { event ->
            when (val status = event.getContentIfNotHandled()) {
                is LoadingFlagStatus -> binding?.btnDeleteAccount?.isEnabled = !status.isLoading
                is SuccessState -> {
                    SessionHelper.logout()
                    EventBus.post(SessionResetEvent(true))
                    dismissDialog()
                }
                is ErrorState -> {
                    binding?.btnDeleteAccount?.isEnabled = true
                    // Without a context the button is re-enabled but no alert is shown.
                    val context = context ?: return@observe
                    AlertDialog.Builder(context)
                        .setMessage(status.message?.resolveText(context))
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        // Detached before the binding is dropped so a search still running no longer calls back
        // into this fragment.
        searchController?.setListener(null)
        binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "MyAccountDialogFragment"
        private const val KEY_LIST_TYPE = "list_type"

        @JvmStatic
        fun newInstance(type: PropertyListType): MyAccountDialogFragment {
            val fragment = MyAccountDialogFragment()
            val args = Bundle(1)
            args.putSerializable(KEY_LIST_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
