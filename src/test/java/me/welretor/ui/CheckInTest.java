/*
 * Drives the app through AppDriver under Robolectric to check that checking in works three ways:
 * from the drawer's check-in screen, from an item page's Check In button, and through the places
 * listed near a reported device location. Each test starts from a reset server and a signed-in
 * main screen prepared by signInToTheSummit, so no test relies on check-ins or places another test
 * made. The shows helper waits up to eight seconds for a text on the top screen and then asserts
 * it, with the screen described in the failure message.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppDriver;
import me.welretor.NewPlaceActivity;
import me.welretor.R;
import me.welretor.ui.phone.CheckedInFragmentActivity;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.HyvePlacesFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/** Checking in through the check-in screen's own choices, and the places near the device: listed, picked and added. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	/** Where the summit's hall and booths are, and a town far from them. */
	private static final double[] VENUE = {38.7686, -9.0944}, FAR = {41.15, -8.61};

	/**
	 * JUnit 4 builds a new instance for each test, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();

	@Before
	public void signInToTheSummit() {
		// Runs before sign-in so each test starts from the server's reset data rather than from
		// what an earlier test left, such as the place added in the third test.
		AppDriver.resetServer();
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void aSessionPickedWithTheScreensOwnButtonIsCheckedIntoAndWithNothingPickedTheToastNamesTheKinds() {
		// The check-in screen opens in place with nothing chosen, so its picker rows show their
		// prompts rather than a choice.
		app.chooseInDrawer("Check in");
		shows("Any Session?");
		assertTrue(AppDriver.visibleTexts(app.top()).containsAll(
				List.of("Any Booth?", "Share on Facebook", "Share on Twitter", "Share on LinkedIn")));

		// Checking in before anything is chosen is refused, and the latest toast names both kinds
		// the screen accepts.
		app.chooseMenu(R.id.menu_check);
		assertEquals("Please choose a Booth or Session to check in to.", ShadowToast.getTextOfLatestToast());

		// A session is chosen on a separate timed list; picking a row there returns to the main
		// screen with the session shown in place of the prompt.
		app.clickText("Any Session?");
		app.waitForScreen(HyveItemsWithTimingsFragmentActivity.class, 5000);
		shows("Spectrum panel");
		app.clickText("Spectrum panel");
		app.waitForScreen(MainFragmentActivity.class, 5000);
		shows("Spectrum panel");
		// A comment goes in the check-in text box before confirming; the confirmation screen then
		// names the session and shows the points earned.
		app.type(R.id.editText_hyfe, "Standing room only");
		app.chooseMenu(R.id.menu_check);

		app.waitForScreen(CheckedInFragmentActivity.class, 5000);
		shows("You checked in at Spectrum panel.");
		assertTrue(AppDriver.visibleTexts(app.top()).contains("+10 points"));
	}

	@Test
	public void placesNearTheDeviceAreListedNearestFirstAlsoAfterAPlacesPageAndNoneNearAFarTown() {
		app.chooseInDrawer("Nearby");
		// settle runs pending work first so the list is up and listening when the location is
		// reported.
		app.settle();
		app.reportLocation(VENUE[0], VENUE[1]);
		shows("FiberCo");
		List<String> texts = AppDriver.visibleTexts(app.top());
		// Nearest first is Ondas Radio, then Hall A, then FiberCo; indexOf gives screen order, and
		// the message prints the whole list on failure.
		assertTrue(texts.toString(), texts.indexOf("Ondas Radio") < texts.indexOf("Hall A") && texts.indexOf("Hall A") < texts.indexOf("FiberCo"));

		// Nearby again from a place's page: the screens behind close, and the new list still hears the device
		app.clickText("FiberCo");
		// Waiting for the Check In text makes sure the item page has loaded before the drawer is
		// used from it.
		app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		shows("Check In");
		app.chooseInDrawer("Nearby");
		app.settle();
		app.reportLocation(VENUE[0], VENUE[1]);
		shows("Hall A");
		// A single screen remains, so choosing Nearby from the item page closed the item page and
		// everything behind it.
		assertEquals(1, app.screens().size());

		// Refresh, then a location far from the venue: the list reloads for the new position and
		// shows its empty-list text.
		app.chooseMenu(R.id.menu_refresh);
		app.reportLocation(FAR[0], FAR[1]);
		shows("No results found.");
		assertFalse(AppDriver.visibleTexts(app.top()).contains("Hall A"));
	}

	@Test
	public void aPlaceAddedWithANameFromAnItemsCheckInIsFoundNearbyAndWithoutANameAddStaysDisabled() {
		// Reaches the booth list the long way: Agenda, the session's page, its Check In, then the
		// booth picker.
		app.clickText("Agenda");
		shows("Spectrum panel");
		app.clickText("Spectrum panel");
		app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		shows("Check In");
		app.clickText("Check In");
		app.waitForScreen(HyveFragmentActivity.class, 5000);
		app.clickText("Any Booth?");
		app.waitForScreen(HyvePlacesFragmentActivity.class, 5000);
		app.settle();
		app.reportLocation(VENUE[0], VENUE[1]);
		shows("Hall A");

		app.chooseMenu(R.id.menu_add_places);
		app.waitForScreen(NewPlaceActivity.class, 5000);
		// With the name empty, Add is disabled; chooseMenu then fails with an AssertionError whose
		// message mentions disabled, which assertThrows catches.
		assertTrue(assertThrows(AssertionError.class, () -> app.chooseMenu(R.id.menu_add_place)).getMessage().contains("disabled"));
		app.type(R.id.new_place_nameTxt, "Coffee corner");
		// Once a name is typed the place is added and chosen, and the check-in screen shows it as
		// the booth beside the session carried over from the item.
		app.chooseMenu(R.id.menu_add_place);
		app.waitForScreen(HyveFragmentActivity.class, 5000);
		shows("Coffee corner");
		assertTrue(AppDriver.visibleTexts(app.top()).contains("Spectrum panel"));
		app.chooseMenu(R.id.menu_check);
		app.waitForScreen(CheckedInFragmentActivity.class, 5000);
		shows("You checked in at Spectrum panel.");

		// the new place is now one of the places by the device, the nearest
		app.chooseInDrawer("Check in");
		shows("Any Booth?");
		app.clickText("Any Booth?");
		app.waitForScreen(HyvePlacesFragmentActivity.class, 5000);
		app.settle();
		app.reportLocation(VENUE[0], VENUE[1]);
		shows("Hall A");
		// Index 0 is the first visible text on the top screen, so the new place must come before
		// Hall A and every other place.
		assertEquals("Coffee corner", AppDriver.visibleTexts(app.top()).get(0));
	}

	private void shows(String text) {
		// The assert after the wait is what fails the test on a miss, and describe puts the top
		// screen's contents in the message.
		app.waitFor(() -> AppDriver.visibleTexts(app.top()).contains(text), 8000);
		assertTrue(text + " on " + AppDriver.describe(app.top()), AppDriver.visibleTexts(app.top()).contains(text));
	}
}
