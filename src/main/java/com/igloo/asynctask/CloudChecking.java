/*
 * Its constructor starts a thread that asks the ConnectivityManager for the active network's
 * capabilities and stores the answer in ZoneContentsActivity.cloud_Connectivity. Callers only
 * construct it and read that flag later.
 */
package com.igloo.asynctask;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.LandaNo.ZoneContentsActivity;

/** Checks in the background whether the phone can reach the internet (the cloud). */
public class CloudChecking implements Runnable {
    private final ConnectivityManager connectivityManager;

    public CloudChecking(Activity activity) {
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Thread(this).start();
    }

    @Override
    public void run() {
        NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // A null capabilities result counts as no internet, so the flag becomes false.
        ZoneContentsActivity.cloud_Connectivity = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
