package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * What the current user already did for a call to action, e.g. the rating the user gave.
 */
public class CurrentUserAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Rating rating;

	public Rating getRating() {
		return rating;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}
}
