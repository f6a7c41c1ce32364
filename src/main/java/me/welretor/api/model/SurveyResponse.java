/*
 * One answer to a survey item: the item id plus a text value and a list of chosen option ids,
 * either of which may stay null.
 */
package me.welretor.api.model;

import java.util.ArrayList;
import java.util.List;

public class SurveyResponse {
	private int ItemId;
	private List<Integer> SurveyOptionIds;
	private String Value;
	
	public SurveyResponse()
	{
	}
	 public List<Integer>  getSurveyOptionIds()
	 {
		 return SurveyOptionIds;
	 }
	 
	 /**
	  * Keeps the caller's list itself, so later calls to addSurveyOption also change that list.
	  */
	 public void setSurveyOptionIds(List<Integer> surveyOptionIds)
	 {
		 this.SurveyOptionIds = surveyOptionIds;
	 } 
	
	 public String  getValue()
	 {
		 return Value;
	 }
	 
	 public void setValue(String value)
	 {
		 this.Value = value;
	 }
	 
	 /**
	  * Creates the list on first use, so the option ids stay null until an option is added or a
	  * list is set. Each int is boxed into an Integer as it is added.
	  */
	 public void addSurveyOption(int option)
	 {
		if(SurveyOptionIds == null)
		{
			SurveyOptionIds = new ArrayList<Integer>();
		}
		SurveyOptionIds.add(option);
		
	 }
	 
	public int getItemId() {
		return ItemId;
	}
	
	public void setItemId(int itemId) {
		ItemId = itemId;
	}
	
}
