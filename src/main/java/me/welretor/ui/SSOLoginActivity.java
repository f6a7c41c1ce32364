/*
 * Shows a single sign-on screen with one button that starts WebOAuthActivity in SSO mode and waits
 * for its result, plus a reset-password link when a reset URL is configured. When the sign-on
 * activity returns RESULT_OK, the email, user id and token in its extras are saved through
 * StateManager. This screen then reports RESULT_OK to its own caller and closes.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.api.model.GlobalUser;
import me.welretor.util.offline.CacheBoundService;

import org.apache.commons.lang.StringUtils;

public class SSOLoginActivity extends SherlockActivity{

	/**
	 * Request code that matches the sign-on result in onActivityResult to the launch in
	 * launchSSOLoginActivity.
	 */
	private static final int SSO_ACTIVITY = 0;

	private Button mSSOButton;
	private TextView mResetPasswordLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_login);
		// Both calls turn off the action bar's home and up affordance, so this screen offers no up
		// navigation.
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mSSOButton = (Button) findViewById(R.id.sso_button);
		mSSOButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchSSOLoginActivity();
			}
		});
		
		mResetPasswordLink = (TextView) findViewById(R.id.sso_reset_password);
		final String ssoUrl = getString(R.string.sso_reset_password_url);
		// The link gets a click handler and is made visible only when the configured URL has
		// non-whitespace text. A blank resource leaves the link as the layout defines it.
		if (StringUtils.isNotBlank(ssoUrl)) {
			mResetPasswordLink.setVisibility(View.VISIBLE);
			mResetPasswordLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = WebViewActivity.createIntent(SSOLoginActivity.this, ssoUrl);
					startActivity(intent);
				}
			});
		}
	}
	
	private void launchSSOLoginActivity() {
		final Intent intent = new Intent(this, WebOAuthActivity.class);
		intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_SSO);
		startActivityForResult(intent, SSO_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-on is handled. A cancelled or failed one leaves this screen open
		// with nothing stored.
		if (requestCode == SSO_ACTIVITY && resultCode == RESULT_OK) {
			// The email is stored before the user object, and both read the same "USER_EMAIL"
			// extra.
			storeEmail(data);
			storeGlobalUser(data);
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void storeEmail(Intent data) {
		// A missing extra gives null, which isEmpty treats like an empty string, so no email is
		// kept.
		String email = data.getStringExtra("USER_EMAIL");
		if (!StringUtils.isEmpty(email))
			keepUserEmail(email);
	}

	private GlobalUser storeGlobalUser(Intent data) {
		final GlobalUser globalUser = new GlobalUser();
		globalUser.setId(data.getStringExtra("GLOBAL_USER_ID"));
		globalUser.setEmailAddress(data.getStringExtra("USER_EMAIL"));
		globalUser.setPasswordToken(data.getStringExtra("TOKEN"));
		// Stamps the stored user with the time of this sign-on.
		globalUser.setUpdated(new Date());
		StateManager.setGlobalUser(this, globalUser);
		return globalUser;
	}
	
	private void syncLeads() {
		if (StateManager.isCurrentUserAnExhibitor(this)) {
			Intent intent = new Intent(this, CacheBoundService.class);
			startService(intent);
		}
	}
	
	/**
	 * Protected rather than private, so a subclass can change where the email is kept.
	 */
	protected void keepUserEmail(String email) {
		StateManager.keepUserEmailAddress(this, email);
	}

}
