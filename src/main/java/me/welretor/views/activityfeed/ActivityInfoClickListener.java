package me.welretor.views.activityfeed;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;

/**
 * Implemented by the info view of an activity feed row; the feed list hands it the clicked group.
 */
public interface ActivityInfoClickListener {

	public void onActivityItemClicked(ActivityFeedGroup activityGroup);
}
