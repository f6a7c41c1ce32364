/*
 * Routes a user through the onboarding screens by reading stored sign-in state each time a step
 * finishes. Each step is started for a result. When a step returns OK, the state is checked again
 * and the next step is picked, so the stored data decides the order rather than a fixed sequence.
 * A config download, when one is due, runs before any routing and calls back into the same check
 * when it succeeds. Cancelling a step moves back to an earlier step or closes the flow, and the
 * flow ends by opening the main activity once a set-up profile and an event are present.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import me.welretor.EventConfigManager;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.SigninEnterEmailActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.User;
import me.welretor.image.Utils;
import me.welretor.util.ConfigAndAssetsDownloader;

import org.apache.commons.lang.StringUtils;

/**
 * The base activity for the onboarding flow. User can be asked for email,
 * password, choose event, etc.
 */
public class OnboardingFlowActivity extends SherlockActivity implements ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult reads them only on cancel,
	 * to pick the step to go back to, so the values must stay distinct.
	 */
	private static final int CHOOSE_ACCOUNT_ACTIVITY = 0;
	private static final int CHOOSE_EVENT_ACTIVITY = 2;
	private static final int ENTER_PASSWORD_ACTIVITY = 1;
	private static final int PROFILE_FILLER_ACTIVITY = 3;
	private static final int SSO_LOGIN_ACTIVITY = 4;

	private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 5;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, OnboardingFlowActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routing runs only on first creation. Skipping it on recreation avoids starting a second
		// copy of the step that is already showing.
		if (savedInstanceState == null) {
			launchNextActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts at most one step. The branches are tested in order, so earlier ones win. Example: a
	 * user with a set-up profile and a blank event id fails the second and third branches and
	 * reaches the fourth, which opens the event picker. With a global user, no user and a
	 * non-blank event id, no branch matches and nothing is started. getEventConfig must return
	 * non-null here because getId is called on it directly.
	 */
	private void launchNextActivity() {
		User user = StateManager.getUser(this);
		GlobalUser globalUser = StateManager.getGlobalUser(this);
		String emailAddress = StateManager.getUserEmailAddress(this);
		Admin selectedEvent = EventConfigManager.getInstance(this).getEventConfig();

		// A due config download takes priority. This call returns at once, and
		// onConfigDownloadSuccess re-enters the routing later.
		if (ConfigAndAssetsDownloader.shouldDownloadConfig(this)) {
			ConfigAndAssetsDownloader.downloadConfig(this, this);
		} else if (user != null && user.isProfileSetup() && !StringUtils.isBlank(selectedEvent.getId())) {
			Utils.startMainActivity(this);
			finish();
		} else if (user != null && !user.isProfileSetup()) {
			startProfileFillerActivity();
		} else if ((globalUser != null || (globalUser == null && user != null)) && StringUtils.isBlank(selectedEvent.getId())) {
			startEventChooserActivity();
		} else if (globalUser == null && StringUtils.isBlank(emailAddress)) {
			if (!isSSOEnabled()) {
				startAccountChooserActivity();
			} else {
				startSSOLoginActivity();
			}

		} else if (globalUser == null && !StringUtils.isBlank(emailAddress)) {
			startPasswordActivity();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode. Any step returning OK re-runs the state check. Result codes
		// other than OK and cancel are ignored, which leaves this activity idle.
		switch (resultCode) {
		case RESULT_OK:
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			launchNextActivity();
			break;
		case RESULT_CANCELED:
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			// Cancelling the event picker or the password step goes back to account or SSO
			// sign-in. Cancelling the profile filler returns to the event picker. Cancelling any
			// other step closes the flow.
			if (requestCode == CHOOSE_EVENT_ACTIVITY || requestCode == ENTER_PASSWORD_ACTIVITY) {
				if (!isSSOEnabled()) {
					startAccountChooserActivity();
				} else {
					startSSOLoginActivity();
				}
			} else if (requestCode == PROFILE_FILLER_ACTIVITY) {
				startEventChooserActivity();
			} else {
				finish();
			}
			break;
		}
	}

	private void startProfileFillerActivity() {
		Intent intent = new Intent(this, ProfileFillerActivity.class);
		startActivityForResult(intent, PROFILE_FILLER_ACTIVITY);
	}

	private void startAccountChooserActivity() {
		if (accountChooserEnabled()) {
			Intent intent = new Intent(this, SignInChooseAccountActivity.class);
			startActivityForResult(intent, CHOOSE_ACCOUNT_ACTIVITY);
		} else {
			Intent intent = new Intent(this, SigninEnterEmailActivity.class);
			startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
		}
	}

	/**
	 * The account chooser is used only when its flag is on and the privacy-policy checkbox flag is
	 * off. Otherwise the email entry screen opens under its own request code.
	 */
	private boolean accountChooserEnabled() {
		return getResources().getBoolean(R.bool.account_chooser_enabled) && !getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled);
	}

	private void startPasswordActivity() {
		Intent intent = new Intent(this, SigninEnterPasswordActivity.class);
		startActivityForResult(intent, ENTER_PASSWORD_ACTIVITY);
	}

	private void startEventChooserActivity() {
		Intent intent = new Intent(this, SignInEventPickerActivity.class);
		startActivityForResult(intent, CHOOSE_EVENT_ACTIVITY);
	}

	private void startSSOLoginActivity() {
		Intent intent = new Intent(this, SSOLoginActivity.class);
		startActivityForResult(intent, SSO_LOGIN_ACTIVITY);
	}

	@Override
	public void onConfigDownloadSuccess() {
		launchNextActivity();
	}

	@Override
	public void onConfigDownloadError() {
		// TODO hook up.
	}

	private boolean isSSOEnabled() {
		return getResources().getBoolean(R.bool.sso_login_enabled);
	}

}
