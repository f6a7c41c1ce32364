package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * A rating inside an activity: its id, the stars and the comment.
 */
public class Rating implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int rating;
	private String comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
