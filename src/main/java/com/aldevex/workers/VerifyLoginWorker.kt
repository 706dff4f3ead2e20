package com.aldevex.workers

import android.content.Context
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

    lateinit var networkService: NetworkService

    init {
        BaseApplication.app.appComponent.inject(this)
    }

    override fun doWork(): Result {
        if (!SessionHelper.isLoggedIn()) {
            return Result.success()
        }
        val prefs = BaseApplication.sharedPrefsValue
        val url = BrandConfig.getInstance().getString("mraVerifyLoginUrl")

        return try {
            // The credentials go in the X-Auth headers, as the app's other calls send them, not in the URL.
            val response = networkService.api.verifyLogin(url, prefs.getString("username", null), prefs.getString("password", null)).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                Result.retry()
            } else {
                if ("success" != body.status) {
                    Logger.log("Login could not be verified: %s", body.error)
                    BaseApplication.app.searchContextState.postValue(true)
                }
                Result.success()
            }
        } catch (e: IOException) {
            Logger.error(e)
            Result.retry()
        }
    }
}
