/*
 * Gives concrete parsers a shared way to turn a JSON response stream into a Response of a given
 * generic type. Each instance builds two Gson objects when it is constructed. One reads dates
 * through DateUtils.parseDateJSON and the other through a fixed date pattern, while both share the
 * enum and AverageRating adapters and upper-camel-case field names. Subclasses implement parse by
 * calling parseJSON, parseJSONv2 or parseJSONFirst with a TypeToken type.
 */
package me.welretor.api.impl.json.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.model.AverageRating;
import me.welretor.api.model.activityfeed.ActivityGroupType;
import me.welretor.api.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.activityfeed.ActivityTypeDeserializer;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DateUtils;

import org.xml.sax.SAXException;

public abstract class BaseJsonParser<T> implements IResponseParser<T>
{
	/**
	 * Reads a date as the string form handed to DateUtils.parseDateJSON. A SAXException from that
	 * call is reported and rethrown as JsonParseException, which escapes from Gson's fromJson to
	 * the caller of parse.
	 */
	private static class DateTimeSerializer implements JsonSerializer<Date>, JsonDeserializer<Date>
	{

		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException
		{
			try
			{
				return DateUtils.parseDateJSON(json.getAsJsonPrimitive().getAsString());
			}
			catch (SAXException e)
			{
				CrashReportUtils.reportException(e);
				throw new JsonParseException(e);
			}
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context)
		{
			return new JsonPrimitive(src.toString());
		}
		
	}
	
	/**
	 * Lets AverageRating travel as a JSON string, read with AverageRating.parse and written with
	 * its toString.
	 */
	private static class AverageRatingSerializer implements JsonSerializer<AverageRating>, JsonDeserializer<AverageRating>
	{

		@Override
		public AverageRating deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return AverageRating.parse(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(AverageRating src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
		
	}
	
	/**
	 * Both fields are set in field initializers, so createGson and createV2Gson run before any
	 * subclass constructor body; an override must not rely on subclass fields.
	 */
	protected Gson gson = createGson();
	protected Gson gsonV2 = createV2Gson();
	
	protected Gson createGson()
	{
		// UPPER_CAMEL_CASE maps a Java field such as errorCode to the JSON key ErrorCode.
		Gson gson = new GsonBuilder().serializeNulls()
				.registerTypeAdapter(Date.class, new DateTimeSerializer())
				.registerTypeAdapter(ActivityType.class, new ActivityTypeDeserializer())
				.registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
				.registerTypeAdapter(AverageRating.class, new AverageRatingSerializer())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.create();
		return gson;
	}
	
	protected Gson createV2Gson()
	{
		// Dates here must match the yyyy-MM-dd'T'HH:mm:ss pattern instead of going through
		// DateTimeSerializer.
		Gson gson = new GsonBuilder().serializeNulls()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.registerTypeAdapter(ActivityType.class, new ActivityTypeDeserializer())
				.registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
				.registerTypeAdapter(AverageRating.class, new AverageRatingSerializer())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.create();
		return gson;
	}

	protected Response<T> parseJSON(InputStream in, Type type)
	{
		Response<T> response;
		// There is no success check here: a failed response is returned as parsed, and callers
		// must inspect it.
		response = gson.fromJson(new InputStreamReader(in), type);
		return response;
	}
	
	protected Response<T> parseJSONv2(InputStream in, Type type)
	{
		Response<T> response;
		response = gsonV2.fromJson(new InputStreamReader(in), type);
		return response;
	}
	
	protected Response<T> parseJSONFirst(InputStream in, Type type) throws ResponseException
	{
		Response<List<T>> responseList;
		responseList = gson.fromJson(new InputStreamReader(in), type);
		// The status fields are copied before the success check, so the single-value Response
		// mirrors the list response it came from.
		Response<T> response = new Response<T>();
		response.setSuccess(responseList.isSuccess());
		response.setErrorCode(responseList.getErrorCode());
		response.setMessage(responseList.getMessage());

		if(!responseList.isSuccess())
		{
			throw new ResponseException(responseList.getMessage(), responseList.getErrorCode());
		}
		List<T> list = responseList.getValue();
		// Only element 0 is kept, so a value list of three users loses the other two, and a null
		// or empty list counts as an error.
		if(list != null && list.size() > 0)
		{
			response.setValue(responseList.getValue().get(0));
		}
		else
		{
			throw new ResponseException("Parsed response without value or null!");
		}
		
		return response;
	}

}
