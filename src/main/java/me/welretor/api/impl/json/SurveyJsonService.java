/*
 * Supplies the two JSON parsers that SurveyBaseService asks for: one reads a response body as a
 * Response holding a list of surveys, the other as a Response holding a list of survey questions.
 * Each factory call builds a new BaseJsonParser whose parse passes the stream and the full generic
 * type to parseJSON.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.SurveyBaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class SurveyJsonService extends SurveyBaseService
{
	public SurveyJsonService()
	{
		super("json");
	}
	
	@Override
	protected IResponseParser<List<Survey>> createSurveyListParser()
	{
		return new BaseJsonParser<List<Survey>>()
		{

			@Override
			public Response<List<Survey>> parse(InputStream in) throws ResponseException
			{
				// The anonymous TypeToken subclass keeps the nested generic type, which a plain
				// class literal would erase to Response.
				return parseJSON(in, new TypeToken<Response<List<Survey>>>(){}.getType());
			}
		};
	}

	@Override
	protected IResponseParser<List<SurveyQuestion>> createAnswerQuestionParser() {
		return new BaseJsonParser<List<SurveyQuestion>>()
		{

			@Override
			public Response<List<SurveyQuestion>> parse(InputStream in) throws ResponseException
			{
				return parseJSON(in, new TypeToken<Response<List<SurveyQuestion>>>(){}.getType());
			}
		};
	}

}
