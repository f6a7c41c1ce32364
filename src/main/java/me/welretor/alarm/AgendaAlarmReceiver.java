/*
 * Turns a fired agenda alarm into a notification. It reads the Business and the start time that
 * AgendaAlarmService put into the intent, formats the time in the locale's short style, and posts
 * a notification. Tapping the notification opens the item details, and its check-in action opens
 * HyveFragmentActivity with the business. The item id is both the notification id and the
 * PendingIntent request code, so a repeat alarm for the same item replaces its notification.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welretor.R;
import me.welretor.api.model.Business;
import me.welretor.ui.HyveFragment;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/*
 * Receives alarms from AlarmManager and creates notifications
 */
public class AgendaAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Extra keys that AgendaAlarmService uses when it builds the alarm intent.
	 */
	public static String ALARM_KEY_TIME = "time";
	public static String ALARM_KEY_BUSINESS = "business";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Business business = (Business) intent.getSerializableExtra(ALARM_KEY_BUSINESS);
		
		int id = business.getItemId();
		
		String itemName = business.getName();
		// A missing time defaults to 0, the epoch instant.
		long time = intent.getLongExtra(ALARM_KEY_TIME, 0);
		String startTime = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault()).format(new Date(time));
		String timeString = context.getResources().getString(R.string.starts_at) + " " + startTime; 
		
		Intent itemIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(id, context);
		
		// CLEAR_TOP makes an existing details activity come forward instead of stacking a new copy
		// above it.
		itemIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent checkinIntent = new Intent(context, HyveFragmentActivity.class);
		checkinIntent.putExtra(HyveFragment.TOPIC_ARGS, business);
		
		// Both PendingIntents share the request code id but target different activities, so they
		// stay separate. FLAG_UPDATE_CURRENT refreshes the extras of an earlier intent for the
		// same item.
		PendingIntent itemPendingIntent = PendingIntent.getActivity(
				context, id, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent checkinPendingIntent = PendingIntent.getActivity(
				context, id, checkinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification agendaNotification;

		NotificationCompat.Builder agendaNotificationBuilder = new NotificationCompat.Builder(context);
		
		agendaNotificationBuilder.setSmallIcon(R.drawable.notifications_icon)
				.setContentTitle(itemName)
				.setContentText(timeString)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(itemPendingIntent)
				.addAction(R.drawable.ic_check, context.getResources().getString(R.string.check_in), checkinPendingIntent);
		
		agendaNotification = agendaNotificationBuilder.build();
		
		NotificationManager notMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		notMan.notify(id, agendaNotification);
	}
}
