// Stand-in for the old cloud-to-device messaging helper library: local delivery only, no messaging server.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver the manifest declares for the registration and message broadcasts; it passes each
 * one on to the app's receiver service, which turns it into a callback.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT.equals(action)
                || C2DMBaseReceiver.C2DM_INTENT.equals(action)) {
            C2DMBaseReceiver.deliver(context, new Intent(intent));
        }
    }
}
