package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import me.welretor.R;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DateUtils;

/**
 * Cursor adapter that puts a header row in front of each run of rows sharing the same value in
 * the group column. List positions therefore count the headers: getPositionInAdaptor maps a list
 * position back to the cursor row, and getItem / getItemId / getView do that mapping themselves.
 */
public abstract class CursorSectionAdapter extends CursorAdapter implements AdapterConfig {

	protected static final int TYPE_NORMAL = 0;
	protected static final int TYPE_HEADER = 1;
	private static final int TYPE_COUNT = 2;

	protected final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private final int mHeaderLayout;
	private final int mGroupColumn;

	public boolean isSectionEnabled;

	/**
	 * Maps the list position of each header row to its text. Keys are added in ascending order,
	 * and getPositionInAdaptor relies on that order.
	 */
	protected LinkedHashMap<Integer, String> sectionsIndexer = new LinkedHashMap<Integer, String>();

	private boolean isAgenda;
	private boolean isFullHeaderText;
	private boolean isUser;
	private boolean isFavorite;

	/**
	 * List position of the first session that has not ended yet (agenda lists only).
	 */
	private int timeScrollIndex;

	/**
	 * @param headerLayout layout of a header row; 0 uses the default section separator
	 * @param groupColumn cursor column whose value decides the sections
	 */
	public CursorSectionAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn,
			boolean isSectionEnabled) {
		super(context, cursor, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mHeaderLayout = headerLayout != 0 ? headerLayout : R.layout.list_section_separator;
		mGroupColumn = groupColumn;
		this.isSectionEnabled = isSectionEnabled;

		if (cursor != null && isSectionEnabled) {
			calculateSectionHeaders(cursor);
		}
	}

	/**
	 * Lets a subclass name the header of a group value (for example a flag column). Returning
	 * null uses the value itself.
	 */
	public String getGroupCustomFormat(Object groupkey) {
		return null;
	}

	@Override
	public void calculateSectionHeaders(Cursor cursor) {
		sectionsIndexer.clear();
		timeScrollIndex = 0;
		if (cursor == null || !isSectionEnabled) {
			return;
		}

		int savedPosition = cursor.getPosition();
		boolean agendaGrouping = isAgenda && !isUser;
		boolean scrollIndexFound = false;
		String lastSection = null;
		int listPosition = 0;

		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String section;
			if (agendaGrouping) {
				// column 7 holds the session start time; sessions without one share a group
				long startTime = cursor.getLong(7);
				if (startTime == 0) {
					section = mContext.getString(R.string.more_sessions);
				} else {
					section = DateFormat.getDateFormat(mContext).format(new Date(startTime));
				}
			} else {
				// Rows in a display order are shown in that order, without headers.
				if (!isFavorite && UtilCursor.hasDisplayOrder(cursor)) {
					sectionsIndexer.clear();
					timeScrollIndex = 0;
					cursor.moveToPosition(savedPosition);
					return;
				}
				section = formatGroupValue(cursor.getString(mGroupColumn));
			}

			boolean newSection = lastSection == null || !section.equals(lastSection);
			if (newSection) {
				sectionsIndexer.put(listPosition, section);
				lastSection = section;
				listPosition++;
			}

			if (agendaGrouping && !scrollIndexFound) {
				// column 8 holds the session end time
				long endTime = cursor.getLong(8);
				if (endTime == 0 || !DateUtils.isInPast(new Date(endTime))) {
					// Scroll to the header when this row opens its section.
					timeScrollIndex = newSection ? listPosition - 1 : listPosition;
					scrollIndexFound = true;
				} else {
					timeScrollIndex = listPosition;
				}
			}
			listPosition++;
		}
		cursor.moveToPosition(savedPosition);
	}

	private String formatGroupValue(String groupValue) {
		String custom = getGroupCustomFormat(groupValue);
		if (custom != null) {
			return custom;
		}
		if (groupValue == null || groupValue.length() == 0) {
			return "";
		}
		if (isFullHeaderText) {
			return groupValue;
		}
		return groupValue.substring(0, 1).toUpperCase(Locale.getDefault());
	}

	/**
	 * Maps a list position to its cursor row by subtracting the headers placed before it. With
	 * headers at 0 and 3, list position 4 is cursor row 2.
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

	public boolean isHeader(int position) {
		return sectionsIndexer.containsKey(position);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Headers are computed before the base call notifies the list, so the count it reads
		// already includes them.
		if (newCursor != null && isSectionEnabled) {
			calculateSectionHeaders(newCursor);
		} else {
			sectionsIndexer.clear();
			timeScrollIndex = 0;
		}
		return super.swapCursor(newCursor);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (count == 0) {
			return 0;
		}
		return count + sectionsIndexer.size();
	}

	@Override
	public Object getItem(int position) {
		if (isHeader(position)) {
			return sectionsIndexer.get(position);
		}
		return super.getItem(getPositionInAdaptor(position));
	}

	@Override
	public long getItemId(int position) {
		if (isHeader(position)) {
			// negative ids never clash with row ids
			return -1 - position;
		}
		return super.getItemId(getPositionInAdaptor(position));
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_NORMAL;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return sectionsIndexer.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			return getHeaderView(position, convertView, parent);
		}
		return super.getView(getPositionInAdaptor(position), convertView, parent);
	}

	protected View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = SectionHeaders.inflate(mContext, mLayoutInflater, mHeaderLayout, parent);
			holder.text = (TextView) convertView.findViewById(R.id.list_section_separator_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		if (holder.text != null) {
			holder.text.setText(sectionsIndexer.get(position));
		}
		return convertView;
	}

	static class HeaderViewHolder {
		TextView text;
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
	public void setIsUser(boolean isUser) {
		this.isUser = isUser;
	}

	@Override
	public void setIsFullHeaderText(boolean isFullHeaderText) {
		this.isFullHeaderText = isFullHeaderText;
	}

	@Override
	public void setAgenda(boolean isAgenda) {
		this.isAgenda = isAgenda;
	}

	@Override
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
}
