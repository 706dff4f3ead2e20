/*
 * The items and options live in three places: the fields, the instance-state Bundle, and a
 * companion map shared by every instance of the same subclass. onSaveInstanceState writes the
 * Bundle, and restoreItems and getSavedOptions later read it back from the copy kept in onCreate.
 * reload drops the cache entry before loadItems runs, so the new load is not answered from the old
 * entry. The listener is stored untyped and cast only when a callback fires, so any object can be
 * registered, and one that is not a Listener simply gets no calls.
 */
package com.aldevex.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.aldevex.http.exceptions.UnauthorizedException
import com.aldevex.security.AuthResult
import com.aldevex.security.util.MlsAuthenticationUtil

/**
 * Dialog fragment built around items loaded in the background (carts, photos, contacts).
 * Subclasses start their own load in loadItems and report it through onItemsLoaded or
 * onOptionsLoaded; the last loaded items are kept across recreation (when they are Parcelable)
 * and in a process-wide cache keyed by the fragment class. Results and task completion go to the
 * registered listener when it implements Listener.
 */
abstract class BaseListDialogFragment<T> : BaseDialogFragment() {

    /** Receives the results of a registered fragment's load and save tasks. */
    interface Listener<T> {
        fun onTaskComplete(error: Exception?)
        fun onResult(result: T?)
    }

    protected var contentView: View? = null
    /**
     * -1 means no row is selected; reload sets it back to -1.
     */
    protected var selectedPosition = -1
    private var listener: Any? = null
    /**
     * The Bundle given to onCreate, kept so restoreItems and getSavedOptions can read it later; it
     * is null on a first creation.
     */
    private var savedState: Bundle? = null
    private var items: List<T>? = null
    private var options: T? = null

    /**
     * The runtime subclass's simple name, which screenName also returns.
     */
    open fun getFragmentTag(): String = javaClass.simpleName

    open fun getTitleResId(): Int = 0

    open fun getContainerId(): Int = FragmentUtils.DEFAULT_CONTAINER_ID

    override val screenName: String
        get() = getFragmentTag()

    override val toolbarTitle: Int
        get() = getTitleResId()

    override val dialogId: Int
        get() = getContainerId()

    /** Starts loading the items; called again on a reload. */
    open fun loadItems() {}

    /** Called when the fragment attaches, to register with its host. */
    open fun attachToHost() {}

    open fun onSaveClicked() {}

    open fun resetMenuSelection() {}

    /**
     * The default path for every reload: onRetry and a successful MLS login both end here, and
     * reload(this) also clears this class's cache entry.
     */
    open fun onReloadRequested() {
        reload(this)
    }

    open fun onRetry() {
        onReloadRequested()
    }

    /** The dialog was closed by the user: the menu goes back to its default and an alert closes. */
    open fun onCloseRequested() {
        resetMenuSelection()
        if (isAlertMode) {
            dismissFragment()
        }
    }

    /**
     * Cached items found for this fragment class are handed here; returning false (the default)
     * means they were not used and the caller loads instead.
     */
    protected open fun onItemsRestored(items: List<T>?, options: T?): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach, so the fragment already has its context when a subclass
        // registers with its host.
        attachToHost()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only stored here; nothing is restored until a subclass calls restoreItems or
        // getSavedOptions.
        savedState = savedInstanceState
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only Parcelable items are kept. A list of three Strings saves an empty list, so
        // restoreItems later returns an empty list rather than null. When items is null, nothing
        // is written.
        items?.filterIsInstance<Parcelable>()?.let { outState.putParcelableArrayList(KEY_ITEMS, ArrayList(it)) }
        (options as? Parcelable)?.let { outState.putParcelable(KEY_OPTIONS, it) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A back press or a touch outside the dialog ends up in the same close path as an explicit
        // close.
        onCloseRequested()
    }

    fun registerListener(listener: Any?) {
        this.listener = listener
    }

    fun registerTaskCallback(callback: Any?) {
        // Same as registerListener, so this callback replaces any listener set before it.
        registerListener(callback)
    }

    /** The items saved with the instance state, or null when there were none. */
    @Suppress("UNCHECKED_CAST")
    protected fun restoreItems(): List<T>? {
        // The saved list is cast to List<T> without checking its elements; when it is found, it
        // also becomes the current items.
        return savedState?.getParcelableArrayList<Parcelable>(KEY_ITEMS)?.let { it as List<T> }?.also { items = it }
    }

    /** The loaded options saved with the instance state, or null. */
    @Suppress("UNCHECKED_CAST")
    protected fun getSavedOptions(): T? {
        // The saved options are cast to T unchecked and, when present, also become the current
        // options.
        return (savedState?.getParcelable<Parcelable>(KEY_OPTIONS) as T?)?.also { options = it }
    }

