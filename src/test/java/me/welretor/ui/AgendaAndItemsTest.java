/*
 * Each test starts from a reset server, signs in to the 4G World Summit and waits for the main
 * screen, which every test then drives. The tests cover the agenda's track filter and the
 * my-agenda panel, the global search with and without hits, a meeting request that the server
 * records, and a new item that needs a title and then shows up in its topic's list.
 */
package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppDriver;
import me.welretor.NewItemActivity;
import me.welretor.R;
import me.welretor.ui.phone.GlobalSearchFragmentActivity;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/** The agenda's track filter and my-agenda panel, the global search, a meeting request to an exhibitor, a new item. */
@RunWith(RobolectricTestRunner.class)
public class AgendaAndItemsTest {

	private final AppDriver app = new AppDriver();
	private MainFragmentActivity main;

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		// signInToEvent goes all the way through sign-in and event picking. The main screen can
		// take up to 8 s to appear.
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		main = app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void aFilteredAgendaSaysSoAndMyAgendaListsTheSessionsAdded() {
		app.clickText("Agenda");
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Spectrum panel"), 8000);
		// the first sync brings the Policy track: the filter is offered on this first visit
		app.chooseMenu(R.id.menu_filter);
		// Lets the filter dialog open before its track and Apply are clicked.
		app.settle();
		app.clickText("Policy");
		app.clickText("Apply");
		// Waits for both the filter note and the keynote disappearing, so the filter is known to
		// be applied and not just shown.
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Filtering on")
				&& !AppDriver.visibleTexts(main).contains("Opening keynote"), 5000);
		assertTrue(AppDriver.visibleTexts(main).contains("Filtering on"));
		assertFalse(AppDriver.visibleTexts(main).contains("Opening keynote"));

		// the first day now lists the panel alone; it goes into my agenda, with the keynote already there
		app.click(R.id.agenda_list_item_add_to_agenda_button);
		app.settle();
		// the panel opens from its header, shuts and opens again
		for (int tap = 0; tap < 2; tap++) {
			app.clickText("My Agenda");
			app.settle();
		}
		app.clickText("My Agenda");
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Opening keynote"), 5000);
		List<String> texts = AppDriver.visibleTexts(main);
		assertTrue(texts.contains("Opening keynote"));
		// Spectrum panel is counted twice: once in the day's list and once in the my-agenda panel.
		assertEquals("on the day and in my agenda", 2, Collections.frequency(texts, "Spectrum panel"));

		// the first-run hint goes with the agenda
		app.clickText("My Agenda");
		app.settle();
		app.chooseInDrawer("Venue");
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Floor plan"), 5000);
		// Once the screen has left the agenda, its first-run hint title must no longer be shown.
		assertFalse(AppDriver.visibleTexts(main).contains(main.getString(R.string.showcase_agenda_pager_title)));
	}

	@Test
	public void theGlobalSearchFindsAnItemByNameAndSaysWhenNothingMatches() {
		app.chooseMenu(R.id.menu_global_search);
		app.search("keynote");
		GlobalSearchFragmentActivity results = app.waitForScreen(GlobalSearchFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(results).contains("Opening keynote"), 5000);
		assertFalse(AppDriver.visibleTexts(results).contains(results.getString(R.string.no_results_found_)));
		app.clickText("Opening keynote");
		app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);

		// Two backs leave the item screen and then the results screen, so the search menu is
		// chosen on the main screen again.
		app.back();
		app.back();
		app.chooseMenu(R.id.menu_global_search);
		app.search("hologram");
		GlobalSearchFragmentActivity none = app.waitForScreen(GlobalSearchFragmentActivity.class, 5000);
		// A word no item contains brings up the results screen with the no-results text.
		app.waitFor(() -> AppDriver.visibleTexts(none).contains(none.getString(R.string.no_results_found_)), 5000);
		assertTrue(AppDriver.visibleTexts(none).contains(none.getString(R.string.no_results_found_)));
	}

	@Test
	public void aMeetingRequestToAnExhibitorReachesTheServer() {
		app.clickText("Exhibitors");
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("FiberCo"), 5000);
		app.clickText("FiberCo");
		app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		app.clickText(main.getString(R.string.request_meeting));
		app.settle();
		app.clickText(main.getString(R.string.send));
		app.settle();

		// The server keeps the messages it received for each item. Exactly one must be there for
		// item 412, naming the exhibitor and the sender's address.
		List<String> sent = AppDriver.server().messagesAbout(412);
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("FiberCo") && sent.get(0).contains("ana@fourgworld.example"));
	}

	@Test
	public void aNewItemNeedsATitleAndIsListedInItsTopic() {
		app.clickText("Exhibitors");
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("FiberCo"), 5000);
		app.chooseMenu(R.id.menu_add_item);
		app.waitForScreen(NewItemActivity.class, 5000);
		app.type(R.id.new_item_descriptionTxt, "Antennas for dense cities. Booth C7.");
		try {
			// chooseMenu fails with an AssertionError naming the item as disabled. Here that
			// failure is the expected result, because the description alone does not enable Add.
			app.chooseMenu(R.id.menu_add_item);
			fail("Add was offered without a title");
		} catch (AssertionError refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("disabled"));
		}

		app.type(R.id.new_item_nameTxt, "Antenna Labs");
		app.chooseMenu(R.id.menu_add_item);
		app.waitForScreen(HyveFragmentActivity.class, 5000);
		app.back();
		// Back on the list, a refresh is needed before the new item shows up.
		app.chooseMenu(R.id.menu_refresh);
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Antenna Labs"), 5000);
		List<String> listed = AppDriver.visibleTexts(main);
		// retainAll keeps the screen's order, so the check shows the new item listed
		// alphabetically before the two known exhibitors.
		listed.retainAll(asList("FiberCo", "Ondas Radio", "Antenna Labs"));
		assertEquals(asList("Antenna Labs", "FiberCo", "Ondas Radio"), listed);
	}
}
