package me.welretor.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * One row of user pictures for an activity feed card where several users did the same thing: the
 * activity's icon first, then the picture of each user who did it (each user once, as many as fit
 * on the row). Tapping a picture opens that user's profile.
 */
public class HorizontalImageListLayout extends LinearLayout {

	public HorizontalImageListLayout(Context context) {
		super(context);
		init();
	}

	public HorizontalImageListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Replaces the row with the pictures of the sources of these activities.
	 *
	 * @param iconResId drawable shown in front of the pictures; a negative id shows none
	 */
	public void renderUserImageRow(List<ActivityFeedItem> activities, ImageResizer imageResizer, int iconResId) {
		removeAllViews();

		final Context context = getContext();
		final int imageSize = getResources().getDimensionPixelSize(R.dimen.activity_info_item_thumbnail);
		final int margin = Math.max(1, imageSize / 8);

		int availableWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		availableWidth -= getPaddingLeft() + getPaddingRight();

		if (iconResId >= 0) {
			ImageView iconView = new ImageView(context);
			iconView.setImageResource(iconResId);
			iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LayoutParams iconParams = new LayoutParams(imageSize, imageSize);
			iconParams.rightMargin = margin;
			addView(iconView, iconParams);
			availableWidth -= imageSize + margin;
		}

		if (activities == null) {
			return;
		}

		int maxImages = Math.max(1, availableWidth / (imageSize + margin));
		Set<Integer> shownUsers = new HashSet<Integer>();
		for (ActivityFeedItem activity : activities) {
			if (shownUsers.size() >= maxImages) {
				break;
			}
			final User user = activity.getSource();
			if (user == null || !shownUsers.add(user.getId())) {
				continue;
			}

			ImageView userImage = new ImageView(context);
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams params = new LayoutParams(imageSize, imageSize);
			params.rightMargin = margin;
			addView(userImage, params);

			ImageLoader.loadImage(context, userImage, imageResizer, user.getImageUrl(),
					R.dimen.activity_info_item_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_CROP,
					R.drawable.no_user_image);

			final String activityId = activity.getActivityId();
			userImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getId(),
							context, activityId);
					context.startActivity(intent);
				}
			});
		}
	}
}
