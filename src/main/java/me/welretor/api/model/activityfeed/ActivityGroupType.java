package me.welretor.api.model.activityfeed;

/**
 * How the activities of a group are grouped. Stored by ordinal, so new values go at the end.
 */
public enum ActivityGroupType {

	/** Not grouped. */
	None,

	/** Activities of one source user. */
	Source,

	/** Activities on one target. */
	Target;
}
