package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * Extra data of an activity; for a rating activity, the rating given.
 */
public class ActivityContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private Rating rating;

	public Rating getRating() {
		return rating;
	}
}
