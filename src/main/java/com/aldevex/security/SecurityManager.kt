/*
 * Keeps the signed-in agent's session in the app's shared preferences and tears it down again.
 * login calls LoginAuthenticator and retries on AldeVexException; on success saveSession writes
 * the profile, token and login flags, updates Intercom and analytics, and stamps the login time.
 * logout runs clearSession, which removes those keys and resets favorites, hidden listings,
 * notification tokens, branding, API singletons and chat, and empties contacts in a background
 * coroutine. The companion's status checks all go through checkSessionExpiry, which logs out once
 * the brand's hour limit has passed since the stamped login time and then reads the login flags.
 * One lazily built instance holds the failed-attempt counter shared by every login call.
 */
package com.aldevex.security

import android.annotation.SuppressLint
import android.text.TextUtils

import app.brand.BrandConfig
import app.agent2.AgentBranding
import app.listings.FavoriteManager
import app.listings.HiddenListingManager
import logging.Logger
import auth.LoginAuthenticator
import api.client.MlsApiService
import prefs.AppPreferences

import com.aldevex.BaseApplication
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraApi
import com.aldevex.apis.matrix.MatrixService
import com.aldevex.chat.ChatService
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.listingdetails.views.RequestInfoView
import com.aldevex.models.AgentInfo
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.ktx.applySafely

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The private constructor leaves the companion's lazy instance as the only one, so
 * failedLoginAttempts is shared by all callers.
 */
class SecurityManager private constructor() {

    /*=====================================*/
    /*           Private Fields            */
    /*=====================================*/
    private var failedLoginAttempts: Int = 0

    /*=====================================*/
    /*          Private Methods            */
    /*=====================================*/
    @SuppressLint("CommitPrefEdits")
    private fun saveSession(agentInfo: AgentInfo, username: String?, password: String?) {
        // The server's username wins, and the typed username is used only when agentInfo.username
        // is null or empty.
        val saveUserName = if (!TextUtils.isEmpty(agentInfo.username)) agentInfo.username else username
        val agentId = agentInfo.agentID
        val numericAgentId = agentInfo.numericAgentId
        // Only the first MLS id is kept, and an empty list stores "".
        val currentMlsId = if (agentInfo.mlsIds.size > 0) agentInfo.mlsIds[0].primaryValue else ""
        val role = agentInfo.role

        val preferences = BaseApplication.getSharedPreferences()
        // ListHub members drop any agent branding before the new values are saved.
        if ("listHubMember" == agentInfo.role && AgentBranding.isAppBranded()) {
            Logger.log("Removing branding for Listhub user")
            AgentBranding.clearAgentBranding(false)
        }
        // Intercom gets agentInfo.username, not saveUserName, so an empty server username resets
        // Intercom even when the typed name is saved.
        updateIntercomUser(agentInfo.username)

        // MlsAuthenticationUtil is given the agent id, not the username.
        MlsAuthenticationUtil.saveUsername(agentId)

        preferences.edit().let {
            it.putString("username", saveUserName)
            it.putString("email", agentInfo.emailAddress)
            it.putString("firstName", agentInfo.firstName)
            it.putString("lastName", agentInfo.lastName)
            // With firstName "Ann" and lastName "" the format gives "Ann " and the trim leaves
            // "Ann".
            it.putString("fullName", ("%s %s").format(agentInfo.firstName, agentInfo.lastName).trim { it <= ' ' })
            // "agentId" holds the numeric id when there is one, while "mraAgentId" always holds
            // agentID.
            it.putString("agentId", if (TextUtils.isEmpty(numericAgentId)) agentId else numericAgentId)
            it.putString("mraAgentId", agentId)
            // An empty or null password is not written, so a password saved earlier stays in
            // place.
            if (!password.isNullOrEmpty()) {
                it.putString("password", password)
            }
            // A missing role is saved as "agent".
            it.putString("role", if (TextUtils.isEmpty(role)) "agent" else role)
            it.putString("api_token", agentInfo.apiToken)
            it.putString("currentMlsId", currentMlsId)
            it.putString("agentSearchContext", agentInfo.searchContext)
            it.putString("uuid", agentInfo.uuid)
            it.putString("phpSessionId", agentInfo.getPhpSessionId())
            // Both flags are set, and hasLoginFlag accepts either one.
            it.putBoolean("loggedIn", true)
            it.putBoolean("agentLoggedIn", true)
            it.putInt("branded_user_count", agentInfo.brandedUserCount)
            it.putBoolean("canBeDeleted", agentInfo.canBeDeleted())
            // All puts go out in one batch through applySafely.
            it.applySafely()
        }
        resetAnalytics()
        // The stamp is taken at this moment, so checkSessionExpiry counts the brand's hour limit
        // from this login.
        recordLoginTime()
        printPreferences()
        failedLoginAttempts = 0
    }

