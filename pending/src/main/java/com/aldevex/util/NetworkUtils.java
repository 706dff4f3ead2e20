package com.aldevex.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.aldevex.BaseApplication;

/**
 * Network state checks for requests and screens that need a connection.
 */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(BaseApplication.getAppContext());
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    // The broadcasts sent when the connection changes
    @SuppressWarnings("deprecation")
    public static IntentFilter createConnectivityFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public static void showMessage(Context context, String message) {
        if (context != null && message != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
