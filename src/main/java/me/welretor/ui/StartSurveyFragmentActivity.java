/*
 * Hosts StartSurveyFragment as the pane of a navigation-drawer activity. The createIntent
 * overloads pack either a survey id or a Survey object, with an optional item id and activity id,
 * as extras. onCreatePane reads these back and chooses the matching fragment factory.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import me.welretor.api.model.Survey;

public class StartSurveyFragmentActivity extends BaseNavigationDrawerFragmentActivity {
	private static final String SURVEY = "survey";
	/**
	 * Extra keys for this activity's intents. "surveyid" is spelled differently from the
	 * fragment's argument key, and onCreatePane translates between them.
	 */
	private static final String SURVEY_ID = "surveyid";
	private static final String ITEM_ID = "itemId";

	/**
	 * Only this overload passes ids without a Survey, which leads the fragment to fetch the
	 * survey.
	 */
	public static Intent createIntent(Context c, Integer surveyId, Integer itemId, String activityId) {
		final Intent intent = new Intent(c, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY_ID, surveyId);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("activity_id", activityId);
		return intent;
	}

	public static Intent createIntent(Context c, Survey survey) {
		final Intent intent = new Intent(c, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		return intent;
	}	
	
	public static Intent createIntent(Context c, Survey survey, String activityId) {
		final Intent intent = new Intent(c, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		intent.putExtra("activity_id", activityId);
		return intent;
	}	
	
	public static Intent createIntent(Context c, Survey survey, int itemId) {
		final Intent intent = new Intent(c, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		intent.putExtra(ITEM_ID, itemId);
		return intent;
	}	
	
	public static Intent createIntent(Context c, Survey survey, int itemId, String activityId) {
		final Intent intent = new Intent(c, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("activity_id", activityId);		
		return intent;
	}	

	@Override
	protected Fragment onCreatePane() {
		Bundle b = getIntent().getExtras();
		Survey survey = (Survey) b.getSerializable(SURVEY);
		// Absent ids read as -1, which fails both positive checks below.
		int surveyid = b.getInt(SURVEY_ID, -1);
		int itemid = b.getInt(ITEM_ID, -1);
		String activityid = b.getString("activity_id");

		StartSurveyFragment startSurveyFragment;

		// if we are passed only a surveyid, go the survey fragment that will get the survey first
		if (surveyid > 0) {
			Log.d("DD", "StartSurveyFragmentActivity, surveyid: " + surveyid + " itemid: " + itemid);
			// The item id is passed even when it is -1, and the fragment then fetches the global
			// survey.
			startSurveyFragment = StartSurveyFragment.createFragment(surveyid,itemid,activityid);
		} else if (itemid > 0) {
			startSurveyFragment = StartSurveyFragment.createFragment(survey, itemid, activityid);
		} else {
			startSurveyFragment = StartSurveyFragment.createFragment(survey, activityid);
		}
		return startSurveyFragment;
	}
}
