package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/** Reviews of an item and an item's survey, from the item's page and the drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndSurveyTest {

	private final AppDriver app = new AppDriver();

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void aReviewIsListedUnderItsItemASecondOneReplacesItAndRatedItemsLeaveTheItemsToRate() throws Exception {
		openItem("Exhibitors", "FiberCo");
		app.clickText("Rate and Review");
		app.waitForScreen(ItemReviewListActivity.class, 5000);
		app.waitFor(() -> texts().contains("Great fibre demo."), 8000);
		assertEquals(5f, average(), 0);

		review(3, "Solid backhaul kit.");
		assertTrue(texts().containsAll(asList("2 reviews", "Ana Lima", "Solid backhaul kit.", "Carla Nunes", "Great fibre demo.")));
		assertEquals(4f, average(), 0);

		// the second review starts from the first and replaces it
		review(1, "Changed my mind.");
		assertTrue(texts().containsAll(asList("2 reviews", "Ana Lima", "Changed my mind.", "Great fibre demo.")));
		assertFalse(texts().contains("Solid backhaul kit."));
		assertEquals(3f, average(), 0);

		// the drawer's items to rate leave out the rated one, and one rated there leaves too: a choice
		// given up with Cancel is gone, and the dialog's ticked "3 - Good" sends three stars
		app.chooseInDrawer("Rate exhibitors");
		app.waitFor(() -> texts().contains("Ondas Radio"), 8000);
		assertFalse(texts().contains("FiberCo"));
		app.clickText("Ondas Radio");
		app.settle();
		app.clickText("4 - Very good");
		app.clickText("Cancel");
		app.clickText("Ondas Radio");
		app.settle();
		app.clickText(app.top().getString(R.string.submit_text));
		app.waitFor(() -> texts().contains("No results found."), 8000);
		assertEquals(3, ServerApi.getItemRating(411, 101).getRating());
		app.chooseInDrawer("Rate exhibitors");
		app.settle();
		assertTrue(texts().contains("No results found."));
		assertFalse(texts().contains("Ondas Radio"));
	}

	@Test
	public void anItemsSurveyOpensFromItsPageAndIsAnsweredWithinItsMinimumAndMaximumChoices() {
		openItem("Agenda", "Opening keynote");
		app.waitFor(() -> texts().contains("View Surveys"), 8000);
		app.clickText("View Surveys");
		app.waitForScreen(SurveyListFragmentActivity.class, 5000);
		app.waitFor(() -> texts().contains("Keynote poll"), 8000);
		app.clickText("Keynote poll");
		app.waitForScreen(StartSurveyFragmentActivity.class, 5000);
		app.waitFor(() -> texts().contains("About the opening keynote."), 8000);
		app.click(R.id.start_survey_button);
		app.waitForScreen(SurveyPagerFragmentActivity.class, 5000);
		app.waitFor(() -> texts().contains("Select up to 2 choices."), 8000);

		// one or two of three: none is too few, and a third choice lets the first go
		assertFalse(app.menuEnabled(R.id.menu_add_item));
		app.clickText("Spectrum");
		assertTrue(app.menuEnabled(R.id.menu_add_item));
		app.clickText("Spectrum");
		assertFalse(app.menuEnabled(R.id.menu_add_item));
		app.clickText("Spectrum");
		app.clickText("Small cells");
		app.clickText("Backhaul");
		app.settle();
		assertEquals(asList("Small cells", "Backhaul"), checkedOptions());
		assertTrue(app.menuEnabled(R.id.menu_add_item));

		app.chooseMenu(R.id.menu_add_item);
		app.waitForScreen(SurveyFinishedFragmentActivity.class, 8000);
		app.waitFor(() -> texts().contains("5 points earned!"), 5000);
		assertTrue(texts().contains("Keynote poll"));

		// the drawer's surveys are the event's own, and open as well
		app.chooseInDrawer("Surveys");
		app.waitFor(() -> texts().contains("Event feedback"), 8000);
		assertFalse(texts().contains("Keynote poll"));
		app.clickText("Event feedback");
		app.waitForScreen(StartSurveyFragmentActivity.class, 5000);
		app.waitFor(() -> texts().contains("Tell us how the summit went."), 8000);
		assertTrue(texts().contains("Tell us how the summit went."));
	}

	/** Opens the tile's list from the drawer and the item in it. */
	private void openItem(String tile, String item) {
		app.clickText(tile);
		app.waitFor(() -> texts().contains(item), 8000);
		app.clickText(item);
		app.waitForScreen(ItemDetailsFragmentActivity.class, 8000);
		app.settle();
	}

	/** Adds a review from the item's reviews, once the form has loaded, and waits for it in the list. */
	private void review(int stars, String comment) {
		app.chooseMenu(R.id.menu_add_review);
		app.waitForScreen(AddReviewActivity.class, 5000);
		app.waitFor(() -> texts().contains("FiberCo"), 8000);
		app.settle();
		app.rate(R.id.add_review_ratingBar, stars);
		app.type(R.id.add_review_comments_editText, comment);
		app.chooseMenu(R.id.menu_check);
		app.waitForScreen(ItemReviewListActivity.class, 8000);
		app.waitFor(() -> texts().contains(comment), 8000);
		app.settle();
	}

	private List<String> texts() {
		return AppDriver.visibleTexts(app.top());
	}

	/** The stars of the average above the reviews. */
	private float average() {
		return ((RatingBar) app.top().findViewById(R.id.item_review_header_avg_rating)).getRating();
	}

	/** The options ticked on the question shown. */
	private List<String> checkedOptions() {
		ViewGroup options = (ViewGroup) app.top().findViewById(R.id.survey_question_options);
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			if (((CheckBox) options.getChildAt(i).findViewById(R.id.survey_option_checkbox)).isChecked()) {
				checked.add(((TextView) options.getChildAt(i).findViewById(R.id.survey_option_name)).getText().toString());
			}
		}
		return checked;
	}
}
