/*
 * Handles push messaging for the app. On registration it sends the registration id and the current
 * user's id to the server through ApiCaller. On each message it hands the "payload" extra to
 * PushNotificationHelper, but only while StateManager reports a logged-in user. notifyUser builds
 * a notification itself from such a JSON payload, opening the check-in comments screen when a
 * CheckInId is present and the onboarding flow otherwise.
 */
package me.welretor.fourgworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.c2dm.C2DMBaseReceiver;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.PushNotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	
	private static final int NOTIFY_ME_ID = 2601;
	private static final int MESSAGE_NOTIFY_ME_ID = 2602;
	private static final String INTENT_ARG_CHECK_IN_ID = "CHECK_IN_ID";
	/**
	 * Shared by all instances and incremented before each notifyUser notification, so the first
	 * shows 1 and the next 2; nothing here resets it.
	 */
	static int count = 0;
	public C2DMReceiver() {
		super("android@sender.example");
	}

	@Override
	public void onRegistrered(Context context, String registrationId) {
		Log.w("DD", registrationId);
		performDeviceRegistration(registrationId, context);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.w(C2DMReceiver.class.getSimpleName()+"-onUnregistered", "got here!");

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.w("DD", "Push Notification registration error"+errorId);
	}	

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Messages that arrive while no user is logged in are dropped without any notification.
		if(StateManager.isLoggedIn(getApplicationContext())){
			Log.w("C2DMReceiver", intent.getStringExtra("payload"));
			String payload = intent.getStringExtra("payload");	
			
			// Any failure while parsing or showing is only printed, so a malformed payload never
			// stops the receiver.
			try{
				
				PushNotificationHelper pushNotificationHelper = new PushNotificationHelper(context, payload);
				pushNotificationHelper.showNotification();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void notifyUser(String payload, Context context){
		// Each value starts null, so a failed lookup leaves it null; a missing title later gets a
		// default, but a missing message stays null.
		JSONObject json  = null;
		JSONObject aps  = null;
		String message = null;
		String title = null;
		String checkInId = null;
		try{
			json = new JSONObject(payload);
			aps = (JSONObject) json.get("aps");
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		
		try{
			message = aps.get("alert").toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try{
			title = aps.get("Title").toString();
		}catch(Exception e)
		{
			title = null;
			e.printStackTrace();
		}
		
		try{
			// CheckInId is read from the top-level object, not from aps, and its presence decides
			// which screen the notification opens.
			checkInId = json.get("CheckInId").toString();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		WelreTorApplication application = (WelreTorApplication) this.getApplication();

		application.initialize();

		if(checkInId != null){

			Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(INTENT_ARG_CHECK_IN_ID, checkInId);
			Log.d("DD", getClass().getSimpleName() + " checkin id is "+checkInId);
			
			if (title == null) {
				title = getString(R.string.app_name);
			}
			
			Notification note = new Notification(R.drawable.notifications_icon, title, System.currentTimeMillis());

			// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent of this
			// kind, so the notification carries the newest check-in id extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT
					);

			note.setLatestEventInfo(context, title, message, pendingIntent);
			note.defaults |= Notification.DEFAULT_VIBRATE;
			note.defaults |= Notification.DEFAULT_LIGHTS;
			note.number = ++count;
			note.vibrate = new long[] { 500, 200, 200, 500 }; 
			
			note.flags |= Notification.FLAG_AUTO_CANCEL;

			// The fixed id makes a new check-in notification replace the previous one; the other
			// branch uses its own id, so each kind replaces only its own.
			mNotificationManager.notify(NOTIFY_ME_ID, note);
		}else{
			Intent intent = OnboardingFlowActivity.createIntent(this);
			
			if (title == null) {
				title = "Message from "+getString(R.string.app_name);
			}
			Notification note = new Notification(R.drawable.notifications_icon, title, System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT
					);
			
			note.defaults |= Notification.DEFAULT_VIBRATE;
			note.defaults |= Notification.DEFAULT_LIGHTS;
			note.number = ++count;
			note.vibrate = new long[] { 500, 200, 200, 500 }; 
			
			note.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// This branch uses a custom RemoteViews layout instead of setLatestEventInfo, so the
			// content intent is assigned to the field directly.
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
            contentView.setImageViewResource(R.id.image, R.drawable.notifications_icon);
            contentView.setTextViewText(R.id.textTitle, title);
            contentView.setTextViewText(R.id.textMessge, message);


            note.contentView = contentView;
            note.contentIntent = pendingIntent;
			mNotificationManager.notify(MESSAGE_NOTIFY_ME_ID, note);

		}
	}
	
	/**
	 * Builds an ApiCaller whose callApi looks up the user id at call time and posts it with
	 * registrationId; onCallback ignores the result, and any exception from setting up the call is
	 * swallowed.
	 */
	protected void performDeviceRegistration(String registrationId, Context c){
		try {
			ApiCaller<String> caller = new ApiCaller<String>(c, "PushNotificationRegistration") {
				
				@Override
				protected String callApi(Object... args)throws ResponseException {
					int userId = WelreTorApplication.getUser(C2DMReceiver.this.getApplicationContext()).getUserId();

					return ServerApi.pushRegistration(userId, registrationId);
				}
				
				@Override
				protected void onCallback(String result, Object... args) {
					
				}
			};
			caller.doCall();
		} catch (Exception e) { }
	}
}
