/*
 * The kinds of survey question: free text or multiple choice.
 */
package me.welretor.api.model;

public enum SurveyQuestionType
{
	Text, 
	MultipleChoice
}
