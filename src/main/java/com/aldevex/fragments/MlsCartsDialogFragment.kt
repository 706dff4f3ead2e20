/*
 * Lists the user's MLS carts and acts on a tapped cart in one of three ways: it saves to that
 * cart, opens the contacts screen, or loads the cart's property ids and publishes a search built
 * from them. onCreate restores saved items, reuses a cache, or starts CartsLoadTask, whose
 * background fetch through MraApi ends in onPostExecute feeding MlsCartsAdapter. A tap goes
 * through onCartSelected, then CartPropertiesTask, then onPropertiesLoaded, which sets criteria on
 * the activity's SearchSuggestionsViewModel. Both tasks are held in fields: onStop passes them to
 * TaskUtils.checkRunning with true, and onStart restarts a cart load whose task reports cancelled.
 */
package com.aldevex.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.adapters.BaseApiAdapter
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraApi
import com.aldevex.apis.MraCartInfo
import com.aldevex.contacts.ui.ContactsActivity
import com.aldevex.events.SaveToEvent
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.viewmodel.CredentialsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.views.ContactMenuOption
import app.brand.BrandConfig
import events.EventBus
import logging.Logger
import tasks.TaskUtils

/**
 * fragmentTag becomes screenName; both newInstance factories pass the class simple name.
 */
class MlsCartsDialogFragment(private val fragmentTag: String = TAG) : BaseListDialogFragment<MraCartInfo>() {

    private var hideHeader: Boolean = false

    /**
     * When non-null, the fragment is in save mode: a tap posts this event for the tapped cart
     * instead of opening it, and its annotation is passed to getCartItems.
     */
    protected var saveToEvent: SaveToEvent? = null
        private set

    /**
     * Cleared to null when a load finishes, so the scroll listener can start the next one.
     */
    protected var loadTask: CartsLoadTask? = null
    protected var cartsAdapter: MlsCartsAdapter? = null
        private set
    private var cartPropertiesTask: CartPropertiesTask? = null
    private var viewModel: CredentialsViewModel? = null

    /**
     * The view model comes from a provider built on the application object, so it is shared beyond
     * this fragment's lifecycle.
     */
    init {
        viewModel = obtainViewModel()
    }

    private fun obtainViewModel(): CredentialsViewModel? {
        if (viewModel == null) {
            val browser = BaseApplication.getInstance()
            val factory = AndroidViewModelFactory.getInstance(browser)
            val provider = ViewModelProvider(browser, factory)
            viewModel = provider.get(CredentialsViewModel::class.java)
        }
        return viewModel
    }

    override fun onReloadRequested() {
        reload(this)
    }

    override val screenName: String
        get() = fragmentTag

    /**
     * Arguments are read again here; saveToEvent was already set in onCreate, and hideHeader is
     * only needed for the header view.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_mls_carts, container, false)

        // read options from the fragment arguments
        arguments?.run {
            hideHeader = getBoolean(ARG_HIDE_HEADER)
            saveToEvent = getParcelable(ARG_SAVE_TO_EVENT)
        }

        // hide the header when requested or in alert mode
        contentView?.findViewById<View>(R.id.carts_list_title)?.apply {
            if (hideHeader || isAlertMode) visibility = View.GONE
        }

        // listen for cart selection events
        (contentView?.findViewById<View>(android.R.id.list) as ListView).apply {
            adapter = cartsAdapter
            setOnItemClickListener { parent, view, position, _ ->
                if (selectedPosition != position) {
                    selectedPosition = position
                    onCartSelected(view, parent.adapter.getItem(position) as MraCartInfo)
                }
            }
            if (MraApi.getShared()?.isUnsupported() == true) {
                // load more carts when the end of the list is near
                setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) = Unit
                    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Fires once the last visible row is within SCROLL_TRIGGER of the end.
                            // Example: 20 items, trigger 3, so a last visible position of 16 or
                            // more starts another CartsLoadTask, unless one is running.
                            if (view.lastVisiblePosition >= view.count - 1 - SCROLL_TRIGGER && !TaskUtils.checkRunning(loadTask, false)) {
                                loadTask = CartsLoadTask()
                                loadTask?.execute()
                            }
                        }
                    }
                })
            }
        }

        // show the loading indicator if data is already loading
        if (TaskUtils.checkRunning(loadTask, false)) {
            setLoading(true)
        }
        return contentView!!
    }

    override val dialogId: Int
        get() = R.id.user_account_fragment_container

    override val toolbarTitle: Int
        get() {
            return R.string.my_carts
        }

    override fun loadItems() {
        startCartsLoad()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            HsAnalytics.trackScreen(requireActivity(), "mls carts")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than at construction because MlsCartsAdapter reads activity!!, which
        // is only set once the fragment is attached.
        cartsAdapter = MlsCartsAdapter()
        arguments?.run {
            saveToEvent = getParcelable(ARG_SAVE_TO_EVENT)
        }

        // After a restore, saved items are shown directly; otherwise fetchCached(true) is tried,
        // and a network load starts only if it returns false. A fresh creation always loads and
        // logs the opened event.
        savedInstanceState?.run {
            val items: List<MraCartInfo>? = restoreItems()
            if (items != null) {
                cartsAdapter?.addItems(items)
            } else {
                if (!fetchCached(true)) {
                    startCartsLoad()
                }
            }
        } ?: run {
            startCartsLoad()
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeOnly("Connect MLS Carts List Opened"))
        }
    }

    /**
     * A carts load cancelled when the fragment stopped is started again on return.
     */
    override fun onStart() {
        super.onStart()
        if (loadTask?.isCancelled == true) {
            startCartsLoad()
        }
    }

