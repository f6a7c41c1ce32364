/*
 * Supplies the JSON parsers UsersBaseService asks for, each factory call returning a new
 * BaseJsonParser bound to one Response type. Lists and single-object bodies such as the
 * leaderboard, notification settings and plain string go through parseJSON, which returns whatever
 * Gson builds without checking success. User and user activity arrive as one-element lists instead
 * and go through parseJSONFirst, which unwraps the first entry and throws ResponseException on a
 * failed or empty response.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.UsersBaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Event;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.User;
import me.welretor.api.model.UserActivity;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class UsersJsonService extends UsersBaseService
{
	public UsersJsonService()
	{
		super("json");
	}
	
	@Override
	protected IResponseParser<User> createUserParser()
	{
		return new BaseJsonParser<User>()
		{

			@Override
			public Response<User> parse(InputStream in) throws ResponseException
			{
				// The server sends the user inside a list, so the type read is
				// Response<List<User>> even though this parser yields Response<User>; a list of
				// two users gives only the first.
				return parseJSONFirst(in, new TypeToken<Response<List<User>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<String> createStringParser(String tagName)
	{
		return new BaseJsonParser<String>()
		{

			@Override
			public Response<String> parse(InputStream in) throws ResponseException
			{
				// The whole body is read as a Response whose value is one JSON string.
				return parseJSON(in, new TypeToken<Response<String>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<LeaderBoard> createLeaderboardParser()
	{
		return new BaseJsonParser<LeaderBoard>()
		{

			@Override
			public Response<LeaderBoard> parse(InputStream in)
					throws ResponseException {
				return parseJSON(in, new TypeToken<Response<LeaderBoard>>(){}.getType());
			}
			
		};
	}
	
	@Override
	protected IResponseParser<List<User>> createFriendListParser()
	{
		// Friend lists share the user list format, so this returns a fresh user list parser rather
		// than a separate parser type.
		return createUserListParser();
	}

	@Override
	protected IResponseParser<List<User>> createUserListParser()
	{
		return new BaseJsonParser<List<User>>()
		{

			@Override
			public Response<List<User>> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<List<User>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<UserActivity> createUserActivityParser()
	{
		return new BaseJsonParser<UserActivity>()
		{

			@Override
			public Response<UserActivity> parse(InputStream in)
					throws ResponseException {
				// Uses the same one-element list unwrapping as the user parser, so an empty
				// activity list raises ResponseException instead of returning a Response with a
				// null value.
				return parseJSONFirst(in, new TypeToken<Response<List<UserActivity>>>(){}.getType());
			}
			
		};
	}

	@Override
	protected IResponseParser<List<UserFavorite>> createUserFavoriteListParser()
	{
		return new BaseJsonParser<List<UserFavorite>>()
		{

			@Override
			public Response<List<UserFavorite>> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<List<UserFavorite>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<List<Event>> createEventListParser()
	{
		return new BaseJsonParser<List<Event>>()
		{

			@Override
			public Response<List<Event>> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<List<Event>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<NotificationSettings> createNotificationSettingsParser()
	{
		return new BaseJsonParser<NotificationSettings>()
		{

			@Override
			public Response<NotificationSettings> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<NotificationSettings>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<List<UserGroup>> createUserGroupsParser()
	{
		return new BaseJsonParser<List<UserGroup>>() {

			@Override
			public Response<List<UserGroup>> parse(InputStream in)
					throws ResponseException {
				return parseJSON(in, new TypeToken<Response<List<UserGroup>>>(){}.getType());
			}
		};
	}

}
