/*
 * Builds the settings screen from a preference XML resource, then prunes and fills it according to
 * cloud config flags and the signed-in user. onCreate looks up each preference by key, readConfig
 * sets the four feature flags, initClickListeners wires the handlers, and synchronizeUI shows or
 * hides categories and sets checkbox states. The mUser field is the shared state: OAuth results
 * and disconnect callbacks replace it, the messaging update mutates it, and each of these paths
 * then refreshes the affected preferences. Server-backed changes (notifications, messaging, token
 * deletion) report back through callbacks that write the confirmed values into the checkboxes.
 * readConfig must run before synchronizeUI, because the flags decide which preferences are
 * removed.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.NotificationsManager;
import me.welretor.NotificationsManager.SettingsCallback;
import me.welretor.R;
import me.welretor.SettingsPasswordActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;
import me.welretor.api.services.IUsersService.Partner;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.HelpShiftHelper;
import me.welretor.views.IconPreference;

public class PreferencesActivity extends SherlockPreferenceActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so each value
	 * must stay distinct.
	 */
	private static final int CHANGE_PASSWORD_ACTIVITY = 1;
	private static final int TWITTER_AUTHORIZATION = 2;
	private static final int FACEBOOK_AUTHORIZATION = 3;
	private static final int LINKED_IN_AUTHORIZATION = 4;
	private static final int EVENT_PICKER_ACTIVITY = 5;

	private PreferenceScreen mPreferenceScreen;
	private IconPreference mFacebookPref;
	private IconPreference mTwitterPref;
	private IconPreference mLinkedInPref;
	private IconPreference mSupportPref;
	private Preference mVersionPref;
	private Preference mSwitchEventPref;
	private Preference mPrivacyPolicyPref;
	private CheckBoxPreference mNotificationReceivePref;
	private CheckBoxPreference mNotificationPushPref;
	private CheckBoxPreference mAgendaNotificationPref;

	private CheckBoxPreference mPrivateMessagesPref;
	private PreferenceCategory mPrivateMessagesCategory;

	private PreferenceCategory mConnectAccountsCategory;
	private PreferenceCategory mManageFacebookCategory;
	private PreferenceCategory mManageTwitterCategory;
	private PreferenceCategory mManageLinkedInCategory;
	private CheckBoxPreference mPushToFacebookPref;
	private CheckBoxPreference mPushToTwitterPref;
	private CheckBoxPreference mPushToLinkedInPref;
	private Preference mDisconnectFacebookPref;
	private Preference mDisconnectTwitterPref;
	private Preference mDisconnectLinkedInPref;

	/**
	 * Current user: replaced whole after an OAuth or disconnect result, mutated in place after a
	 * messaging update, and read by synchronizeUI for every connection check.
	 */
	private User mUser;
	private NotificationsManager mNotificationsManager;
	/**
	 * These flags start false and only readConfig sets them, and only for a bundled app, so in any
	 * other app the messaging category and all social sections are removed.
	 */
	private boolean mPrivateMessagingEnabled = false;
	private boolean mFacebookEnabled = false;
	private boolean mTwitterEnabled = false;
	private boolean mLinkedInEnabled = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before the findPreference calls below, which can only find preferences once
		// the XML has been inflated into the screen.
		addPreferencesFromResource(R.xml.preferences);

		// Show the Up button in the action bar.
		getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setTitle(R.string.settings);
		getSherlock().getActionBar().setDisplayShowHomeEnabled(true);
		// The action bar is tinted with the color UIUtils.getCustomColor returns for the stored
		// primary color and the default action bar color resource.
		int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
		ColorDrawable colorDrawable = new ColorDrawable(brandColor);
		getSherlock().getActionBar().setBackgroundDrawable(colorDrawable);

		mNotificationsManager = ((WelreTorApplication) getApplication()).getNotificationsManager();

		this.mUser = StateManager.getUser(this);

		// Each lookup depends on a key and a type in preferences.xml; a renamed key gives null,
		// which fails on first use, and a changed element type fails here with ClassCastException.
		this.mPreferenceScreen = (PreferenceScreen) findPreference("preference_screen");

		this.mNotificationReceivePref = (CheckBoxPreference) findPreference("receive_from_followers");
		this.mNotificationPushPref = (CheckBoxPreference) findPreference("push_to_followers");
		this.mAgendaNotificationPref = (CheckBoxPreference) findPreference("agenda_notifications");
		this.mPrivateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
		this.mPrivateMessagesCategory = (PreferenceCategory) findPreference("messaging_category");
		mFacebookPref = (IconPreference) findPreference("facebook");
		mTwitterPref = (IconPreference) findPreference("twitter");
		mLinkedInPref = (IconPreference) findPreference("linkedin");
		mSwitchEventPref = (Preference) findPreference("switch_event");
		mPrivacyPolicyPref = (Preference) findPreference("privacy_policy");
		mSupportPref = (IconPreference) findPreference("support");

		mConnectAccountsCategory = (PreferenceCategory) findPreference("connect_accounts_category");
		mManageFacebookCategory = (PreferenceCategory) findPreference("facebook_category");
		mManageTwitterCategory = (PreferenceCategory) findPreference("twitter_category");
		mManageLinkedInCategory = (PreferenceCategory) findPreference("linkedin_category");

		mDisconnectFacebookPref = (Preference) findPreference("disconnect_facebook");
		mPushToFacebookPref = (CheckBoxPreference) findPreference("facebook_push");
		mDisconnectTwitterPref = (Preference) findPreference("disconnect_twitter");
		mPushToTwitterPref = (CheckBoxPreference) findPreference("twitter_push");
		mDisconnectLinkedInPref = (Preference) findPreference("disconnect_linkedin");
		mPushToLinkedInPref = (CheckBoxPreference) findPreference("linkedin_push");

		mVersionPref = (Preference) findPreference("version");

		this.mFacebookPref.setPrefIcon(getResources().getDrawable(R.drawable.facebook));
		this.mTwitterPref.setPrefIcon(getResources().getDrawable(R.drawable.twitter));
		this.mLinkedInPref.setPrefIcon(getResources().getDrawable(R.drawable.linkedin));
		this.mSupportPref.setPrefIcon(getResources().getDrawable(R.drawable.message));
		this.mSupportPref.setTitle(R.string.support);

		// Order matters: the flags set by readConfig must be in place before synchronizeUI decides
		// what to remove.
		readConfig();

		initClickListeners();
		synchronizeUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The background hook runs only when Utils.isApplicationBroughtToBackground reports true,
		// while onResume below reports foreground on every resume.
		if (Utils.isApplicationBroughtToBackground(this)) {
			WelreTorApplication.onAppInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WelreTorApplication.onAppReturnedToForeground();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity instead of building a parent intent, so the user returns to
		// whichever screen opened settings.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void readConfig() {
		if (isBundledApp()) {

			// Case-insensitive substring test: a value like "FacebookPlugin,TwitterPlugin"
			// lowercases to "facebookplugin,twitterplugin", so Facebook and Twitter become enabled
			// and LinkedIn stays false.
			String enabledSocialNetworks = CloudConfigFileManager.getSetting(this, CloudConfigSetting.SOCIAL_NETWORKS);
			mFacebookEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("facebookplugin");
			mTwitterEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("twitterplugin");
			mLinkedInEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("linkedinplugin");
			mPrivateMessagingEnabled = CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.MESSAGING_ENABLED);
		}
	}

	private boolean isBundledApp() {
		return StateManager.isBundledApp(this);
	}

	/**
	 * Recomputes the screen from mUser and the flags; it runs from onCreate and again after every
	 * OAuth result or disconnect, so each branch both adds and removes preferences to match the
	 * current state.
	 */
	private void synchronizeUI() {

		// Writes mUser to the content provider on a background task and hands the same object to
		// the application.
		new UserUpdateContentProviderTask(getApplicationContext()).execute(mUser);
		((WelreTorApplication) getApplication()).updateUser(mUser);

		// Settings can be null before the notifications manager has loaded them; the two
		// checkboxes then keep whatever state they already had.
		if (mNotificationsManager.getSettings() != null) {
			mNotificationReceivePref.setChecked(mNotificationsManager.getSettings().isReceive());
			mNotificationPushPref.setChecked(mNotificationsManager.getSettings().isSend());
		}

		mAgendaNotificationPref.setChecked(StateManager.isAgendaNotificationEnabled(this));

		// With messaging disabled the whole messaging category goes, so mPrivateMessagesPref is
		// never shown and its listener cannot fire.
		if (mPrivateMessagingEnabled) {
			mPrivateMessagesPref.setChecked(mUser.isWantsMessage());
		} else {
			mPreferenceScreen.removePreference(mPrivateMessagesCategory);
		}

		// Three cases per network: enabled and connected hides the connect button and shows the
		// manage category with its push checkbox; enabled but not connected does the reverse;
		// disabled removes both. For example, an enabled, unconnected Facebook shows only the
		// connect entry.
		if (mFacebookEnabled) {
			if (mUser.isOAuthConnectedToFacebook()) {
				mConnectAccountsCategory.removePreference(mFacebookPref);
				mPreferenceScreen.addPreference(mManageFacebookCategory);
				mPushToFacebookPref.setChecked(((WelreTorApplication) getApplication()).isToPushToFacebook());
			} else {
				mPreferenceScreen.removePreference(mManageFacebookCategory);
				mConnectAccountsCategory.addPreference(mFacebookPref);
			}
		} else {
			mConnectAccountsCategory.removePreference(mFacebookPref);
			mPreferenceScreen.removePreference(mManageFacebookCategory);

		}

		if (mTwitterEnabled) {
			if (mUser.isOAuthConnectedToTwitter()) {
				mConnectAccountsCategory.removePreference(mTwitterPref);
				mPreferenceScreen.addPreference(mManageTwitterCategory);
				mPushToTwitterPref.setChecked(((WelreTorApplication) getApplication()).isToPushToTwitter());
			} else {
				mPreferenceScreen.removePreference(mManageTwitterCategory);
				mConnectAccountsCategory.addPreference(mTwitterPref);
			}
		} else {
			mConnectAccountsCategory.removePreference(mTwitterPref);
			mPreferenceScreen.removePreference(mManageTwitterCategory);

		}

		if (mLinkedInEnabled) {
			if (mUser.isOAuthConnectedToLinkedIn()) {
				mConnectAccountsCategory.removePreference(mLinkedInPref);
				mPreferenceScreen.addPreference(mManageLinkedInCategory);
				mPushToLinkedInPref.setChecked(((WelreTorApplication) getApplication()).isPushToLinkedIn());
			} else {
				mPreferenceScreen.removePreference(mManageLinkedInCategory);
				mConnectAccountsCategory.addPreference(mLinkedInPref);
			}
		} else {
			mConnectAccountsCategory.removePreference(mLinkedInPref);
			mPreferenceScreen.removePreference(mManageLinkedInCategory);

		}

		// The connect category is dropped only when all three networks are disabled; if they are
		// all enabled and all connected, it stays on screen with its social buttons removed.
		if (!mFacebookEnabled && !mTwitterEnabled && !mLinkedInEnabled) {
			mPreferenceScreen.removePreference(mConnectAccountsCategory);
		}

		// The version title is the flock_version format string filled with the app version from
		// Utils.
		String version = Utils.getAppVersion(this);
		String versionString = getString(R.string.flock_version, version);
		mVersionPref.setTitle(versionString);
	}

	private void initClickListeners() {

		// For a CheckBoxPreference the click listener runs after the box has toggled, so isChecked
		// inside these handlers already gives the new value.
		OnPreferenceClickListener notificationClickListener = new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				changeNotificationsState();
				return true;
			}
		};

		mNotificationReceivePref.setOnPreferenceClickListener(notificationClickListener);
		mNotificationPushPref.setOnPreferenceClickListener(notificationClickListener);

		this.mAgendaNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Stores the new flag, then asks AgendaAlarmService to CREATE or CANCEL its alarms
				// to match.
				StateManager.setAgendaNotification(getApplicationContext(), mAgendaNotificationPref.isChecked());
				Intent service = new Intent(getApplicationContext(), AgendaAlarmService.class);
				service.setAction(mAgendaNotificationPref.isChecked() ? "CREATE" : "CANCEL");
				getApplicationContext().startService(service);
				return true;
			}
		});

		// Returning false keeps the checkbox from changing on its own; applyUserChanges sets it to
		// the stored value at once and to the server's value when the update comes back.
		mPrivateMessagesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {

				applyUserChanges((Boolean) newValue);
				return false;
			}
		});

		mFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When checkAndHandleGuestMode returns true, OAuth is not started; the same check
				// guards the other connect and disconnect entries.
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthFacebook();
				}
				return true;
			}
		});

		mTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthTwitter();
				}
				return true;
			}
		});

		mLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthLinkedIn();
				}
				return false;
			}
		});
		
		// This preference is found by key here rather than kept in a field, since nothing else
		// touches it.
		findPreference("change_password").setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The new password token comes back in onActivityResult under CHANGE_PASSWORD_ACTIVITY.
				startActivityForResult(SettingsPasswordActivity.createIntent(PreferencesActivity.this, R.string.settings, mUser.getUserId()),
						CHANGE_PASSWORD_ACTIVITY);
				return true;
			}
		});

		// Opens the event picker for a result; a RESULT_OK is handled under EVENT_PICKER_ACTIVITY
		// in onActivityResult.
		mSwitchEventPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent intent = new Intent(PreferencesActivity.this, SignInEventPickerActivity.class);
				intent.putExtra("frommainactivity", true);
				startActivityForResult(intent, EVENT_PICKER_ACTIVITY);
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

				return true;
			}
		});

		this.mPrivacyPolicyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The privacy policy URL comes from cloud config, with the string resource as the
				// default when the setting is absent.
				String defaultPrivacyPolicyUrl = getString(R.string.privacy_policy_url);
				String url = CloudConfigFileManager.getSetting(PreferencesActivity.this, CloudConfigSetting.PRIVACY_POLICY_URL, defaultPrivacyPolicyUrl);

				Intent intent = WebsiteFragmentActivity.createIntent(PreferencesActivity.this, url);
				intent.putExtra("title", "Privacy Policy");
				startActivity(intent);

				return true;
			}
		});

		mSupportPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Support opens through HelpShiftHelper, which gets this activity both as its
				// constructor argument and as the showSupport argument.
				new HelpShiftHelper(PreferencesActivity.this).showSupport(PreferencesActivity.this);

				return false;
			}
		});

		// The disconnect entries only open a confirmation dialog; the token is deleted only when
		// the user confirms.
		mDisconnectFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectFacebook();
				}
				return true;
			}
		});

		mDisconnectTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectTwitter();
				}
				return true;
			}
		});

		mDisconnectLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectLinkedIn();
				}
				return true;
			}
		});

		// The push checkboxes write their new state straight to the application, with no server
		// call from this screen.
		mPushToFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToFacebook(mPushToFacebookPref.isChecked());
				return true;
			}
		});

		mPushToTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToTwitter(mPushToTwitterPref.isChecked());
				return true;
			}
		});

		mPushToLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToLinkedIn(mPushToLinkedInPref.isChecked());
				return true;
			}
		});

	}

	/**
	 * On confirm, deletes the Facebook token through BaseSocialProvider, in the mode parsed by
	 * Mode.valueOf from the application's Facebook app type and keyed by the Facebook user id.
	 * Mode.valueOf throws IllegalArgumentException for a string that names no constant. The
	 * callback replaces mUser and calls synchronizeUI again; the negative button just closes the
	 * dialog.
	 */
	private void disconnectFacebook() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_facebook).setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						BaseSocialProvider.deleteToken(IUsersService.Partner.facebook,
								IUsersService.Mode.valueOf(((WelreTorApplication) PreferencesActivity.this.getApplication()).getFacebookAppType()), PreferencesActivity.this, mUser.getFacebookUserId(),
								new UpdateUserCallback() {

									@Override
									public void userUpdated(User user, String newPasswordToken, Partner oauthPartner) {
										mUser = user;
										synchronizeUI();
									}
								});

					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();

	}

	/**
	 * Same flow as disconnectFacebook, but the Twitter user name is passed as the account
	 * identifier.
	 */
	private void disconnectTwitter() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_twitter).setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						BaseSocialProvider.deleteToken(IUsersService.Partner.twitter,
								IUsersService.Mode.valueOf(((WelreTorApplication) PreferencesActivity.this.getApplication()).getTwitterAppType()), PreferencesActivity.this, mUser.getTwitterUserName(),
								new UpdateUserCallback() {

									@Override
									public void userUpdated(User user, String newPasswordToken, Partner oauthPartner) {
										mUser = user;
										synchronizeUI();
									}
								});
					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();
	}

	/**
	 * Same confirm-then-delete flow for LinkedIn; here the account identifier passed to
	 * deleteToken is null.
	 */
	private void disconnectLinkedIn() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_linkedin).setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						BaseSocialProvider.deleteToken(IUsersService.Partner.linkedin,
								IUsersService.Mode.valueOf(((WelreTorApplication) PreferencesActivity.this.getApplication()).getTwitterAppType()), PreferencesActivity.this, null, new UpdateUserCallback() {

									@Override
									public void userUpdated(User user, String newPasswordToken, Partner oauthPartner) {
										mUser = user;
										synchronizeUI();
									}
								});
					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();
	}

	/**
	 * Shows the logout confirmation dialog.
	 */
	protected void performLogout() {
		(new LogoutAlertDialog(PreferencesActivity.this)).show();
	}

	/**
	 * Sends both checkbox states together, already toggled by the click, and lets the settings
	 * callback overwrite them with the values the manager reports.
	 */
	protected void changeNotificationsState() {
		boolean send = mNotificationPushPref.isChecked();
		boolean receive = mNotificationReceivePref.isChecked();
		mNotificationsManager.setNotifications(PreferencesActivity.this, send, receive, new SettingsCallback() {

			@Override
			public void settingsRefreshed(NotificationSettings settings) {
				updateNotificationsState(settings);
			}
		});
	}

	/**
	 * A null result leaves the checkboxes as the user toggled them.
	 */
	protected void updateNotificationsState(NotificationSettings settings) {
		if (settings != null) {
			mNotificationPushPref.setChecked(settings.isSend());
			mNotificationReceivePref.setChecked(settings.isReceive());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CHANGE_PASSWORD_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// A new password token keeps the same user but logs in again through the
				// application with that token.
				String newPasswordToken = data.getStringExtra("NEW_PASSWORD_TOKEN");
				((WelreTorApplication) this.getApplication()).setLoggedIn(this, mUser, newPasswordToken);
			}
		} else if (requestCode == FACEBOOK_AUTHORIZATION) {

			if (resultCode == RESULT_OK) {
				// A successful OAuth returns the updated User serialized under "USER"; after
				// synchronizeUI that network moves from the connect list to its manage category.
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "Facebook not ok");
			}
		} else if (requestCode == TWITTER_AUTHORIZATION) {
			if (resultCode == RESULT_OK) {
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "Twitter not ok");
			}
		} else if (requestCode == LINKED_IN_AUTHORIZATION) {
			if (resultCode == RESULT_OK) {
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "LinkedIn not ok");
			}
		} else if (requestCode == EVENT_PICKER_ACTIVITY) {
			// Once the event changes, the broadcast from Utils closes the screens behind this one,
			// and onboarding starts fresh while this activity finishes.
			if (resultCode == RESULT_OK) {
				// The screens behind this one belong to the old event or account.
				Utils.sendSuicideBroadcast(this);
				Intent intent = new Intent(this, OnboardingFlowActivity.class);
				startActivity(intent);
				finish();
			} else {
				Log.w("Settings", "Event picker not ok");
			}

		} else {
			// Any request code not listed above is only logged.
			Log.w("OAuth", "Unknown result");
		}
	}

	protected void initializeAccountButtonsState() {
	}

	/**
	 * Sends the user's current profile with a new wants-messages value through ApiCaller; callApi
	 * makes the server request and onCallback receives the User it returns.
	 */
	protected void applyUserChanges(final boolean wantsMessages) {
		ApiCaller<User> apiCaller = new ApiCaller<User>(this, getString(R.string.update_user), R.string.settings_updating_user_data, 0) {

			protected User callApi(Object... params) throws ResponseException {

				// Each profile field is resent from mUser, so only wantsMessages differs from what
				// the server already holds; the last argument comes from the sso_login_enabled
				// boolean resource.
				return ServerApi.updateUser(mUser.getUserId(), mUser.getUserName(), mUser.getFirstName(), mUser.getLastName(), mUser.getTitle(), mUser.getCity(), mUser.getCompany(), mUser.getPhone(),
						mUser.getTwitterUserName(), null, wantsMessages, getResources().getBoolean(R.bool.sso_login_enabled));

			};

			@Override
			protected void onCallback(User user, Object... params) {
				super.onCallback(user, params);
				// Only these profile fields are copied onto the existing mUser, so anything else
				// on it, such as the user id and OAuth connection state, stays unchanged.
				mUser.setFirstName(user.getFirstName());
				mUser.setLastName(user.getLastName());
				mUser.setTitle(user.getTitle());
				mUser.setCity(user.getCity());
				mUser.setCompany(user.getCompany());
				mUser.setPhone(user.getPhone());
				mUser.setTwitterUserName(user.getTwitterUserName());
				mUser.setWantsMessage(user.isWantsMessage());
				((WelreTorApplication) getApplication()).updateUser(mUser);
				mPrivateMessagesPref.setChecked(mUser.isWantsMessage());
			};

			@Override
			protected void onError(ResponseException e) {
				super.onError(e);
			}
		};

		apiCaller.doCall();
		// Runs right after doCall and resets the checkbox to mUser's current value; the server's
		// answer is applied by onCallback above.
		mPrivateMessagesPref.setChecked(mUser.isWantsMessage());
	}

	/**
	 * Opens WebOAuthActivity in Facebook mode for a result; this does nothing if mUser is already
	 * connected to Facebook.
	 */
	protected void launchOAuthFacebook() {

		// Does nothing if already connected.
		if (!mUser.isOAuthConnectedToFacebook()) {
			Intent intent = new Intent(this, WebOAuthActivity.class);
			intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_FACEBOOK);
			startActivityForResult(intent, FACEBOOK_AUTHORIZATION);
		}
	}

	/**
	 * Same as the Facebook launch, using the Twitter mode and TWITTER_AUTHORIZATION.
	 */
	protected void launchOAuthTwitter() {

		if (!mUser.isOAuthConnectedToTwitter()) {
			Intent intent = new Intent(this, WebOAuthActivity.class);
			intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_TWITTER);
			startActivityForResult(intent, TWITTER_AUTHORIZATION);
		}
	}

	/**
	 * Same as the Facebook launch, using the LinkedIn mode and LINKED_IN_AUTHORIZATION.
	 */
	protected void launchOAuthLinkedIn() {

		if (!mUser.isOAuthConnectedToLinkedIn()) {
			Intent intent = new Intent(this, WebOAuthActivity.class);
			intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_LINKEDIN);
			startActivityForResult(intent, LINKED_IN_AUTHORIZATION);
		}
	}


}
