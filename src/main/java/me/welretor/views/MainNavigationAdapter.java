package me.welretor.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.List;
import java.util.Map;

import me.welretor.R;

/**
 * Adapter and listener of the action bar's drop-down list for a micro app made of several lists.
 * Each entry is a map holding one fragment under its title (as built by UIUtils.getFragmentMap),
 * or holding the title under "TITLE" next to the fragment. The entry shows its title, and
 * selecting it shows its fragment in the screen's content.
 */
public class MainNavigationAdapter extends SimpleAdapter implements ActionBar.OnNavigationListener {

	private static final String TITLE = "TITLE";

	private final FragmentActivity mActivity;
	private final List<? extends Map<String, ?>> mEntries;
	private final int[] mTo;

	public MainNavigationAdapter(FragmentActivity activity, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(activity, data, resource, from, to);
		mActivity = activity;
		mEntries = data;
		mTo = to;
	}

	/**
	 * The title of an entry: its "TITLE" value, or else the key its fragment is stored under.
	 */
	private String getTitle(int position) {
		Map<String, ?> entry = mEntries.get(position);
		Object title = entry.get(TITLE);
		if (title != null) {
			return title.toString();
		}
		for (Map.Entry<String, ?> field : entry.entrySet()) {
			if (field.getValue() instanceof Fragment) {
				return field.getKey();
			}
		}
		return "";
	}

	private Fragment getFragment(int position) {
		for (Object value : mEntries.get(position).values()) {
			if (value instanceof Fragment) {
				return (Fragment) value;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		bindTitle(view, position);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		bindTitle(view, position);
		return view;
	}

	private void bindTitle(View view, int position) {
		View textView = mTo != null && mTo.length > 0 ? view.findViewById(mTo[0]) : null;
		if (textView == null && view instanceof TextView) {
			textView = view;
		}
		if (textView instanceof TextView) {
			((TextView) textView).setText(getTitle(position));
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Fragment fragment = getFragment(itemPosition);
		if (fragment == null) {
			return false;
		}
		// The entry already on screen is not replaced again (the bar reports its first entry as
		// selected as soon as the list is set).
		Fragment current = mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
		if (current == fragment) {
			return true;
		}

		// The title goes with the fragment, as when a micro app is opened from the drawer. The
		// existing bundle is changed in place: a fragment shown before cannot take a new one.
		Bundle args = fragment.getArguments();
		if (args == null && !fragment.isAdded()) {
			args = new Bundle();
			fragment.setArguments(args);
		}
		if (args != null) {
			args.putString(TITLE, getTitle(itemPosition));
		}

		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_container, fragment).commit();
		return true;
	}
}
