// Stand-in for the old cloud-to-device messaging helper library: local delivery only, no messaging server.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push service (the class named {@code <applicationPackage>.C2DMReceiver}).
 * Registration and message intents reach it through {@link #deliver(Context, Intent)}, and
 * {@link #onHandleIntent(Intent)} turns them into the callbacks below.
 */
public abstract class C2DMBaseReceiver extends IntentService {
    /** Action of the intents that carry a registration result (id, unregistration or error). */
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    /** Action of the intents that carry a pushed message in their extras. */
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    /** Simple name of the app's receiver service, looked up in the application package. */
    static final String RECEIVER_SERVICE_NAME = "C2DMReceiver";

    /** senderId names the push sender; here it only names the worker thread. */
    public C2DMBaseReceiver(String senderId) {
        super("C2DMReceiver-" + senderId);
    }

    /** Called for every delivered message intent; its extras hold the pushed data. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when a registration or unregistration failed; errorId names the failure. */
    public abstract void onError(Context context, String errorId);

    /** Called with the registration id once the device is registered. */
    public void onRegistrered(Context context, String registrationId) {
    }

    /** Called once the device is unregistered. */
    public void onUnregistered(Context context) {
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
            handleRegistration(context, intent);
        } else if (C2DM_INTENT.equals(action)) {
            onMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        if (error != null) {
            onError(context, error);
        } else if (unregistered != null) {
            onUnregistered(context);
        } else if (registrationId != null) {
            onRegistrered(context, registrationId);
        }
    }

    /**
     * Hands a registration or message intent to the app's receiver service,
     * {@code <context.getPackageName()>.C2DMReceiver}.
     */
    static void deliver(Context context, Intent intent) {
        String packageName = context.getPackageName();
        intent.setComponent(new ComponentName(packageName, packageName + "." + RECEIVER_SERVICE_NAME));
        context.startService(intent);
    }
}
