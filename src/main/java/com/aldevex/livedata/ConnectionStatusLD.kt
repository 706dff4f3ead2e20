/*
 * Publishes connected or disconnected from ConnectivityManager callbacks for cellular or Wi-Fi
 * networks. The callback is registered only while the LiveData has active observers, in onActive,
 * and unregistered in onInactive.
 */
package com.aldevex.livedata

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class ConnectionStatusLD(val applicationContext: Context?) : LiveData<ConnectionStatusLD.ConnectionStatus>() {
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .build()

    /**
     * Null when the context is null or the service is not a ConnectivityManager; then nothing is
     * registered and no value is posted.
     */
    private val connectivityManagerLazy: Lazy<ConnectivityManager?> = lazy { applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager }
    private val connectivityManager: ConnectivityManager? by connectivityManagerLazy
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // postValue may be called from any thread, and these callbacks need not arrive on the
            // main thread.
            postValue(ConnectionStatus(true))
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            postValue(ConnectionStatus(false))
        }

        override fun onUnavailable() {
            super.onUnavailable()
            postValue(ConnectionStatus(false))
        }
    }

    override fun onActive() {
        super.onActive()
        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        // Unregistering when inactive stops updates from reaching a LiveData with no active
        // observers.
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

    data class ConnectionStatus(val connected: Boolean)
}
