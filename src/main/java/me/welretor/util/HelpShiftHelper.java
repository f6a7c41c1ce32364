package me.welretor.util;

import android.app.Activity;

import me.welretor.image.Utils;

/**
 * Entry point of the in-app support screens. No support SDK is linked into this build, so support
 * goes through the support mail (image.Utils.sendSupportEmail) and there is no support inbox with
 * unread messages.
 */
public class HelpShiftHelper {

	private final Activity mActivity;

	public HelpShiftHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens a mail to the support address.
	 */
	public void showSupport(Activity activity) {
		Utils.sendSupportEmail(activity != null ? activity : mActivity);
	}

	/**
	 * There is no support inbox: the conversation is the support mail, so this opens it too.
	 */
	public void showInbox(Activity activity) {
		Utils.sendSupportEmail(activity != null ? activity : mActivity);
	}

	/**
	 * Unread support messages kept on the device: none, as there is no support inbox.
	 */
	public int getCacheNotificationCount() {
		return 0;
	}
}
