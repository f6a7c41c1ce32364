package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import me.welretor.R;

/**
 * Cursor adapter for the action bar's drop-down list (for example the user groups of the people
 * list). Each row shows the value of the column getCursorColumnToDisplayAsTitle. The subclass
 * decides what selecting a row does (onNavigationItemSelected; getItem gives the cursor moved to
 * that row).
 */
public abstract class MainNavigationCursorAdapter extends CursorAdapter implements ActionBar.OnNavigationListener {

	private final LayoutInflater mInflater;
	private final int mLayout;

	/**
	 * @param layout row layout of the bar's closed list; 0 uses the action bar's spinner item
	 * @param autoRequery passed on to CursorAdapter
	 */
	public MainNavigationCursorAdapter(Context context, Cursor cursor, int layout, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mInflater = LayoutInflater.from(context);
		mLayout = layout != 0 ? layout : R.layout.sherlock_spinner_item;
	}

	/**
	 * Index of the cursor column whose value titles each row.
	 */
	public abstract int getCursorColumnToDisplayAsTitle();

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(mLayout, parent, false);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.main_navigation_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		View textView = view.findViewById(android.R.id.text1);
		if (textView == null && view instanceof TextView) {
			textView = view;
		}
		if (textView instanceof TextView) {
			((TextView) textView).setText(cursor.getString(getCursorColumnToDisplayAsTitle()));
		}
	}
}
