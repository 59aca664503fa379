/*
 * Receives connectivity broadcasts and keeps the socket in step with the network: a connected
 * network reconnects it, and the no-connectivity extra disconnects it. The application object and
 * a SaveData are created on the first broadcast and kept in fields; creating the SaveData also
 * replaces the static context used by all SaveData calls.
 */
package com.oblalor.speedgcn.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblalor.speedgcn.model.socket.SocketService;

public class NetworkStateReceiver extends BroadcastReceiver {
    MyApplication getData;
    SaveData saveData;
    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(getData == null)
            getData= (MyApplication)context.getApplicationContext();
        if(saveData == null)
            saveData= new SaveData(context);

        /*
         * Reconnect to the server when the network becomes connected
         * while the application is in the foreground.
         */
        if (intent.getExtras() != null) {
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

                // Skips the reconnect when SocketService.flag equals 2 or the app is in the
                // background.
                if(SocketService.flag != 2 && getData.isApplicationBroughtToBackground() == false){
                    SocketService.reconnect();
                }
            }
        }

        // Checked separately from the network-info test; when the extra is absent it counts as
        // connected, so nothing is disconnected.
        boolean noConnectivity = intent.getExtras() != null
                && intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            System.out.println("OFFLINE");
            SocketService.disconnect();


        }
    }
}
