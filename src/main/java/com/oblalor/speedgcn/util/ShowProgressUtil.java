/*
 * Keeps one ProgressHUD per instance, shows it with a string or resource-int message only when
 * none is already showing, and dismisses it on request.
 */
package com.oblalor.speedgcn.util;

import android.content.Context;

import com.oblalor.speedgcn.view.ProgressHUD;

public class ShowProgressUtil {
    private Context mContext;
    private ProgressHUD Puhd;

    public ShowProgressUtil(Context context) {
        this.mContext = context;
    }

    public void dismissProgress() {
        // Any exception from isShowing or dismiss is swallowed, so a failing dismiss never reaches
        // the caller.
        try {
            if (Puhd != null && Puhd.isShowing()) {
                Puhd.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showProgress(String message) {
        // Returns early while a HUD is up, so repeated calls keep the first message and don't
        // stack dialogs.
        if (Puhd != null && Puhd.isShowing()) {
            return;
        }
        Puhd = ProgressHUD.show(mContext, message);
    }

    public void showProgress(int msg) {


        if (Puhd != null && Puhd.isShowing()) {
            return;
        }
        Puhd = ProgressHUD.show(mContext, msg);

    }

}
