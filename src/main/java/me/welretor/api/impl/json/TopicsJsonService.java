/*
 * Supplies the JSON parsers TopicsBaseService uses for a single topic and for a topic list. Both
 * read the body as a Response holding a list of topics. The single-topic parser goes through
 * parseJSONFirst, which keeps only the first element and throws ResponseException when the
 * response reports failure or the list is null or empty.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.TopicsBaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Topic;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class TopicsJsonService extends TopicsBaseService
{
	public TopicsJsonService()
	{
		super("json");
	}
	
	@Override
	protected IResponseParser<Topic> createTopicParser()
	{
		return new BaseJsonParser<Topic>()
		{

			@Override
			public Response<Topic> parse(InputStream in) throws ResponseException
			{
				return parseJSONFirst(in, new TypeToken<Response<List<Topic>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<List<Topic>> createTopicListParser()
	{
		return new BaseJsonParser<List<Topic>>()
		{

			@Override
			public Response<List<Topic>> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<List<Topic>>>(){}.getType());
			}
		};
	}

}
