package me.welretor.api.services;

import java.util.List;

import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;

/**
 * Survey reads and answers. getSurveyForItem and getGlobalSurvey return a list even when one
 * survey is asked for. Each answer method comes in two overloads, with and without an itemId. In
 * both, the int itemId sits between other ints and the token, so argument order matters.
 * Multiple-choice answers send a list of choice ids rather than one. Every answer call takes an
 * explicit auth token and returns the resulting questions.
 */
public interface ISurveyService {

    /**
     * Get list of surveys related to a specific item.
     * @param itemId int
     * @return List<Survey> surveys related to item
     * @throws me.welretor.api.services.ResponseException
     */
    List<Survey> getSurveysForItem(int itemId) throws ResponseException;
    /**
     * Get a specific survey for an item.
     * @param itemId int
     * @param surveyId int
     * @return List<Survey> specific survey for item
     * @throws me.welretor.api.services.ResponseException
     */
    List<Survey> getSurveyForItem(int itemId, int surveyId) throws ResponseException;

    /**
     * Save an answer to a free form question.
     * @param surveyId int
     * @param userId int
     * @param answer String
     * @param itemId int
     * @param authtoken String
     * @return List<SurveyQuestion> questions
     * @throws me.welretor.api.services.ResponseException
     */
    List<SurveyQuestion> answerFreeFormQuestion(int surveyId, int userId, String answer, int itemId, String authtoken)
            throws ResponseException;

    /**
     * Save an answer to a free form question.
     * @param surveyId int
     * @param userId int
     * @param answer String
     * @param authtoken String
     * @return List<SurveyQuestion> questions
     * @throws me.welretor.api.services.ResponseException
     */
    List<SurveyQuestion> answerFreeFormQuestion(int surveyId, int userId, String answer, String authtoken)
            throws ResponseException;

    /**
     * Save an answer to a multiple choice question.
     * @param surveyId int
     * @param userId int
     * @param choiceIds List<Integer>
     * @param itemId int
     * @param authtoken String
     * @return List<SurveyQuestion> questions
     * @throws me.welretor.api.services.ResponseException
     */
    List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId, int userId, List<Integer> choiceIds, int itemId,
            String authtoken) throws ResponseException;

    /**
     * Save an answer to a multiple choice question.
     * @param surveyId int
     * @param userId int
     * @param choiceIds List<Integer>
     * @param authtoken String
     * @return List<SurveyQuestion> questions
     * @throws me.welretor.api.services.ResponseException
     */
    List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId, int userId, List<Integer> choiceIds, String authtoken)
            throws ResponseException;

    /**
     * Get a specific survey in the application.
     * @param surveyId int
     * @return List<Survey> specific survey
     * @throws me.welretor.api.services.ResponseException
     */
    List<Survey> getGlobalSurvey(int surveyId) throws ResponseException;

    /**
     * Gets the global surveys.
     * @return List<Survey> global surveys
     * @throws me.welretor.api.services.ResponseException
     */
    List<Survey> getGlobalSurveys() throws ResponseException;


}
