package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.OnboardingFlowActivity;

/**
 * Shown when the server refuses an action to a guest (error 2001). Confirming logs the guest out
 * the same way LogoutAlertDialog does, then closes the app's screens and restarts onboarding so
 * the user can sign in with an account. Cancel only dismisses.
 */
public class GuestModeLogoutAlertDialog extends AlertDialog.Builder {
	public GuestModeLogoutAlertDialog(final Context context) {
		super(context);
		setTitle(R.string.signed_in_as_a_guest);
		setMessage(R.string.you_are_not_logged_in_please_login_);
		setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WelreTorApplication.getInstance().setLoggedOut(false);
				C2DMessaging.unregister(WelreTorApplication.getInstance());
				// Paused screens finish themselves on this broadcast.
				Utils.sendSuicideBroadcast(context);

				Intent intent = OnboardingFlowActivity.createIntent(context);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (context instanceof Activity) {
					context.startActivity(intent);
					((Activity) context).finish();
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}).setNegativeButton(R.string.cancel, null);
	}
}
