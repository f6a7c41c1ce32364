/*
 * Builds a logout confirmation dialog. The positive button calls setLoggedOut(false) on the
 * application, unregisters from C2DM messaging, sets RESULT_OK and finishes the activity. The
 * negative button only dismisses the dialog.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.c2dm.C2DMessaging;

import me.welretor.WelreTorApplication;
import me.welretor.R;

public class LogoutAlertDialog extends AlertDialog.Builder {
	public LogoutAlertDialog(final Activity activity){
		super(activity);
		setTitle(R.string.settings_logout);
		setMessage(R.string.settings_logout_confirm_message);
		setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WelreTorApplication.getInstance().setLoggedOut(false);
		    	C2DMessaging.unregister(WelreTorApplication.getInstance());
		    	// The result is set before finish() so that the activity that started this one
		    	// receives RESULT_OK in its result callback.
		    	activity.setResult(Activity.RESULT_OK);
		    	activity.finish();
			}
		}).setNegativeButton(R.string.settings_logout_confirm_no, null);
	}
}
