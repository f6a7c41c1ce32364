/*
 * Shows the name and description of a survey the user has completed, along with the total points
 * earned on it. onCreateView reads the Survey argument, fills in the text, and restarts a loader
 * over that survey's question rows. onLoadFinished sums the points column and either shows the
 * total or hides the points view. mSurvey must be set in onCreateView before the loader is
 * created, because onCreateLoader builds its URI from the survey id.
 */
package me.welretor.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.model.Survey;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class SurveyFinishedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LogUtils.getTag(SurveyFinishedFragment.class);
	/**
	 * Loader id within the host activity's loader manager, which is where restartLoader registers
	 * it.
	 */
	private static final int SURVEY_QUESTIONS_LOADER = 0;
	private static final String SURVEY = "survey";

	private Activity mActivity;
	private Survey mSurvey;
	private TextView mPointsView;

	public static SurveyFinishedFragment createFragment(Survey survey) {
		// Create an fragment with those params
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		SurveyFinishedFragment fragment = new SurveyFinishedFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(getString(R.string.survey_submitted));
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.survey_finished, container, false);
		
		mSurvey = (Survey) getArguments().getSerializable(SURVEY);		
		final TextView surveyNameView = (TextView) layout.findViewById(R.id.survey_name);
		surveyNameView.setText(mSurvey.getName());		
		TextView surveyDescriptionView = (TextView) layout.findViewById(R.id.survey_description);
		if (!StringUtils.isBlank(mSurvey.getDescription())) {
			surveyDescriptionView.setText(mSurvey.getDescription());
		}
		mPointsView = (TextView) layout.findViewById(R.id.survey_points);

		// restartLoader discards any earlier loader with this id, so every new view triggers a
		// fresh query.
		getActivity().getSupportLoaderManager().restartLoader(SURVEY_QUESTIONS_LOADER, null, this);
		return layout;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The survey id is turned into a string to build the question URI for that survey.
		Uri baseUri = DDProvider.SurveyQuestionTable.buildQuestionsForSurveyUri(mSurvey.getSurveyId() + "");
		// No selection is applied, and rows are ordered by question_id.
		CursorLoader cl = new CursorLoader(getActivity(), baseUri, UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null, "question_id");
		return cl;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Results that arrive after the fragment is detached are ignored.
		if (getActivity() != null) {
			try {
				int totalPoints = 0;
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop is
				// skipped and the total stays 0.
				data.moveToFirst();
				while (!data.isAfterLast()) {
					// column 12 holds the points earned for a question
					totalPoints += data.getInt(12);
					data.moveToNext();
				}
				// For example, questions worth 2, 0 and 3 display "5 " followed by the points
				// text. A total of 0 hides the view but keeps its space in the layout.
				if (totalPoints > 0) {
					mPointsView.setText(totalPoints + " " + getString(R.string.points_earned_));
				} else {
					mPointsView.setVisibility(View.INVISIBLE);
				}
			} catch (IllegalStateException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "IllegalStateException in onLoadFinished()", e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
