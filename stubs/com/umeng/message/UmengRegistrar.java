/* Stand-in for Umeng push's UmengRegistrar (com.umeng.message), written for this project; not the
 * real library. Reads the in-memory device token of the PushAgent stand-in. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /** The device token that PushAgent.enable() gave this device, or "" before that. */
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
