/*
 * Per-user notification settings: whether the user sends and receives notifications, plus two
 * lists of BlockedUser entries, one for users blocked and one for users to unblock. Equality
 * compares every field, the lists included. toString prints each BlockedUser as its bare id, so a
 * list appears as [3, 7].
 */
package me.welretor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike its nested BlockedUser, this class does not implement Serializable.
 */
public class NotificationSettings {
	
	private int userId;
	
	private boolean send;
	
	private boolean receive;
	
	private List<BlockedUser> blockedUsers;
	
	private List<BlockedUser> unBlockUsers;

    public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public boolean isReceive() {
		return receive;
	}

	public void setReceive(boolean receive) {
		this.receive = receive;
	}

	public List<BlockedUser> getBlockedUsers() {
		return blockedUsers;
	}

	public void setBlockedUsers(List<BlockedUser> blockedUsers) {
		this.blockedUsers = blockedUsers;
	}

	public List<BlockedUser> getUnBlockUsers() {
		return unBlockUsers;
	}

	public void setUnBlockUsers(List<BlockedUser> unBlockUsers) {
		this.unBlockUsers = unBlockUsers;
	}

	public boolean equals(final Object obj) {
		// Identity comes first. Otherwise userId, both flags and both lists must match through
		// ObjectUtils.isEqual.
		boolean result = this == obj;
		if (!result && obj instanceof NotificationSettings) {
			NotificationSettings notificationsSettings = (NotificationSettings) obj;
			result = ObjectUtils.isEqual(userId, notificationsSettings.userId) 
					&& ObjectUtils.isEqual(send,notificationsSettings.send) 
					&& ObjectUtils.isEqual(receive,notificationsSettings.receive)
				    && ObjectUtils.isEqual(blockedUsers, notificationsSettings.blockedUsers)
				    && ObjectUtils.isEqual(unBlockUsers, notificationsSettings.unBlockUsers);
		}
		return result;
	}
	
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("NotificationSettings [");
		builder.append(" userId='").append(userId).append("'");
		builder.append(" send='").append(send).append("'");
		builder.append(" receive='").append(receive).append("'");
		builder.append(" blockedUsers='").append(blockedUsers).append("'");
		builder.append(" unBlockUsers='").append(unBlockUsers).append("'");
		builder.append(" ]");
		return builder.toString();
	}
	
	/**
	 * Wraps one user id. This class has no constructor argument or setter for it, so the field is
	 * filled only by code that writes it directly.
	 */
	public static class BlockedUser implements Serializable {

		private int userId;

        public int getUserId() {
			return userId;
		}
        
        @Override
        public String toString() {
        	// Just the id, so lists of entries print compactly inside
        	// NotificationSettings.toString.
        	return String.valueOf(userId);
        }

        @Override
        public boolean equals(Object o) {
        	// Two entries are equal when their ids match.
        	return userId == ((BlockedUser)o).userId;
        }
	}
	
}
