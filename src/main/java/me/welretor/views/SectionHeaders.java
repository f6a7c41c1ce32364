package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * The header row of the section adapters: a grey row whose separator and text take the event's
 * link colour.
 */
final class SectionHeaders {

	private SectionHeaders() {
	}

	/**
	 * Inflates and colours a header row; the layout may leave out the separator or the text
	 * (R.id.section_seperator, R.id.list_section_separator_text).
	 */
	static View inflate(Context context, LayoutInflater inflater, int layout, ViewGroup parent) {
		int linkColor = UIUtils.getLinkTextColor(context);
		View view = inflater.inflate(layout, parent, false);
		view.setBackgroundColor(context.getResources().getColor(R.color.light_grey_background));
		View separator = view.findViewById(R.id.section_seperator);
		if (separator != null) {
			separator.setBackgroundColor(linkColor);
		}
		TextView text = (TextView) view.findViewById(R.id.list_section_separator_text);
		if (text != null) {
			text.setTextColor(linkColor);
		}
		return view;
	}
}
