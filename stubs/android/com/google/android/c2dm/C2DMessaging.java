// Stand-in for the old cloud-to-device messaging helper library: local delivery only, no messaging server.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the device for pushes. No messaging server can be reached, so the registration id is
 * made here and kept in SharedPreferences; the result reaches the app's receiver service as a
 * registration intent, as the server's answer would.
 */
public class C2DMessaging {
    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private C2DMessaging() {
    }

    /**
     * Registers for pushes from senderId (only a server would use it). An id already stored is
     * kept, so registering again hands the same id to the receiver.
     */
    public static void register(Context context, String senderId) {
        Context app = appContext(context);
        String registrationId = getRegistrationId(app);
        if (registrationId.length() == 0) {
            registrationId = "local-" + UUID.randomUUID().toString();
        }
        prefs(app).edit()
                .putString(KEY_REGISTRATION_ID, registrationId)
                .commit();
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId);
        C2DMBaseReceiver.deliver(app, intent);
    }

    /** Drops the stored registration and tells the receiver the device is unregistered. */
    public static void unregister(Context context) {
        Context app = appContext(context);
        prefs(app).edit()
                .remove(KEY_REGISTRATION_ID)
                .commit();
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        intent.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName());
        C2DMBaseReceiver.deliver(app, intent);
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
