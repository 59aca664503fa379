/* Stand-in for Umeng's push SDK (com.umeng.message.PushAgent), written for this project; not the
 * real library. There is no Umeng push server behind it: enabling registers this device in memory
 * (a made-up device token for this process), and a message reaches the app only through the
 * hand-over helpers below, which build the Intent the push service would send (the message JSON in
 * the "body" extra) and give it to the app's UmengBaseIntentService subclass. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushAgent {

    /** Intent extra that carries the message JSON, as UmengBaseIntentService subclasses read it. */
    public static final String EXTRA_BODY = "body";

    private static PushAgent instance;

    private final Context context;
    private boolean enabled;
    private long appStartTime;
    private String registrationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Turns push on and registers this device, which gives it a device token for this process. */
    public synchronized void enable() {
        enabled = true;
        if (registrationId == null) {
            registrationId = (UUID.randomUUID().toString() + UUID.randomUUID().toString())
                    .replace("-", "").substring(0, 44);
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Records that the app was started; the real SDK counts this for its statistics. */
    public synchronized void onAppStart() {
        appStartTime = System.currentTimeMillis();
    }

    /** The device token, or "" while this device has not been registered by enable(). */
    public synchronized String getRegistrationId() {
        return registrationId == null ? "" : registrationId;
    }

    /** The Intent the push service hands to the app's message service: the JSON in "body". */
    public static Intent buildMessageIntent(Context context, Class<? extends UmengBaseIntentService> serviceClass,
                                            String bodyJson) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_BODY, bodyJson);
        return intent;
    }

    /**
     * Delivers a message the way the push service would: starts the app's message service with
     * the message Intent. Nothing is delivered while push is not enabled; returns whether it was.
     */
    public boolean deliverMessage(Class<? extends UmengBaseIntentService> serviceClass, String bodyJson) {
        if (!isEnabled()) {
            return false;
        }
        context.startService(buildMessageIntent(context, serviceClass, bodyJson));
        return true;
    }

    /**
     * Hands a message straight to a created service instance on the calling thread, as its worker
     * thread would (onHandleIntent, then the subclass's onMessage).
     */
    public static void handMessageTo(UmengBaseIntentService service, String bodyJson) {
        service.onHandleIntent(buildMessageIntent(service, service.getClass(), bodyJson));
    }
}
