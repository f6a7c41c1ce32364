/*
 * Groups a cursor's rows into sticky-header sections for a list. calculateSectionHeaders walks
 * every row once and fills three structures: sectionsIndexer maps a section ordinal to its header
 * text, sectionsToPositions lists the ordinals in order, and positionsToSections gives each row
 * its section ordinal. The constructor and swapCursor rebuild them when sections are enabled and
 * the cursor has rows, and swapCursor otherwise empties them. getHeaderId and getHeaderView then
 * look them up by row position. In agenda mode for a non-user list, headers are dates, and
 * timeScrollIndex counts the rows whose end time has passed. Subclasses supply newView and
 * bindView.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import me.welretor.R;
import me.welretor.components.stickylistheaders.StickyListHeadersAdapter;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;

/**
 * Base adapter for sticky header list
 *
 */
public abstract class StickyHeaderSectionAdapter extends CursorAdapter implements AdapterConfig, StickyListHeadersAdapter {

    /**
     * isEnabled compares getItemViewType against this value to decide which rows are not
     * selectable.
     */
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_NORMAL = 0;
    private static final int TYPE_COUNT = 2;

    protected final LayoutInflater mLayoutInflater;
    private final int mGroupColumn;

    /**
     * sectionsToPositions holds the ordinals 0..n-1 in creation order, and positionsToSections
     * holds one ordinal per cursor row, so its size equals the row count after a full pass.
     */
    final List<Integer> sectionsToPositions = new ArrayList<Integer>();
    final List<Integer> positionsToSections = new ArrayList<Integer>();
    /**
     * Keys are section ordinals in ascending insertion order, which getPositionInAdaptor relies on
     * when it stops at the first key that is not below the position.
     */
    protected LinkedHashMap<Integer, String> sectionsIndexer = new LinkedHashMap<Integer, String>();

    /**
     * Public and mutable: calculateSectionHeaders sets it to false when the cursor has a display
     * order.
     */
    public boolean isSectionEnabled;

    private boolean isAgenda;
    private boolean isFullHeaderText;
    private boolean isUser;

    /**
     * Number of sessions that have already ended, used as the scroll position
     */
    private int timeScrollIndex;

    private Context mContext;

