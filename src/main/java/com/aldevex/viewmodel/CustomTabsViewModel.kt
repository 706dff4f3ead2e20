/*
 * Decides how to open a web URL: in a Custom Tab, in a Custom Tab with extra HTTP headers, or in a
 * WebActivity WebView. openUrl picks the route from login state, the user agent, customTabsAllowed
 * and the origin-verification result, and the companion helpers do the launching. When
 * serviceConnection connects, it creates the session and starts origin validation.
 * validationCallback stores the outcome in relationshipValidated, which openUrl either reads at
 * once or observes with a one-second timeout. A needed login is published through authRequests,
 * and its callbacks re-enter openUrl with the same arguments.
 */
package com.aldevex.viewmodel

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.WebActivity
import com.aldevex.http.resolveUrlString
import com.aldevex.security.AuthResult
import com.aldevex.security.util.MlsAuthenticationUtil
import dev.jaldalix.ktx.mutableLiveData
import event.Event
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class CustomTabsViewModel(application: Application) : NetworkAwareViewModel(application) {

    /**
     * This flag controls whether or not Custom Tabs Origin Verification should be used to validate
     * that the app has permission to use its origin ([BaseApplication.OAUTH_REDIRECT_ORIGIN]).
     */
    val validateCustomTabs = BrandConfig.getInstance()
        .getBooleanOrDefault("mraValidateCustomTabs", false)

    /**
     * Custom tabs browser session. Null if not supported.
     */
    var session: CustomTabsSession? = null
    /**
     * Null until validationCallback reports; openUrl treats null as validation still running, and
     * true or false as the final answer.
     */
    val relationshipValidated: MutableLiveData<Boolean> = mutableLiveData()

    /**
     * Flag indicating whether custom tabs are allowed to be used.
     */
    var customTabsAllowed = true

    /**
     * Set to false once a login requested by [openUrl] succeeds.
     */
    var authRequired = true
    /**
     * Each login request is wrapped in an Event, and its observer is expected to call one of the
     * AuthResult callbacks.
     */
    val authRequests: MutableLiveData<Event<AuthResult>> = mutableLiveData()

    // 1. Open URL in custom tab if supported.
    // 2. If Origin verification is supported, do not send headers if it isn't verified.
    // 3. Don't send headers if Origin verification is not supported.
    // 4. If custom tabs not supported, open activity with WebView.
    fun openUrl(context: Context, lifecycleOwner: LifecycleOwner, url: String, title: String? = null, titleId: Int? = null,
                finishActivity: Boolean = false, addHeaders: Boolean = false, sendHeaders: Boolean = addHeaders,
                userAgent: String? = null) {

        // Credentials are read on every call, so a retry after login sees the updated values.
        val (username, token) = MlsAuthenticationUtil.getCredentials().let { it.username to it.password }

        val finalUrl = resolveUrlString(url.replace("http://", "https://"))
        // Login is requested only when headers are wanted; otherwise missing credentials do not
        // block opening the page.
        if (addHeaders && needsAuthentication(username, token)) {
            // Request login first
            val loginData = object : AuthResult {
                // The retry re-runs the whole decision, including needsAuthentication, with the
                // already resolved URL.
                override fun onSucceeded() {
                    authRequired = false
                    // The retry keeps the caller's sendHeaders and user agent.
                    openUrl(context, lifecycleOwner, finalUrl, title, titleId, finishActivity, addHeaders, sendHeaders, userAgent)
                }

                // A failed login also retries, so the next pass checks the credentials again
                // before choosing a route.
                override fun onFailed() {
                    openUrl(context, lifecycleOwner, finalUrl, title, titleId, finishActivity, addHeaders, sendHeaders, userAgent)
                }

                // Cancelling opens nothing and closes the host screen when the context is an
                // Activity.
                override fun onCancelled() {
                    (context as? Activity)?.finish()
                }
            }
            authRequests.setValue(Event(loginData))
        }
        else if (!userAgent.isNullOrBlank()) {
            // User Agent can't be applied outside WebView, so use WebView to apply it
            Logger.debug("CustomTabs: opening in WebView to apply custom UserAgent")
            // A custom user agent takes priority over every Custom Tab route, since only the
            // WebView can apply it.
            launchInWebView(context, finalUrl, userAgent, title, titleId, finishActivity, this)
        }
        else if (customTabsAllowed) {
            Logger.debug("CustomTabs: supported")

            // Origin verification is consulted only for URLs containing the redirect origin; other
            // URLs go straight to the sendHeaders check.
            if (validateCustomTabs && finalUrl.contains(BaseApplication.OAUTH_REDIRECT_ORIGIN)) {
                val relationshipValidated = relationshipValidated.value

                if (relationshipValidated != null) {
                    Logger.debug("CustomTabs: Custom tabs validation already complete: $relationshipValidated")
                    // The result is already known, so the launch happens immediately without
                    // observing.
                    launchValidated(sendHeaders, this, context, finalUrl, finishActivity, userAgent, title, titleId,
                            relationshipValidated)
                }
                else {
                    Logger.debug("CustomTabs: Custom tabs validation still in progress")
                    // Shared between the observer and the timeout coroutine; it becomes true once
                    // the observer has delivered a value.
                    val customTabsRelationshipValidatedLDUpdated = Ref.BooleanRef()

                    // A null value only sets the flag, so only a real true or false triggers a
                    // launch.
                    this.relationshipValidated.observe(lifecycleOwner) {
                        customTabsRelationshipValidatedLDUpdated.onValidationFinished(sendHeaders, this, context,
                                finalUrl, finishActivity, userAgent, title, titleId, it)
                    }

                    // Use a time out when waiting for the validation result
                    lifecycleOwner.lifecycleScope.launch {
                        // Waits 1000 ms for validationCallback before giving up.
                        delay(1000)

                        if (!customTabsRelationshipValidatedLDUpdated.element) { // Not yet finished
                            // Removes every observer this owner has on relationshipValidated, not
                            // only the one added above.
                            this@CustomTabsViewModel.relationshipValidated.removeObservers(lifecycleOwner)
                            Logger.error("CustomTabs: Custom tabs validation timed out")

                            // A timeout is treated as unverified, so launchValidated picks the
                            // WebView when headers are needed and a plain Custom Tab otherwise.
                            withContext(Dispatchers.Main) {
                                launchValidated(sendHeaders, this@CustomTabsViewModel,
                                        context, finalUrl, finishActivity, userAgent, title, titleId, false) }
                        }
                    }
                }
            }
            else if (sendHeaders) {
                // Headers requested for a URL outside the validated origin can only be delivered
                // through the WebView.
                Logger.debug("CustomTabs: Custom tabs aren't supported but need to send headers, so use WebView")
                launchInWebView(context, finalUrl, userAgent, title, titleId, finishActivity, this)
            }
            else {
                Logger.debug("CustomTabs: No need to send headers, prefer custom tabs")
                launchInCustomTab(this, context, finalUrl, finishActivity, false)
            }
        }
        else {
            Logger.debug("CustomTabs: No browser is installed that supports custom tabs, use WebView")
            // customTabsAllowed becomes false when serviceConnection could not start relationship
            // validation.
            launchInWebView(context, finalUrl, userAgent, title, titleId, finishActivity, this)
        }
    }

    /**
     * Copies the BrandConfig headers for this URL into a Bundle under the browser-headers extra.
     * It changes the given intent in place and returns that same intent.
     */
    private fun addBrowserHeaders(intent: CustomTabsIntent, url: String): CustomTabsIntent {
        val headers = Bundle().apply {
            BrandConfig.getInstance().getHttpHeaders(url).forEach { putString(it.key, it.value) }
        }
        intent.intent.putExtra("com.android.browser.headers", headers)
        return intent
    }

    /**
     * A null session is passed to the builder as is, so the intent is built without one.
     */
    private fun buildCustomTabsIntent(context: Context, session: CustomTabsSession?): CustomTabsIntent {
        return CustomTabsIntent.Builder(session)
            .setToolbarColor(ContextCompat.getColor(context, R.color.listing_details_default_color))
            .setShowTitle(true)
            .build()
    }

    /**
     * Login is needed when isSessionExpired(4L) reports expiry, or when either credential is null.
     */
    private fun needsAuthentication(username: String?, password: String?): Boolean {
        return MlsAuthenticationUtil.isSessionExpired(4L) || username == null ||
                password == null
    }

    /**
     * On connect, it opens a session that reports to validationCallback, warms up the browser and
     * starts validation when the brand enables it.
     */
    val serviceConnection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            // validationCallback is declared later, but this method runs after construction, so
            // the field is already set.
            session = client.newSession(validationCallback)
            client.warmup(0L)

            if (validateCustomTabs) {
                Logger.info("CustomTabs: Validation supported, starting validation")
                // Relation 1: use as origin
                val result = session?.validateRelationship(1, BaseApplication.OAUTH_REDIRECT_ORIGIN.toUri(), null)

                // A null session gives a null result, and a rejected request gives false; both
                // disable Custom Tabs for later openUrl calls.
                if (result != true) {
                    customTabsAllowed = false
                }
            }
            else {
                Logger.info("CustomTabs: Validation not supported.")
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Logger.debug("CustomTabs: Service has been disconnected")
        }
    }

    /**
     * Receives the asynchronous validation answer and publishes it to openUrl through
     * relationshipValidated.
     */
    val validationCallback = object : CustomTabsCallback() {
        override fun onRelationshipValidationResult(relation: Int, requestedOrigin: Uri, result: Boolean, extras: Bundle?) {
            Logger.debug("CustomTabs: onRelationshipValidationResult. " +
                "Relation: $relation, UseAsOrigin Relation: 1, Result: $result, " +
                "RequestedOrigin: $requestedOrigin, ")

            // An unverified origin is still stored, so waiting callers fall back instead of
            // hanging.
            if (!result) {
                Logger.warn("CustomTabs: Origin was not able to be verified, so headers will not work. "
                        + "Please ensure $requestedOrigin/.well-known/assetlinks.json exists "
                        + "and contains this app's certificate")
            }

            relationshipValidated.setValue(result)
        }
    }

    // ************************************************************
    // Static members
    // ************************************************************

    companion object {

        /**
         * Sets the flag first so the timeout coroutine sees the observer has run. A null result
         * only sets the flag, and any non-null result launches through launchValidated.
         */
        internal fun Ref.BooleanRef.onValidationFinished(
            sendHeaders: Boolean,
            viewModel: CustomTabsViewModel, context: Context,
            url: String, finishActivity: Boolean, userAgent: String?, title: String?,
            titleId: Int?, result: Boolean?
        ) {
            element = true
            Logger.debug("CustomTabs: Custom tabs validation finished: $result")

            if (result != null) {
                launchValidated(sendHeaders, viewModel, context, url, finishActivity, userAgent, title, titleId, result)
            }
        }

        /**
         * Verified opens a Custom Tab with headers. Unverified with sendHeaders opens the WebView,
         * so result=false, sendHeaders=true opens WebActivity. Unverified without sendHeaders
         * opens a plain Custom Tab.
         */
        private fun launchValidated(sendHeaders: Boolean, viewModel: CustomTabsViewModel, context: Context,
                                    url: String, finishActivity: Boolean, userAgent: String?, title: String?,
                                    titleId: Int?, result: Boolean) = when {

            result -> launchInCustomTab(viewModel, context, url, finishActivity, true)
            sendHeaders -> launchInWebView(context, url, userAgent, title, titleId, finishActivity, viewModel)
            else -> launchInCustomTab(viewModel, context, url, finishActivity, false)
        }

        /**
         * Headers are attached only when the origin was verified. The calling screen is finished
         * only after launchUrl returns without throwing.
         */
        private fun launchInCustomTab(viewModel: CustomTabsViewModel, context: Context, url: String, finishActivity: Boolean, addHeaders: Boolean) {
            val customTabsIntent = viewModel.buildCustomTabsIntent(context, viewModel.session)

            Logger.debug("CustomTabs: launchUrlInCustomTab. addHeaders: $addHeaders")
            if (addHeaders) {
                viewModel.addBrowserHeaders(customTabsIntent, url)
            }

            try {
                customTabsIntent.launchUrl(context, url.toUri())

                if (finishActivity) {
                    (context as? Activity)?.finish()
                }
            }
            catch (e: Exception) {
                // Any launch failure, such as no app able to handle the intent, shows an error
                // toast and is logged instead of crashing.
                Toast.makeText(context, R.string.error_loading_web_page, Toast.LENGTH_LONG).show()
                Logger.exception(e)
            }
        }

        private fun launchInWebView(context: Context, url: String, userAgent: String?, title: String?,
                                    titleId: Int?, finishActivity: Boolean, viewModel: CustomTabsViewModel) {

            Logger.debug("CustomTabs: launchUrlInWebView")
            // Builds the WebActivity intent with the URL and any user agent, starts it, and then
            // optionally finishes the calling Activity.
            Intent(context, WebActivity::class.java)
                .apply {
                    putExtra("com.aldevex.URL", url)
                    if (userAgent != null) {
                        putExtra("user_agent", userAgent)
                    }
                    if (title != null || titleId != null) {
                        // A literal title wins over titleId; with title null and a titleId, the
                        // resource string from viewModel.getString is used.
                        putExtra("title", title ?: titleId?.let { viewModel.getString(it) })
                    }
                    context.startActivity(this)

                    if (finishActivity) {
                        (context as? Activity)?.finish()
                    }
                }
        }
    }
}
