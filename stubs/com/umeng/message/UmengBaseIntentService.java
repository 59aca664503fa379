/* Stand-in for Umeng push's UmengBaseIntentService (com.umeng.message), written for this project;
 * not the real library. An IntentService: each Intent it is started with (see
 * PushAgent.deliverMessage / handMessageTo, the message JSON in the "body" extra) is passed to
 * onMessage on the service's worker thread. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    /** Called with each pushed message; subclasses read the "body" extra. */
    protected void onMessage(Context context, Intent intent) {
    }
}
