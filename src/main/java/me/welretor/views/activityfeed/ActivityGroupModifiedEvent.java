package me.welretor.views.activityfeed;

/**
 * Posted on the EventBus when the rows of one activity group were changed, so cached views of
 * that group can be dropped.
 */
public class ActivityGroupModifiedEvent {

	public ActivityGroupModifiedEvent(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	public String activityGroupId; // id of the group whose rows changed
}
