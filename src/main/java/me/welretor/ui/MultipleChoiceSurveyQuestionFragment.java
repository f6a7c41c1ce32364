/*
 * Shows one multiple-choice survey question as a checkbox list and submits the chosen option ids.
 * The inner SurveyOptionsAdapter owns the selection list; each tap updates it and re-runs
 * toggleSubmitButton, which enables the submit menu item once the question's minimum count is met,
 * and a tap past the maximum drops the oldest pick. Selections are saved into and restored from
 * instance state across recreation. Submitting sends the ids through ApiCaller and ServerApi, with
 * or without an item id, and the first returned question goes to updateSurveyQuestion.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.SurveyQuestionOption;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

public class MultipleChoiceSurveyQuestionFragment extends BaseSurveyQuestionFragment {
    
    private static final String TAG = MultipleChoiceSurveyQuestionFragment.class.getSimpleName();
    
    /**
     * Bundle key for the selected option id list kept across recreation.
     */
    private static final String SELECTED_OPTION_IDS = "selectedOptionIds";
    
    /**
     * Null until the options menu is created; the adapter checks for that before enabling it.
     */
    private MenuItem mSubmitButton;
    private SurveyOptionsAdapter mAdapter;
    
    /**
     * Without an item_id argument the answer call later reads -1 and uses the overload that takes
     * no item id.
     */
    public static Fragment createFragment(SurveyQuestion surveyQuestion, String activityId) {
        Fragment fragment = new MultipleChoiceSurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey_question", surveyQuestion);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The item id is only sent to the server when it is greater than 0.
     */
    public static Fragment createFragment(SurveyQuestion surveyQuestion, int itemId, String activityId) {
        Fragment fragment = new MultipleChoiceSurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey_question", surveyQuestion);
        args.putInt("item_id", itemId);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View root = inflater.inflate(R.layout.multiple_choice_survey_question, null);
        
        String questionText = mSurveyQuestion.getName();
        String descriptionText = mSurveyQuestion.getDescription();
        
        /*
         * number of choices
         */
        int minSelections = mSurveyQuestion.getMinSelections();
        // Hint cases: max 1 shows none; min 1, max 3 shows up to 3; min 3, max 3 shows exactly 3;
        // min 2, max 4 shows at least 2 and up to 4; min 0 with max 3 matches no branch and shows
        // none.
        int maxSelections = mSurveyQuestion.getMaxSelections();
        String numberOfChoicesString = null;
        // min/max choices
        if (maxSelections != 1) {
            // max choices specified
            if (minSelections == 1) {
                // up to a max of #
                numberOfChoicesString = getActivity().getString(R.string.select_up_to_d_choices_, maxSelections);
            } else if (minSelections == maxSelections) {
                // you must select EXACTLY the number of options
                numberOfChoicesString = getActivity().getString(R.string.you_must_select_d_choices_, maxSelections);
            } else if (minSelections > 1) {
                // at least N, and up to a max of X
                numberOfChoicesString = getActivity().getString(R.string.select_at_least_d_and_up_to_a_max_of_d_choices_, minSelections, maxSelections);
            }
        }
        // The hint view is hidden whenever no case above applied.
        TextView numberOfChoicesView = (TextView) root.findViewById(R.id.survey_question_number_of_choices);
        if (numberOfChoicesString != null) {
            numberOfChoicesView.setVisibility(View.VISIBLE);
            numberOfChoicesView.setText(numberOfChoicesString);
        } else {
            numberOfChoicesView.setVisibility(View.GONE);
        }
        
        // question name
        TextView nameView = (TextView) root.findViewById(R.id.survey_question_name);
        nameView.setText(questionText);
        // question description
        TextView descView = (TextView) root.findViewById(R.id.survey_question_description);
        // Blank descriptions, whitespace-only included, hide the description view.
        if (!StringUtils.isBlank(descriptionText)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(descriptionText);
        } else {
            descView.setVisibility(View.GONE);
        }
        // answer options
        mAdapter = new SurveyOptionsAdapter(getActivity(), R.layout.multiple_choice_survey_question_option, mSurveyQuestion.getOptions());
        // A fresh adapter on every view creation starts with no selections unless saved state
        // restores them below.
        ListView optionsListView = (ListView) root.findViewById(R.id.survey_question_options);
        optionsListView.setAdapter(mAdapter);
        
        // restore selected options from savedinstancestate
        if(savedInstanceState != null && savedInstanceState.containsKey(SELECTED_OPTION_IDS)) {
            // The restored list becomes the adapter's live selection list, replacing the empty
            // one.
            @SuppressWarnings("unchecked")
            List<Integer> selectedOptionIds = (List<Integer>)savedInstanceState.getSerializable(SELECTED_OPTION_IDS);
            mAdapter.setSelectionOptionIds(selectedOptionIds);
        }
        
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.survey_question_menu, menu);
        // The first item of survey_question_menu is treated as submit; it starts disabled and is
        // enabled only if the adapter already has enough selections, which matters after a
        // restore.
        mSubmitButton = menu.getItem(0);
        mSubmitButton.setEnabled(false);
        
        if(mAdapter != null) {
            mSubmitButton.setEnabled(mAdapter.isSubmitButtonEnabled());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // Submit passes the adapter's live selection list straight to the request.
        if(item.getItemId() == R.id.menu_add_item) {
            answerQuestion(mAdapter.getSelectedOptionIds());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter != null) {
            // Stores the list itself; the cast holds because it is either the adapter's ArrayList
            // or a list read back from this same bundle key.
            outState.putSerializable(SELECTED_OPTION_IDS, (Serializable) mAdapter.getSelectedOptionIds());
        }
    }
    
    private void answerQuestion(final List<Integer> optionIds) {
        // ApiCaller is given the survey-question title and submitting message strings, runs
        // callApi to make the request and hands its result to onCallback.
        ApiCaller<List<SurveyQuestion>> apiCaller = new ApiCaller<List<SurveyQuestion>>(getActivity(), getActivity().getString(R.string.survey_question), getActivity().getString(R.string.submitting_response_), null) {
            @Override
            protected List<SurveyQuestion> callApi(Object... args) throws ResponseException {
                int itemId = getArguments().getInt("item_id", -1);
                String activityId = getArguments().getString("activity_id");
                Log.d("DD", "MultiChoice Activity ID: " + activityId);
                List<SurveyQuestion> response;
                // The default -1 and any other id up to 0 select the overload without an item id.
                if(itemId > 0) {
                    response = ServerApi.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getSurveyQuestionId(), optionIds, itemId, activityId);
                } else {
                    response = ServerApi.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getSurveyQuestionId(), optionIds, activityId);
                }
                return response;
            }
            
            @Override
            protected void onCallback(List<SurveyQuestion> result, Object... args) {
                // Only the first returned question is used; a null or empty result shows an error
                // toast and the question is not updated.
                if (result != null && result.size() != 0) {
                    SurveyQuestion question = result.get(0);
                    updateSurveyQuestion(question);
                } else {
                    Toast.makeText(mActivity,
                            R.string.error_submitting_answer_, Toast.LENGTH_SHORT).show();
                }
            }};
        apiCaller.doCall();
    }
    
    private class SurveyOptionsAdapter extends ArrayAdapter<SurveyQuestionOption> {
        /**
         * Ordered oldest selection first, which lets the click handler drop the oldest pick when
         * the maximum is reached.
         */
        private List<Integer> mSelectedOptionIds = new ArrayList<Integer>();
        private List<SurveyQuestionOption> mOptions;
        private Context mContext;
        
        public SurveyOptionsAdapter(Context context, int textViewResourceId,
                List<SurveyQuestionOption> objects) {
            super(context, textViewResourceId, objects);
            mOptions = objects;
            mContext = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so the checkbox state and click listener are set on every bind
            // to match the option at this position.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(mContext);
                v = vi.inflate(R.layout.multiple_choice_survey_question_option, null);
            }
            
            final SurveyQuestionOption option = mOptions.get(position);
            TextView optionName = (TextView) v.findViewById(R.id.survey_option_name);
            optionName.setText(mOptions.get(position).getName());
            
            final CheckBox checkbox = (CheckBox) v.findViewById(R.id.survey_option_checkbox);
            final Integer optionId = option.getSurveyOptionId();
            checkbox.setChecked(this.mSelectedOptionIds.contains(optionId));
            
            // this is necessary to capture touch events reported on this list item. just setting a click listener on the
            // checkbox itself won't handle the case where the user taps the list item, but not the checkbox itself.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a new option when the list already holds max selections drops the
                    // oldest and refreshes the rows so its checkbox clears. Example: max 2,
                    // selections [5, 7], tapping option 9 gives [7, 9]. Tapping a selected option
                    // unselects it.
                    if (!mSelectedOptionIds.contains(optionId)) {
                        // remove item 0 if the size of the options are exceeded
                        if (mSelectedOptionIds.size() > 0 && mSelectedOptionIds.size() >= mSurveyQuestion.getMaxSelections()) {
                            mSelectedOptionIds.remove(0);
                            notifyDataSetChanged();
                        }
                        checkbox.setChecked(true);
                        mSelectedOptionIds.add(optionId);
                    } else if (mSelectedOptionIds.contains(optionId)) {
                        checkbox.setChecked(false);
                        // optionId is an Integer, so this calls remove(Object) and drops that id,
                        // not the element at that index.
                        mSelectedOptionIds.remove(optionId);
                    }
                    toggleSubmitButton();
                }
            });
            return v;
        }
        
        public boolean isSubmitButtonEnabled() {
            // Enabled when the selection count reaches the minimum; with a minimum of 0 submit is
            // enabled even with nothing selected.
            return mSelectedOptionIds != null && mSurveyQuestion != null && mSelectedOptionIds.size() >= mSurveyQuestion.getMinSelections();
        }
        
        public void toggleSubmitButton() {
            // Before the menu exists there is nothing to update; onCreateOptionsMenu applies the
            // current state itself.
            if (mSubmitButton != null) {
                mSubmitButton.setEnabled(isSubmitButtonEnabled());
            }
        }
        
        public List<Integer> getSelectedOptionIds() {
            // Returns the live list, so later taps change the same object handed to callers.
            return mSelectedOptionIds;
        }
        
        public void setSelectionOptionIds(List<Integer> optionIds) {
            // Adopts the given list as the selection store and refreshes both the checkboxes and
            // the submit state.
            mSelectedOptionIds = optionIds;
            notifyDataSetChanged();
            toggleSubmitButton();
        }
    }
}
