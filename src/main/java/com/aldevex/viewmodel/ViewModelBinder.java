/*
 * Writes a connection-status LiveData and a network service straight into the fields of a
 * NetworkAwareViewModel. Each setter overwrites any earlier value, and passing null stores null.
 */
package com.aldevex.viewmodel;

import com.aldevex.db.network.NetworkService;
import com.aldevex.livedata.ConnectionStatusLD;

/** Sets dependencies directly on view models. */
public final class ViewModelBinder {

    public static void setConnectionStatus(NetworkAwareViewModel viewModel, ConnectionStatusLD connectionStatus)  {
        viewModel.connectionStatus = connectionStatus;
    }

    public static void setNetworkService(NetworkAwareViewModel viewModel, NetworkService networkService) {
        viewModel.networkService = networkService;
    }
}
