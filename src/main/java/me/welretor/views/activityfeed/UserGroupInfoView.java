/*
 * Renders the "is interested in" kind of activity-feed entry, building linked title text for a
 * single item or for a group led by its first item. It builds on ActivityInfoView, using its
 * mContext, mPressedColor and mActivityItemTitleTextView. Both the call-to-action button and a
 * click on the item open PeopleMatchingActivity.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.PeopleMatchingActivity;
import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.ImageResizer;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

/**
 *
 * User Interests Matching Across Users
 *
 */

public class UserGroupInfoView extends ActivityInfoView {

	private LinearLayout mUserGroupButton;

	public UserGroupInfoView(Context context) {
		super(context);
		init();
	}

	public UserGroupInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		// findViewById only finds the button if the layout holding user_group_button is already in
		// this view; a null here fails at setBackgroundDrawable.
		mUserGroupButton = (LinearLayout) findViewById(R.id.user_group_button);
		
		// The state list uses mPressedColor while pressed and the call-to-action drawable
		// otherwise.
		mUserGroupButton.setBackgroundDrawable(
				UIUtils.getStateListGradientDrawable(mPressedColor,mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));

		mUserGroupButton.setOnClickListener(
                new OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = PeopleMatchingActivity.createIntent(mContext);
                        mContext.startActivity(intent);
                    }
                });
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.user_group_activity_info;
	}

	@Override
	protected void renderSingleItem(ActivityFeedItem activityFeedItem, ImageResizer imageResizer) {
		// The superclass renders first, and the title it set is then replaced with the interest
		// sentence.
		super.renderSingleItem(activityFeedItem, imageResizer);

		SpannableString ss = SpannableUtils.createActivityFeedSpan(
				mContext,
				activityFeedItem,
				R.string.is_interested_in,
				activityFeedItem.getSource(),
				activityFeedItem.getTarget());

		mActivityItemTitleTextView.setText(ss);
		// LinkMovementMethod is what lets the clickable spans in the title respond to taps.
		mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}


	@Override
	protected void renderSourceGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {

		List<ActivityFeedItem> activityFeedItems = activityGroup.getActivities();
		// The group must hold at least one activity, because an empty list throws
		// IndexOutOfBoundsException here. The first item speaks for the whole group.
		ActivityFeedItem firstActivityFeedItem = activityFeedItems.get(0);
		// For example, a group of 3 activities gives 2 other members.
		int numOtherGroupMembers = activityFeedItems.size() - 1;

		loadThumbnailImage(firstActivityFeedItem.getTarget().getImageUrl(), imageResizer);

		// Exactly 1 other member picks the singular string; any other count, including 0 for a
		// one-item group, picks the plural.
		int stringResId = (numOtherGroupMembers == 1 ? R.string.is_interested_in_other_group_singular : R.string.is_interested_in_other_group_plural);
		SpannableString activityText = SpannableUtils.createActivityFeedSpan(
				mContext,
				firstActivityFeedItem,
				stringResId,
				firstActivityFeedItem.getSource(),
				firstActivityFeedItem.getTarget(),
				numOtherGroupMembers);

		mActivityItemTitleTextView.setText(activityText);
		mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void renderTargetGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
		// Group-by-target rendering is left entirely to ActivityInfoView.
		super.renderTargetGroup(activityGroup, imageResizer);
	}

	@Override
	public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
    // The group is ignored, so every item click opens the same people-matching screen as the
    // button.
    Intent intent = PeopleMatchingActivity.createIntent(mContext);
    mContext.startActivity(intent);
	}

	@Override
	protected int getActivityInfoIconResourceId() {
		return R.drawable.activity_feed_icon_interested;
	}

}
