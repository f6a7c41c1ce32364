/*
 * First sign-in step: the user enters an email address and, when a resource flag requires it,
 * ticks a privacy-policy checkbox before continuing. setupUI builds the whole screen and runs
 * again on every configuration change, carrying over the typed email and the no-access alert.
 * Continue or the keyboard Done action calls authenticate from the base class, whose result
 * arrives in onAuthenticationSuccess or onAuthenticationError. Success and error code 1404 both
 * finish with RESULT_OK. Code 1405 shows the no-access alert, and any other error shows its
 * message.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

public class SigninEnterEmailActivity extends SignInBaseActivity {

	private EditText mEmailEditText;
	private CheckBox mPrivacyPolicyCheckbox;
	private TextView mPrivacyPolicyTextView;
	private TextView mEmailSupportTextView;
	private TextView mNoAccessAlertTextView;
	private TransitionDrawable mAlertTransitionDrawable;
	private Button mContinue;
	private View mNoAccessContainer;
	/**
	 * Lives in a field rather than a view, so setupUI can show the alert again after it rebuilds
	 * the layout.
	 */
	private boolean mCurrentlyHasNoAccess = false;
	private Context mContext;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setupUI();

		getSupportActionBar().hide();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setupUI();
	}

	private void setupUI() {
		// A new transition drawable is created on each setup because setContentView replaces the
		// container it is attached to.
		mAlertTransitionDrawable = getAlertTransitionDrawable();

		String email = null;
		// The typed text is read before setContentView replaces the views. On the first call the
		// field is still null, so nothing is carried over.
		if (mEmailEditText != null) {
			email = mEmailEditText.getText().toString();
		}

		setContentView(R.layout.signin_enter_email);		

		mEmailEditText = (EditText) this.findViewById(R.id.signin_email);
		mContinue = (Button) this.findViewById(R.id.signin_continue);
		mEmailSupportTextView = (TextView) this.findViewById(R.id.signin_email_support);
		mNoAccessAlertTextView = (TextView) this.findViewById(R.id.signin_no_access_text);
		mNoAccessContainer =  this.findViewById(R.id.signin_no_access_container);
		mPrivacyPolicyCheckbox = (CheckBox) this.findViewById(R.id.signin_privacy_policy_checkbox);
		// The flag decides which privacy section is made visible and which TextView opens the
		// policy screen.
		if (privacyPolicyCheckboxEnabled()) {
			findViewById(R.id.privacy_policy_checkbox_layout).setVisibility(View.VISIBLE);
			mPrivacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy_checkbox_text);
		} else {
			findViewById(R.id.privacy_policy_layout).setVisibility(View.VISIBLE);
			mPrivacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
		}

		mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEmailEditText.getText().toString();
				authenticate(email, null);
			}
		});

		mPrivacyPolicyTextView.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
			}
		});

		mEmailSupportTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailAddress = mEmailEditText.getText().toString();
				sendSupportEmail(emailAddress);
			}
		});

		mEmailEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				toggleContinueButton();

				// The alert is hidden only when it is visible, so typing does not rerun the
				// fade-out on every keystroke.
				if (s.length() > 0 && mNoAccessAlertTextView.getVisibility() == View.VISIBLE) {
					hideIncorrectPasswordAlert();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done checks only the checkbox rule and not the email format, unlike the
					// Continue button's enabled state. Returning false leaves the default
					// editor-action handling in place.
					if (!privacyPolicyCheckboxEnabled() || (privacyPolicyCheckboxEnabled() && mPrivacyPolicyCheckbox.isChecked() == true)) {
						String email = mEmailEditText.getText().toString();
						authenticate(email, null);
					}	
				}

				return false;
			}
		});

		// Restoring the text fires the text watcher, which recomputes whether Continue is enabled.
		if (email != null) {
			mEmailEditText.setText(email);
		}

		mEmailEditText.requestFocus();
		mNoAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);

		// This re-shows the alert after a configuration change, with a fresh fade-in and
		// transition on the new views.
		if (mCurrentlyHasNoAccess) {
			showNoAccessAlert();
		}

		mPrivacyPolicyCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleContinueButton();
			}
		});
	}

	@Override
	protected void onAuthenticationSuccess(GlobalUser globalUser) {
		saveGlobalUser(globalUser);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onAuthenticationError(String emailAddress, ResponseException exception) {
		if (exception.getErrorCode() == 1404) {
			// The address is stored in StateManager before finishing, so the next sign-in step can
			// read it.
			StateManager.keepUserEmailAddress(this, emailAddress);
			setResult(RESULT_OK);
			finish();
		} else if (exception.getErrorCode() == 1405) {
			showNoAccessAlert();
		} else if (exception.getErrorCode() == 1405) {
			showNoAccessAlert();
		} else {
			// Generic error, just display the message
			Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// Alert transition helpers
	private void showNoAccessAlert() {
		// Sets the flag first so that a rebuild during the animation still restores the alert. It
		// then fades the text in and runs the background transition forward.
		mCurrentlyHasNoAccess = true;
		mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
		mNoAccessAlertTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors showNoAccessAlert: it clears the flag, fades the text out and reverses the
	 * background transition.
	 */
	private void hideIncorrectPasswordAlert() {
		mCurrentlyHasNoAccess = false;
		mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		mAlertTransitionDrawable.reverseTransition(getResources().getInteger(R.integer.v3_animation_duration));
		mNoAccessAlertTextView.setVisibility(View.INVISIBLE);
	}
	
	private boolean shouldValidateEmailAddress() {
		return getResources().getBoolean(R.bool.validate_email_addresses);
	}
	
	/**
	 * Empty text always disables Continue. Otherwise the format check applies only when validation
	 * is switched on: "abc" is rejected with validation on and accepted with it off. The checkbox
	 * must also be ticked when the checkbox flag is set.
	 */
	private void toggleContinueButton() {
		String email = mEmailEditText.getText().toString();
		boolean continueShouldBeEnabled = true;
		
		if (email.length() == 0) {
			continueShouldBeEnabled = false;	
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() && shouldValidateEmailAddress()) {
			continueShouldBeEnabled = false;
		}
		
		boolean privacyPolicyEnabled = privacyPolicyCheckboxEnabled();
		continueShouldBeEnabled = continueShouldBeEnabled && (!privacyPolicyEnabled || 
				(privacyPolicyEnabled && mPrivacyPolicyCheckbox.isChecked() == true));
		
		if (mContinue != null) {
			mContinue.setEnabled(continueShouldBeEnabled);
		}
	}

	private boolean privacyPolicyCheckboxEnabled() {
		return getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled);
	}
}
