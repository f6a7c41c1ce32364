/*
 * Shows one free-text survey question, lets the user type an answer, and posts it to the server
 * from a menu action. The two factory methods store the question and activity id in the arguments,
 * and the second also stores an item id. callApi reads the item id back to choose which server
 * call to make. The typed text survives recreation because onSaveInstanceState stores it and
 * onCreateView puts it back. The text field and the menu can be created in either order, so
 * toggleSubmitButtonState tolerates either being missing and is called from both the text watcher
 * and onCreateOptionsMenu.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

public class FreeResponseSurveyQuestionFragment extends BaseSurveyQuestionFragment {

	private static final String SAVED_ANSWER_TEXT = "savedAnswer";

	private EditText mQuestionResponseView;

	private MenuItem mSubmitButton;

	public static Fragment createFragment(SurveyQuestion surveyQuestion, String activityId) {
		FreeResponseSurveyQuestionFragment fragment = new FreeResponseSurveyQuestionFragment();

		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putString("activity_id", activityId);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Use this overload to tie the answer to an item. The first overload never writes item_id, so
	 * callApi later reads its default of -1 and makes the plain call.
	 */
	public static Fragment createFragment(SurveyQuestion surveyQuestion, int itemId, String activityId) {
		FreeResponseSurveyQuestionFragment fragment = new FreeResponseSurveyQuestionFragment();

		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putInt("item_id", itemId);
		args.putString("activity_id", activityId);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never invoked for this
		// fragment, and the submit action would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so the layout is not attached here and the caller places the
		// returned root.
		View root = inflater.inflate(R.layout.free_response_survey_question, null);

		TextView nameView = (TextView)root.findViewById(R.id.survey_question_name);
		nameView.setText(mSurveyQuestion.getName());

		TextView descView = (TextView)root.findViewById(R.id.survey_question_description);
		String desc = mSurveyQuestion.getDescription();
		// A null, empty or whitespace-only description hides the view with GONE, so it takes no
		// space in the layout.
		if (!StringUtils.isBlank(desc)) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(mSurveyQuestion.getDescription());
		} else {
			descView.setVisibility(View.GONE);
		}

		mQuestionResponseView = (EditText)root.findViewById(R.id.survey_question_response);
		mQuestionResponseView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText restore below, so the submit state
				// also follows restored text.
				toggleSubmitButtonState();
			}
		});

		// Put any saved state back in.
		if ( savedInstanceState != null && savedInstanceState.containsKey(SAVED_ANSWER_TEXT)) {
			// The listener is attached before this restore, so restored text enables the submit
			// action as soon as the menu exists.
			mQuestionResponseView.setText(savedInstanceState.getString(SAVED_ANSWER_TEXT));
		}

		return root;
	}

	private void toggleSubmitButtonState() {
		// The action is enabled exactly when the text length is above zero. A lone space counts as
		// an answer, because this checks length rather than blankness.
		if ((mQuestionResponseView != null) && (mQuestionResponseView.getText() != null) && (mQuestionResponseView.getText().toString().length() > 0)) {
		 	if ( mSubmitButton != null ) {
				mSubmitButton.setEnabled(true);
			}
		} else {
			if ( mSubmitButton != null ) {		
				mSubmitButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Relies on onCreateView having already assigned mQuestionResponseView.
		super.onSaveInstanceState(outState);

		// Save the answer they typed in, if they return to the question.
		outState.putString(SAVED_ANSWER_TEXT, mQuestionResponseView.getText().toString());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.survey_question_menu, menu);
		// The submit action is taken to be the first item of survey_question_menu. The toggle that
		// follows sets its initial state from any text already typed or restored.
		mSubmitButton = menu.getItem(0);
		toggleSubmitButtonState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_add_item submits, and it sends the raw text with no trimming. Every other item
		// goes to the superclass.
		if (item.getItemId() == R.id.menu_add_item) {
			answerSurveyQuestion(mQuestionResponseView.getText().toString());
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void answerSurveyQuestion(final String answer) {
		ApiCaller<List<SurveyQuestion>> apiCaller = new ApiCaller<List<SurveyQuestion>>(getActivity(), getActivity().getString(R.string.survey), getActivity().getString(R.string.submitting_response_), null) {

			@Override
			protected List<SurveyQuestion> callApi(Object... objects) throws ResponseException {
				// The default is -1 when the fragment came from the first factory. Only a value
				// above zero picks the item-scoped call, so an item id of 0 also falls back to the
				// plain call.
				int itemId = getArguments().getInt("item_id", -1);
				String activityId = getArguments().getString("activity_id");
				Log.d("DD", "Activity ID: " + activityId);
				List<SurveyQuestion> response;
				if (itemId > 0) {
					response = ServerApi.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getSurveyQuestionId(), answer, itemId, activityId);
				} else {
					response = ServerApi.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getSurveyQuestionId(), answer, activityId);
				}
				return response;
			}

			@Override
			protected void onCallback(List<SurveyQuestion> response, Object... objects) {
				// Only the first question in the server's list is used, and it is passed to
				// updateSurveyQuestion.
				SurveyQuestion surveyQuestion = response.get(0);
				updateSurveyQuestion(surveyQuestion);
			}
		};

		// callApi ignores its varargs and uses the captured final answer instead.
		apiCaller.doCall(answer);
	}
}
