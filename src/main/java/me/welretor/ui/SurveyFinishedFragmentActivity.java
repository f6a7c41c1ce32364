/*
 * Carries one Survey into its finished screen: createIntent stores it as a serializable extra
 * under the private "survey" key, and onCreatePane casts it back and hands it to
 * SurveyFinishedFragment.createFragment.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.Survey;

/**
 * Hosts SurveyFinishedFragment after the last question of a survey.
 */
public class SurveyFinishedFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String SURVEY = "survey";

	public static Intent createIntent(Activity activity, Survey survey) {
		Intent intent = new Intent(activity, SurveyFinishedFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		return SurveyFinishedFragment.createFragment((Survey) getIntent().getSerializableExtra(SURVEY));
	}
}