    public StickyHeaderSectionAdapter(Context context, Cursor cursor, int item_layout, int groupKey, boolean isSectionEnabled) {
        super(context, cursor, 0);
        mGroupColumn = groupKey;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.isSectionEnabled = isSectionEnabled;

        // An empty or null cursor leaves all three structures empty, so getHeaderId falls back to
        // 0 for every row.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (isSectionEnabled) {
                calculateSectionHeaders(cursor);
            }
        }
    }

    @Override
    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    @Override
    public void calculateSectionHeaders(Cursor cursor) {
        // Starting from an empty string still creates a section for a first row whose group value
        // is empty, because the containsValue test in the check below fails on the cleared
        // indexer.
        String lastSection = "";
        int sectionIdIterator = 0;
        Cursor currentCursor = getCursor();

        sectionsIndexer.clear();
        positionsToSections.clear();
        sectionsToPositions.clear();
        boolean isInPast = false;

        // Rewinding to -1 makes moveToNext start at the first row wherever the cursor was left.
        cursor.moveToPosition(-1);
        // The scroll index is recomputed from zero on each pass.
        setTimeScrollIndex(0);

        while (cursor.moveToNext()) {

            String groupValue = cursor.getString(mGroupColumn);
            if (isAgenda && !isUser) {

                // column 7 holds the session start time
                long startTime = cursor.getLong(7);
                // A zero start time puts the row under the "more sessions" header instead of a
                // formatted date.
                if (startTime == 0) {
                    groupValue = mContext.getString(R.string.more_sessions);
                } else {
                    Date date = new Date( startTime );
                    java.text.DateFormat dataFormat = DateFormat.getDateFormat(mContext);
                    groupValue = dataFormat.format(date);
                }

                // column 8 holds the session end time
                long endTime = cursor.getLong(8);
                Date date2 = new Date( endTime );
                // Each ended session adds one, but the count stays below the row count: with 5
                // rows that have all ended it goes 1, 2, 3, 4 and then stops because 5 is not less
                // than 5.
                if (endTime > 0 && DateUtils.isInPast(date2)) {
                    isInPast = true;

                    int idx = getTimeScrollIndex();
                    int count = idx + 1;

                    if (count < cursor.getCount()){
                        setTimeScrollIndex(count);
                    }
                } else {
                    isInPast = false;
                }
            } else {
                // A cursor with a display order turns sections off and stops here. After that,
                // swapCursor only clears the section maps until isSectionEnabled is set again.
                if (UtilCursor.hasDisplayOrder(cursor)) {
                    isSectionEnabled = false;
                    return;
                }

                // Null or empty values share the "" header. Otherwise only the first character is
                // kept and upper-cased in the default locale, so "apple" becomes "A", unless full
                // header text is on.
                if (groupValue == null || groupValue.length() == 0) {
                    groupValue = "";
                } else if (!isFullHeaderText) {
                    groupValue = groupValue.substring(0, 1).toUpperCase(Locale.getDefault());
                }
            }

            // A new section starts whenever the value differs from the previous row's, so
            // non-adjacent repeats get separate sections. For rows "A","A","B","A" the sections
            // are 0:A, 1:B, 2:A, and positionsToSections becomes [0,0,1,2].
            if (!groupValue.equals(lastSection) ||  !sectionsIndexer.containsValue(groupValue)) {
                sectionsIndexer.put(sectionIdIterator, groupValue);
                lastSection = groupValue;
                sectionsToPositions.add(sectionIdIterator);
                sectionIdIterator++;

                if (isInPast) {
                    setTimeScrollIndex(getTimeScrollIndex());
                }
            }
            //get mapping
            positionsToSections.add(sectionsToPositions.size() - 1);
        }
    }

    public String getGroupCustomFormat(Object groupkey) {
        return null;
    }

    /**
     * Counts the section keys smaller than the position and subtracts that count. With keys 0,1,2,
     * position 5 gives offset 3 and returns 2, while position 1 gives offset 1 and returns 0.
     */
    public int getPositionInAdaptor(int position) {
        int offset = 0;

        for (Integer key : sectionsIndexer.keySet()) {

            if (position > key)
                offset++;
            else
                break;
        }
        return position - offset;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_HEADER);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The old cursor is returned and not closed here, so whoever swaps is responsible for it.
        Cursor oldCursor = super.swapCursor(newCursor);
        //Calculating the headers for the new cursor
        if (getCursor() != null && getCursor().getCount() > 0 && isSectionEnabled) {
            // super.swapCursor has already notified observers before the headers were rebuilt, so
            // this second notification makes the list read the new section data.
            calculateSectionHeaders(getCursor());
            notifyDataSetChanged();
        } else { // No sections to show, just clear
            // The header texts and both position lists are cleared.
            sectionsIndexer.clear();
            positionsToSections.clear();
            sectionsToPositions.clear();
        }

        return oldCursor;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            // A position past the list, for example when sections are disabled and the list is
            // empty, throws and falls back to 0, so those rows all share header id 0.
            return positionsToSections.get(position);
        } catch (Exception e) {
            // if no section is found return default -> 0
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // A new header view is inflated and tinted with the link colour only once. Recycled views
        // reuse the holder kept in their tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            int linkColor = UIUtils.getLinkTextColor(mContext);
            convertView = mLayoutInflater.inflate(R.layout.list_section_separator, parent, false);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey_background));

            convertView.findViewById(R.id.section_seperator).setBackgroundColor(linkColor);

            holder.text = (TextView) convertView.findViewById(R.id.list_section_separator_text);
            holder.text.setTextColor(linkColor);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Out-of-range positions give a null text, which clears the header label.
        String headerText = position < positionsToSections.size()
                ? sectionsIndexer.get(positionsToSections.get(position)) : null;
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // CursorAdapter.changeCursor goes through swapCursor, so the overridden swapCursor
        // rebuilds the sections before the old cursor is closed.
        super.changeCursor(cursor);
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    @Override
    public int getTimeScrollIndex() {
        return timeScrollIndex;
    }

    @Override
    public void setTimeScrollIndex(int timeScrollIndex) {
        this.timeScrollIndex = timeScrollIndex;
    }

    @Override
    public void setIsFullHeaderText(boolean isFullHeaderText) {
        this.isFullHeaderText = isFullHeaderText;
    }

    @Override
    public void setAgenda(boolean isAgenda) {
        this.isAgenda = isAgenda;
    }
}
