/*
 * Exercises the people features of the signed-in event: choosing groups and seeing matched
 * attendees, following from a list, searching attendees, the leaderboard with a private message,
 * and the profile's connections. Each test resets the server, signs in and keeps the main screen
 * in main. showsAll waits for texts, settles, then asserts. row and lists walk the window's view
 * tree to find the shown list row whose name text matches, so taps land on that row's own button.
 */
package me.welretor.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

/** Attendees, people matching, profiles, connections and the leaderboard, against the stand-in's people of event 1201. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private final AppDriver app = new AppDriver();
	private MainFragmentActivity main;

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		main = app.waitForScreen(MainFragmentActivity.class, 8000);
	}

	@Test
	public void peopleMatchingListsTheGroupsThenTheAttendeesOfTheChosenGroupsAndOfEachGroup() {
		app.chooseInDrawer("Attendees");
		showsAll(main, "Investors", "Operators", "Vendors");
		// The Next button is captured before any choice; whether it is shown is what reveals the
		// two-group rule.
		View next = main.findViewById(R.id.people_matching_header_continue);

		// the screen asks for two tags: Next shows only once both are chosen
		app.clickText("Operators");
		app.settle();
		// One group chosen is not enough, so Next stays hidden.
		assertFalse(next.isShown());
		app.clickText("Investors");
		app.settle();
		assertTrue(next.isShown());
		app.tap(next);

		// ServerApi.createUserGroup, then the matches: who shares Operators or Investors
		showsAll(main, "Carla Nunes", "Dev Patel");
		// The action bar list narrows the matches to one group; only the attendee sharing that
		// group remains.
		app.chooseInActionBarList("Vendors");
		showsAll(main, "Carla Nunes");
		assertFalse(AppDriver.visibleTexts(main).contains("Dev Patel"));

		// follow from the list, as Dev's profile then tells
		app.chooseInActionBarList("Operators");
		showsAll(main, "Dev Patel");
		// The follow button is looked up inside this row, so the tap reaches this attendee's
		// button and not another row's.
		app.tap(row(main, "Dev Patel").findViewById(R.id.image_button_button_progess));
		app.settle();
		app.clickText("Dev Patel");
		Activity profile = app.waitForScreen(ProfileDisplayFragmentActivity.class, 5000);
		// The profile offers unfollow, which confirms the follow made from the list.
		showsAll(profile, "Dev Patel", main.getString(R.string.unfollow));

		// the attendee search, through the search dialog, lists who matches
		app.back();
		app.chooseMenu(R.id.menu_search);
		Activity found = app.search("Patel");
		assertTrue(AppDriver.describe(found), found instanceof UsersFragmentActivity);
		showsAll(found, "Dev Patel");
		assertFalse(AppDriver.visibleTexts(found).contains("Carla Nunes"));
	}

	@Test
	public void theLeaderboardListsTheLeadersAndARowOpensAProfileThatSendsAPrivateMessage() {
		app.chooseInDrawer("Leaderboard");
		showsAll(main, "Ana Lima", "Carla Nunes", "Dev Patel");
		List<String> texts = AppDriver.visibleTexts(main);
		// indexOf over visible texts gives screen order, so this checks the leaderboard's order
		// from top to bottom.
		assertTrue(texts.indexOf("Ana Lima") < texts.indexOf("Carla Nunes") && texts.indexOf("Carla Nunes") < texts.indexOf("Dev Patel"));

		app.clickText("Carla Nunes");
		Activity profile = app.waitForScreen(ProfileDisplayFragmentActivity.class, 5000);
		showsAll(profile, "Carla Nunes", main.getString(R.string.send_private_message));
		app.clickText(main.getString(R.string.send_private_message));
		app.typeInField("See you at booth B3?");
		app.clickText(main.getString(R.string.profile_mail_shouter_done));
		app.settle();
		// Read back from the server's messages for the recipient's id; comparing with a
		// one-element list means the text was sent exactly once.
		assertEquals(asList("See you at booth B3?"), AppDriver.server().messagesTo("102"));
	}

	@Test
	public void connectionsFromTheProfileListTheFollowersAndTheFollowing() {
		app.chooseInDrawer("Profile");
		showsAll(main, main.getString(R.string.friends));
		app.clickText(main.getString(R.string.friends));
		Activity connections = app.waitForScreen(ConnectionsFragmentActivity.class, 5000);

		// Dev follows Ana; Ana follows Carla
		showsAll(connections, "Dev Patel");
		// The first tab lists followers only; switching to the following tab then lists who the
		// signed-in user follows.
		assertFalse(AppDriver.visibleTexts(connections).contains("Carla Nunes"));
		app.clickText(main.getString(R.string.following));
		showsAll(connections, "Carla Nunes");
	}

	private void showsAll(Activity screen, String... texts) {
		app.waitFor(() -> AppDriver.visibleTexts(screen).containsAll(asList(texts)), 8000);
		// Settling after the wait lets pending work finish before the final assert and before the
		// caller taps anything.
		app.settle();
		assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen).containsAll(asList(texts)));
	}

	/** The shown list row that holds that text. */
	private static View row(Activity screen, String text) {
		// Every ListView in the window is searched; a row counts only when shown and its name
		// view's text equals the text exactly, and rows without that view are skipped.
		for (ListView list : lists(screen.getWindow().getDecorView())) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				TextView name = (TextView) row.findViewById(R.id.places_list_item_text);
				if (row.isShown() && name != null && text.contentEquals(name.getText())) {
					return row;
				}
			}
		}
		// Fails with the screen described when no shown row matches, including when the screen
		// holds no list at all.
		throw new AssertionError("no row " + text + " on " + AppDriver.describe(screen));
	}

	private static List<ListView> lists(View view) {
		List<ListView> found = new java.util.ArrayList<ListView>();
		// Collection is depth first, and the children of a ListView are not searched for lists
		// nested inside it.
		if (view instanceof ListView) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(lists(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
