/*
 * Gives a VerifyLoginWorker its NetworkService by writing the worker's networkService field
 * directly; it must run before the worker uses that field.
 */
package com.aldevex.workers;

import com.aldevex.db.network.NetworkService;

public final class VerifyLoginWorkerInjector {
    public static void injectNetworkService(VerifyLoginWorker worker, NetworkService networkService){
        worker.networkService = networkService;
    }
}
