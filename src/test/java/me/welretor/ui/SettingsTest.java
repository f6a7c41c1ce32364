/*
 * Covers the notification count, the Settings screen and logging out: notification settings
 * round-trip through the server, a password change hands the app a new token, social accounts
 * connect and disconnect, and logging out closes every event screen. Helpers sign in, open
 * Settings from the drawer and switch events, while checked and hasText read a preference's check
 * mark from the laid-out rows. The connect helper imitates the OAuth page in a WebView that loads
 * nothing: it posts the page's form itself and hands the redirect to the app's WebView client.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.AppDriver;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SettingsPasswordActivity;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.ui.phone.MainFragmentActivity;

/**
 * The notification count, Settings (notification settings, password, social accounts) and logging
 * out, against the event stand-in and the social networks' OAuth stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void theCountShowsTheUnreadNotificationsAndFollowsClearAll() {
		// the seed's own notices are under a day old in the morning, so they are cleared first
		MainFragmentActivity main = signInToTheSummit("secret1");
		app.settle();
		app.click(R.id.mainNotificationCountButton);
		app.settle();
		app.chooseMenu(R.id.menu_clear_all);
		app.settle();
		// Three fresh notices are sent to event 1201 after the clear, so the expected count is
		// exactly 3.
		for (int hall = 1; hall <= 3; hall++) {
			AppDriver.server().sendNotice("1201", "Doors open in hall " + hall);
		}
		// Going home reopens the drawer, and the count is fetched again on the way.
		app.click(android.R.id.home);
		app.settle();
		assertEquals("3", count(main));

		app.click(R.id.mainNotificationCountButton);
		app.settle();
		assertTrue(AppDriver.visibleTexts(main).contains("Doors open in hall 3"));
		app.chooseMenu(R.id.menu_clear_all);
		app.settle();
		// Clearing all removes the notices from the list as well as from the count.
		assertFalse(AppDriver.visibleTexts(main).contains("Doors open in hall 3"));

		// the drawer opens again and fetches the count
		app.click(android.R.id.home);
		app.settle();
		assertEquals("0", count(main));
	}

	@Test
	public void settingsShowTheServersNotificationSettingsAndLoggingOutFromThereClosesEveryScreen() {
		signInToTheSummit("secret1");
		String notifyFollowers = context.getString(R.string.pref_push_to_followers);
		// The Settings activity is kept so that later waiting can check it has finished after the
		// event switch.
		Activity before = openSettings();
		app.scrollTo(notifyFollowers);
		app.clickText(notifyFollowers);
		app.settle();

		// back in the same event through Settings' switch of event, the setting comes from the server
		switchEventInSettings();
		app.clickText("4G World Summit");
		// Picking the same event again must replace the old screens: the main screen is on top and
		// the earlier Settings is finishing.
		app.waitFor(() -> app.top() instanceof MainFragmentActivity && before.isFinishing(), 15000);
		Activity settings = openSettings();
		// A fresh Settings screen reads the values from the server, so the toggle made before the
		// switch shows as off while a setting left alone stays on.
		assertFalse(checked(settings, notifyFollowers));
		assertTrue(checked(settings, context.getString(R.string.pref_receive_from_followers)));

		switchEventInSettings();
		logOut();
	}

	@Test
	public void aCompletedProfileKeepsPrivateMessagesOn() throws Exception {
		app.signInToEvent("bo@fourgworld.example", "secret2", "4G World Summit");
		app.waitForScreen(ProfileFillerActivity.class, 15000);
		app.type(R.id.profile_first_name_editText, "Bo");
		app.type(R.id.profile_last_name_editText, "Berg");
		app.type(R.id.profile_title_editText, "Analyst");
		app.type(R.id.profile_company_editText, "Telco One");
		app.click(R.id.profile_continueButton);
		app.waitForScreen(MainFragmentActivity.class, 15000);

		// The server's copy of the user and the Settings check mark must both say that private
		// messages are allowed.
		assertTrue(ServerApi.getUserById(StateManager.getUserId(context)).isWantsMessage());
		assertTrue(checked(openSettings(), context.getString(R.string.pref_allow_private_messages)));
	}

	@Test
	public void aPasswordChangeNeedsTheCurrentPasswordAndTheAppGoesOnWithTheNewToken() throws Exception {
		MainFragmentActivity main = signInToTheSummit("secret1");
		Activity settings = openSettings();
		app.scrollTo(context.getString(R.string.change_password));
		app.clickText(context.getString(R.string.change_password));
		SettingsPasswordActivity change = app.waitForScreen(SettingsPasswordActivity.class, 5000);

		app.type(R.id.settings_password_currentPasswordTextField, "secret0");
		// With only the current password typed, the change button stays disabled, so both fields
		// are needed.
		assertFalse(change.findViewById(R.id.settings_password_changeButton).isEnabled());
		app.type(R.id.settings_password_newPasswordTextField, "secret9");
		app.click(R.id.settings_password_changeButton);
		app.waitFor(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Incorrect password.", ShadowToast.getTextOfLatestToast());
		// A wrong current password keeps the change screen on top and reports the server's message
		// in a toast.
		assertTrue(app.top() == change);

		app.type(R.id.settings_password_currentPasswordTextField, "secret1");
		app.click(R.id.settings_password_changeButton);
		app.waitFor(() -> app.top() == settings, 5000);
		// the old token ended with the change: this call goes with the new one
		String notifyFollowers = context.getString(R.string.pref_push_to_followers);
		app.scrollTo(notifyFollowers);
		// After a successful change this toggle reaches the server, which the assertion on the
		// server's notification settings confirms.
		app.clickText(notifyFollowers);
		app.settle();
		assertTrue(app.top() == settings);
		assertFalse(checked(settings, notifyFollowers));
		assertFalse(ServerApi.getNotificationSettings(StateManager.getUserId(context)).isSend());

		// logging out through the drawer's switch of event; the new password signs in
		app.click(android.R.id.home);
		app.waitFor(() -> app.top() == main, 3000);
		app.chooseMenu(R.id.menu_switch_event);
		app.waitForScreen(SignInEventPickerActivity.class, 5000);
		// Signing in with the new password after logging out proves that the change reached the
		// server.
		logOut();
		signInToTheSummit("secret9");
	}

	@Test
	public void socialAccountsConnectThroughTheirSignInPagesAndDisconnectingRemovesTheToken() throws Exception {
		MainFragmentActivity main = signInToTheSummit("secret1");
		int userId = StateManager.getUserId(context);
		Activity settings = openSettings();
		// a token exchange that fails leaves Twitter unconnected, back in Settings
		connect("Twitter", true);
		// The network is turned back on before the loop, because each connection there needs the
		// server.
		app.network(true);
		app.scrollTo("Twitter");
		assertFalse(AppDriver.visibleTexts(settings).contains("Disconnect Twitter"));
		assertFalse(ServerApi.getUserById(userId).isOAuthConnectedToTwitter());
		for (String network : new String[] {"Twitter", "LinkedIn", "Facebook"}) {
			connect(network, false);
			app.scrollTo("Disconnect " + network);
			assertTrue(network, AppDriver.visibleTexts(settings).contains("Disconnect " + network));
		}
		User onServer = ServerApi.getUserById(userId);
		assertTrue(onServer.isOAuthConnectedToTwitter() && onServer.isOAuthConnectedToLinkedIn() && onServer.isOAuthConnectedToFacebook());

		// sharing on Twitter turned off stays off
		app.scrollTo("Share on Twitter");
		app.clickText("Share on Twitter");
		app.click(android.R.id.home);
		app.waitFor(() -> app.top() == main, 3000);
		settings = openSettings();
		assertFalse(checked(settings, "Share on Twitter"));

		app.scrollTo("Disconnect Twitter");
		app.clickText("Disconnect Twitter");
		app.clickText(context.getString(R.string.settings_logout_confirm_yes));
		app.settle();
		// Disconnecting one network leaves the others connected on the server.
		onServer = ServerApi.getUserById(userId);
		assertFalse(onServer.isOAuthConnectedToTwitter());
		assertTrue(onServer.isOAuthConnectedToLinkedIn());
		app.scrollTo("Twitter");
		assertFalse(AppDriver.visibleTexts(settings).contains("Disconnect Twitter"));
	}

	/**
	 * Up to 15 seconds are allowed, since the sign-in chain can pass through several screens
	 * before the main one.
	 */
	private MainFragmentActivity signInToTheSummit(String password) {
		app.signInToEvent("ana@fourgworld.example", password, "4G World Summit");
		return app.waitForScreen(MainFragmentActivity.class, 15000);
	}

	/**
	 * Settling first lets any pending screen change finish before the drawer is opened.
	 */
	private Activity openSettings() {
		app.settle();
		app.chooseInDrawer("Settings");
		return app.waitForScreen(PreferencesActivity.class, 5000);
	}

	private void switchEventInSettings() {
		app.scrollTo(context.getString(R.string.switch_event));
		app.clickText(context.getString(R.string.switch_event));
		SignInEventPickerActivity picker = app.waitForScreen(SignInEventPickerActivity.class, 5000);
		// The picker loads its list, so the wait is for the event's name to appear rather than
		// just for the screen.
		app.waitFor(() -> AppDriver.visibleTexts(picker).contains("4G World Summit"), 5000);
	}

	/** The picker's Log Out, confirmed: onboarding asks for an account again, with no screen of the event left. */
	private void logOut() {
		app.chooseMenu(R.id.menu_logout);
		app.clickText(context.getString(R.string.settings_logout_confirm_yes));
		app.waitForScreen(SignInChooseAccountActivity.class, 10000);
		app.settle();
		// Every screen still open must belong to onboarding, which shows that the event's screens
		// were finished.
		for (Activity screen : app.screens()) {
			assertTrue(screen.toString(), screen instanceof OnboardingFlowActivity || screen instanceof SignInChooseAccountActivity);
		}
		assertEquals(null, StateManager.getUser(context));
	}

	/**
	 * Chooses the network in Settings and allows the app on the network's page: the page's form is
	 * posted, and the redirect to the app's callback is handed to the screen's WebView client as the
	 * WebView would (it loads no page under Robolectric). With networkLost, the device is off the
	 * network from the redirect on.
	 */
	private void connect(String network, boolean networkLost) throws Exception {
		// The OAuth screen loads the network's sign-in page; its query string is sent back as the
		// form body.
		app.scrollTo(network);
		app.clickText(network);
		WebOAuthActivity web = app.waitForScreen(WebOAuthActivity.class, 10000);
		WebView view = (WebView) web.findViewById(R.id.webOAuthView);
		URL page = new URL(shadowOf(view).getLastLoadedUrl());
		HttpURLConnection allow = (HttpURLConnection) page.openConnection();
		// Redirects are not followed, so that the 302's Location header, the app's callback, can
		// be read.
		allow.setInstanceFollowRedirects(false);
		allow.setRequestMethod("POST");
		allow.setDoOutput(true);
		try (OutputStream out = allow.getOutputStream()) {
			out.write(page.getQuery().getBytes("UTF-8"));
		}
		assertEquals(302, allow.getResponseCode());
		String callback = allow.getHeaderField("Location");
		if (networkLost) {
			app.network(false);
		}
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The callback is offered through every client hook in the order a real WebView would fire
		// them, so whichever hook the app uses sees it.
		client.shouldOverrideUrlLoading(view, callback);
		client.onPageStarted(view, callback, null);
		client.onLoadResource(view, callback);
		client.onPageFinished(view, callback);
		// The OAuth screen closes back to Settings whether or not the exchange succeeded.
		app.waitForScreen(PreferencesActivity.class, 10000);
		app.settle();
	}

	/** The check mark of the row with that title in Settings. */
	private boolean checked(Activity settings, String title) {
		// Scrolling first makes the row a laid-out child, since the list only holds views for
		// visible rows.
		app.scrollTo(title);
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (hasText(row, title)) {
				return ((Checkable) row.findViewById(android.R.id.checkbox)).isChecked();
			}
		}
		// A missing row fails with the visible texts, so a mistyped title or a row that did not
		// scroll into view is easy to spot.
		throw new AssertionError("no row " + title + " in " + AppDriver.visibleTexts(settings));
	}

	/**
	 * Depth-first search of a view tree; contentEquals compares styled text with the plain title.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static String count(Activity main) {
		// String.valueOf keeps a null text from throwing and returns the text otherwise.
		return String.valueOf(((TextView) main.findViewById(R.id.mainNotificationCountButton)).getText());
	}
}
