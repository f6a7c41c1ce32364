/*
 * Builds survey REST paths under a service-type segment once, at construction, then fetches survey
 * lists and posts answers to questions through the inherited doGet and doPost calls. Every request
 * pairs a URL with a parser from one of the two abstract factories. A subclass therefore decides
 * how a reply body is decoded, while this class fixes the paths, the request bodies and the
 * application/json content type of posted answers. Each answer method fills a SurveyResponse,
 * serializes it with Gson and returns the question list the server sends back.
 */
package me.welretor.api.impl.base;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.SurveyResponse;
import me.welretor.api.model.SurveyResponseExclusionStrategy;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ISurveyService;
import me.welretor.api.services.ResponseException;

public abstract class SurveyBaseService extends BaseService implements ISurveyService {

    /**
     * The URL templates are instance fields, not static constants, because each one embeds the
     * serviceType given to the constructor; the %d slots are filled per request.
     */
    private final String BASE_SURVEY_URL;
    private final String GLOBAL_SURVEYS_URL;
    private final String ITEM_SURVEYS_URL;
    private final String ANSWER_QUESTION_URL;
    private final String GLOBAL_SURVEY_URL;
    private final String ITEM_SURVEY_URL;

    public SurveyBaseService(String serviceType) {
        // With serviceType "json" the base path is "surveys.svc/rest/json/surveys". Every template
        // below is appended to it, so this assignment has to run first.
        BASE_SURVEY_URL = "surveys.svc/rest/" + serviceType
                + "/surveys";

        GLOBAL_SURVEYS_URL = BASE_SURVEY_URL + "/global";
        ITEM_SURVEYS_URL = BASE_SURVEY_URL + "/itemid/%d";
        // /surveys.svc/rest/json/surveys/surveyId/16466/questionId/94645/Create?activityId=1234
        ANSWER_QUESTION_URL = BASE_SURVEY_URL
                + "/surveyId/%d/questionId/%d/Create";
        // /surveys.svc/rest/json/surveys/surveyId/16469?activityId=1234
        GLOBAL_SURVEY_URL = BASE_SURVEY_URL + "/surveyId/%d";

        // Has two %d slots, filled in order with the survey id and then the item id: survey 7 and
        // item 3 give a path ending "/surveyId/7/itemId/3".
        ITEM_SURVEY_URL = BASE_SURVEY_URL + "/surveyId/%d" + "/itemId/%d";
    }

    @Override
    public List<Survey> getGlobalSurvey(int surveyId) throws ResponseException {

        Log.d("DD", "getGlobalSurvey surveyid: " + surveyId);

        String url = createUrl(GLOBAL_SURVEY_URL, surveyId);
        IResponseParser<List<Survey>> parser = createSurveyListParser();
        Response<List<Survey>> response = doGet(parser, url);
        return response.getValue();
    }

    @Override
    public List<Survey> getSurveyForItem(int surveyId, int itemId)
            throws ResponseException {

        Log.d("DD", "getSurveyForItem surveyid: " + surveyId);

        // The template goes to createUrl along with both ids, surveyId first and itemId second.
        String url = createUrl(ITEM_SURVEY_URL, surveyId, itemId);

        url = String.format(url, surveyId, itemId);
        IResponseParser<List<Survey>> parser = createSurveyListParser();
        Response<List<Survey>> response = doGet(parser, url);
        return response.getValue();
    }

    @Override
    public List<Survey> getGlobalSurveys() throws ResponseException {
        String url = createUrl(GLOBAL_SURVEYS_URL);
        IResponseParser<List<Survey>> parser = createSurveyListParser();
        Response<List<Survey>> response = doGet(parser, url);
        return response.getValue();
    }

    @Override
    public List<Survey> getSurveysForItem(int itemId)
            throws ResponseException {
        String url = createUrl(ITEM_SURVEYS_URL, itemId);
        IResponseParser<List<Survey>> parser = createSurveyListParser();
        Response<List<Survey>> response = doGet(parser, url);
        List<Survey> surveys = response.getValue();
        // Each returned Survey is stamped with the requested itemId before the list goes back to
        // the caller.
        for (Survey s : surveys) {
            s.setItemId(itemId);
        }
        return surveys;
    }

