/*
 * A like on a check-in: the check-in id, the liking user's id and object, and when it was created.
 * Besides field-by-field equality and a readable toString, it turns lists of likes into JSON and
 * back with a Gson the caller supplies. The same Gson settings therefore govern both directions.
 */
package me.welretor.api.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LikeCheckIn implements Serializable {

	private static final long serialVersionUID = 1L;

	private int checkInId;
	private int userId;
	private User user;
	private Date created;

	public int getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(int checkInId) {
		this.checkInId = checkInId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public boolean equals(final Object obj) {
		// Identity comes first. Otherwise all four fields must match, with the ints boxed for
		// ObjectUtils.isEqual.
		boolean result = this == obj;
		if (!result && obj instanceof LikeCheckIn) {
			LikeCheckIn like = (LikeCheckIn) obj;
			result = ObjectUtils.isEqual(this.checkInId, like.checkInId)
					&& ObjectUtils.isEqual(this.userId, like.userId)
					&& ObjectUtils.isEqual(this.user, like.user)
					&& ObjectUtils.isEqual(this.created, like.created);
		}
		return result;
	}

	public String toString() {
		// Starts with the full class name rather than a fixed label, so a subclass shows its own
		// name.
		final StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append(" [");
		builder.append(" checkInId='").append(checkInId).append("'");
		builder.append(" userId='").append(userId).append("'");
		builder.append(" user='").append(user).append("'");
		builder.append(" created='").append(created).append("'");
		builder.append(" ]");
		return builder.toString();
	}

	public static List<LikeCheckIn> createLikeList(String likeJsonString, Gson gson) {
		// The anonymous TypeToken subclass keeps the generic List<LikeCheckIn> type at runtime, so
		// Gson builds LikeCheckIn elements rather than generic maps.
		List<LikeCheckIn> likeList = gson.fromJson(likeJsonString,new TypeToken<List<LikeCheckIn>>() {}.getType());
		return likeList;
	}
	
	/**
	 * The reverse of createLikeList when it is given a Gson with the same settings.
	 */
	public static String createLikeListJson(List<LikeCheckIn> likes, Gson gson){	
		return gson.toJson(likes);
	}

}
