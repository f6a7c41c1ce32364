/*
 * Launches the splash screen on a fresh install and waits for the choose-account screen. It then
 * checks that the splash has closed, leaving the onboarding router under the sign-in screen, and
 * that the sign-in screen shows some text.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import me.welretor.ui.OnboardingFlowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void aFreshInstallGoesFromTheSplashThroughOnboardingToTheFirstSignInScreen() {
		AppDriver app = new AppDriver();
		app.launch(SplashScreenActivity.class);

		SignInChooseAccountActivity signIn = app.waitForScreen(SignInChooseAccountActivity.class, 6000);

		// the splash has closed itself after its wait
		assertEquals(2, app.screens().size());
		// Two screens and the router at index 0 mean no splash screen is left in between.
		assertTrue(app.screens().get(0) instanceof OnboardingFlowActivity);
		assertTrue(AppDriver.visibleTexts(signIn).toString(), AppDriver.visibleTexts(signIn).size() > 0);
	}
}