    @Override
    public List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId,
                                                             int questionId, List<Integer> optionIds, String activityId)
            throws ResponseException {
        // For survey 5 and question 9, the template is formatted into
        // ".../surveyId/5/questionId/9/Create" before appendActivityId adds the activity id. The
        // argument order has to match the slot order.
        String url = createUrl(ANSWER_QUESTION_URL);

        url = String.format(url, surveyId, questionId);
        url = appendActivityId(url, activityId);

        Log.d("DD", "SurveyBaseService url: " + url);
        IResponseParser<List<SurveyQuestion>> parser = createAnswerQuestionParser();

        SurveyResponse surveyResponse = new SurveyResponse();
        // Option ids are added in list order. An empty optionIds list posts a response that has no
        // options.
        for (int optionId : optionIds) {
            surveyResponse.addSurveyOption(optionId);
        }

        // The SurveyResponseExclusionStrategy makes Gson skip whichever fields it rejects. The
        // item-id overloads below use a default Gson, so this strategy does not apply to them.
        Gson serializer = new GsonBuilder().setExclusionStrategies(
                new SurveyResponseExclusionStrategy()).create();
        String data = serializer.toJson(surveyResponse);
        // The JSON text is posted as application/json, and the answer-question parser decodes the
        // reply into the updated question list.
        Response<List<SurveyQuestion>> response = doPost(parser, url, data,
                "application/json");
        return response.getValue();
    }

    @Override
    public List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId,
                                                             int questionId, List<Integer> optionIds, int itemID, String activityId)
            throws ResponseException {
        String url = createUrl(ANSWER_QUESTION_URL);

        url = String.format(url, surveyId, questionId);
        url = appendActivityId(url, activityId);

        Log.d("DD", "SurveyBaseService url: " + url);
        IResponseParser<List<SurveyQuestion>> parser = createAnswerQuestionParser();

        SurveyResponse surveyResponse = new SurveyResponse();
        for (int optionId : optionIds) {
            surveyResponse.addSurveyOption(optionId);
        }
        // The itemID is written into the body, and serialization uses a default Gson, so no
        // exclusion strategy applies to this request.
        surveyResponse.setItemId(itemID);
        Gson serializer = new Gson();
        String data = serializer.toJson(surveyResponse);
        Response<List<SurveyQuestion>> response = doPost(parser, url, data,
                "application/json");
        return response.getValue();
    }

    @Override
    public List<SurveyQuestion> answerFreeFormQuestion(int surveyId,
                                                       int questionId, String freeFormText, String activityId)
            throws ResponseException {
        String url = createUrl(ANSWER_QUESTION_URL);

        url = String.format(url, surveyId, questionId);
        url = appendActivityId(url, activityId);

        Log.d("DD", "SurveyBaseService url: " + url);
        IResponseParser<List<SurveyQuestion>> parser = createAnswerQuestionParser();

        SurveyResponse surveyResponse = new SurveyResponse();
        // A free-form answer carries its text in the value field instead of a list of option ids.
        surveyResponse.setValue(freeFormText);

        Gson serializer = new GsonBuilder().setExclusionStrategies(
                new SurveyResponseExclusionStrategy()).create();
        String data = serializer.toJson(surveyResponse);
        Response<List<SurveyQuestion>> response = doPost(parser, url, data,
                "application/json");
        return response.getValue();
    }

    @Override
    public List<SurveyQuestion> answerFreeFormQuestion(int surveyId,
                                                       int questionId, String freeFormText, int itemId, String activityId)
            throws ResponseException {
        String url = createUrl(ANSWER_QUESTION_URL);

        url = String.format(url, surveyId, questionId);
        url = appendActivityId(url, activityId);

        Log.d("DD", "SurveyBaseService url: " + url);
        IResponseParser<List<SurveyQuestion>> parser = createAnswerQuestionParser();

        SurveyResponse surveyResponse = new SurveyResponse();
        surveyResponse.setValue(freeFormText);
        // The item id goes into the body alongside the text, and the same default Gson is used as
        // in the multiple-choice item overload.
        surveyResponse.setItemId(itemId);

        Gson serializer = new Gson();
        String data = serializer.toJson(surveyResponse);
        Response<List<SurveyQuestion>> response = doPost(parser, url, data,
                "application/json");
        return response.getValue();
    }

    /**
     * Subclasses supply parsers for their wire format. Each request calls the matching factory
     * again, so it uses whatever instance the subclass returns for that call.
     */
    protected abstract IResponseParser<List<SurveyQuestion>> createAnswerQuestionParser();

    protected abstract IResponseParser<List<Survey>> createSurveyListParser();
}
