/*
 * IntentService that schedules or cancels one alarm per agenda item, chosen by the intent action.
 * CREATE and CANCEL go through every business returned by the user-agenda provider query, while
 * the single variants use the BUSINESS extra. Each alarm is set TIME_BEFORE_NOTIFICATION before
 * the first timing's start and broadcasts to AgendaAlarmReceiver. Cancelling works because
 * createPendingIntentFromBusiness rebuilds a matching PendingIntent from the same item id. Any
 * other action does nothing.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import me.welretor.StateManager;
import me.welretor.api.model.Business;
import me.welretor.api.model.ItemTiming;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DateUtils;

/*
 * IntentService that contains methods for creating and canceling AlarmManager alarms.
 * During notification creation, settings for notifications will be checked to verify if they
 * are enabled and appropriate.
 * For items already past, no notification alarm will be created.
 */
public class AgendaAlarmService extends IntentService {
	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
	 */
	private static long TIME_BEFORE_NOTIFICATION = 10 * 60 * 1000L;
	
	private AlarmManager mAlarmManager;
	
	public static final String CREATE = "CREATE";
	public static final String CREATE_SINGLE = "CREATESINGLE";
	public static final String CANCEL = "CANCEL";
	public static final String CANCEL_SINGLE = "CANCELSINGLE";
	
	public static final String BUSINESS_EXTRA = "BUSINESS";

	public AgendaAlarmService() {
		super("AgendaAlarmService");
	}
	
	/*
	 * Handle intent and set or cancel alarms as requested, optionally a single 
	 * or multiple based on actions.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Fetched again for each intent before any execute method uses it.
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		Business intentBusiness = null;
		final String action = intent.getAction();
		// When the extra is missing the business stays null, and businessIsValid then makes both
		// single actions skip it.
		if (intent.getExtras() != null && intent.getExtras().get(BUSINESS_EXTRA) != null) {
			intentBusiness = (Business) intent.getExtras().get(BUSINESS_EXTRA);
		}
		
		if (CREATE.equals(action)) {
			executeCreate();
		} else if (CREATE_SINGLE.equals(action)) {
			executeCreateSingle(intentBusiness);
		} else if (CANCEL.equals(action)) {
			executeCancel();
		} else if (CANCEL_SINGLE.equals(action)) {
			executeCancelSingle(intentBusiness);
		}
	}
	
	private void executeCreate() {
		Log.d("DD", "executeCreate");
		Business tempBusiness;
		Cursor c = getAllAgendaItemsCursor();
		
		// An empty agenda skips the loop, and the cursor is still closed.
		if (c.moveToFirst()) {
			do {
				tempBusiness = Business.createBusinessFromCursor(c);
				setAlarmFromBusiness(tempBusiness);
			} while (c.moveToNext());
		}
		
		c.close();
	}
	
	private void executeCreateSingle(Business business) {
		Log.d("DD", "executeCreateSingle");
		setAlarmFromBusiness(business);
	}
	
	private void executeCancel() {
		Log.d("DD", "executeCancel");
		Business tempBusiness;
		Cursor c = getAllAgendaItemsCursor();
		
		if (c.moveToFirst()) {
			do {
				tempBusiness = Business.createBusinessFromCursor(c);
				cancelAlarmFromBusiness(tempBusiness);
			} while (c.moveToNext());
		}
		
		c.close();
	}
	
	private void executeCancelSingle(Business business) {
		Log.d("DD", "executeCancelSingle");
		cancelAlarmFromBusiness(business);
	}
	
	private void setAlarmFromBusiness(Business business) {
		// An alarm is set only when notifications are enabled and the business has at least one
		// timing.
		if (StateManager.isAgendaNotificationEnabled(getApplicationContext()) && businessIsValid(business)) {
			// Only the first timing counts, and items that have already started get no alarm.
			if (!DateUtils.isInPast(((ItemTiming) business.getItemTimings().get(0)).getStartUTCDate())) {
				long startTime = ((ItemTiming) business.getItemTimings().get(0)).getStartUTCDate().getTime();
				// For a start at 18:00 the alarm is set for 17:50. If the start is less than ten
				// minutes away, the trigger time is already past and AlarmManager fires at once.
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, createPendingIntentFromBusiness(business));
				Log.d("DD", "Created notification alarm");
			}
		}
	}
	
	private void cancelAlarmFromBusiness(Business business) {
		// The notification setting is not checked here, so alarms are still cancelled after
		// notifications are turned off.
		if (businessIsValid(business)) {
			mAlarmManager.cancel(createPendingIntentFromBusiness(business));
			Log.d("DD", "Canceled notification alarm");
		}
	}
	
	private Cursor getAllAgendaItemsCursor() {
		return getContentResolver().query(
				DDProvider.BusinessTable.buildAllUserAgendaUri(),
				UtilCursor.IItemsQuery.PROJECTION, null, null, null);
	}
	
	private PendingIntent createPendingIntentFromBusiness(Business business) {
		Intent i = new Intent(this, AgendaAlarmReceiver.class);
		long startTime = ((ItemTiming) business.getItemTimings().get(0)).getStartUTCDate().getTime();
		
		// The action and the request code both carry the item id, so each item has its own
		// PendingIntent. Setting it again replaces that item's alarm rather than adding a second
		// one.
		i.setAction(business.getItemId() + "");

		i.putExtra(AgendaAlarmReceiver.ALARM_KEY_BUSINESS, business);
		i.putExtra(AgendaAlarmReceiver.ALARM_KEY_TIME, startTime);
		
		return PendingIntent.getBroadcast(this, business.getItemId(), i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private boolean businessIsValid(Business business) {
		// Guards the get(0) calls elsewhere by requiring a non-null business with a non-empty
		// timing list.
		return (business != null && business.getItemTimings() != null && business.getItemTimings().size() > 0);
	}
}