    @SuppressLint("CommitPrefEdits")
    private fun clearSession() {
        // Removes the keys saveSession writes plus matrixId and searchContext; branded_user_count
        // is left in place.
        BaseApplication.getSharedPreferences().let {
            it.edit().let { editor ->
                editor.remove("username")
                editor.remove("email")
                editor.remove("firstName")
                editor.remove("lastName")
                editor.remove("fullName")
                editor.remove("agentId")
                editor.remove("mraAgentId")
                editor.remove("matrixId")
                editor.remove("password")
                editor.remove("role")
                editor.remove("api_token")
                editor.remove("currentMlsId")
                editor.remove("searchContext")
                editor.remove("agentSearchContext")
                editor.remove("uuid")
                editor.remove("phpSessionId")
                editor.remove("loggedIn")
                editor.remove("agentLoggedIn")
                editor.remove("canBeDeleted")
                editor.applySafely()
            }
        }

        // Both coroutines are only launched here, so the search context may still be set and
        // contacts may remain for a moment after clearSession returns.
        GlobalScope.launch(Dispatchers.Main) { BaseApplication.getInstance().searchContextState.value = null }
        GlobalScope.launch(Dispatchers.IO) { BaseApplication.getInstance().database.contactDao.deleteAll() }
        AppPreferences.clear()
        FavoriteManager.getInstance().clear()
        HiddenListingManager.getInstance().clear()
        ActivityFeedNotificationUtil.clearStoredToken()
        ActivityFeedNotificationUtil.clearTokenSent()
        AgentBranding.clearAgentBranding(false)
        RequestInfoView.clearRequestPreferences()
        // A null name makes updateIntercomUser reset Intercom.
        updateIntercomUser(null)
        clearCachedData()
        // Once the stamp is gone, getLoginTime reads as six hours old until the next login.
        clearLastLoginTime()
        printPreferences()
        failedLoginAttempts = 0
    }

    private fun resetAnalytics() {
        HsAnalytics.updateMlsName()
        HsAnalytics.updateUserType()
        HsAnalytics.updateCompanyName()
        HsAnalytics.identifySegmentUser()
        BaseApplication.getInstance().checkDynamicSearchContext()
    }

    /**
     * Does nothing unless the brand enables Intercom; a non-empty name registers that user id,
     * while null or empty resets the client.
     */
    private fun updateIntercomUser(userName: String?) {
        if (BrandConfig.getInstance().getBoolean("mraEnableIntercomSupport")) {
            if (!TextUtils.isEmpty(userName)) {
                Intercom.client().registerIdentifiedUser(userName?.let { Registration.create().withUserId(it) })
            } else {
                Intercom.client().reset()
            }
        }
    }

    /**
     * Resets the API and chat singletons, turns off cookies in BaseHttpService and clears stored
     * MLS credentials, so no client keeps the old user's state.
     */
    private fun clearCachedData() {
        BaseApplication.getInstance().checkDynamicSearchContext()
        MlsApiService.resetInstance()
        BaseHttpService.setCookiesEnabled(false)
        MatrixService.resetInstance()
        MraApi.resetInstance()
        MlsAuthenticationUtil.clearAll()
        HsAnalytics.resetAnalytics()
        ChatService.getInstance().reset()
    }

