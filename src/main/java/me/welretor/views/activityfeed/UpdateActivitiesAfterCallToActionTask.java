/*
 * Writes a changed call-to-action state back into the local activity table on a background thread.
 * It scans every stored activity, newest first, and picks the rows whose target and type match the
 * given item. Each match is rebuilt with the new call-to-action list and queued as an insert. An
 * ActivityGroupModifiedEvent is posted for each match's group. The inserts then run as a single
 * batch, followed by change notifications for the group table and for the item's own group.
 */
package me.welretor.views.activityfeed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider.ActivityGroupTable;
import me.welretor.provider.DDProvider.ActivityTable;
import me.welretor.ui.itemlists.UtilCursor.IActivityQuery;
import me.welretor.util.CrashReportUtils;

public class UpdateActivitiesAfterCallToActionTask extends AsyncTask<ActivityFeedItem, Void, Void> {

    /**
     * The context supplies the content resolver and the provider authority string.
     */
    private Context mContext;

    public UpdateActivitiesAfterCallToActionTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(ActivityFeedItem... params) {
        // Only the first argument is used. Any further items passed to execute are ignored.
        ActivityFeedItem activityFeedItem = params[0];
        Gson gson = Utils.createGsonParser();
        ContentResolver contentResolver = mContext.getContentResolver();

        Cursor cursor = contentResolver.query(ActivityTable.CONTENT_URI, IActivityQuery.PROJECTION, null, null, "created DESC");

        final ArrayList<ContentProviderOperation> replaceActivityCalls = new ArrayList<ContentProviderOperation>();

        // An empty cursor is already after its last row, so the loop never runs and an empty batch
        // is applied.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // column 12 holds the target id, column 19 the activity type
            if (cursor.getInt(12) == activityFeedItem.getTarget().getId() && cursor.getInt(19) == activityFeedItem.getType().ordinal()) {
                // Each match is rebuilt from its stored row, so all of its other fields keep their
                // saved values.
                ActivityFeedItem modifiedActivityFeedItem = new ActivityFeedItem(cursor, gson);
                // Only the call-to-action list is taken from the changed item, which carries the
                // new performed flag.
                modifiedActivityFeedItem.setCallToAction(activityFeedItem.getCallToAction());
                replaceActivityCalls.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI).withValues(
                        ActivityFeedItem.getContentValues(modifiedActivityFeedItem, gson)).build());
                // The event is posted during the scan, before applyBatch below writes the rows.
                EventBus.getDefault().post(new ActivityGroupModifiedEvent(modifiedActivityFeedItem.getActivityGroupId()));

            }
            cursor.moveToNext();
        }
        cursor.close();
        String authority = mContext.getResources().getString(R.string.provider_authority);
        try {
          // All matching rows are applied as one batch. Either exception is reported and logged,
          // and the notifications below still run.
          contentResolver.applyBatch(authority, replaceActivityCalls);
        } catch (RemoteException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        }

        // Both notifications fire even when nothing matched or the batch failed.
        contentResolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);
        contentResolver.notifyChange(ActivityTable.buildbyActivityGroupId(activityFeedItem.getActivityGroupId()), null);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
