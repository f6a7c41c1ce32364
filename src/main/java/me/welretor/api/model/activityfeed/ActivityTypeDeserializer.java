package me.welretor.api.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads an ActivityType sent either by name ("ItemRated", any case) or by ordinal (2). A value
 * this version does not know reads as Unknown instead of failing the whole feed.
 */
public class ActivityTypeDeserializer implements JsonDeserializer<ActivityType> {

	@Override
	public ActivityType deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if (json == null || !json.isJsonPrimitive()) {
			return ActivityType.Unknown;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		ActivityType[] values = ActivityType.values();
		if (primitive.isNumber()) {
			int ordinal = primitive.getAsInt();
			return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : ActivityType.Unknown;
		}
		String name = primitive.getAsString().trim();
		for (ActivityType value : values) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		try {
			int ordinal = Integer.parseInt(name);
			return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : ActivityType.Unknown;
		} catch (NumberFormatException e) {
			return ActivityType.Unknown;
		}
	}
}
