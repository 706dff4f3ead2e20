/*
 * Base for dialog fragments that keeps the last error and the fetched data across recreation and
 * turns errors into screen responses. checkException sorts an error by type. An authorization
 * failure opens the authentication prompt with the registered callbacks. A server error shows an
 * alert with its own title. Any other error shows its message or a mapped string resource.
 * onCreate calls registerSelf before restoring state, so a subclass can swap the callbacks through
 * registerCallbacks, and it reads back the three keys that onSaveInstanceState writes.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.aldevex.R
import com.aldevex.apis.MraApi
import com.aldevex.http.exceptions.ServerException
import com.aldevex.http.exceptions.UnauthorizedException
import com.aldevex.security.AuthResult
import com.aldevex.security.util.MlsAuthenticationUtil

abstract class BaseFragment<T : Parcelable?>: BaseDialogFragment(), AuthResult {

    companion object

    var lastException: Exception? = null
    var retrievedData: T? = null
    /**
     * Saved only when non-null, and copied into an ArrayList because the Bundle API takes that
     * type.
     */
    var retrievedList: List<T>? = null

    @JvmField
    protected var rootView: View? = null
    @JvmField
    protected var selectedIndex: Int = -1

    protected fun checkLastException(configChange: Boolean): Boolean {
        return checkException(lastException, configChange)
    }

    protected fun checkException(e: Exception): Boolean {
        return checkException(e, false)
    }

    /**
     * Returns true whenever e is non-null, even when a null message leaves nothing shown, and
     * false on null. On an authorization failure, when lastException already holds one and this is
     * not a config change, it also clears the saved fingerprint and calls
     * setSecurityPinInactive(false) before prompting.
     */
    protected fun checkException(e: Exception?, configChange: Boolean = false): Boolean {
        if (e != null) {
            if (e is UnauthorizedException) {
                if (!configChange && lastException != null && lastException is UnauthorizedException) {
                    MlsAuthenticationUtil.clearSavedFingerprint()
                    MlsAuthenticationUtil.setSecurityPinInactive(false)
                }
                promptAuthentication(authCallbacks)
            } else if(e is ServerException) {
                showAlertDialog(e.getTitle(), e.message, true)
            } else if(MraApi.getErrorMessageResId(e) == -1) {
                e.message?.let { showErrorMessage(it, true) }
            } else {
                showDialogWithMessageRes(R.string.auth_error_title, MraApi.getErrorMessageResId(e))
            }
            return true
        }
        return false
    }

    fun promptAuthentication(authResult: AuthResult?) {
        // A null callback skips the prompt entirely.
        if (authResult == null) return
        MlsAuthenticationUtil.showAuthenticationPrompt(requireActivity(), requireFragmentManager(), authResult)
    }

    protected fun setEmptyViewVisible(visible: Boolean) {
        rootView?.run {
            findViewById<View?>(R.id.empty_list_view)?.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }

    protected fun setProgressVisible(listView: View?, visible: Boolean) {
        listView?.run {
            findViewById<View?>(android.R.id.progress)?.visibility = if(visible) View.VISIBLE else View.GONE
        }
        if(!visible) {
            selectedIndex = -1
        }
    }

    protected open fun setLoadingVisible(visible: Boolean) {
        rootView?.run {
            findViewById<View?>(R.id.loading_view)?.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }

    /** The callbacks that hear how an authentication prompt ends; the fragment itself unless a subclass registers others. */
    private var authCallbacks: AuthResult = this

    /** Subclasses register their authentication callbacks here, once the fragment is created. */
    open fun registerSelf() {}

    protected fun registerCallbacks(callbacks: AuthResult) {
        authCallbacks = callbacks
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerSelf()
        if(savedInstanceState != null) {
            lastException = savedInstanceState.getSerializable("exceptionToRestore") as Exception?
            retrievedData = savedInstanceState.getParcelable("retrievedDataObjectToRestore")
            retrievedList = savedInstanceState.getParcelableArrayList("retrievedDataListToRestore")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("exceptionToRestore", lastException)
        outState.putParcelable("retrievedDataObjectToRestore", retrievedData)
        retrievedList?.let {
            outState.putParcelableArrayList("retrievedDataListToRestore", ArrayList(it))
        }
    }

}
