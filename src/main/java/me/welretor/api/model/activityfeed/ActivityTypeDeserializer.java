package me.welretor.api.model.activityfeed;

/**
 * Reads an ActivityType sent either by name ("ItemRated", any case) or by ordinal (2). A value
 * this version does not know reads as Unknown instead of failing the whole feed.
 */
public class ActivityTypeDeserializer extends LenientEnumDeserializer<ActivityType> {

	public ActivityTypeDeserializer() {
		super(ActivityType.values(), ActivityType.Unknown);
	}
}
