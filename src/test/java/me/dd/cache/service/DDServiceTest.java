/*
 * Drives the signed-in app through DDService syncs and checks the callback receiver, the event bus
 * and the content provider afterwards. Setup resets the server, signs in to the event and
 * registers on EventBus, so onEvent records each posted method name. Each test calls sync, which
 * clears the shared lists, gives the fragment a fresh callback, starts the service and waits. The
 * statuses list keeps callback order, so a test can assert the whole running, error and finished
 * sequence, and error keeps the bundle from the last onError.
 */
package me.dd.cache.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import me.welretor.AppDriver;
import me.welretor.StateManager;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.provider.DDProvider.BusinessTable;
import me.welretor.provider.DDProvider.TopicTable;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * The background sync as the screens start it: signed in to an event, an ACTION_SYNC intent names a
 * ServerApi method and its parameters, and a SyncStatusUpdaterFragment's receiver takes the statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DDServiceTest {

	/**
	 * Milliseconds, so that today plus whole days and hours gives the absolute UTC times the
	 * provider stores.
	 */
	private static final long DAY = 86400000L;
	private static final long HOUR = 3600000L;

	private final AppDriver app = new AppDriver();
	/**
	 * Written by callbacks and the bus subscriber and read by the waitFor condition, which may
	 * happen on different threads.
	 */
	private final List<String> posted = new CopyOnWriteArrayList<String>();
	private final List<String> statuses = new CopyOnWriteArrayList<String>();
	private Bundle error;
	private FragmentActivity screen;
	private long today;

	/** Subscriber for the event DDService posts when a request is done. */
	public void onEvent(DataSyncCompletedEvent event) {
		posted.add(event.methodName);
	}

	@Before
	public void signInToTheSummit() {
		AppDriver.resetServer();
		// Integer division drops the time of day, so 1.5 days after the epoch gives exactly one
		// DAY, which is midnight UTC.
		today = System.currentTimeMillis() / DAY * DAY;
		screen = (FragmentActivity) app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		EventBus.getDefault().register(this);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void anAgendaSyncFillsTheProviderReportsFinishedAndPostsTheEvent() {
		// as the agenda builds it: list id, count 1000, page 1, the list's sync time in seconds
		sync("getItemsInTopic", 301, 1000, 1, StateManager.getSyncTime(screen, "301") / 1000d);

		// An exact list proves onRunning came once, no error came between, and onSuccess ran on
		// the main looper.
		assertEquals(Arrays.asList("running", "finished on the main thread"), statuses);
		assertTrue(posted.contains("getItemsInTopic"));
		Cursor items = screen.getContentResolver().query(BusinessTable.buildGetByTopicUri("301"),
				new String[] {"businesses.item_id", "name", "startUTCDate", "endUTCDate"}, null, null, null);
		assertEquals(3, items.getCount());
		items.moveToFirst();
		assertEquals(401, items.getInt(0));
		assertEquals("Opening keynote", items.getString(1));
		assertEquals(today + 5 * DAY + 9 * HOUR, items.getLong(2));
		assertEquals(today + 5 * DAY + 10 * HOUR, items.getLong(3));
		Cursor topic = screen.getContentResolver().query(TopicTable.buildGetBySubjectId("0"),
				new String[] {"topic_id", "name"}, null, null, null);
		assertTrue(topic.moveToFirst());
		assertEquals(301, topic.getInt(0));
		assertEquals("Agenda", topic.getString(1));
	}

	@Test
	public void aFailingCallReportsTheErrorStatusBeforeFinishing() {
		// Same argument shape as the agenda call, but with a topic id that the assertions expect
		// the server to reject with 404.
		sync("getItemsInTopic", 999, 1000, 1);

		assertEquals(Arrays.asList("running", "error", "finished on the main thread"), statuses);
		assertEquals(404, error.getInt(DDService.ERROR_CODE));
		assertEquals("Topic not found", error.getString(Intent.EXTRA_TEXT));
		assertTrue(posted.contains("getItemsInTopic"));
		// The failed call must not leave any rows for the unknown topic.
		assertFalse(screen.getContentResolver().query(BusinessTable.buildGetByTopicUri("999"),
				new String[] {"name"}, null, null, null).moveToFirst());

		// a method the API does not have is an error without a server code
		sync("getItemsInTopic", "301");

		assertEquals(Arrays.asList("running", "error", "finished on the main thread"), statuses);
		// No server answered, so the bundle has only the exception text.
		assertFalse(error.containsKey(DDService.ERROR_CODE));
		assertTrue(error.getString(Intent.EXTRA_TEXT), error.getString(Intent.EXTRA_TEXT).contains("NoSuchMethodException"));
	}

	/** Starts DDService as the screens do and lets the app run until the receiver has the finished status. */
	private void sync(String methodName, Object... params) {
		// Cleared so the wait condition and the assertions see only this call's results.
		statuses.clear();
		posted.clear();
		SyncStatusUpdaterFragment updater = SyncStatusUpdaterFragment.getInstance("DDServiceTest",
				screen.getSupportFragmentManager());
		updater.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {
			@Override
			public void onRunning() {
				statuses.add("running");
			}

			@Override
			public void onError(Bundle result) {
				error = result;
				statuses.add("error");
			}

			@Override
			public void onSuccess(Bundle result) {
				// Records the looper so the tests can assert that the final status reached the
				// main thread.
				statuses.add(Looper.myLooper() == Looper.getMainLooper() ? "finished on the main thread" : "finished");
			}
		});
		Intent intent = new Intent(Intent.ACTION_SYNC, null, screen, DDService.class);
		intent.putExtra("me.dd.cache.service", updater.getReceiver());
		intent.putExtra("method_name", methodName);
		// Boxed in call order; the agenda test sends Integer 301, 1000, 1 and a Double of seconds.
		intent.putExtra("method_param", new ArrayList<Object>(Arrays.asList(params)));
		screen.startService(intent);
		// Statuses start with running, so size above one needs a later status. On timeout this
		// returns without failing and the assertions report it.
		app.waitFor(() -> statuses.size() > 1 && statuses.get(statuses.size() - 1).startsWith("finished")
				&& posted.contains(methodName), 10000);
	}
}
