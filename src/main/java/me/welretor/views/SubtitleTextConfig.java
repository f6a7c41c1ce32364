package me.welretor.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * One clickable row of a SubtitleWithTextViews section: its text and the icon drawn in front of
 * it. Each instance is its own key, so two rows with the same text stay separate.
 */
public class SubtitleTextConfig {

	public String title;
	public Drawable icon;

	public SubtitleTextConfig(String title, int iconRes, Activity activity) {
		this.title = title;
		this.icon = activity.getResources().getDrawable(iconRes);
	}

	public SubtitleTextConfig(int titleRes, int iconRes, Activity activity) {
		this(activity.getString(titleRes), iconRes, activity);
	}
}
