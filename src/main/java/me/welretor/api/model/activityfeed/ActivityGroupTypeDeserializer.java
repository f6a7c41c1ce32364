package me.welretor.api.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads an ActivityGroupType sent either by name ("Source", any case) or by ordinal (1). A value
 * this version does not know reads as None.
 */
public class ActivityGroupTypeDeserializer implements JsonDeserializer<ActivityGroupType> {

	@Override
	public ActivityGroupType deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if (json == null || !json.isJsonPrimitive()) {
			return ActivityGroupType.None;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		ActivityGroupType[] values = ActivityGroupType.values();
		if (primitive.isNumber()) {
			int ordinal = primitive.getAsInt();
			return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : ActivityGroupType.None;
		}
		String name = primitive.getAsString().trim();
		for (ActivityGroupType value : values) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		try {
			int ordinal = Integer.parseInt(name);
			return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : ActivityGroupType.None;
		} catch (NumberFormatException e) {
			return ActivityGroupType.None;
		}
	}
}
