package me.welretor.api.model;

import java.util.List;

/**
 * Model for a user details.<br>
 * Includes the user's stickers, rockstars and checkins.
 * 
 */
public class UserActivity implements Cloneable {

	/** User basic details. */
	private User user;

	/** Stickers of the user. */
	private StickersLists stickers;

	/** List of contacts as Rockstar. */
	private List<Rockstar> rockstars;

	/** List of checkins for the current user. */
	private List<Checkin> checkIns;

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		// Stores the reference as given. The user is not copied, so later changes to it show here.
		this.user = user;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param stickers
	 *            the StickersLists to set
	 */
	public void setStickers(StickersLists stickers) {
		this.stickers = stickers;
	}

	/**
	 * @return the StickersLists
	 */
	public StickersLists getStickers() {
		return stickers;
	}

	/**
	 * @param rockstars
	 *            the rockstars to set
	 */
	public void setRockstars(List<Rockstar> rockstars) {
		// The list is kept as passed in, not copied, so later changes by the caller show through
		// this object.
		this.rockstars = rockstars;
	}

	/**
	 * @return the rockstars
	 */
	public List<Rockstar> getRockstars() {
		return rockstars;
	}

	/**
	 * @param checkins
	 *            the checkins to set
	 */
	public void setCheckins(List<Checkin> checkins) {
		// Kept in the checkIns field. toString labels it "checkins".
		this.checkIns = checkins;
	}

	/**
	 * @return the checkins
	 */
	public List<Checkin> getCheckins() {
		return checkIns;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}

		if (!(obj instanceof UserActivity)) {
			return false;
		}
		UserActivity aObj = (UserActivity) obj;
		return ObjectUtils.isEqual(user, aObj.user)
				&& ObjectUtils.isEqual(stickers, aObj.stickers)
				&& ObjectUtils.isEqual(rockstars, aObj.rockstars)
				&& ObjectUtils.isEqual(checkIns, aObj.checkIns);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserActivity [");
		// Embeds the full User.toString output.
		sb.append(" user='").append(user).append("'");
		sb.append(" stickers='").append(stickers).append("'");
		sb.append(" rockstars='").append(rockstars).append("'");
		sb.append(" checkins='").append(checkIns).append("'");
		sb.append(" ]");
		return sb.toString();
	}

}
