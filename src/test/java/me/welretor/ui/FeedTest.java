package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.UserFavorite;
import me.welretor.ui.phone.ImageDetailsActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/** The activity feed's call-to-actions and grouped activities, and the check-in feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private final AppDriver app = new AppDriver();
	private MainFragmentActivity main;

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		main = app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void callToActionsOnTheActivityFeedReachTheServerAndUpdateTheirRows() throws Exception {
		app.chooseInDrawer("Activity");

		// another attendee's bookmark: Ana bookmarks the hall too
		tapInRow("Carla N. bookmarked Hall A", R.id.favorite_bookmark_button);
		rowShows("Carla N. bookmarked Hall A", "Remove Bookmark");
		List<Integer> favorites = new ArrayList<Integer>();
		for (UserFavorite f : ServerApi.getFavorites(101)) {
			favorites.add(f.getItemId());
		}
		assertTrue(favorites.toString(), favorites.contains(431));

		// a follow: Ana follows Dev as well, then stops
		tapInRow("Carla N. is now following Dev Patel", R.id.favorite_bookmark_button);
		rowShows("Carla N. is now following Dev Patel", "Following");
		assertTrue(ServerApi.getUserById(103).isFollowedByCurrentUser());
		tapInRow("Carla N. is now following Dev Patel", R.id.favorite_bookmark_button);
		rowShows("Carla N. is now following Dev Patel", "Follow");
		assertFalse(ServerApi.getUserById(103).isFollowedByCurrentUser());

		// a rating: Ana rates the booth too, with four stars
		tapInRow("Carla N. rated FiberCo 5 stars", R.id.activity_info_user_rating_layout);
		app.rate(R.id.rating_dialog_item_rating, 4);
		app.clickText(main.getString(R.string.submit));
		rowShows("Carla N. rated FiberCo 5 stars", "Your rating:");
		RatingBar stars = (RatingBar) app.scrollTo("Carla N. rated FiberCo 5 stars").findViewById(R.id.activity_info_rating);
		assertEquals(4, stars.getRating(), 0);
		assertEquals(4, ServerApi.getItemRating(412, 101).getRating());
	}

	@Test
	public void aGroupedActivityExpandsToAllItsMembers() {
		app.chooseInDrawer("Activity");
		// the whole feed came in one page: no spinner waits for more below its last row
		noSpinnerBelow("Ana L. is interested in Vendors");
		assertEquals(asList("Dev P. bookmarked 3 items", "FiberCo", "Carla Nunes", "and 1 more"), texts(app.scrollTo("Dev P. bookmarked 3 items")));

		app.clickText("and 1 more");
		ActivityInfoExpandedFragmentActivity expanded = app.waitForScreen(ActivityInfoExpandedFragmentActivity.class, 5000);
		app.settle();
		List<String> shown = AppDriver.visibleTexts(expanded);
		assertTrue(shown.toString(), shown.containsAll(asList("Dev P. bookmarked 3 items", "FiberCo", "Carla Nunes", "Ondas Radio")));
		assertFalse(shown.contains("and 1 more"));
	}

	@Test
	public void aFeedLongerThanOnePageShowsItsOldestGroupFilledAfterScrollingToTheEnd() throws Exception {
		// 62 check-ins and the seed's 19 groups: four pages of 20, the fourth with groups of several
		// activities, and the oldest group alone on a fifth
		for (int i = 0; i < 62; i++) {
			ServerApi.checkin(101, i % 2 == 0 ? 412 : 431, "", false, false, false, new ArrayList<CheckInAssociation>(), 0);
		}
		app.chooseInDrawer("Activity");
		// at its end the list asks for the next page, whose first row comes into view there
		for (int page = 1; page <= 5; page++) {
			app.scrollToEnd();
		}
		app.scrollTo("Ana L. is interested in Vendors");
	}

	@Test
	public void aFeedOfExactlyOnePageShowsNoSpinnerOnceTheNextPageComesBackEmpty() throws Exception {
		// one check-in and the seed's 19 groups fill a page, so the list asks for a second, empty one
		ServerApi.checkin(101, 412, "", false, false, false, new ArrayList<CheckInAssociation>(), 0);
		app.chooseInDrawer("Activity");
		app.scrollToEnd();
		noSpinnerBelow("Ana L. is interested in Vendors");
	}

	@Test
	public void refreshingTheLocalCheckinFeedBeforeAnyLocationIsKnownKeepsTheFeedOpen() {
		app.chooseInDrawer("Check-ins");
		app.chooseInActionBarList(main.getString(R.string.local));
		app.chooseMenu(R.id.menu_refresh);
		app.settle();
		assertTrue(app.top() == main && !main.isFinishing());
	}

	@Test
	public void theCheckinFeedsShowTheEventsCheckinsTheirPhotosAndThoseNearby() {
		app.chooseInDrawer("Check-ins");
		app.scrollTo("Dev P. checked in at Harbour reception");

		// Carla's photo opens in the gallery, as the stand-in serves it
		app.tap(app.scrollTo("Carla N. checked in at Ondas Radio").findViewById(R.id.activity_info_single_image).findViewById(R.id.imageView1));
		ImageDetailsActivity gallery = app.waitForScreen(ImageDetailsActivity.class, 5000);
		ImageView photo = (ImageView) gallery.findViewById(R.id.imageView);
		app.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 8000);
		assertTrue(String.valueOf(photo.getDrawable()), photo.getDrawable() instanceof BitmapDrawable);
		app.click(android.R.id.home);
		app.waitForScreen(MainFragmentActivity.class, 5000);

		// at the venue, the local feed lists the booths' check-ins and not the reception's by the river
		app.reportLocation(38.7686, -9.0944);
		app.chooseInActionBarList(main.getString(R.string.local));
		app.scrollTo("Dev P. checked in at Ondas Radio");
		boolean far = true;
		try {
			app.scrollTo("Dev P. checked in at Harbour reception");
		} catch (AssertionError notListed) {
			far = false;
		}
		assertFalse("the reception's check-in is listed nearby", far);
	}

	/** Fails if a spinner waits for more rows below the feed's last row, the one showing that text. */
	private void noSpinnerBelow(String lastRow) {
		View last = app.scrollTo(lastRow);
		View end = ((ViewGroup) last.getParent()).getChildAt(((ViewGroup) last.getParent()).getChildCount() - 1);
		assertTrue("a spinner shows below the last row", end == last || !end.isShown());
	}

	/** Waits for the feed row showing that title to show that text as well. */
	private void rowShows(String title, String text) {
		app.waitFor(() -> texts(app.scrollTo(title)).contains(text), 8000);
		assertTrue(title + " shows " + text, texts(app.scrollTo(title)).contains(text));
	}

	/** Scrolls to the feed row showing that text and taps the view with that id in it. */
	private void tapInRow(String text, int id) {
		app.tap(app.scrollTo(text).findViewById(id));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
				texts.add(((TextView) view).getText().toString().trim());
			}
			for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
