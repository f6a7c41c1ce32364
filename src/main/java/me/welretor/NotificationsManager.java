/*
 * Keeps the application's notification settings and event list, and records which events the user
 * has read. Each settings method runs a server call through ApiCaller and stores the result in
 * settings before any given callback runs. Block, unblock and isUserBlocked read the current
 * settings, so settings must already be loaded. refreshEvents fetches events; updateEvents then
 * keeps only events created within a day whose ids are not recorded as read. Read ids and creation
 * times are stored as a JSON array in a private SharedPreferences file, and entries older than a
 * day are pruned on every filter pass.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Event;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {
	/**
	 * The preferences file name and the JSON keys. Each stored entry looks like {"EventId": id,
	 * "Created": epoch milliseconds}.
	 */
	private static final String EVENTS_READ_PREFERENCES = "EVENTS_READ";
	private static final String EVENTS_KEY = "EVENTS";
	private static final String EVENT_ID_KEY = "EventId";
	private static final String EVENT_CREATED_KEY = "Created";

	private WelreTorApplication application;

	public NotificationsManager(WelreTorApplication application) {
		this.application = application;
	}

	/**
	 * getEvents returns this list itself. updateEvents replaces it with a new list instead of
	 * clearing it, so lists handed out earlier keep their old contents.
	 */
	private List<Event> events = new ArrayList<Event>();
	/**
	 * Null until a settings call succeeds, and null again after resetSettings.
	 */
	private NotificationSettings settings;

	public interface SettingsCallback {
		public void settingsRefreshed(NotificationSettings settings);
	}

	public interface EventsCallback {
		public void eventsRefreshed(List<Event> events);
	}

	public void initializeSettings(final int userId, Context context) throws ResponseException {
		// The empty message string and the missing callback make this a plain load that only
		// stores the result.
		ApiCaller<NotificationSettings> apiCaller = new ApiCaller<NotificationSettings>(context, "") {
			@Override
			protected NotificationSettings callApi(Object... args) throws ResponseException {
				return ServerApi.getNotificationSettings(userId);
			}

			@Override
			protected void onCallback(NotificationSettings result, Object... args) {
				NotificationsManager.this.settings = result;
			}
		};
		apiCaller.doCall();
	}

	public void resetSettings() {
		settings = null;
	}

	public NotificationSettings getSettings() {
		return settings;
	}

	public void updateSettings(Context context, final SettingsCallback callback) {
		ApiCaller<NotificationSettings> apiCaller = new ApiCaller<NotificationSettings>(context,
				context.getString(R.string.updating_notifications), R.string.notifications_updating) {
			@Override
			protected NotificationSettings callApi(Object... args) throws ResponseException {
				// The user id arrives through doCall's arguments, in the order they were passed.
				return ServerApi.getNotificationSettings((Integer) args[0]);
			}

			@Override
			protected void onCallback(NotificationSettings result, Object... args) {
				NotificationsManager.this.settings = result;
				callback.settingsRefreshed(result);
			}
		};
		apiCaller.doCall(WelreTorApplication.getUser(context).getUserId());
	}

	public void setNotifications(Context context, final boolean send, final boolean receive, final SettingsCallback callback) {
		ApiCaller<NotificationSettings> apiCaller = new ApiCaller<NotificationSettings>(context,
				context.getString(R.string.updating_notifications), R.string.notifications_updating) {
			@Override
			protected NotificationSettings callApi(Object... args) throws ResponseException {
				// The two null arguments leave the blocked-user list unchanged, so only the send
				// and receive flags are updated.
				return ServerApi.updateNotificationSettings((Integer) args[0], (Boolean) args[1], (Boolean) args[2], null, null);
			}

			@Override
			protected void onCallback(NotificationSettings result, Object... args) {
				NotificationsManager.this.settings = result;
				callback.settingsRefreshed(result);
			}
		};
		apiCaller.doCall(WelreTorApplication.getUser(context).getUserId(), send, receive);
	}

	/**
	 * A linear scan over the blocked users; a null list counts as nobody blocked.
	 */
	public boolean isUserBlocked(int userId) {
		List<NotificationSettings.BlockedUser> blockedUsers = settings.getBlockedUsers();
		if (blockedUsers != null) {
			for (NotificationSettings.BlockedUser user : blockedUsers) {
				if (user.getUserId() == userId) {
					return true;
				}
			}
		}
		return false;
	}

	public void blockUser(Context context, int blockUserId, final SettingsCallback callback) {
		ApiCaller<NotificationSettings> apiCaller = new ApiCaller<NotificationSettings>(context,
				context.getString(R.string.updating_notifications), R.string.notifications_blocking_user) {
			@Override
			protected NotificationSettings callApi(Object... args) throws ResponseException {
				// The current send and receive flags are passed back unchanged, so only the
				// blocked list changes. The one user id is wrapped in a single-element array.
				return ServerApi.updateNotificationSettings((Integer) args[0], settings.isSend(), settings.isReceive(), new int[] { (Integer) args[1] }, null);
			}

			@Override
			protected void onCallback(NotificationSettings result, Object... args) {
				NotificationsManager.this.settings = result;
				callback.settingsRefreshed(result);
			}
		};
		apiCaller.doCall(StateManager.getUserId(context), blockUserId);
	}

	public void unblockUser(Context context, int unblockUserId, final SettingsCallback callback) {
		ApiCaller<NotificationSettings> apiCaller = new ApiCaller<NotificationSettings>(context,
				context.getString(R.string.updating_notifications), R.string.notifications_unblocking_user) {
			@Override
			protected NotificationSettings callApi(Object... args) throws ResponseException {
				// Same shape as blocking, but the id goes in the last argument to remove the user
				// from the blocked list.
				return ServerApi.updateNotificationSettings((Integer) args[0], settings.isSend(), settings.isReceive(), null, new int[] { (Integer) args[1] });
			}

			@Override
			protected void onCallback(NotificationSettings result, Object... args) {
				NotificationsManager.this.settings = result;
				callback.settingsRefreshed(result);
			}
		};
		apiCaller.doCall(WelreTorApplication.getUser(context).getUserId(), unblockUserId);
	}

	/**
	 * On success, the callback gets the manager's filtered list, not the raw server result. On
	 * error, the list becomes empty and the callback still runs, so it always receives a non-null
	 * list.
	 */
	public synchronized void refreshEvents(Context context, int messageResource, final EventsCallback eventsCallback) {
		ApiCaller<List<Event>> caller = new ApiCaller<List<Event>>(context, context.getString(R.string.get_notifications), messageResource) {
			@Override
			protected List<Event> callApi(Object... args) throws ResponseException {
				return ServerApi.getEvents((Integer) args[0]);
			}

			@Override
			protected void onCallback(List<Event> result, Object... args) {
				NotificationsManager.this.updateEvents(result);
				eventsCallback.eventsRefreshed(getEvents());
			}

			@Override
			protected void onError(ResponseException exception) {
				NotificationsManager.this.updateEvents(new ArrayList<Event>());
				eventsCallback.eventsRefreshed(getEvents());
			}

		};

		caller.doCall(WelreTorApplication.getUser(context).getUserId());

	}

	/**
	 * Two copies of the read map are loaded, so entries can be removed from one while iterating
	 * the other. The stored date is the event's creation time, not the time it was read. Pruning
	 * an entry therefore never brings an event back, because events older than a day fail the age
	 * test anyway.
	 */
	protected synchronized void updateEvents(List<Event> events) {
		//Update read events
		Hashtable<String, Date> readEvents = getReadEvents();
		Hashtable<String, Date> temp = getReadEvents();
		for (String key : readEvents.keySet()) {
			Date created = readEvents.get(key);
			if (DateUtils.isMoreThanADay(created)) {
				temp.remove(key);
			}
		}
		saveReadEvents(temp);
		//Filter events
		setEvents(new ArrayList<Event>());

		// This loops over the parameter, which shadows the field. When a caller passes
		// getEvents(), the parameter still holds the old list, because setEvents only replaced the
		// field.
		for (Event event : events) {
			// For example, an unread event created three hours ago is kept. The same event is
			// dropped once its id is in the read map, and any event over a day old is dropped.
			if (!DateUtils.isMoreThanADay(event.getCreated()) && (temp.get(event.getEventId()) == null)) {
				getEvents().add(event);
			}
		}
	}

	public synchronized List<Event> markReadEvent(Event event) {
		Hashtable<String, Date> savedReadEvents = getReadEvents();
		// put overwrites an existing entry, so marking the same event twice stores it once.
		savedReadEvents.put(event.getEventId(), event.getCreated());
		saveReadEvents(savedReadEvents);
		updateEvents(getEvents());
		return getEvents();
	}

	public synchronized List<Event> markReadEvents(List<Event> events) {
		Hashtable<String, Date> savedReadEvents = getReadEvents();
		for (Event event : events) {
			savedReadEvents.put(event.getEventId(), event.getCreated());
		}
		saveReadEvents(savedReadEvents);
		updateEvents(getEvents());
		return getEvents();
	}

	/**
	 * Dates are stored as epoch milliseconds. If building the JSON fails, no string is put, but
	 * commit still runs, which leaves the previously stored value in place.
	 */
	protected void saveReadEvents(Hashtable<String, Date> readEvents) {
        SharedPreferences settings = application.getSharedPreferences(EVENTS_READ_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
        JSONArray jArray = new JSONArray();
        for (String eventId : readEvents.keySet()) {
            JSONObject obj = new JSONObject();
            obj.put(EVENT_ID_KEY, eventId);
            obj.put(EVENT_CREATED_KEY, readEvents.get(eventId).getTime());
            jArray.put(obj);
        }
		editor.putString(EVENTS_KEY, jArray.toString());
        } catch (JSONException jsonException) {
            CrashReportUtils.reportException(jsonException);
            Log.e(WelreTorApplication.class.getSimpleName(), "Error saving read events!", jsonException);
        }

		editor.commit();
	}

    /**
     * Writes an empty array, so every event counts as unread on the next filter pass.
     */
    protected void clearReadEvents() {
        SharedPreferences settings = application.getSharedPreferences(EVENTS_READ_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EVENTS_KEY, "[]");

        editor.commit();
    }

	protected Hashtable<String, Date> getReadEvents() {
        SharedPreferences settings = application.getSharedPreferences(EVENTS_READ_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key defaults to an empty array, which gives an empty map.
        String eventsStr = settings.getString(EVENTS_KEY, "[]");
        Hashtable<String, Date> events = new Hashtable<String, Date>();
        // If one entry is malformed, parsing stops there, and the entries read before it are still
        // returned.
        try {
            JSONArray jArray = new JSONArray(eventsStr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = jArray.getJSONObject(i);
                events.put(object.getString(EVENT_ID_KEY), new Date(object.getLong(EVENT_CREATED_KEY)));
            }

        } catch (JSONException jsonException) {
            CrashReportUtils.reportException(jsonException);
            Log.e(WelreTorApplication.class.getSimpleName(), "Error saving read events!", jsonException);
        }
        return events;
	}

	//****************************//
	//** GETTERS & SETTERS *******//
	//****************************//
	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}
}
