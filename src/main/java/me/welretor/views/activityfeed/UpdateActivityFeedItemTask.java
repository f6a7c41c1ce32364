/*
 * Writes one check-in into the content provider under several scopes, then rebuilds every
 * activity-feed row mapped to that check-in. doInBackground first makes four check-in inserts,
 * each serialised with the shared mGson. It then queries the activity rows for the check-in id,
 * newest first. For each row it builds an ActivityFeedItem from the check-in plus that row's id,
 * group id and creation time, inserts it, and posts an ActivityGroupModifiedEvent.
 */
package me.welretor.views.activityfeed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.Date;

import me.welretor.api.model.Checkin;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;

public class UpdateActivityFeedItemTask extends AsyncTask<Checkin,Void,Void> {

	private Context mContext;
	private String mActivityId;
	private String mActivityGroupId;
	private Gson mGson;
	
	public UpdateActivityFeedItemTask(Context c, String activityId, String groupId) {
		super();
		mContext = c;
		mActivityId = activityId;
		mActivityGroupId = groupId;
		// Nulls are written and field names become upper camel case, so a field checkInId is
		// stored as CheckInId in every insert below.
		mGson = new GsonBuilder()
			    .serializeNulls()
			    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE )
			    .create();
	}
		
	@Override
	protected Void doInBackground(Checkin... params) {
		// Only the first check-in is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		Checkin chk = params[0];

        ContentResolver cr = mContext.getContentResolver();

        // The same check-in URI serves both the "global" and the "friend" inserts; only the scope
        // string differs.
        Uri u = DDProvider.CheckinsTable.buildbyCheckinId(chk.getCheckInId());
        // create global
        cr.insert(u, Checkin.getContentValueForCheckin(chk, "global", mGson));
        // create user
        cr.insert(DDProvider.CheckinsTable.buildCheckinsByUserId(String.valueOf(chk.getUser().getUserId())), Checkin.getContentValueForCheckin(chk, String.valueOf(chk.getUser().getUserId()), mGson));
        // create friend
        cr.insert(u, Checkin.getContentValueForCheckin(chk, "friend", mGson));
        // create business info
        cr.insert(DDProvider.CheckinsTable.buildCheckinsByItemId(String.valueOf(chk.getBusiness().getItemId())), Checkin.getContentValueForCheckin(chk, String.valueOf(chk.getBusiness().getItemId()), mGson));

        // Sorting by created DESC makes the loop rewrite and announce the newest activity first.
        Cursor c = cr.query(DDProvider.ActivityTable.buildByMappingId(chk.getCheckInId()),
                UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");

        if (c.moveToFirst()) {
            do {
                // Indexes 1, 23 and 5 are positions in IActivityQuery.PROJECTION, so reordering
                // that projection silently reads the wrong columns.
                String activityId = c.getString(1);
                String activityGroupId = c.getString(23);
                // The created column holds epoch milliseconds.
                Date created = new Date(c.getLong(5));
                ActivityFeedItem activity = new ActivityFeedItem(chk,activityId);
                activity.setActivityGroupId(activityGroupId);
                activity.setCreated(created);

                cr.insert(DDProvider.ActivityTable.CONTENT_URI,ActivityFeedItem.getContentValues(activity,mGson));
                // One event is posted per row, so a group with several rows for this check-in is
                // announced several times.
                EventBus.getDefault().post(new ActivityGroupModifiedEvent(activity.getActivityGroupId()));
            } while(c.moveToNext());
        }
        c.close();

		return null;
	}
	

}
