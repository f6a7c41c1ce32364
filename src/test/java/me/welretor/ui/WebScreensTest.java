/*
 * Checks the web and content micro-apps by acting as the page itself: AppDriver calls the
 * JavaScript interfaces the app registered on the WebView and opens links as if tapped. Covered
 * are the About page's information request, item links from the signed floor map and from a web
 * page, a page setting the screen's title, and a link into another event that passes through the
 * event picker. Each test signs in first, and the server is reset before each test.
 */
package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import me.welretor.AppDriver;
import me.welretor.LinkHandlerActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/**
 * The web and content micro-apps. Robolectric's WebView runs no script, so the test plays the
 * page: it calls the interfaces the app registered on the WebView and taps its links.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	private final AppDriver app = new AppDriver();

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void requestInformationOnAboutDeclaresTheInterestAndConfirmsIt() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);
		app.clickText("About");
		app.settle();

		app.click(R.id.about_learn_how_button);
		app.clickText(app.top().getString(R.string.ok));

		Activity confirmation = app.waitForScreen(AboutConfirmationFragmentActivity.class, 5000);
		assertTrue(AppDriver.visibleTexts(confirmation).contains(confirmation.getString(R.string.request_sent)));
		// The request is recorded on the server for user 101, and the assertion reads that stored
		// value.
		assertEquals("Flock", AppDriver.server().interestOf("101"));
	}

	@Test
	public void anItemClickedOnTheSignedVenueMapOpensTheItem() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Expo (last year)");
		app.waitForScreen(MainFragmentActivity.class, 8000);
		app.chooseInDrawer("Floor map");
		app.settle();
		// The map loads a signed URL: it must start at the map template and carry an
		// oauth_signature parameter.
		String map = shadowOf((WebView) app.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(map, map.startsWith("http://app.welretor.me/templates/map.aspx?") && map.contains("oauth_signature="));

		// The page's click on item 451 goes through the map handler and opens that item's detail
		// screen.
		app.pageCalls("AndroidMapHandler", "click", 451);

		Activity item = app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(item).contains("Closing keynote"), 5000);
		assertTrue(AppDriver.visibleTexts(item).contains("Closing keynote"));
	}

	@Test
	public void aWebPageSetsTheScreensTitleAndItsLinkToAnItemOpensTheItem() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		MainFragmentActivity main = app.waitForScreen(MainFragmentActivity.class, 8000);
		app.chooseInDrawer("Privacy");
		app.settle();

		// The title set by the page becomes the action bar title of the main screen that hosts the
		// micro-app.
		app.pageCalls("AndroidSetTitle", "setTitle", "Our privacy");
		assertEquals("Our privacy", main.getSupportActionBar().getTitle());

		app.pageOpensLink("tt://item/401");
		Activity item = app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(item).contains("Opening keynote"), 5000);
		assertTrue(AppDriver.visibleTexts(item).contains("Opening keynote"));
	}

	@Test
	public void aLinkToAnotherEventEndsOnThatEventsMainScreenWithTheOldScreensClosed() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		MainFragmentActivity summit = app.waitForScreen(MainFragmentActivity.class, 8000);

		// The link points to event 1202 while the signed-in event is 1201, so the picker opens
		// with the other event listed.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dd-fourgworld://1202/item/451"));
		link.setClassName(summit, LinkHandlerActivity.class.getName());
		app.launch(link);
		app.waitForScreen(SignInEventPickerActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(app.top()).contains("4G World Expo (last year)"), 5000);
		app.clickText("4G World Expo (last year)");

		Activity expo = app.waitForScreen(MainFragmentActivity.class, 10000);
		app.settle();
		// Only the new event's main screen remains, and the old event's main screen is finishing.
		assertEquals(asList(expo), app.screens());
		assertTrue(summit.isFinishing());
		// Floor map is listed in this event's drawer, which shows that the drawer belongs to the
		// new event.
		assertTrue(app.drawerEntries().contains("Floor map"));
	}
}
