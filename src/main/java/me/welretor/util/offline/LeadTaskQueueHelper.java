/*
 * Keeps a queue of leads waiting to be sent as rows in the content provider's lead table, not in
 * memory. add inserts a row keyed by the lead's temp id and starts CacheBoundService. size and
 * peek only see rows with lead_synced = 0 whose capturer is the logged-in user, and peek returns
 * the row that sorts first by lead_try_next_time. One instance is kept in a static field set by
 * the constructor. Building it starts the service at once if unsynced rows already exist.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import me.welretor.StateManager;
import me.welretor.api.model.Lead;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;

public class LeadTaskQueueHelper implements PerisitantTask<Lead> {
    /**
     * Set inside the constructor, so create returns the first instance made for the life of the
     * process, and contexts passed to later create calls are ignored.
     */
    private static LeadTaskQueueHelper instance;
    private static final String FILENAME = "lead_cache_file";
    private Context mContext;

    private LeadTaskQueueHelper(Context context) {
        mContext = context;
        instance = this;
        // mContext must be assigned before this check because size() queries through it.
        if (size() > 0) {
            startService();
        }
    }

    @Override
    public void add(Lead object) {
        // Concatenating with the empty string turns the temp id into the text path segment of the
        // URI.
        Uri leadForIdUri = DDProvider.LeadTable.buildLeadFortempId("" + object.getTempId());
        mContext.getContentResolver().insert(leadForIdUri, Lead.getContentValuesForLead(object));
        // Called after every insert. startService on a service that is already running delivers
        // another start request rather than creating a second instance.
        startService();
    }

    @Override
    public void remove(Lead object) {
        Uri leadForIdUri = DDProvider.LeadTable.buildLeadFortempId("" + object.getTempId());
        // The row stays in the table. Only the row for this temp id that is still unsynced is
        // updated, with whatever values Lead.getContentValuesForLead builds from the given object.
        mContext.getContentResolver().update(leadForIdUri,
                Lead.getContentValuesForLead(object), "lead_temp_id =  '" + object.getTempId() + "' and "
                        + "lead_synced = 0 ", null);
    }

    private void startService() {
        final Intent i = new Intent(mContext, CacheBoundService.class);
        mContext.startService(i);
    }

    public static LeadTaskQueueHelper create(Context context, Gson gson) {
        return instance == null ? new LeadTaskQueueHelper(context) : instance;
    }

    @Override
    public int size() {
        int returnCount = 0;
        // With no logged-in user the count is 0 and nothing is queried, so the constructor then
        // does not start the service.
        if (StateManager.isLoggedIn(mContext)) {
            int loggedInUser = StateManager.getUserId(mContext);
            // Only the id column is projected because only the row count is used.
            Cursor c = mContext.getContentResolver().query(DDProvider.LeadTable.CONTENT_URI, new String[] { "lead._id" },
                    " lead_synced =0 and lead_capturer_id = " + loggedInUser, null, null);
            if (c != null) {
                returnCount = c.getCount();
                c.close();
            }
        }
        return returnCount;
    }

    @Override
    public Lead peek() {
        int loggedInUser = StateManager.getUserId(mContext);
        // Appending LIMIT 1 to the sort clause makes the query return just the unsynced row with
        // the smallest lead_try_next_time. Unlike size, this does not check the login state first.
        Cursor c = mContext.getContentResolver().query(DDProvider.LeadTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION,
                "lead_synced =0 and lead_capturer_id = " + loggedInUser, null, "lead_try_next_time LIMIT 1");
        Lead obj = new Lead(c);
        c.close();
        return obj;
    }

    /**
     * Intentionally empty: the listener is not stored, so no callbacks are ever made.
     */
    @Override
    public void setListener(Listener<Lead> listener) {
    }

}
