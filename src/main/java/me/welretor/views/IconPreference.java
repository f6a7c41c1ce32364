package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A preference row that shows an icon in front of its title. The icon goes into the row's icon
 * view when the preference layout has one, and next to the title otherwise.
 */
public class IconPreference extends Preference {

	private Drawable mPrefIcon;

	public IconPreference(Context context) {
		super(context);
	}

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPrefIcon(Drawable icon) {
		if (icon != mPrefIcon) {
			mPrefIcon = icon;
			notifyChanged();
		}
	}

	public Drawable getPrefIcon() {
		return mPrefIcon;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
		if (iconView != null) {
			iconView.setImageDrawable(mPrefIcon);
			iconView.setVisibility(mPrefIcon != null ? View.VISIBLE : View.GONE);
			return;
		}

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(mPrefIcon, null, null, null);
			if (mPrefIcon != null) {
				titleView.setCompoundDrawablePadding(mPrefIcon.getIntrinsicWidth() / 2);
			}
		}
	}
}
