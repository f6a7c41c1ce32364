package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import me.welretor.ui.OnboardingFlowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void aFreshInstallGoesFromTheSplashThroughOnboardingToTheFirstSignInScreen() {
		AppDriver app = new AppDriver();
		Activity splash = app.launch(SplashScreenActivity.class);
		assertEquals(SplashScreenActivity.class, splash.getClass());

		SignInChooseAccountActivity signIn = app.waitForScreen(SignInChooseAccountActivity.class, 6000);

		assertTrue(splash.isFinishing());
		assertTrue(app.screens().get(0) instanceof OnboardingFlowActivity);
		assertTrue(AppDriver.visibleTexts(signIn).toString(), AppDriver.visibleTexts(signIn).size() > 0);
	}
}
