/*
 * A vertical layout with a title, a separator tinted in the link colour, and a container of
 * clickable text rows. The constructor inflates the sub_title layout and tints the title and
 * separator. configureTextViews appends one bordered, icon-prefixed row per map entry, wiring each
 * row to that entry's listener. Rows are appended without clearing, so removeTextViews must run
 * first when the set is replaced, or earlier rows stay.
 */
package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class SubtitleWithTextViews extends LinearLayout {
	private LinearLayout mTextViewContainer;
	private TextView mTitleView;
	private LayoutInflater mLayoutInflater;
	
	public SubtitleWithTextViews(Context context) {
		super(context);
		// The context is cast to Activity, so building this view from any other kind of context
		// throws ClassCastException.
		mLayoutInflater = ((Activity) getContext()).getLayoutInflater();
		setOrientation(LinearLayout.VERTICAL);
		mLayoutInflater.inflate(R.layout.sub_title, this, true);
		mTextViewContainer = (LinearLayout) findViewById(R.id.textViewContainer_subtitle_linearlayout);
		mTitleView = (TextView) findViewById(R.id.list_section_separator_text);
		
		int linkColor = UIUtils.getLinkTextColor(context);
		mTitleView.setTextColor(linkColor);
		
		Drawable separatorDrawable = new ColorDrawable(linkColor);
		findViewById(R.id.subtitle_seperator).setBackgroundDrawable(separatorDrawable);
	}

	public void setTitle(String value) {
		// A null title keeps the text already shown.
		if (value != null) {
			mTitleView.setText(value);
		}
	}
	
	public void configureTextViews(LinkedHashMap<SubtitleTextConfig, OnClickListener> textViewsMap) {
		// A LinkedHashMap iterates in insertion order, so the rows appear in the order the caller
		// put them.
		Iterator<Map.Entry<SubtitleTextConfig, OnClickListener>> entryIt = textViewsMap.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry<SubtitleTextConfig, OnClickListener> entry = entryIt.next();
			// Inflating with attachToRoot false takes layout params from the container without
			// adding the view, and addView below adds it once the text, icon and listener are set.
			View v = (View) mLayoutInflater.inflate(R.layout.textview_bottom_border, mTextViewContainer, false);
			SubtitleTextConfig sbConfig = entry.getKey();
			TextView tv = ((TextView)v.findViewById(R.id.textView));
			tv.setBackgroundResource(R.drawable.button_background_state);
			tv.setCompoundDrawablesWithIntrinsicBounds(sbConfig.icon, null, null, null);
			tv.setText(sbConfig.title);
			tv.setOnClickListener(entry.getValue());
			mTextViewContainer.addView(v);
		}
	}
	
	public void removeTextViews() {
		mTextViewContainer.removeAllViews();
	}
}
