package me.welretor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/**
 * The start command (see README): starts the event-server stand-in, runs the app from its launcher
 * and prints each screen reached. With -Dstart.email (and -Dstart.password) it signs in on the
 * sign-in screens; with -Dstart.event (an event's name) it picks that event. The plain test run
 * does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppDriver.server();
		AppDriver app = new AppDriver();
		app.launch(SplashScreenActivity.class);
		app.waitFor(() -> !(app.top() instanceof SplashScreenActivity), 6000);
		print(app.settle());

		String email = System.getProperty("start.email");
		if (email != null && app.top() instanceof SignInChooseAccountActivity) {
			app.clickText(app.top().getString(R.string.use_another_account));
			print(next(app));
		}
		if (email != null && app.top() instanceof SigninEnterEmailActivity) {
			app.type(R.id.signin_email, email);
			app.click(R.id.signin_continue);
			print(next(app));
		}
		String password = System.getProperty("start.password");
		if (password != null && app.top() instanceof SigninEnterPasswordActivity) {
			app.type(R.id.signin_password, password);
			app.click(R.id.signin_continue);
			print(next(app));
		}
		String event = System.getProperty("start.event");
		if (event != null && app.top() instanceof SignInEventPickerActivity) {
			app.clickText(event);
			print(next(app));
		}
	}

	/** Waits for the app to leave the screen on top (or for 20 s), then for it to settle. */
	private static Activity next(AppDriver app) {
		Activity from = app.top();
		app.waitFor(() -> app.top() != from, 20000);
		return app.settle();
	}

	private static void print(Activity screen) {
		System.out.println("SCREEN " + AppDriver.describe(screen));
	}
}
