/*
 * Checks how LinkHandlerActivity routes view intents for links of the app's own scheme: to the
 * item screen for the signed-in event, to an error screen for a route with no screen, to the event
 * picker for a link to another event, and to onboarding when no event is chosen. Each test starts
 * from a reset server; only the first two sign in, and every test launches its link through open.
 */
package me.welretor.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import me.welretor.AppDriver;
import me.welretor.LinkHandlerActivity;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;

/** Links of the form dd-fourgworld://EVENT/ROUTE, as another app or a web page opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	private final AppDriver app = new AppDriver();

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void aLinkToAnItemOfTheChosenEventOpensTheItemScreen() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);

		// The link's event matches the one signed in to, so the item route opens its screen
		// directly.
		open("dd-fourgworld://1201/item/401");

		Activity item = app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(item).contains("Opening keynote"), 5000);
		assertTrue(AppDriver.visibleTexts(item).contains("Opening keynote"));
	}

	@Test
	public void aRouteWithoutAScreenShowsTheErrorScreenAndALinkOfAnotherEventThePickerThatBackLeaves() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);

		open("dd-fourgworld://1201/error/1");
		// The error screen is finished so it is off the stack before the next link opens.
		app.waitForScreen(MicroAppErrorFragmentActivity.class, 3000).finish();

		open("dd-fourgworld://1202/item/401");
		// A link to another event stops at the picker instead of opening the item.
		app.waitForScreen(SignInEventPickerActivity.class, 3000);

		// no event chosen: the link's own screen closes too, back to the event's main screen
		app.back();
		app.waitForScreen(MainFragmentActivity.class, 3000);
	}

	@Test
	public void withNoEventChosenALinkStartsOnboarding() {
		// Nothing is signed in here, so the link leads to choosing an account.
		open("dd-fourgworld://1201/item/401");

		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
	}

	private void open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// setClassName aims the intent straight at the link handler, so the test needs no intent
		// resolution by scheme.
		intent.setClassName(RuntimeEnvironment.getApplication(), LinkHandlerActivity.class.getName());
		app.launch(intent);
	}
}