    /** True when cached items of this fragment class were found and used. */
    @Suppress("UNCHECKED_CAST")
    protected fun fetchCached(deliver: Boolean): Boolean {
        // Keyed by the class's full name, so every instance of the same subclass shares one entry,
        // and the entry outlives the fragment that stored it.
        val cached = cache[javaClass.name] ?: return false
        // With deliver false this returns false even on a cache hit, so the caller loads anyway;
        // with true, the subclass's onItemsRestored decides.
        return deliver && onItemsRestored(cached.first as List<T>?, cached.second as T?)
    }

    protected fun loadFromCache(deliver: Boolean): Boolean = fetchCached(deliver)

    /** Drops the fragment's cached items and loads them again. */
    fun reload(fragment: BaseListDialogFragment<*>) {
        // Reads the class and the fields through the fragment passed in, so it resets that
        // instance, which need not be this one.
        cache.remove(fragment.javaClass.name)
        fragment.selectedPosition = -1
        fragment.loadItems()
    }

    protected fun onItemsLoaded(items: List<T>?) {
        // A null result leaves both the previous items and the cache entry as they were.
        if (items != null) {
            this.items = items
            // Stores the current options beside the new items, so the cached pair always holds the
            // latest of each.
            cache[javaClass.name] = Pair(items, options)
        }
    }

    protected fun onOptionsLoaded(options: T?) {
        if (options != null) {
            this.options = options
            // Stores the current items beside the new options, keeping the cached pair whole.
            cache[javaClass.name] = Pair(items, options)
        }
        // Delivered even when options is null, so the listener hears about every options load.
        deliverResult(options)
    }

    protected fun onLoadError(error: Exception?) {
        // A null error is dropped here, while onLoadComplete passes null on to signal a task that
        // finished without error.
        if (error != null) {
            notifyTaskComplete(error)
        }
    }

    protected fun onLoadComplete(error: Exception?) {
        notifyTaskComplete(error)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun notifyTaskComplete(error: Exception?) {
        (listener as? Listener<T>)?.onTaskComplete(error)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun deliverResult(result: T?) {
        (listener as? Listener<T>)?.onResult(result)
    }

    /**
     * Shows the error; false when there is none or no screen to show it on. An MLS session that
     * is refused asks for the MLS login, and a login loads the items again.
     */
    protected fun handleError(error: Exception?): Boolean {
        // Without an activity there is nowhere to show a prompt or message, so the caller gets
        // false and nothing is shown.
        if (error == null || activity == null) {
            return false
        }
        if (error is UnauthorizedException) {
            // The activity was checked just above; a successful MLS login calls onReloadRequested,
            // which by default clears the cache and loads again.
            MlsAuthenticationUtil.showAuthenticationPrompt(requireActivity(), parentFragmentManager, object : AuthResult {
                override fun onSucceeded() = onReloadRequested()
            })
            return true
        }
        // Falls back to the exception's toString when it has no message, so some text is always
        // shown; the dialog stays open.
        showErrorMessage(error.message ?: error.toString(), false)
        return true
    }

    protected fun showLoadError(error: Exception?) {
        handleError(error)
    }

    protected fun showMessage(message: String, shouldDismissFragment: Boolean) {
        showErrorMessage(message, shouldDismissFragment)
    }

    protected fun dismissFragment() {
        dismissDialog()
    }

    protected fun setLoading(loading: Boolean) {
        showLoading(loading)
    }

    /** Shows or hides the content view's progress indicator (android.R.id.progress). */
    open fun showLoading(loading: Boolean) {
        (contentView ?: view)?.findViewById<View?>(android.R.id.progress)?.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    /** Shows or hides the content view's empty view (android.R.id.empty). */
    protected fun setEmptyState(empty: Boolean) {
        (contentView ?: view)?.findViewById<View?>(android.R.id.empty)?.visibility =
            if (empty) View.VISIBLE else View.GONE
    }

    /** Shows a row's own progress indicator and keeps it from being tapped while it loads. */
    protected fun setItemLoading(itemView: View, loading: Boolean) {
        itemView.findViewById<View?>(android.R.id.progress)?.visibility = if (loading) View.VISIBLE else View.GONE
        itemView.isEnabled = !loading
    }

    companion object {
        private const val KEY_ITEMS = "list_items"
        private const val KEY_OPTIONS = "list_options"
        /**
         * One static map for the whole process. Nothing here saves it, so after the process dies
         * it starts empty, and only the instance-state Bundle remains.
         */
        private val cache = HashMap<String, Pair<List<*>?, Any?>>()
    }
}
