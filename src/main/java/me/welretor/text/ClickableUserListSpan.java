package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Clickable span that opens the user list built from the source user of each given feed activity.
 */
public class ClickableUserListSpan extends ClickableSpan {

	private Context mContext;	
	private int mLinkTextColor;
	private List<ActivityFeedItem> mActivities;	
	
	public ClickableUserListSpan(Context context, List<ActivityFeedItem> activities) {
		super();
		mContext = context;				
		mLinkTextColor = UIUtils.getLinkTextColor(mContext);
		mActivities = activities;
		
	}

	/**
	 * Draws the span as a bold link in the link text color.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mLinkTextColor);
		ds.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/**
	 * Handle click by launching the user list activity with the
	 * users of all activities.
	 */
	@Override
	public void onClick(View v) {
		// One ID per activity, in list order, with duplicates kept. An empty activity list gives
		// an empty user list. The list is read at click time, not at construction.
		List<Integer> userIds = new ArrayList<Integer>();
		for (ActivityFeedItem activity : mActivities) {
			userIds.add(Integer.valueOf(activity.getSource().getUserId()));
		}
		Intent intent = UsersFragmentActivity.createUserListIntent(mContext, userIds);
		mContext.startActivity(intent);
	}
}
