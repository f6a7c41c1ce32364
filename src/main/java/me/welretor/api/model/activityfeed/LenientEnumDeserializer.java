package me.welretor.api.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads an enum constant sent either by name (any case) or by ordinal, as a number or as a
 * string. Anything else, including a name or ordinal this version does not know, reads as the
 * fallback instead of failing the whole response.
 */
abstract class LenientEnumDeserializer<E extends Enum<E>> implements JsonDeserializer<E> {

	private final E[] mValues;
	private final E mFallback;

	LenientEnumDeserializer(E[] values, E fallback) {
		mValues = values;
		mFallback = fallback;
	}

	@Override
	public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || !json.isJsonPrimitive()) {
			return mFallback;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			return byOrdinal(primitive.getAsInt());
		}
		String name = primitive.getAsString().trim();
		for (E value : mValues) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		try {
			return byOrdinal(Integer.parseInt(name));
		} catch (NumberFormatException e) {
			return mFallback;
		}
	}

	private E byOrdinal(int ordinal) {
		return (ordinal >= 0 && ordinal < mValues.length) ? mValues[ordinal] : mFallback;
	}
}
