/*
 * Checks in the background whether the server still accepts the stored username and password, and
 * raises the app's logout flag when it does not. The network service is injected when the worker
 * is built. The credentials are read from shared preferences into the verify URL. The response
 * then decides between success, a retry and raising the flag.
 */
package com.aldevex.workers

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.brand.BrandConfig
import app.listings.SessionHelper
import com.aldevex.BaseApplication
import com.aldevex.db.network.NetworkService
import logging.Logger
import java.io.IOException

/**
 * Checks the stored login with the server. When the server no longer accepts it,
 * [BaseApplication.searchContextState] becomes `true` and the open screen logs the user out.
 */
class VerifyLoginWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Set by the injection in the init block, which must run before doWork reads it.
     */
    lateinit var networkService: NetworkService

    init {
        BaseApplication.app.appComponent.inject(this)
    }

    override fun doWork(): Result {
        // Without a session there is nothing to check, so the work finishes as done without a
        // request.
        if (!SessionHelper.isLoggedIn()) {
            return Result.success()
        }
        val prefs = BaseApplication.sharedPrefsValue
        val builder = Uri.parse(BrandConfig.getInstance().getString("mraVerifyLoginUrl")).buildUpon()
        prefs.getString("username", null)?.let { builder.appendQueryParameter("username", it) }
        prefs.getString("password", null)?.let { builder.appendQueryParameter("password", it) }

        return try {
            val response = networkService.api.verifyLogin(builder.build().toString()).execute()
            val body = response.body()
            // A non-2xx code or an empty body says nothing about the login, so WorkManager is
            // asked to run the work again later instead of logging out.
            if (!response.isSuccessful || body == null) {
                Result.retry()
            } else {
                // A null status also counts as a rejected login, since it does not equal
                // "success".
                if ("success" != body.status) {
                    Logger.log("Login could not be verified: %s", body.error)
                    // Uses postValue, not setValue, because doWork runs off the main thread.
                    BaseApplication.app.searchContextState.postValue(true)
                }
                Result.success()
            }
        } catch (e: IOException) {
            // Only I/O failures are turned into a retry; other exceptions are not caught here.
            Logger.error(e)
            Result.retry()
        }
    }
}
