/*
 * Builds, on a background thread, one list of SessionFilterViewWrapper items from two provider
 * queries: the session tracks of a topic sorted by name, followed by the filters of a list sorted
 * by group name and then filter name. Both cursors register the same ForceLoadContentObserver, so
 * a change reported on either one starts a fresh load. keepCursors holds the cursors of the latest
 * load in fields so they stay open for the observer, and it closes the previous pair when a new
 * load finishes or when onReset clears them.
 */
package me.welretor.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.SessionFilterViewWrapper;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;

public class SessionFilterWrapperLoader extends BaseLoader<List<SessionFilterViewWrapper>> {

    /**
     * One observer is shared by both cursors, so a change notification from either query reloads
     * the whole combined list.
     */
    private Loader<List<SessionFilterViewWrapper>>.ForceLoadContentObserver mObserver;
    /**
     * Used two ways: parsed to an int as the topic id for the track query, and passed as a string
     * to the filter query.
     */
    private String mListId;
    // Cursors of the latest load, kept open so their observer can force a fresh load.
    private Cursor mTrackCursor;
    private Cursor mFilterCursor;

    public SessionFilterWrapperLoader(Context context, String listId) {
        super(context);
        mObserver = new ForceLoadContentObserver();
        mListId = listId;
    }

    @Override
    public List<SessionFilterViewWrapper> loadInBackground() {
        List<SessionFilterViewWrapper> items = new ArrayList<SessionFilterViewWrapper>();
        // Integer.valueOf throws NumberFormatException unless mListId is a decimal integer string
        // such as "42", so a non-numeric list id fails the load before any query runs.
        Cursor cursor = getContext().getContentResolver().query(DDProvider.SessionTracksTable.buildBySessionTracksTopicID(Integer.valueOf(mListId).intValue()), UtilCursor.ISessionTracksQuery.PROJECTION, null, null,
                "name ASC");
        if (cursor != null) {
            // Reload when the underlying data changes
            cursor.registerContentObserver(mObserver);

            while (cursor.moveToNext()) {
                SessionFilterViewWrapper sessionFilter = new SessionFilterViewWrapper();
                sessionFilter.setType(SessionFilterViewWrapper.Type.SESSION_TRACK);
                sessionFilter.setId(cursor.getString(UtilCursor.ISessionTracksQuery.SESSION_TRACK_ID));
                sessionFilter.setName(cursor.getString(UtilCursor.ISessionTracksQuery.NAME));
                sessionFilter.setColor(cursor.getString(UtilCursor.ISessionTracksQuery.COLOR));
                // Any positive stored value counts as applied; 0 or a negative value means not
                // applied.
                sessionFilter.setApplied(cursor.getInt(UtilCursor.ISessionTracksQuery.IS_APPLIED) > 0 ? true : false);
                items.add(sessionFilter);
            }
        }
        
        // Keeps the first cursor before the variable is reused for the second query; without it
        // the track cursor could never be handed to keepCursors and closed.
        Cursor trackCursor = cursor;
        cursor = getContext().getContentResolver().query(DDProvider.FilterTable.buildFilterByListID(mListId), UtilCursor.IFilterQuery.PROJECTION, null, null,
                "filter_group_name ASC ,filter_name  ASC");
        if (cursor != null) {
            // Reload when the underlying data changes
            cursor.registerContentObserver(mObserver);

            while (cursor.moveToNext()) {
                SessionFilterViewWrapper sessionFilter = new SessionFilterViewWrapper();
                sessionFilter.setType(SessionFilterViewWrapper.Type.FILTER);
                sessionFilter.setId(cursor.getString(UtilCursor.IFilterQuery.FILTER_ID));
                sessionFilter.setName(cursor.getString(UtilCursor.IFilterQuery.FILTER_NAME));
                sessionFilter.setFilterGroupName(cursor.getString(UtilCursor.IFilterQuery.FILTER_GROUP_NAME));
                sessionFilter.setApplied(cursor.getInt(UtilCursor.IFilterQuery.IS_APPLIED) > 0 ? true : false);
                items.add(sessionFilter);
            }
        }

        // Either cursor may be null if its query returned null; keepCursors stores nulls as they
        // are.
        keepCursors(trackCursor, cursor);
        return items;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Passing two nulls closes whatever cursors the last load left open and drops the
        // references.
        keepCursors(null, null);
    }

    /**
     * Synchronized because loads finish on a worker thread while onReset runs on the main thread.
     * A held cursor is closed only when it differs from the incoming one, so a cursor passed in
     * again is not closed while still in use.
     */
    private synchronized void keepCursors(Cursor trackCursor, Cursor filterCursor) {
        if (mTrackCursor != null && mTrackCursor != trackCursor) {
            mTrackCursor.close();
        }
        if (mFilterCursor != null && mFilterCursor != filterCursor) {
            mFilterCursor.close();
        }
        mTrackCursor = trackCursor;
        mFilterCursor = filterCursor;
    }

}
