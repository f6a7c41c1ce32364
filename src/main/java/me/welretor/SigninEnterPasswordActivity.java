/*
 * Collects the password for an e-mail address read from saved state and signs in through the
 * inherited authenticate call, finishing with RESULT_OK on success. setupUI builds the whole
 * screen and runs again on every configuration change, so it carries the typed password and the
 * incorrect-password flag over to the rebuilt layout. An incorrect-password error clears the field
 * and fades in an alert with a background transition, and typing again fades it out. The
 * forgot-password link opens a web page when a reset URL resource is set; otherwise it asks for
 * confirmation and calls the password reset API.
 */
package me.welretor;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

public class SigninEnterPasswordActivity extends SignInBaseActivity {

    private Button mContinue;
    private TextView mForgotPasswordTextView;
    private TextView mEmailSupportTextView;
    private EditText mPasswordEditText;
    private TextView mIncorrectPasswordTextView;
    private View mIncorrectPasswordContainer;
    private TransitionDrawable mAlertTransitionDrawable;
    /**
     * Read from StateManager only while it is null, so it is looked up once and then kept across
     * layout rebuilds.
     */
    private String mEmailAddress;
    /**
     * True while the incorrect-password alert is shown; setupUI reads it to show the alert again
     * on a freshly inflated layout.
     */
    private boolean mCurrentlyIncorrectPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUI();

        // Hide the action bar
        getSupportActionBar().hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout for the new configuration. The activity instance stays alive, so its
        // fields keep their values.
        setupUI();
    }

    private void setupUI() {
        // Reassigned on each setup and then set as the container background, so the alert animates
        // the drawable of the current layout.
        mAlertTransitionDrawable = getAlertTransitionDrawable();

        // The typed text is read from the old view before setContentView replaces it, and it is
        // put back at the end of setup.
        String existingPassword = null;
        if (mPasswordEditText != null) {
            existingPassword = mPasswordEditText.getText().toString();
        }
        setContentView(R.layout.signin_enter_password);

        if (mEmailAddress == null) {
            mEmailAddress = StateManager.getUserEmailAddress(SigninEnterPasswordActivity.this);
        }

        mForgotPasswordTextView = ((TextView)findViewById(R.id.signin_forgot_password));
        mEmailSupportTextView = ((TextView)findViewById(R.id.signin_email_support));
        mIncorrectPasswordTextView = ((TextView)findViewById(R.id.signin_incorrect_password));
        mPasswordEditText = (EditText)findViewById(R.id.signin_password);
        mContinue = (Button)findViewById(R.id.signin_continue);
        mIncorrectPasswordContainer = findViewById(R.id.signin_reset_password_container);

        mForgotPasswordTextView.setText(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mEmailAddress));

        mIncorrectPasswordContainer.setBackgroundDrawable(mAlertTransitionDrawable);

        // Re-shows the alert after a rebuild. This clears the field, but the saved text was
        // captured earlier and is restored below.
        if (mCurrentlyIncorrectPassword) {
            showIncorrectPasswordAlert();
        }

        // ORs in the underline flag so the two link texts are underlined while their existing
        // paint flags are kept.
        mForgotPasswordTextView.setPaintFlags(mForgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordEditText.getText().toString();
                authenticate(mEmailAddress, password);
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Continue is enabled only while the field is non-empty. Text restored by setupUI
                // and text cleared by the alert also pass through here.
                if (mContinue != null) {
                    mContinue.setEnabled(s.length() > 0);
                }
                // Typing after a failed attempt hides the alert. The clearing done by
                // showIncorrectPasswordAlert gives length 0, so it never hides the alert it is
                // about to show.
                if (s.length() > 0 && mIncorrectPasswordTextView.getVisibility() == View.VISIBLE) {
                    hideIncorrectPasswordAlert();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String password = mPasswordEditText.getText().toString();
                    authenticate(mEmailAddress, password);
                }
                // Returning false lets the TextView run its own handling of the action after
                // authentication starts.
                return false;
            }
        });
        
        mForgotPasswordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssoUrl = getString(R.string.sso_reset_password_url);
                // A non-blank reset URL resource sends the user to a web page; a blank one falls
                // back to the in-app reset dialog.
                if(StringUtils.isNotBlank(ssoUrl)) {
                    Intent intent = WebViewActivity.createIntent(SigninEnterPasswordActivity.this, ssoUrl);
                    startActivity(intent);
                } else {
                    showResetPasswordAlert();
                }
            }
        });
        
        mEmailSupportTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail(mEmailAddress);
            }
        });

        if (existingPassword != null) {
            mPasswordEditText.setText(existingPassword);
        }

        mPasswordEditText.requestFocus();
    }

    private void showResetPasswordAlert() {
        // Confirmation dialog titled with the e-mail address. Only the positive button triggers
        // the reset; the negative button has no listener and just dismisses.
        Builder forgotPasswordAlert = new Builder(this).setTitle(
                String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mEmailAddress)).setMessage(
                R.string.a_new_password_will_be_sent_to_your_email_).setPositiveButton(R.string.login_reset_password,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPassword();
                    }
                }).setNegativeButton(R.string.cancel, null);
        forgotPasswordAlert.show();
    }

    private void resetPassword() {
        // ApiCaller receives a title plus progress and success message resources. callApi supplies
        // the request, and onError reacts to failures.
        ApiCaller<Boolean> caller = new ApiCaller<Boolean>(this, getString(R.string.reset_password), R.string.sending_reset_password_email_,
                R.string.password_reset_email_sent) {

            @Override
            protected Boolean callApi(Object... args) throws ResponseException {
                return ServerApi.resetPasswordV2(mEmailAddress);
            }

            @Override
            protected void onError(ResponseException exception) {
                // No account exists for this e-mail address
                if (exception.getErrorCode() == 1106) {
                    Toast.makeText(SigninEnterPasswordActivity.this, getString(R.string.email_address_s_does_not_exist, mEmailAddress), Toast.LENGTH_SHORT).show();
                }
            }

        };
        caller.doCall();
    }

    @Override
    protected void onAuthenticationSuccess(GlobalUser globalUser) {
        saveGlobalUser(globalUser);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onAuthenticationError(String emailAddress, ResponseException exception) {
        // Only this error code is acted on, by hiding the keyboard and showing the alert; any
        // other error gets no handling here.
        if (exception.getErrorCode() == 1401) {

            UIUtils.hideKeyboard(this);

            // Incorrect password
            showIncorrectPasswordAlert();
        }
    }

    private void showIncorrectPasswordAlert() {
        // The flag is set first, so a rebuild restores the alert. Clearing the field also disables
        // Continue through the text watcher.
        mCurrentlyIncorrectPassword = true;
        mPasswordEditText.setText("");
        mIncorrectPasswordTextView.startAnimation(AnimationUtils.loadAnimation(SigninEnterPasswordActivity.this, R.anim.fade_in));
        // Runs the forward transition over the shared duration resource;
        // hideIncorrectPasswordAlert reverses it with the same duration.
        mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mIncorrectPasswordTextView.setVisibility(View.VISIBLE);
    }

    private void hideIncorrectPasswordAlert() {
        mCurrentlyIncorrectPassword = false;
        mIncorrectPasswordTextView.startAnimation(AnimationUtils.loadAnimation(SigninEnterPasswordActivity.this, R.anim.fade_out));
        mAlertTransitionDrawable.reverseTransition(getResources().getInteger(R.integer.v3_animation_duration));
        // INVISIBLE rather than GONE keeps the alert's space in the layout, so the other views do
        // not shift.
        mIncorrectPasswordTextView.setVisibility(View.INVISIBLE);
    }
}
