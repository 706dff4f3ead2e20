/*
 * Adds injected network fields to the string-resource view model. Injection runs only when the
 * application context is a BaseApplication; otherwise nothing here sets the lateinit fields, and
 * reading them throws.
 */
package com.aldevex.viewmodel

import android.app.Application

import com.aldevex.BaseApplication
import com.aldevex.db.network.NetworkService
import com.aldevex.livedata.ConnectionStatusLD

/**
 * Implements a view model for applying shared network logic.
 */
open class NetworkAwareViewModel(application: Application): StringViewModel(application) {

  lateinit var networkService: NetworkService

  init {
    val app = application.applicationContext as? BaseApplication
    app?.getAppComponent()?.inject(this)
  }

  lateinit var connectionStatus: ConnectionStatusLD

}
