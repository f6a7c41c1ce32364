package me.dd.cache.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import java.util.Locale;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.ui.OnboardingFlowActivity;

/**
 * Receiver for the sync status sent by DDService (STATUS_RUNNING, STATUS_ERROR, STATUS_FINISHED)
 * on behalf of a screen of the given activity. It does the common handling and leaves the screen
 * specific parts to the hooks:
 * <ul>
 * <li>running: clears the network error of the previous sync, hides the error frame and shows
 * the refresh as loading;</li>
 * <li>error: an expired session (115, 117, 1400) logs out and returns to onboarding; a network
 * error (1000) is remembered until the sync finishes; any other message is shown as a toast,
 * except "peer" connection errors;</li>
 * <li>finished: stops the loading state and shows the error frame only if the sync met a network
 * error.</li>
 * </ul>
 */
public abstract class ReceiverImpl implements CResultReceiver.Receiver {

	private final FragmentActivity mActivity;
	private boolean mNetworkErrorInSync;

	public ReceiverImpl(FragmentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives after the screen has gone is ignored.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		switch (resultCode) {
		case DDService.STATUS_RUNNING:
			mNetworkErrorInSync = false;
			hideNetworkErrorFrame();
			updateRefreshIconStatus(true);
			updateCustomEmptyView(getFragmentToUpdate(), true);
			break;
		case DDService.STATUS_ERROR:
			handleError(resultData);
			break;
		case DDService.STATUS_FINISHED:
			updateRefreshIconStatus(false);
			if (mNetworkErrorInSync) {
				showNetworkErrorFrame();
			} else {
				hideNetworkErrorFrame();
			}
			updateCustomEmptyView(getFragmentToUpdate(), false);
			break;
		default:
			break;
		}
	}

	private void handleError(Bundle resultData) {
		String message = resultData != null ? resultData.getString(Intent.EXTRA_TEXT) : null;
		int errorCode = resultData != null ? resultData.getInt(DDService.ERROR_CODE, 0) : 0;

		if (errorCode == 115 || errorCode == 117 || errorCode == 1400) {
			// The session is no longer valid: log out and go back to onboarding.
			((WelreTorApplication) mActivity.getApplication()).setLoggedOut(true);
			C2DMessaging.unregister(mActivity);
			Intent loginIntent = OnboardingFlowActivity.createIntent(mActivity);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.finish();
			mActivity.startActivity(loginIntent);
			Toast.makeText(mActivity, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
		} else if (errorCode == 1000) {
			mNetworkErrorInSync = true;
		} else if (message != null && !message.toLowerCase(Locale.US).contains("peer")) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The fragment shown in the activity's main container, or null when there is none.
	 */
	private Fragment getFragmentToUpdate() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
	}

	/**
	 * Called when a sync starts (isNewData true: loading) and when it finishes (false), with the
	 * fragment in the activity's main container (may be null).
	 */
	public abstract void updateCustomEmptyView(Fragment fragmentToUpdate, boolean isNewData);

	/**
	 * Shows (true) or stops (false) the refresh progress of the screen.
	 */
	protected abstract void updateRefreshIconStatus(boolean isLoading);

	protected abstract void showNetworkErrorFrame();

	protected abstract void hideNetworkErrorFrame();
}
