/*
 * Reports whether there is an active network that the system marks as available; when there is no
 * active network, getActiveNetworkInfo gives null and the result is false.
 */
package com.oblalor.speedgcn.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecking {
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo aInfo = cManager.getActiveNetworkInfo();
        if (aInfo == null)
            return false;
        return aInfo.isAvailable();
    }
}
