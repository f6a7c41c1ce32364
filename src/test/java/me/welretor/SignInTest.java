/*
 * Drives the onboarding and sign-in screens through AppDriver and checks what each path leaves
 * behind: the screen on top, the texts it shows and the account StateManager stores. A server
 * reset runs before each test. Most tests launch the splash screen and wait for the choose-account
 * screen before they act. The single-sign-on test starts from its own screen and does the login
 * page's part itself: it posts the form over HTTP, fetches the callback page and hands that page
 * to the activity's JavaScript interface. Every wait has a time limit in milliseconds.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.welretor.api.ServerApi;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.SSOLoginActivity;

/** Sign-in from the onboarding screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own driver and
	 * screen history.
	 */
	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * The reset-password test changes the account's password, and the other tests sign in with the
	 * old one, so they depend on this reset running before each of them.
	 */
	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void emailAndPasswordReachTheEventPickerWithUpcomingAndPastEvents() {
		// signIn goes through the email and password screens. The picker then loads its events
		// asynchronously, so the test waits for a known event name before it reads the list.
		app.signIn("ana@fourgworld.example", "secret1");
		SignInEventPickerActivity picker = app.waitForScreen(SignInEventPickerActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(picker).contains("4G World Summit"), 5000);

		List<String> texts = AppDriver.visibleTexts(picker);
		// indexOf gives -1 for a missing text. The upcoming >= 0 check catches a missing header. A
		// missing past header fails on its own, because -1 is never greater than an index that was
		// found.
		int upcoming = texts.indexOf(picker.getString(R.string.upcoming_events));
		int past = texts.indexOf(picker.getString(R.string.past_events));
		assertTrue(texts.toString(), upcoming >= 0 && upcoming < texts.indexOf("4G World Summit"));
		// Sets the order as the upcoming header, then the coming event, then the past header, then
		// last year's event. For example, texts [Upcoming, Summit, Past, Expo] give indexes 0, 1,
		// 2, 3, and both checks hold.
		assertTrue(texts.toString(), past > texts.indexOf("4G World Summit") && past < texts.indexOf("4G World Expo (last year)"));
		// A successful sign-in stores the server's account and the typed address. G1 is the id the
		// server gives this account.
		GlobalUser user = StateManager.getGlobalUser(context);
		assertEquals("G1", user.getId());
		assertEquals("ana@fourgworld.example", StateManager.getUserEmailAddress(context));
	}

	@Test
	public void aWrongPasswordShowsTheAlertAndStays() {
		// signIn returns the screen the typed password was sent from. The alert view is looked up
		// on that screen because no new screen should open.
		Activity screen = app.signIn("ana@fourgworld.example", "wrong");
		View alert = screen.findViewById(R.id.signin_incorrect_password);
		app.waitFor(() -> alert.getVisibility() == View.VISIBLE, 5000);

		assertTrue(AppDriver.describe(app.top()), app.top() instanceof SigninEnterPasswordActivity);
		assertEquals(View.VISIBLE, alert.getVisibility());
		// A refused password must leave no account stored.
		assertNull(StateManager.getGlobalUser(context));
	}

	@Test
	public void anAddressWithoutAccessIsRefusedOnTheEmailScreenAndAMalformedOneCannotGoOn() {
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
		app.clickText(app.top().getString(R.string.use_another_account));
		SigninEnterEmailActivity email = app.waitForScreen(SigninEnterEmailActivity.class, 3000);

		// A text without an @ keeps Continue disabled right away, with no server call, so no wait
		// is needed before this check.
		app.type(R.id.signin_email, "ana-at-example");
		assertFalse(email.findViewById(R.id.signin_continue).isEnabled());

		app.type(R.id.signin_email, "nobody@fourgworld.example");
		app.click(R.id.signin_continue);
		// The refusal comes back from the server, so the test waits for the no-access text instead
		// of a screen change.
		app.waitFor(() -> email.findViewById(R.id.signin_no_access_text).getVisibility() == View.VISIBLE, 5000);

		assertEquals(View.VISIBLE, email.findViewById(R.id.signin_no_access_text).getVisibility());
		// Compares identity: the email screen instance is still on top, and no new screen was
		// started.
		assertTrue(app.top() == email);
	}

	@Test
	public void aDeviceAccountIsOfferedAndLeadsToItsPassword() {
		// The device account is added before launch so the choose-account screen can list it by
		// its address.
		shadowOf(AccountManager.get(context)).addAccount(new Account("ana@fourgworld.example", "com.google"));
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
		app.waitFor(() -> AppDriver.visibleTexts(app.top()).contains("ana@fourgworld.example"), 3000);

		app.clickText("ana@fourgworld.example");
		SigninEnterPasswordActivity password = app.waitForScreen(SigninEnterPasswordActivity.class, 5000);

		// The password screen names the chosen address in its reset-password text, which proves
		// the address was carried over.
		assertTrue(AppDriver.visibleTexts(password).contains(password.getString(R.string.reset_password_for_email, "ana@fourgworld.example")));
	}

	@Test
	public void theHelpLinksOpenThePrivacyPolicyResetThePasswordAndWriteASupportMail() {
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
		app.clickText(context.getString(R.string.privacy_policy));
		PrivacyPolicyActivity privacy = app.waitForScreen(PrivacyPolicyActivity.class, 3000);
		// The privacy screen is checked by the URL its WebView last loaded, since Robolectric
		// records loads without rendering them.
		assertEquals(context.getString(R.string.privacy_policy_url), loadedUrl(privacy, R.id.website_webView));
		// Finishing the privacy screen goes back to the choose-account screen, where the next
		// steps start.
		privacy.finish();
		app.waitForScreen(SignInChooseAccountActivity.class, 3000);

		app.clickText(context.getString(R.string.use_another_account));
		app.waitForScreen(SigninEnterEmailActivity.class, 3000);
		app.type(R.id.signin_email, "ana@fourgworld.example");
		app.click(R.id.signin_continue);
		app.waitForScreen(SigninEnterPasswordActivity.class, 5000);
		// Forgot-password first offers the reset option, and the second click confirms it. The
		// toast confirms it on screen.
		app.click(R.id.signin_forgot_password);
		app.clickText(context.getString(R.string.login_reset_password));
		app.waitFor(() -> context.getString(R.string.password_reset_email_sent).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(context.getString(R.string.password_reset_email_sent), ShadowToast.getTextOfLatestToast());
		// Calls the API directly to check the reset really changed the password on the server. The
		// old one must now be refused with code 1401.
		try {
			ServerApi.authenticateV2("ana@fourgworld.example", "secret1", "install-1");
			fail("the old password still works after the reset");
		} catch (ResponseException e) {
			assertEquals(1401, e.getErrorCode());
		}

		app.click(R.id.signin_email_support);
		Intent mail = null;
		// getNextStartedActivity takes each recorded intent in turn until none are left. The loop
		// keeps the last ACTION_SEND one, skipping any other screens started during the test.
		for (Intent i = shadowOf(context).getNextStartedActivity(); i != null; i = shadowOf(context).getNextStartedActivity()) {
			mail = Intent.ACTION_SEND.equals(i.getAction()) ? i : mail;
		}
		// The support mail goes to the address in the app's resources, and its body names the
		// signed-in user.
		assertEquals(context.getString(R.string.support_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ana@fourgworld.example"));
	}

	@Test
	public void aGuestGetsTheOnlyGuestEventPickedAndIsAskedForAProfileWithEmail() {
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);

		app.clickText(context.getString(R.string.continue_as_a_guest));
		// The guest path waits longer, up to 15 s, because it has to reach the profile screen with
		// an event already chosen.
		ProfileFillerActivity profile = app.waitForScreen(ProfileFillerActivity.class, 15000);

		// 1201 is the event the guest gets picked, with no picker shown. The profile screen then
		// asks for an email field because a guest has none.
		assertEquals("1201", EventConfigManager.getInstance(context).getEventConfig().getId());
		assertTrue(StateManager.getUser(context).isGuest());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_email_editText).getVisibility());
	}

	@Test
	public void singleSignOnReadsTheAccountFromTheCallbackPageAndGoesOnToTheEventPicker() throws Exception {
		app.launch(SSOLoginActivity.class);
		app.click(R.id.sso_button);
		WebOAuthActivity web = app.waitForScreen(WebOAuthActivity.class, 3000);
		WebView view = (WebView) web.findViewById(R.id.webOAuthView);
		String loginUrl = shadowOf(view).getLastLoadedUrl();
		// The login page address is built from the app's SSO URL pattern with fourgworld filled
		// in.
		assertEquals(web.getString(R.string.sso_url, "fourgworld"), loginUrl);

		// What the page does: the login form is posted, the server redirects to its callback page
		String callbackUrl = postLoginForm(loginUrl, "email=ana%40fourgworld.example&password=secret1");
		// Reads the callback page's body. processSSOData is then given that body wrapped in a head
		// element.
		String html = read(new URL(callbackUrl).openStream());
		// The WebView client is told the callback page has finished, as the WebView would tell it
		// after a real load.
		shadowOf(view).getWebViewClient().onPageFinished(view, callbackUrl);
		((WebOAuthActivity) shadowOf(view).getJavascriptInterface("HTMLOUT")).processSSOData("<head>" + html + "</head>");
		// An empty screen list shows the SSO flow closed all its screens after storing the
		// account.
		app.waitFor(() -> app.screens().isEmpty(), 3000);

		assertEquals("G1", StateManager.getGlobalUser(context).getId());
		assertEquals("ana@fourgworld.example", StateManager.getUserEmailAddress(context));
		// back in the router, the stored account lists its events
		app.launch(OnboardingFlowActivity.class);
		// The router, started again, sees the stored account and goes straight to the event
		// picker.
		SignInEventPickerActivity picker = app.waitForScreen(SignInEventPickerActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(picker).contains("4G World Summit"), 5000);
		assertTrue(AppDriver.visibleTexts(picker).contains("4G World Summit"));
	}

	/**
	 * Returns the last URL loaded into the WebView with the given id, read from its Robolectric
	 * shadow.
	 */
	private static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/**
	 * Posts form as the request body and returns the absolute address the server redirects to.
	 */
	private static String postLoginForm(String url, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 status and its Location header stay readable
		// here.
		post.setInstanceFollowRedirects(false);
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		// Resolves Location against the login URL, so a relative value such as /callback keeps the
		// login URL's scheme, host and port.
		return new URL(new URL(url), post.getHeaderField("Location")).toString();
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it, even when reading fails.
	 */
	private static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
