/*
 * Holds one feed event: an id, a creation time, a display order and up to six kinds of payload,
 * each kept in its own small private wrapper object. Each payload setter replaces its wrapper with
 * a fresh one that holds the given value. Each getter unwraps it and returns null when that
 * wrapper was never set. equals compares every field with ObjectUtils.isEqual, including the
 * wrappers, whose own equals compare their single payload. toString prints each wrapper through
 * its payload's string form.
 */
package me.welretor.api.model;

import java.util.Date;

public class Event 
{
	private String eventId;
	private Date created;
	private Integer displayOrder;
	/**
	 * Wrapper for the accepted-friend payload; only setFriendRequestAccepted builds it, so a null
	 * field means that payload was never set.
	 */
	private FriendRequestAccepted friendRequestAccepted;
	private CommentOnCheckin commentOnCheckIn;
	private NewSticker newSticker;
	private LikeOnCheckIn likeOnCheckIn;
	private NewFriendRequest newFriendRequest;
	private GlobalMessage globalMessage;

	public String getEventId()
	{
		return eventId;
	}
	
	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}
	
	public Date getCreated()
	{
		return created;
	}
	
	public void setCreated(Date created)
	{
		this.created = created;
	}
	
	public Integer getDisplayOrder()
	{
		return displayOrder;
	}
	
	public void setDisplayOrder(Integer displayOrder)
	{
		this.displayOrder = displayOrder;
	}
	
	/**
	 * Returns null both when nothing was set and when null was set, so this getter can't tell
	 * those two cases apart.
	 */
	public User getFriendRequestAccepted()
	{
		return (friendRequestAccepted != null)
			? friendRequestAccepted.friend
			: null;
	}
	
	/**
	 * Builds a new wrapper on every call, so the old wrapper is dropped rather than changed; every
	 * payload setter below follows the same pattern.
	 */
	public void setFriendRequestAccepted(User user)
	{
		this.friendRequestAccepted = new FriendRequestAccepted();
		this.friendRequestAccepted.friend = user;
	}
	
	public CheckinComment getCommentOnCheckIn()
	{
		return (commentOnCheckIn != null) ? commentOnCheckIn.comment : null;
	}
	
	public void setCommentOnCheckIn(CheckinComment checkInComment)
	{
		this.commentOnCheckIn = new CommentOnCheckin();
		this.commentOnCheckIn.comment = checkInComment;
	}
	
	public Sticker getNewSticker()
	{
		return (newSticker != null) ? newSticker.sticker : null;
	}
	
	public void setNewSticker(Sticker sticker)
	{
		this.newSticker = new NewSticker();
		this.newSticker.sticker = sticker;
	}
	
	public LikeCheckIn getLikeOnCheckIn()
	{
		return (likeOnCheckIn != null) ? likeOnCheckIn.like : null;
	}
	
	public void setLikeOnCheckIn(LikeCheckIn like)
	{
		this.likeOnCheckIn = new LikeOnCheckIn();
		this.likeOnCheckIn.like = like;
	}
	
	public User getNewFriendRequest()
	{
		return (newFriendRequest != null) ? newFriendRequest.user : null;
	}
	
	public void setNewFriendRequest(User user)
	{
		this.newFriendRequest = new NewFriendRequest();
		this.newFriendRequest.user = user;
	}
	
	/**
	 * Two distinct Event objects are equal when their id, time, order and all six payload wrappers
	 * match; a non-Event, including null, fails the instanceof check and gives false.
	 */
	@Override
	public boolean equals(Object object)
	{
		boolean equals = false;
		
		if (object instanceof Event)
		{
			Event event = (Event) object;
			
			if (ObjectUtils.isEqual(this.eventId, event.eventId) 
					&& ObjectUtils.isEqual(this.created, event.created)
					&& ObjectUtils.isEqual(this.displayOrder, event.displayOrder)
					&& ObjectUtils.isEqual(this.friendRequestAccepted, event.friendRequestAccepted)
					&& ObjectUtils.isEqual(this.commentOnCheckIn, event.commentOnCheckIn)
					&& ObjectUtils.isEqual(this.newSticker, event.newSticker)
					&& ObjectUtils.isEqual(this.likeOnCheckIn, event.likeOnCheckIn)
					&& ObjectUtils.isEqual(this.globalMessage, event.globalMessage)
					&& ObjectUtils.isEqual(this.newFriendRequest, event.newFriendRequest)) 			
			{
				equals = true;
			}
		}
		
		return equals;
	}
	
	@Override
	public String toString()
	{
		// Starts with the fully qualified class name; payloads print through the wrappers'
		// toString, so an unset payload and a wrapper holding null both print as null.
		StringBuilder sb = new StringBuilder(getClass().getName());
		sb.append(" [");
		sb.append(" eventId='").append(eventId).append("'");
		sb.append(" created='").append(created).append("'");
		sb.append(" displayOrder='").append(displayOrder).append("'");
		sb.append(" friendRequestAccepted='").append(friendRequestAccepted).append("'");
		sb.append(" commentOnCheckIn='").append(commentOnCheckIn).append("'");
		sb.append(" newSticker='").append(newSticker).append("'");
		sb.append(" likeOnCheckIn='").append(likeOnCheckIn).append("'");
		sb.append(" newFriendRequest='").append(newFriendRequest).append("'");
		sb.append(" globalMessage='").append(globalMessage).append("'");
		sb.append(" ]");
		return sb.toString();
	}
	
	/**
	 * Like the other payload setters, wraps the string in a new GlobalMessage on every call.
	 */
	public void setGlobalMessage(String globalMessage) 
	{
		this.globalMessage = new GlobalMessage();
		this.globalMessage.message = globalMessage;
	}

	/**
	 * Unlike the other wrappers this one is an inner, non-static class, so each instance also
	 * holds a reference to its Event.
	 */
	private class GlobalMessage
	{
		private String message;
		
		@Override
		public String toString()
		{
			return String.valueOf(message);
		}
		
		@Override
		public boolean equals(Object object)
		{
			// Expects another GlobalMessage: any other type makes the cast throw
			// ClassCastException, and the other wrappers' equals keep the same rule for their own
			// type.
			return ObjectUtils.isEqual(this.message, ((GlobalMessage) object).message);
		}
	}
	
	/**
	 * Returns the message text, or null when setGlobalMessage was never called or was given null.
	 */
	public String getGlobalMessage()
	{
		return (globalMessage != null) ? globalMessage.message : null;
	}

	/**
	 * Payload wrapper: the matching Event setter writes its one package-visible field and the
	 * matching getter reads it.
	 */
	private static class FriendRequestAccepted 
	{
		User friend;
				
		public FriendRequestAccepted() 
		{
		}

		@Override
		public String toString() 
		{
			return String.valueOf(friend);
		}
		
		@Override
		public boolean equals(Object object)
		{
			return ObjectUtils.isEqual(this.friend, ((FriendRequestAccepted) object).friend);
		}
	}
	
	private static class CommentOnCheckin 
	{
		CheckinComment comment;
		
		public CommentOnCheckin() 
		{
		}

		@Override
		public String toString()
		{
			return String.valueOf(comment);
		}
		
		@Override
		public boolean equals(Object object)
		{
			return ObjectUtils.isEqual(this.comment, ((CommentOnCheckin) object).comment);
		}
	}
	
	private static class NewSticker 
	{
		Sticker sticker;
		
		public NewSticker() 
		{
		}

		@Override
		public String toString()
		{
			return String.valueOf(sticker);
		}
		
		@Override
		public boolean equals(Object object)
		{
			return ObjectUtils.isEqual(this.sticker, ((NewSticker) object).sticker);
		}
	}
	
	private static class LikeOnCheckIn 
	{
		LikeCheckIn like;
		
		public LikeOnCheckIn() 
		{
		}

		@Override
		public String toString()
		{
			return String.valueOf(like);
		}
		
		@Override
		public boolean equals(Object object)
		{
			return ObjectUtils.isEqual(this.like, ((LikeOnCheckIn) object).like);
		}
	}
	
	private static class NewFriendRequest 
	{
		User user;
		
		public NewFriendRequest() 
		{
		}

		@Override
		public String toString()
		{
			return String.valueOf(user);
		}
		
		@Override
		public boolean equals(Object object)
		{
			return ObjectUtils.isEqual(this.user, ((NewFriendRequest) object).user);
		}
	}
}
