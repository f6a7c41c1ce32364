package me.welretor.api.model.activityfeed;

/**
 * The Enum Type
 */
public enum ActivityType {

	

	/** Unknown due to version mismatch. **/
	Unknown,
	
	/** Item was checked in. */
	ItemCheckedIn,

	/** Item was rated. */
	ItemRated,
	
	/** User followed another user. */
	UserFollowed,

	/** User was awarded a badge. */
	BadgeAwarded,

	/** A new group of people joined the room. */
	UsedGroupJoined,

	/** Item was favorited. */
	ItemFavorited,

	/** Session was added to the agenda. */
	SessionAddedToAgenda,

	/** User has commented on a check in. */
	CheckInComment,

	/** User has liked a check in. */
	CheckInLike,

	/** User has passed another user. */
	UserPassed,

	/** A promoted post. */
	PromotedPost;	
}
