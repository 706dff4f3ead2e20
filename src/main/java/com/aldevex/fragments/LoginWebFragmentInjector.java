/*
 * Sets a given LoginWebFragment's networkService field to the supplied service, and does nothing
 * else.
 */
package com.aldevex.fragments;

import com.aldevex.db.network.NetworkService;

public final class LoginWebFragmentInjector {

    public static void setNetworkService(LoginWebFragment instance, NetworkService networkService) {

        instance.networkService = networkService;
    }

}
