/*
 * Pairs the current user's points with an ordered list of leaders' points. Leaders are appended
 * one at a time through addUserPoints and read through getListUserPoints. That getter returns a
 * read-only view over the same list, so later additions show up in views already handed out.
 */
package me.welretor.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderBoard {
	private UserPoint currentUserPoint;
	private List<UserPoint> leaders = new ArrayList<UserPoint>();

	public void setCurrentUserPoints(UserPoint currentUserPoints) {
		this.currentUserPoint = currentUserPoints;
	}

	public UserPoint getCurrentUserPoints() {
		return currentUserPoint;
	}

	public void addUserPoints(UserPoint userPoint) {
		leaders.add(userPoint);
	}

	public List<UserPoint> getListUserPoints() {
		// Callers can read the list but not change it; only addUserPoints adds entries.
		return Collections.unmodifiableList(leaders);
	}

	public boolean equals(final Object obj) {
		// Starts from Object identity. Failing that, another LeaderBoard is equal when both the
		// current points and the leaders list match through ObjectUtils.isEqual.
		boolean result = super.equals(obj);
		if (!result && obj instanceof LeaderBoard) {
			final LeaderBoard leaderBoard = (LeaderBoard) obj;
			result = ObjectUtils.isEqual(currentUserPoint,
					leaderBoard.currentUserPoint)
					&& ObjectUtils.isEqual(leaders, leaderBoard.leaders);
		}
		return result;
	}

	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("LeaderBoard [");
		builder.append(" currentUserPoint='").append(currentUserPoint)
				.append("'");
		builder.append(" leaders={").append(leaders).append("}");
		builder.append(" ]");
		return builder.toString();
	}

}
