/*
 * Signs in through AppDriver, waits for MainFragmentActivity, then checks what the app stored in
 * EventConfigManager, StateManager and CloudConfigFileManager, or what reached the server through
 * ServerApi. A fresh server is set up before every test. The push test sends RECEIVE broadcasts
 * and reads the notifications back from Robolectric's NotificationManager shadow. The config test
 * backdates the stored sync time and relaunches from SplashScreenActivity with a second driver.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.android.c2dm.C2DMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

/** Choosing an event through to the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventSelectionTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void freshServer() {
		// Resets the server so that registrations and event changes made by one test are not seen
		// by the next.
		AppDriver.resetServer();
	}

	@Test
	public void choosingAnEventStoresItDownloadsItsConfigAndAssetsRegistersForPushAndOpensTheMainScreen() throws Exception {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		MainFragmentActivity main = app.waitForScreen(MainFragmentActivity.class, 15000);

		assertEquals("1201", EventConfigManager.getInstance(context).getEventConfig().getId());
		assertEquals(101, StateManager.getUser(context).getUserId());
		// the event's settings and colours, and its icons read back from the downloaded package
		assertEquals("title,company", CloudConfigFileManager.getSetting(context, CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION));
		assertEquals("#0B5394", StateManager.getPrimaryColor(context));
		assertTrue(StateManager.isAssetsDownloaded(context));
		assertNotNull(CloudConfigFileManager.readImageFromAssetsZip("about", main, CloudConfigFileManager.ImageType.GRID));
		// the device's push registration reached the server
		String registrationId = C2DMessaging.getRegistrationId(context);
		assertFalse(registrationId.isEmpty());
		// The registration id is sent to the server asynchronously, so this polls for up to 5000
		// ms; if it never arrives, the next assertion reports the mismatch.
		app.waitFor(() -> registrationId.equals(registrationOnServer(101)), 5000);
		assertEquals(registrationId, registrationOnServer(101));
	}

	@Test
	public void aMessagePushAfterACommentPushLeavesBothNotifications() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 15000);

		// This payload carries a CheckInId and the next one does not, so the second notification
		// must not replace the first.
		push("{\"aps\":{\"alert\":\"Dev P. commented on your check-in\"},\"CheckInId\":702}");
		push("{\"aps\":{\"alert\":\"Doors open at nine\"}}");

		List<String> shown = new ArrayList<String>();
		for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown.add(shadowOf(notification).getContentText().toString());
		}
		assertEquals(2, shown.size());
		// Passing the list as the message shows which notification texts were actually present
		// when the check fails.
		assertTrue(shown.toString(), shown.contains("Dev P. commented on your check-in") && shown.contains("Doors open at nine"));
	}

	/** The push service hands a message to the app, as the system delivers it. */
	private void push(String payload) {
		// Delivered as an implicit broadcast with the payload under the "payload" extra; settle
		// lets the receiver run before the next push is sent.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
		app.settle();
	}

	@Test
	public void aConfigChangedOnTheServerIsFetchedWhenTheStoredOneIsOldAndTheAppGoesOn() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 15000);
		// Baseline fetch time from sign-in; the relaunch must store a strictly later one.
		long fetched = StateManager.getUpdatedConfigDate(context).getTime();
		AppDriver.server().touchEvent("1201");
		// the stored config is more than half an hour old
		Admin event = EventConfigManager.getInstance(context).getEventConfig();
		// The sync key is "OnboardingFlowActivity" plus the event id, e.g.
		// "OnboardingFlowActivity1201", set 3,600,000 ms (one hour) back.
		StateManager.setSyncTime(context, "OnboardingFlowActivity" + event.getId(), new Date(System.currentTimeMillis() - 3600000L));

		// A second driver relaunches the app on the same application context, so stored state from
		// the first session remains.
		AppDriver restarted = new AppDriver();
		restarted.launch(SplashScreenActivity.class);
		restarted.waitForScreen(MainFragmentActivity.class, 15000);

		assertTrue(StateManager.getUpdatedConfigDate(context).getTime() > fetched);
	}

	/**
	 * Turns the checked ResponseException into an AssertionError, so callers need no throws clause
	 * and a server error fails the test.
	 */
	private static String registrationOnServer(int userId) {
		try {
			return ServerApi.getUserById(userId).getRegistrationId();
		} catch (ResponseException e) {
			throw new AssertionError(e);
		}
	}
}