    override fun onStop() {
        super.onStop()
        TaskUtils.checkRunning(loadTask, true)
        TaskUtils.checkRunning(cartPropertiesTask, true)
    }

    protected fun startCartsLoad() {
        loadTask = CartsLoadTask()
        loadTask?.execute()
    }

    /**
     * An empty id list only shows a toast. Otherwise, for example, a cart with two ids gives
     * cartCriteria(title, [id1, id2]), which is pushed to the activity-scoped view model.
     */
    protected fun onPropertiesLoaded(uids: List<String>, title: String) {
        if (uids.isNotEmpty()) {
            Logger.debug("Loaded %s properties", uids.size)
            val searchCriteria: FilterCriteria = SearchCriteriaFactory.cartCriteria(title, uids)
            activity?.run {
                val provider = ViewModelProvider(this)
                provider.get(SearchSuggestionsViewModel::class.java).criteria?.setValue(searchCriteria)
            }
        } else {
            if (activity != null) {
                Toast.makeText(activity, R.string.no_cart_properties, Toast.LENGTH_LONG).show()
            }
        }
    }

    protected fun onCartSelected(view: View?, cart: MraCartInfo) {
        // saving to a cart?
        saveToEvent?.run {
            type = 4
            label = cart.id
            EventBus.post(saveToEvent)
            label?.also { viewModel?.setCartId(it) }
            selectedPosition = -1
            return
        }

        // view the list of properties in a cart?
        val viewingContacts: Boolean = "contactCartIdButton".equals(cart.id, true)
        // Alert mode sends every tap to ContactsActivity, whichever cart was tapped.
        if (isAlertMode || viewingContacts) {
            val intent = Intent(activity, ContactsActivity::class.java)
            startActivity(intent)
            val actionName: String
            if (viewingContacts) {
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeAndProperty("Connect MLS Cart Accessed", "contact_cart", true))
                actionName = "view contact cart"
            } else {
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeOnly("Connect MLS Contact List Accessed"))
                actionName = "access contacts"
            }
            HsAnalytics.trackLabeledEvent("mls integration", actionName, "from mls menu")
            selectedPosition = -1
        } else {
            // cart.value is the row's shown text, so it becomes the search title; without a row
            // view no task runs and nothing is loaded.
            cartPropertiesTask = if (view != null) CartPropertiesTask(view, cart.value) else null
            cartPropertiesTask?.execute(cart)
            HsAnalytics.trackLabeledEvent("mls integration", "view cart", "from mls menu")
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeAndProperty("Connect MLS Cart Accessed", "contact_cart", false))
        }
    }

    /**
     * The default contact menu option is posted on every close, but the fragment dismisses itself
     * only in alert mode.
     */
    override fun onCloseRequested() {
        EventBus.post(ContactMenuOption.SELECT_DEFAULT)
        if (isAlertMode) {
            dismissFragment()
        }
    }

    // AsyncTasks

    @SuppressLint("StaticFieldLeak")
    inner class CartsLoadTask : AsyncTask<String?, Void?, Exception?>() {
        private var carts: ArrayList<MraCartInfo>? = null

        /**
         * Exceptions are returned rather than thrown so that onPostExecute receives them on the
         * main thread.
         */
        override fun doInBackground(vararg params: String?): Exception? {
            val iresApiEnabled: Boolean = BrandConfig.getInstance().getBoolean("mraIresApiEnabled")
            return try {
                // A null result from the API becomes an empty list, so the contacts row below can
                // still be appended.
                carts = MraApi.getShared()?.getCartItems(saveToEvent?.annotation) as ArrayList<MraCartInfo>?
                if (carts == null) {
                    carts = ArrayList()
                }

                // add the "View Contact Cart" item
                if (!isAlertMode && !iresApiEnabled) {
                    carts?.add(MraCartInfo("contactCartIdButton", "View Contact Carts", -1))
                }
                null
            } catch (e: Exception) {
                e
            }
        }

        override fun onPreExecute() {
            setLoading(true)
        }

        /**
         * On error the adapter keeps its current rows, but onItemsLoaded and onLoadError run in
         * both cases.
         */
        override fun onPostExecute(e: Exception?) {
            setLoading(false)
            showLoadError(e)
            if (e == null) {
                cartsAdapter?.addItems(carts)
                setEmptyState(carts == null || carts!!.isEmpty())
            }
            onItemsLoaded(carts)
            onLoadError(e)
            loadTask = null
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class CartPropertiesTask(private val loadingView: View, private val mTitle: String) : AsyncTask<MraCartInfo?, Void?, Exception?>() {
        /**
         * Set to null when the argument or the shared API is missing, which makes onPostExecute
         * skip onPropertiesLoaded.
         */
        private var uids: List<String>? = ArrayList()

        override fun doInBackground(vararg params: MraCartInfo?): Exception? {
            return try {
                val api: MraApi? = MraApi.getShared()
                val info: MraCartInfo? = params[0]
                uids = if (info != null && api != null) api.getCartItemIds(info) else null
                null
            } catch (e: Exception) {
                e
            }
        }

        public override fun onPreExecute() {
            setItemLoading(loadingView, true)
        }

        /**
         * Clears the row's loading state when the task is cancelled, because onPostExecute does
         * not run in that case.
         */
        override fun onCancelled(e: Exception?) {
            setItemLoading(loadingView, false)
        }

        override fun onPostExecute(e: Exception?) {
            setItemLoading(loadingView, false)
            showLoadError(e)
            if (e == null && uids != null) {
                onPropertiesLoaded(uids!!, mTitle)
            }
        }
    }

    // Adapter for list of carts

    inner class MlsCartsAdapter : BaseApiAdapter(activity!!) {
        private val items: MutableList<MraCartInfo> = ArrayList()

        fun addItems(items: List<MraCartInfo>?) {
            // Each load returns the whole list, which replaces the items shown.
            this.items.clear()
            this.items.addAll(items as Collection<MraCartInfo>)
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): MraCartInfo {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Rows are recycled, so colour and gravity are set for every row. Otherwise a reused
         * contacts row would keep its centred primary colour.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView: View? = convertView
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_generic_loadable_item, parent, false)
            }
            val tv: TextView? = convertView?.findViewById<TextView?>(android.R.id.text1)
            if (tv != null) {
                val item: MraCartInfo? = items[position]
                val viewingContacts: Boolean = "contactCartIdButton".equals(item?.id, true)
                val colorId: Int = if (viewingContacts) R.color.primary_color else R.color.default_text
                if (item != null) {
                    tv.text = item.value
                }
                tv.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), colorId))
                tv.setGravity(if (viewingContacts) Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL else Gravity.CENTER_VERTICAL)
            }
            return convertView
        }
    } // MlsCartsAdapter

    companion object {
        private val TAG = MlsCartsDialogFragment::class.java.simpleName

        private const val ARG_HIDE_HEADER = "hide_header"
        private const val ARG_SAVE_TO_EVENT = "save_to_event"

        private const val SCROLL_TRIGGER =
                3 // start fetching more when this number of items remain on screen until end of list

        val fragmentTag: String
            get() = TAG

        /**
         * Shows the header unless asked otherwise; with no save event, taps open carts or
         * contacts.
         */
        fun newInstance(hideHeader: Boolean = false): MlsCartsDialogFragment {
            val fragment: MlsCartsDialogFragment = MlsCartsDialogFragment(fragmentTag)
            val args = Bundle()
            args.putBoolean(ARG_HIDE_HEADER, hideHeader)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(event: SaveToEvent?): MlsCartsDialogFragment {
            val fragment: MlsCartsDialogFragment = MlsCartsDialogFragment(fragmentTag)
            val args = Bundle()
            args.putBoolean(ARG_HIDE_HEADER, true)
            args.putParcelable(ARG_SAVE_TO_EVENT, event)
            fragment.arguments = args
            return fragment
        }
    } // companion
} // MlsCartsDialogFragment
