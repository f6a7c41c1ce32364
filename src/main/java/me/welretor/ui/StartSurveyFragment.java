/*
 * Shows the intro screen for one survey and lets the user start it. If the arguments already carry
 * a Survey, the layout is filled at once. Otherwise ApiCaller fetches the survey by id, or by id
 * and item when the item id is positive, and copies it into the content provider. The callback
 * then either swaps in SurveyFinishedFragment, when the current user already completed the survey,
 * or fills the layout. The start button marks the survey as started in StateManager, opens
 * SurveyPagerFragmentActivity with the same item and activity ids, and finishes the host activity.
 * onCreateView must run before setupSurvey because it stores the inflated layout in mLayout.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import me.dd.cache.service.RemoteContentHandler;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Survey;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

public class StartSurveyFragment extends BaseFragment {
	/**
	 * Fragment argument keys. They are separate from the extra keys the host activity uses, and
	 * the activity copies values across.
	 */
	private static final String ITEM_ID = "itemId";
	private static final String SURVEY = "survey";
	private static final String SURVEY_ID = "surveyId";

	private View mLayout;

	private Survey mSurvey;

	/**
	 * Id-based factory. SURVEY is stored as null, so onActivityCreated takes the fetch path. An
	 * itemId of 0 or less means a global survey.
	 */
	public static StartSurveyFragment createFragment(int surveyId, int itemId, String activityId) {

Log.d("DD", "createfragment surveyid: " + surveyId + " itemid: " + itemId);
		
		Bundle args = new Bundle();
		args.putInt(ITEM_ID, itemId);
		args.putInt(SURVEY_ID, surveyId);
		args.putSerializable(SURVEY, null);
		args.putString("activity_id", activityId);

Log.d("DD", "StartSurveyFragment Activity ID: " + activityId);

		StartSurveyFragment fragment = new StartSurveyFragment();
		fragment.setArguments(args);
		return fragment;		
	}

	/**
	 * Factory for a survey that is already loaded and has no item. ITEM_ID is absent and later
	 * reads as -1, so starting it sets the global started flag.
	 */
	public static StartSurveyFragment createFragment(Survey survey, String activityId) {
		// Create an fragment with those params
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		args.putString("activity_id", activityId);		
		StartSurveyFragment fragment = new StartSurveyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Factory for a loaded survey tied to an item. A positive itemId makes the start button record
	 * item-level state.
	 */
	public static StartSurveyFragment createFragment(Survey survey, int itemId, String activityId) {
		// Create an fragment with those params
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		args.putInt(ITEM_ID, itemId);
		args.putString("activity_id", activityId);		
		StartSurveyFragment fragment = new StartSurveyFragment();
		fragment.setArguments(args);
		return fragment;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setFlockActionBarTitle(getString(R.string.survey));
		// A null survey here means only ids were passed, so the survey must be fetched first.
		mSurvey = (Survey) getArguments().getSerializable(SURVEY);
		if (mSurvey == null) {
			ApiCaller<Survey> caller = new ApiCaller<Survey>(getActivity(), getString(R.string.survey)) {
				@Override
				protected Survey callApi(Object... params) throws ResponseException {
					// The params arrive in the order doCall passes them: survey id first, then
					// item id.
					int surveyId = (Integer) params[0];
					int itemId = (Integer) params[1];
					if (itemId > 0) {
						// Only the first survey in the returned list is used, in either branch.
						return ServerApi.getSurveyForItem(surveyId, itemId).get(0);
					} else {
						return ServerApi.getGlobalSurvey(surveyId).get(0);
					}
				}
				@Override
				protected void onCallback(Survey output, Object... params) {
					super.onCallback(output, params);
					mSurvey = output;	
				
					// insert the survey record into the content provider
					try {
						// Move the Survey response data into the Content Provider
						getContext().getContentResolver().applyBatch(
								StartSurveyFragment.this.getResources().getString(R.string.provider_authority),
								new RemoteContentHandler().parseSurveys(Arrays.asList(output)));
	
					} catch (Exception e) {
						// A failed provider insert is only reported and logged. The fetched survey
						// is still shown from the in-memory object.
						CrashReportUtils.reportException(e);
						Log.e("DD", "Something went wrong, error: " + e.toString());
					}


					// The fragment may have been detached while the call ran. Without this check,
					// the getActivity() calls below would return null.
					if (getActivity() == null) {
						return;
					}
					// survey already completed? show the finished fragment instead
					if (mSurvey.isCompletedByCurrentUser()) {
						// commitAllowingStateLoss lets the swap go through even if the host has
						// already saved its state, which can happen because this callback arrives
						// asynchronously.
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.root_container, SurveyFinishedFragment.createFragment(mSurvey)).commitAllowingStateLoss();
					} else {
						setupSurvey();
					}
				}
			};
			// Missing ids default to -1. With an item id of -1, callApi takes the global survey
			// path.
			caller.doCall(getArguments().getInt(SURVEY_ID, -1), getArguments().getInt(ITEM_ID, -1));
		} else {
			setupSurvey();
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.start_survey, container, false);
		return mLayout;
	}

	private void setupSurvey() {

		// Swaps the loading spinner for the survey content. This runs from both the direct path
		// and the fetch callback.
		mLayout.findViewById(R.id.survey_loading_spinner).setVisibility(View.GONE);
		mLayout.findViewById(R.id.survey_container).setVisibility(View.VISIBLE);

		int primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(getActivity()), R.color.action_bar_background, getActivity());
		int primaryColorPressed = getResources().getColor(R.color.pressed_flockv2);
		mLayout.findViewById(R.id.start_survey_button).setBackgroundDrawable(UIUtils.getStateListDrawable(primaryColorPressed, primaryColor));

		final TextView surveyNameView = (TextView) mLayout.findViewById(R.id.survey_name);
		surveyNameView.setText(mSurvey.getName());
		String desc = mSurvey.getDescription();
		TextView surveyDescriptionView = (TextView) mLayout.findViewById(R.id.survey_description);
		// A blank description leaves the description view with the layout's own text.
		if (!StringUtils.isBlank(desc)) {
			surveyDescriptionView.setText(desc);
		}
		Button startSurveyButton = (Button) mLayout.findViewById(R.id.start_survey_button);
		startSurveyButton.setVisibility(View.VISIBLE);
		startSurveyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item id decides both the started flag and the intent factory. For example,
				// item 7 calls setItemSurveyStarted(surveyId, 7, true), while -1 calls
				// setGlobalSurveyStarted.
				int itemId = getArguments().getInt(ITEM_ID, -1);
				String activityId = getArguments().getString("activity_id");
				Intent intent;
				if (itemId > 0) {
					StateManager.setItemSurveyStarted(getActivity(), mSurvey.getSurveyId(), itemId, true);
					intent = SurveyPagerFragmentActivity.createIntent(getActivity(), mSurvey, itemId, activityId);
				} else {
					StateManager.setGlobalSurveyStarted(getActivity(), mSurvey.getSurveyId(), true);
					intent = SurveyPagerFragmentActivity.createIntent(getActivity(), mSurvey, activityId);
				}
				startActivity(intent);
				// Finishing the host removes this intro screen from the back stack once the survey
				// pages open.
				getActivity().finish();
			}
		});
	}
}
