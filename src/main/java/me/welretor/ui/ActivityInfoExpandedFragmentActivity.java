/*
 * Builds and reads the launch intent for one activity-feed group screen: createIntent stores the
 * group and the row layout id as extras under the fragment's own keys, and onCreatePane reads them
 * back with the same keys to build the fragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;

/**
 * Hosts ActivityInfoExpandedFragment for one activity-feed group, drawn with the given row layout.
 */
public class ActivityInfoExpandedFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context, ActivityFeedGroup activityGroup, int layoutResourceId) {
		Intent intent = new Intent(context, ActivityInfoExpandedFragmentActivity.class);
		intent.putExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP, activityGroup);
		intent.putExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, layoutResourceId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		ActivityFeedGroup activityGroup = (ActivityFeedGroup) getIntent().getSerializableExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP);
		// A missing layout extra comes back as 0, and that value is passed on to the fragment
		// unchanged.
		int layoutResourceId = getIntent().getIntExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, 0);
		return ActivityInfoExpandedFragment.createFragment(activityGroup, layoutResourceId);
	}
}