    /*=====================================*/
    /*           Public Methods            */
    /*=====================================*/
    @Throws(AldeVexException::class, IOException::class)
    fun login(username: String?, password: String?): AgentInfo? {
        val objCall = LoginAuthenticator()
        try {
            // A non-null result is saved with the typed credentials and returned at once.
            val agentInfo = objCall.authenticate(username, password)
            agentInfo?.let {
                saveSession(agentInfo, username, password)
                return agentInfo
            }
        } catch(exception: AldeVexException) {
            // Retry until more than two attempts have failed, then log out
            if (failedLoginAttempts > 2) {
                clearSession()
                throw exception
            } else {
                // Each retry sends the same credentials again; failures raise the counter from 0
                // to 1, 2 and 3, and the fourth failure sees 3 > 2, so four calls run before
                // clearSession and the rethrow. An IOException is not caught and leaves the
                // counter as it was.
                failedLoginAttempts++
                return login(username, password)
            }
        }
        // No agent info was returned, reset failed counts
        failedLoginAttempts = 0
        // A null result saves nothing and leaves any stored session untouched.
        return null
    }

    /**
     * Always returns true, because clearSession reports no failure.
     */
    fun logout(): Boolean {
        clearSession()
        return true
    }

    /*=====================================*/
    /*        Companion Methods            */
    /*=====================================*/
    companion object {
        private val TAG = SecurityManager::class.java.simpleName
        private val SESSION_CHECK_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15)
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create one
         * instance.
         */
        private val instance = lazy { SecurityManager() }

        @JvmStatic
        fun getInstance(): SecurityManager = instance.value

        /*********************************
         *        Public Methods         *
         *********************************/
        fun clearLastLoginTime() {
            // Removing the stamp makes getLoginTime fall back to its six-hours-ago default.
            BaseApplication.getSharedPreferences().edit().let {
                it.remove("lastLoginCallTime")
                it.applySafely()
            }
        }

        /*********************************
         *        Private Methods        *
         *********************************/
        private fun hasLoginFlag(): Boolean {
            // Either flag counts as logged in.
            return BaseApplication.getSharedPreferences().let {
                it.getBoolean("agentLoggedIn", false) || it.getBoolean("loggedIn", false)
            }
        }

        private fun getLoginTime(): Long {
            return BaseApplication.getSharedPreferences().let {
                // A missing stamp reads as six hours old: with a 2-hour limit that leads to
                // logout, and with a 12-hour limit it does not.
                it.getLong("lastLoginCallTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6))
            }
        }

        private fun printPreferences() {
            Logger.log("--------------------------------- Saved SharedPreferences ---------------------------------")
            BaseApplication.getSharedPreferences().let {
                it.all.entries.forEach {
                    // Secret values are masked in the log output
                    val value = if (it.key == "password" || it.key == "api_token" || it.key == "phpSessionId") "****" else it.value.toString()
                    Logger.log("%s: %s", it.key, value)
                }
            }
            Logger.log("-------------------------------------------------------------------------------------------")
        }

        @JvmStatic
        fun checkSessionExpiry(): Boolean {
            val brandConfig = BrandConfig.getInstance()
            // Expiry is enforced only for brands that define mraAutoLogoutTime; the 6.0 default
            // applies only when that value can't be read as a double.
            if (brandConfig.hasKey("mraAutoLogoutTime")) {
                // The auto logout time is in hours, we need to convert to millis
                val autoLogoutTime = (3600000 * brandConfig.getDoubleOrDefault("mraAutoLogoutTime", 6.0)).toLong()
                val currentTime = getLoginTime()
                // The comparison is strict, so a stamp exactly at the limit still counts as valid.
                if (currentTime < System.currentTimeMillis() - autoLogoutTime) {
                    // The user is now logged out
                    getInstance().logout()
                }
            }
            // The flags are read after any logout, so an expired session returns false.
            return hasLoginFlag()
        }

        /** A login is saved and has not expired. */
        @JvmStatic
        fun isAuthenticated(): Boolean = checkSessionExpiry()

        /** The session belongs to a signed-in agent. */
        @JvmStatic
        fun isAgent(): Boolean = isAuthenticated() && BaseApplication.getSharedPreferences().getBoolean("agentLoggedIn", false)

        /** A signed-in user is stored, so the login can be repeated at start. */
        @JvmStatic
        fun isReady(): Boolean = isAuthenticated() && !BaseApplication.getSharedPreferences().getString("username", null).isNullOrEmpty()

        fun recordLoginTime() {
            BaseApplication.getSharedPreferences().edit().let {
                // saveSession calls this on every successful login, which restarts the auto logout
                // clock.
                it.putLong("lastLoginCallTime", System.currentTimeMillis())
                it.applySafely()
            }
        }
    }
}
