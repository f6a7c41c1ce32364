package me.welretor.api.model.activityfeed;

/**
 * Reads an ActivityGroupType sent either by name ("Source", any case) or by ordinal (1). A value
 * this version does not know reads as None.
 */
public class ActivityGroupTypeDeserializer extends LenientEnumDeserializer<ActivityGroupType> {

	public ActivityGroupTypeDeserializer() {
		super(ActivityGroupType.values(), ActivityGroupType.None);
	}
}
