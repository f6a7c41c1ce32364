/*
 * A serializable answer choice for a survey question: an option id and its name.
 */
package me.welretor.api.model;

import java.io.Serializable;

public class SurveyQuestionOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private int surveyOptionId;

	private String name;

	public int getSurveyOptionId() {
		return surveyOptionId;
	}

	public void setSurveyOptionId(int optionId) {
		this.surveyOptionId = optionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
