/*
 * Lets a user change their password. Edits in either text field enable or disable the change
 * button, and pressing it sends the user id with the current and new passwords to the server
 * through an ApiCaller. On success the activity returns RESULT_OK with the server's new password
 * token and the new password in the result intent, then finishes. Callers should build the
 * launching intent with createIntent so the user id extra is present.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;

public class SettingsPasswordActivity extends SherlockActivity
{
	public final static String INTENT_ARG_CALLER = "CALLER";
	public final static String INTENT_ARG_USER_ID = "USER_ID";
	/**
	 * Keys of the extras in the result intent that performChangePasswordCallback fills.
	 */
	public final static String INTENT_RES_NEW_PASSWORD_TOKEN = "NEW_PASSWORD_TOKEN";
	public final static String INTENT_RES_NEW_PASSWORD = "NEW_PASSWORD";

	private TextView txtCurrentPassword;
	private TextView txtNewPassword;
	private Button btnChangePassword;

	private int userId;

	private ViewGroup mMainLayout;

	/**
	 * Builds the launching intent; onCreate reads the user id extra back into the userId field.
	 */
	public static Intent createIntent(Context context, int callerResourceId,
			int userId)
	{
		Intent intent = new Intent(context, SettingsPasswordActivity.class);
		intent.putExtra(INTENT_ARG_CALLER, callerResourceId);
		intent.putExtra(INTENT_ARG_USER_ID, userId);
		return intent;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_password);
		getSherlock().setTitle(R.string.change_password);

		// Both fields share one watcher, so an edit in either one re-evaluates whether the button
		// should be enabled.
		TextWatcher watcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				checkChangeState();
			}
		};

		this.txtCurrentPassword = (TextView) findViewById(R.id.settings_password_currentPasswordTextField);
		this.txtCurrentPassword
				.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		this.txtCurrentPassword.addTextChangedListener(watcher);
		
		this.txtNewPassword = (TextView) findViewById(R.id.settings_password_newPasswordTextField);
		this.txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.txtNewPassword
				.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		this.txtNewPassword.addTextChangedListener(watcher);

		this.btnChangePassword = (Button) findViewById(R.id.settings_password_changeButton);
		this.btnChangePassword.setOnClickListener(new View.OnClickListener() {

			public void onClick( View v )
			{
				performChangePassword();
			}
		});

		this.mMainLayout = (ViewGroup) findViewById(R.id.change_password_layout);

		// Falls back to -1 when the intent has no user id, and that value would be passed to the
		// server unchanged.
		this.userId = getIntent().getIntExtra(INTENT_ARG_USER_ID, -1);

		// The watcher only fires on edits, so this call makes the button match the fields'
		// starting text before the user types anything.
		checkChangeState();
	}

	protected void performChangePassword()
	{
		ApiCaller<User> caller = new ApiCaller<User>(this, getString(R.string.change_password), R.string.settings_password_changing, R.string.settings_password_changed) {

			@Override
			protected User callApi( Object... params )
					throws ResponseException
			{
				// The params are read in the order doCall passes them below: user id, current
				// password, new password.
				return ServerApi.changePassword((Integer) params[0],
						(String) params[1], (String) params[2]);
			}
			
			@Override
			protected void onCallback(User result, Object... params) {
				super.onCallback(result, params);
				// params[2] is the new password, passed on so it can be returned to the caller
				// along with the token.
				performChangePasswordCallback(result, (String) params[2]);
			}
		};
		caller.doCall(this.userId, this.txtCurrentPassword.getText()
				.toString(), this.txtNewPassword.getText().toString());
	}

	protected void performChangePasswordCallback( User user, String newPassword )
	{
		Intent intent = new Intent();
		intent.putExtra(INTENT_RES_NEW_PASSWORD_TOKEN,
				user.getPasswordToken());
		intent.putExtra(INTENT_RES_NEW_PASSWORD, newPassword);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void checkChangeState()
	{
		// Both fields need at least one character; for example, current "x" with an empty new
		// password disables the button.
		if (this.txtCurrentPassword.getText().length() > 0
				&& this.txtNewPassword.getText().length() > 0)
			enableButton();
		else
			disableButton();
	}

	private void enableButton()
	{
		this.btnChangePassword.setEnabled(true);
		// The layout background changes with the button state: the brand color when enabled and
		// the disabled drawable otherwise.
		this.mMainLayout.setBackgroundResource(R.drawable.brand_color_rounded);

	}

	private void disableButton()
	{
		this.btnChangePassword.setEnabled(false);
		this.mMainLayout
				.setBackgroundResource(R.drawable.onboarding_button_disabled);
	}

}
