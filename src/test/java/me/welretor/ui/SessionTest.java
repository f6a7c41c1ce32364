/*
 * Checks how the app leaves a signed-in or guest session: an expired session sends it back to the
 * password screen, an unreachable server raises a network banner, and a guest's member-only action
 * ends in sign-out. Each test runs the app through AppDriver and reads the persisted session
 * through StateManager. The server is reset before and after each test, because these tests stop
 * it or expire its sessions.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import me.welretor.AppDriver;
import me.welretor.LinkHandlerActivity;
import me.welretor.R;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.SplashScreenActivity;
import me.welretor.StateManager;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/** What the app does when the server ends the session, cannot be reached, or refuses a guest. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private final AppDriver app = new AppDriver();
	/**
	 * The application context is where StateManager keeps the signed-in user, guest mode and the
	 * last email address that the tests inspect.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	/**
	 * Resetting again after each test matters here, since one test stops the server and another
	 * expires every session.
	 */
	@After
	public void serverBackUp() {
		AppDriver.resetServer();
	}

	@Test
	public void anExpiredSessionReturnsToOnboardingSignedOutAskingOnlyForThePassword() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		MainFragmentActivity main = app.waitForScreen(MainFragmentActivity.class, 8000);
		// From now on every call with the old token is refused, and the next screen that needs
		// data triggers the sign-out path.
		AppDriver.server().expireSessions();

		// the venue's page reads its topic, which the stand-in now refuses with 115
		app.clickText("Venue");

		// The password screen, rather than the account chooser, shows that the email is kept while
		// the user and the login state are cleared.
		app.waitForScreen(SigninEnterPasswordActivity.class, 5000);
		assertTrue(main.isFinishing());
		assertNull(StateManager.getUser(context));
		assertFalse(StateManager.isLoggedIn(context));
		assertEquals("ana@fourgworld.example", StateManager.getUserEmailAddress(context));
	}

	@Test
	public void anUnreachableServerShowsTheNetworkBannerUntilAnotherMicroAppIsChosen() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		MainFragmentActivity main = app.waitForScreen(MainFragmentActivity.class, 8000);
		String banner = main.getString(R.string.no_network_connection);
		app.clickText("About");
		app.settle();
		// About is opened and settled first, so the only call that meets the stopped server is the
		// information request.
		AppDriver.server().stop();

		app.clickText(main.getString(R.string.request_information));
		app.clickText(main.getString(R.string.ok));
		app.waitFor(() -> AppDriver.visibleTexts(main).contains(banner), 5000);
		assertTrue(AppDriver.visibleTexts(main).contains(banner));

		// The banner belongs to the screen that failed: choosing another micro-app from the drawer
		// must clear it.
		app.click(android.R.id.home);
		app.settle();
		app.clickText("Venue");
		app.settle();
		assertFalse(AppDriver.visibleTexts(main).contains(banner));
	}

	@Test
	@Config(qualifiers = "h2000dp") // the whole profile page on the screen, its Follow button too
	public void aGuestAskedToLogInForAMemberActionIsSignedOutToOnboarding() {
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
		app.clickText(context.getString(R.string.continue_as_a_guest));
		app.settle();
		assertTrue(StateManager.isGuestMode(context));
		// An explicit class name sends the deep link straight to the link handler, which opens
		// profile 102 of event 1201.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dd-fourgworld://1201/profile/102"));
		link.setClassName(context, LinkHandlerActivity.class.getName());
		app.launch(link);
		ProfileDisplayFragmentActivity profile = app.waitForScreen(ProfileDisplayFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(profile).contains("Follow"), 5000);

		app.clickText("Follow");
		String askToLogInText = context.getString(R.string.you_are_not_logged_in_please_login_);
		// The dialog may not exist yet, so message returns null until it does, and the comparison
		// keeps waitFor polling instead of failing.
		app.waitFor(() -> askToLogInText.equals(message(ShadowAlertDialog.getLatestAlertDialog())), 5000);
		AlertDialog askToLogIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(askToLogInText, message(askToLogIn));
		app.clickText(context.getString(R.string.login));

		// Choosing login ends guest mode and returns to the account chooser with the profile
		// screen finishing and no user stored.
		app.waitForScreen(SignInChooseAccountActivity.class, 5000);
		assertTrue(profile.isFinishing());
		assertFalse(StateManager.isGuestMode(context));
		assertNull(StateManager.getUser(context));
	}

	/**
	 * Null-safe in both steps: with no dialog, or a dialog without a message view, the result is
	 * null rather than an exception.
	 */
	private static String message(AlertDialog dialog) {
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
