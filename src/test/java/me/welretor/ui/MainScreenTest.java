/*
 * Verifies that the main screen and its navigation drawer follow the signed-in event's
 * configuration: which fragment opens first, the four grid tiles and the list entries, and what
 * each entry opens. Each test resets the server, signs in and keeps the main screen in main. The
 * opens helper chooses drawer entries in turn and accepts either a new fragment in the main
 * screen's root container or a new activity on top. content reads that root container, which is
 * how the tests tell which micro app is showing.
 */
package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import me.welretor.AppDriver;
import me.welretor.LinkHandlerActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.api.model.Grid;
import me.welretor.api.model.Url;
import me.welretor.ui.itemlists.FavoritesListFragment;
import me.welretor.ui.itemlists.ItemsWithSurveysFragment;
import me.welretor.ui.itemlists.PlacesFragment;
import me.welretor.ui.itemlists.SubjectWithSurveyListFragment;
import me.welretor.ui.itemlists.SubjectsListFragment;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.views.MicroappsNavigationListView;

/** The main screen and its drawer of micro apps, built from the event's configuration on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final AppDriver app = new AppDriver();
	/**
	 * Reassigned when a test switches event, because a new main screen replaces the old one and
	 * content must read the current one.
	 */
	private MainFragmentActivity main;

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		main = app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void theMainScreenOpensOnTheEventsStartAppAndItsDrawerListsTheEventsMicroApps() {
		// StartAppUrl is tt://activityfeed/0/0/0, while the drawer's entry reads tt://activityfeed/0
		assertTrue(content(main) instanceof ActivityFeedFragment);

		// Tiles are read by their fixed ids in top-left, top-right, bottom-left, bottom-right
		// order, so the expected list follows that order.
		List<String> tiles = new ArrayList<String>();
		for (int id : new int[] {R.id.nav_drawer_grid_item_topleft, R.id.nav_drawer_grid_item_topright,
				R.id.nav_drawer_grid_item_bottomleft, R.id.nav_drawer_grid_item_bottomright}) {
			tiles.add(((TextView) main.findViewById(id).findViewById(R.id.nav_drawer_grid_item_text)).getText().toString());
		}
		assertEquals(asList("About", "Agenda", "Exhibitors", "Speakers"), tiles);
		// The comparison is ordered, and the four tile titles are absent from it, so drawerEntries
		// holds only the list entries below the grid.
		assertEquals(asList("Venue", "Attendees", "Check-ins", "Activity", "Leaderboard", "Badges", "My Favorites",
				"Check in", "Nearby", "Connections", "Surveys", "Rate exhibitors", "Leads", "Profile", "Privacy", "Settings"), app.drawerEntries());
		// the open drawer shows an entry as the config names it
		app.openDrawer();
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Attendees"));
	}

	@Test
	public void choosingAnEntryOpensItsMicroAppInThePageOrItsOwnScreen() {
		app.clickText("About");
		// Clicking a tile swaps the fragment in the root container; the wait polls until the About
		// fragment is there.
		app.waitFor(() -> content(main) instanceof AboutFragment, 3000);
		assertTrue(content(main) instanceof AboutFragment);

		app.chooseInDrawer("Venue");
		// Venue's links load after the fragment appears, so the wait is on the Floor plan text and
		// not on the fragment.
		app.waitFor(() -> AppDriver.visibleTexts(main).contains("Floor plan"), 5000);
		assertTrue(content(main) instanceof TopicLinksFragment);
		assertTrue(AppDriver.visibleTexts(main).contains("Floor plan"));

		app.chooseInDrawer("Settings");
		// Settings is not hosted in the page; it opens its own activity on top.
		app.waitForScreen(PreferencesActivity.class, 3000);
	}

	@Test
	public void choosingAnEntryOnAnotherScreenClosesTheScreensBehindIt() {
		// Opening an item through a link puts a screen above main, so the later drawer choice is
		// made from a screen other than main.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dd-fourgworld://1201/item/401"));
		link.setClassName(main, LinkHandlerActivity.class.getName());
		app.launch(link);
		ItemDetailsFragmentActivity item = app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);

		// Home and then settle make the item screen's drawer grid ready for the tile click below.
		app.click(android.R.id.home);
		app.settle();
		app.click(R.id.nav_drawer_grid_item_topleft);
		// Choosing an entry from the item screen shows it in that screen's own container and
		// finishes main behind it, so the wait polls main.isFinishing.
		app.waitFor(() -> main.isFinishing(), 3000);

		assertTrue(main.isFinishing());
		assertFalse(item.isFinishing());
		assertTrue(content(item) instanceof AboutFragment);
	}

	@Test
	public void withoutAStartAppTheMainScreenOpensOnTheFirstEntryAndAnUnknownKindOnTheErrorPage() {
		// With the stored start-app URL removed and committed, getStartUpFragment falls back to
		// the first entry, About.
		main.getSharedPreferences("config_prefs_1201", 0).edit().remove("startappurl").commit();
		assertTrue(me.welretor.image.Utils.getStartUpFragment(main) instanceof AboutFragment);

		// A grid whose Android URL has a kind the app does not know maps to the error fragment
		// under the config's fragment key.
		Grid hologram = new Grid();
		hologram.setTitle("Hologram");
		hologram.setUrl(new Url());
		hologram.getUrl().setAndroid("tt://hologram/7/0/3");
		assertTrue(MicroappsNavigationListView.getMicroAppConfig(hologram, main).get("fragment") instanceof MicroAppErrorFragment);
	}

	@Test
	public void eachKindOfMicroAppOpensFromTheDrawer() {
		// Arguments alternate title then expected class; Leads expects an activity, every other
		// entry here a fragment in main's container.
		opens("Check-ins", CheckinFeedListFragment.class, "Leaderboard", LeaderBoardFragment.class, "Badges", BadgesFragment.class,
				"My Favorites", FavoritesListFragment.class, "Privacy", WebSiteFragment.class, "Check in", HyveFragment.class,
				"Nearby", PlacesFragment.class, "Connections", ConnectionsTabFragment.class, "Surveys", SurveyListFragment.class,
				"Rate exhibitors", ItemsWithSurveysFragment.class, "Leads", LeadListFragmentActivity.class);

		// last year's expo, through the menu's switch of event; its drawer also offers the QR scanner
		app.chooseMenu(R.id.menu_switch_event);
		app.waitForScreen(SignInEventPickerActivity.class, 3000);
		app.clickText("4G World Expo (last year)");
		// waitFor returns the screen that met the condition, and the check against the old main
		// makes sure the event switch produced a new instance.
		main = (MainFragmentActivity) app.waitFor(() -> app.top() instanceof MainFragmentActivity && app.top() != main, 8000);
		opens("Tracks", SubjectsListFragment.class, "Programme", SubjectsListFragment.class,
				"Session feedback", SubjectWithSurveyListFragment.class, "Closing keynote", ItemsDetailsTabFragment.class,
				"Floor map", VenueMapFragment.class, "Photos", WebPhotoFragment.class, "Expo guide", WebSiteFragment.class);
		// This entry's title comes from the app's string resources rather than from the event's
		// configuration.
		opens(main.getString(R.string.scan_qr_code), QRCodeActivity.class);
	}

	/** Chooses each title in turn and waits for the class after it: the page's new content or the screen on top. */
	private void opens(Object... titleAndClass) {
		for (int i = 0; i < titleAndClass.length; i += 2) {
			// Recording the fragment first means an unchanged container already holding the
			// expected class cannot pass; a fragment match needs a new instance.
			Fragment before = content(main);
			Class<?> expected = (Class<?>) titleAndClass[i + 1];
			// Either the top activity is exactly the expected class, or the container holds a
			// different fragment of exactly that class; equality of getClass rules out subclasses.
			BooleanSupplier opened = () -> app.top().getClass() == expected || content(main) != before && content(main).getClass() == expected;
			app.chooseInDrawer((String) titleAndClass[i]);
			app.waitFor(opened, 5000);
			assertTrue(titleAndClass[i] + " opens " + content(main) + " on " + app.top(), opened.getAsBoolean());
			// settle lets the opened screen finish its work before the next title is chosen.
			app.settle();
		}
	}

	private static Fragment content(FragmentActivity screen) {
		// The fragment in root_container, or null when the screen has none there; opens compares
		// it by reference.
		return screen.getSupportFragmentManager().findFragmentById(R.id.root_container);
	}
}
