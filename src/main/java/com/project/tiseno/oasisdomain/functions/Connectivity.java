/*
 * Both checks go through getNetworkInfo, which asks the ConnectivityManager for the active
 * network; when no network is active it gets null, and each check then returns false.
 */
package com.project.tiseno.oasisdomain.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public class Connectivity {

    public static boolean isConnected(Context ctx) {
        NetworkInfo info = getNetworkInfo(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context ctx) {
        NetworkInfo info = getNetworkInfo(ctx);
        // This returns false when the device is connected over mobile data, even though
        // isConnected returns true in that case.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
