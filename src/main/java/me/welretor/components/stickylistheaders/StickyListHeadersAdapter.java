package me.welretor.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter that also tells which section header each row falls under, so a list can pin
 * that header at its top.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * The header view for the section that the row at this position belongs to.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Rows that share a header return the same id.
	 */
	long getHeaderId(int position);
}
