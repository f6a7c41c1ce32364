package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;

/**
 * List adapter over a list of objects that puts a header row in front of each run of objects with
 * the same section text (getObjectText). The list should already be sorted by that text; an
 * object whose text is null gets no header of its own. Rows are rebuilt on
 * notifyDataSetChanged, so the list may be changed in place.
 */
public abstract class SectionAdapter<T> extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_COUNT = 2;

	protected final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private final List<T> mObjects;

	/**
	 * One entry per list row: a String for a header row, the object's index in mObjects (an
	 * Integer) for an item row.
	 */
	private final List<Object> mRows = new ArrayList<Object>();

	public SectionAdapter(Context context, List<T> objects) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mObjects = objects != null ? objects : new ArrayList<T>();
		buildRows();
	}

	/**
	 * The row view of one object.
	 */
	protected abstract View getViewImpl(T object, int position, View convertView);

	/**
	 * The header text of the section an object belongs to. The default puts every object under no
	 * header.
	 */
	protected String getObjectText(T object) {
		return null;
	}

	private void buildRows() {
		mRows.clear();
		String lastSection = null;
		for (int i = 0; i < mObjects.size(); i++) {
			String section = getObjectText(mObjects.get(i));
			if (section != null && !section.equals(lastSection)) {
				mRows.add(section);
			}
			lastSection = section;
			mRows.add(Integer.valueOf(i));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	public boolean isHeader(int position) {
		return mRows.get(position) instanceof String;
	}

	/**
	 * The object shown at a list position, or the header text for a header row.
	 */
	@Override
	public Object getItem(int position) {
		Object row = mRows.get(position);
		if (row instanceof Integer) {
			return mObjects.get((Integer) row);
		}
		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = mRows.get(position);
		if (row instanceof String) {
			return getHeaderView((String) row, convertView, parent);
		}
		return getViewImpl(mObjects.get((Integer) row), position, convertView);
	}

	private View getHeaderView(String text, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = SectionHeaders.inflate(mContext, mLayoutInflater, R.layout.list_section_separator, parent);
		}
		TextView textView = (TextView) view.findViewById(R.id.list_section_separator_text);
		if (textView != null) {
			textView.setText(text);
		}
		return view;
	}
}
