/*
 * Base for one page of a survey pager. It reads its question from the fragment arguments in
 * `onCreate` and keeps the hosting `SurveyPagerFragmentActivity` from `onActivityCreated`.
 * Subclasses build the view and call `updateSurveyQuestion`, which writes the question through the
 * content provider off the main thread and then advances the pager.
 */
package me.welretor.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.api.model.SurveyQuestion;
import me.welretor.provider.DDProvider;

public abstract class BaseSurveyQuestionFragment extends BaseFragment {
	public static final String ITEM_ID = "item_id";
	public static final String SURVEY_QUESTION = "survey_question";
	
	protected SurveyQuestion mSurveyQuestion;
	protected SurveyPagerFragmentActivity mActivity; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The `SURVEY_QUESTION` argument must be set before creation, since `getArguments()` is
	    // read directly here.
	    mSurveyQuestion = (SurveyQuestion) getArguments().getSerializable(SURVEY_QUESTION);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Null until `onActivityCreated`, so the task below needs `updateSurveyQuestion` to be
	    // called after that point.
	    mActivity = (SurveyPagerFragmentActivity)getActivity();
	}

	abstract public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState);

	protected void updateSurveyQuestion(SurveyQuestion surveyQuestion) {
		UpdateSurveyQuestionTask task = new UpdateSurveyQuestionTask();
		task.execute(surveyQuestion);
	}

	private class UpdateSurveyQuestionTask extends AsyncTask<SurveyQuestion, Void, Void> {

		@Override
		protected Void doInBackground(SurveyQuestion... params) {
			SurveyQuestion surveyQuestion = params[0];
			// Only the first parameter is written: the URI is built from the question's id as
			// text, and its values come from `DDProvider`.
			Uri uri = DDProvider.SurveyQuestionTable.buildSurveyQuestionForIdUri("" + surveyQuestion.getSurveyQuestionId());
			mActivity.getContentResolver().insert(uri,DDProvider.getContentValuesForSurveyQuestion(surveyQuestion)); 

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the insert completes, so the pager advances only once
			// the question is stored.
			mActivity.nextPage();
		}
		
	}

}
