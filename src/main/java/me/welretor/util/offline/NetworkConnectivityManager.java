/*
 * Watches CONNECTIVITY_ACTION broadcasts once startListening has registered the receiver with a
 * context. Each broadcast sets mState from EXTRA_NO_CONNECTIVITY. If the device is now connected
 * and some handler was registered with what value 102, it starts CacheBoundService. It then posts
 * every registered handler a message carrying that handler's own what value. Removing the last
 * handler unregisters the receiver and drops the context. The state reads UNKNOWN until the first
 * broadcast arrives.
 */
package me.welretor.util.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import me.welretor.WelreTorApplication;

/**
 * Tracks the device's network connectivity state and notifies registered
 * handlers when it changes.
 */

public class NetworkConnectivityManager {
    public enum State {
        UNKNOWN, CONNECTED, NOT_CONNECTED
    }

    private Context mContext;
    /**
     * Keyed by handler, so registering the same handler again replaces its what value instead of
     * adding a second entry.
     */
    private HashMap<Handler, Integer> mHandlers;
    private State mState = State.UNKNOWN;
    private boolean mListening;
    private ConnectivityBroadCastListner mReceiver;

    public NetworkConnectivityManager() {
        mHandlers = new HashMap<Handler, Integer>();
        mReceiver = new ConnectivityBroadCastListner();
    }

    private void startLeadsService() {
        final Intent i = new Intent(WelreTorApplication.getInstance(), CacheBoundService.class);
        WelreTorApplication.getInstance().startService(i);
    }

    public void registerHandler(Handler handler, int whatMessage) {
        // Registering does not start listening; startListening must be called separately for
        // broadcasts to arrive.
        mHandlers.put(handler, whatMessage);
    }

    public void unregisterHandler(Handler handler) {
        mHandlers.remove(handler);
        // Removing the last handler stops listening, so later handlers need another startListening
        // call to be notified.
        if (mHandlers.isEmpty())
            stopListening();
    }

    private synchronized void stopListening() {
        Log.d("Offline", "***STOP LISTENING");
        mContext.unregisterReceiver(mReceiver);
        // The context is released once stopped; the next startListening supplies a new one.
        mContext = null;
        mListening = false;
    }

    public synchronized void startListening(Context context) {
        // The mListening guard makes repeat calls no-ops, so the receiver is registered once and a
        // context passed while already listening is ignored.
        if (!mListening) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    private class ConnectivityBroadCastListner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast delivered after stopListening has cleared mListening is only logged, not
            // acted on.
            if ((intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) && mListening) {
                // A missing extra defaults to false, which counts as connected.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity)
                    mState = State.NOT_CONNECTED;
                else
                    mState = State.CONNECTED;
                Log.i("Offline", " Network connected is   " + mState);

                // 102 is the "what" value registered by the lead synchronization handler
                if ((mState == State.CONNECTED) && (mHandlers.containsValue(102))) {
                    startLeadsService();
                }
                // Every handler is messaged on every broadcast, connected or not. The message
                // carries only the what value, so receivers must call getNetworkState to learn the
                // direction of the change.
                for (Handler handler : mHandlers.keySet()) {
                    Message message = Message.obtain(handler, mHandlers.get(handler));
                    handler.sendMessage(message);
                }

            } else {
                Log.i("Offline", "onReceived() called with " + mState.toString() + " and " + intent);
            }
        }
    }

    public State getNetworkState() {
        return mState;
    }
}
