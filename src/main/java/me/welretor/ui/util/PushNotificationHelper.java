/*
 * Turns a JSON push payload into a system notification. The constructor parses the payload with
 * Gson and builds the builder at once, so the tap target is already chosen by check-in id.
 * notifyComment or notifyLike may then add actions, and showNotification posts the result.
 * mCheckinId is set while building, and showNotification relies on it.
 */
package me.welretor.ui.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import me.welretor.R;
import me.welretor.api.model.Payload;
import me.welretor.image.Utils;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.OnboardingFlowActivity;

public class PushNotificationHelper {

	private Context mContext;
	private Payload mPayload;
	private NotificationCompat.Builder mBuilder;
	private static final int NOTIFY_ME_ID = 2601;
	private static final int MESSAGE_NOTIFY_ME_ID = 2602;
	/**
	 * Check-in id as text; "0" marks a payload that has no check-in.
	 */
	private String mCheckinId;
	/**
	 * Keeps commentAction from adding the Comment button more than once to the same builder.
	 */
	private boolean mCommentActionAdded;
    private static final String INTENT_ARG_CHECK_IN_ID = "CHECK_IN_ID";


	public PushNotificationHelper(Context context, String payLoad) {
		mContext = context;
		Gson mGson = Utils.createGsonParser();
		// JSON that Gson cannot parse throws here, before any builder exists.
		mPayload = mGson.fromJson(payLoad, new TypeToken<Payload>() {
		}.getType());

		buildNotificationBuilder();

	}

	public NotificationCompat.Builder getmBuilder() {
		return mBuilder;
	}

	public void buildNotificationBuilder() {

		mBuilder = new NotificationCompat.Builder(mContext);

		// A null title falls back to the app name; getAps supplies both the collapsed text and the
		// expanded big-text body.
		mBuilder.setContentTitle(mPayload.getTitle() == null ? mContext.getString(R.string.app_name) : mPayload.getTitle())
				.setSmallIcon(R.drawable.notifications_icon)
				.setContentText(mPayload.getAps())
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(mPayload.getAps()));

		viewAction();
	}

	public void notifyComment() {
		commentAction();
		viewAction();
	}

	public void notifyLike() {
		viewAction();

	}

	private void viewAction() {

		// A check-in id of 0 becomes "0", which selects the onboarding screen here and the message
		// id in showNotification.
		mCheckinId = "" + String.valueOf(mPayload.getCheckinId());

		Intent mViewActionIntent;
		if(mCheckinId.equals("0")) {
			mViewActionIntent = OnboardingFlowActivity.createIntent(mContext);

		} else {
			mViewActionIntent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null);
			mViewActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			commentAction();

		}

		PendingIntent pI = PendingIntent.getActivity(mContext.getApplicationContext(), 0, mViewActionIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		mBuilder.setContentIntent(pI);

	}

	private void commentAction() {
		// viewAction already calls this for nonzero ids, so without the flag notifyComment would
		// add a second Comment button.
		if (mCommentActionAdded) {
			return;
		}
		mCommentActionAdded = true;
		Intent commentActionIntent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null, true, NOTIFY_ME_ID);
		commentActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 keeps this PendingIntent apart from the view one with code 0, which also
		// targets the comments screen; FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, commentActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.addAction(R.drawable.comment, "Comment", pI);
	}

	private void likeAction() {

	}

	public void showNotification() {

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Message and check-in notifications use separate ids, so a new one replaces only an
		// earlier notification of the same kind.
		if(mCheckinId.equals("0")) {
			mNotificationManager.notify(MESSAGE_NOTIFY_ME_ID, mBuilder.build());
		} else {
			mNotificationManager.notify(NOTIFY_ME_ID, mBuilder.build());

		}
	}
}
