/*
 * Topic list for a subject whose normal tap opens the survey items screen, passing the topic id,
 * name and subject id whatever the list type.
 */
package me.welretor.ui.itemlists;

import android.content.Intent;

import me.welretor.api.model.Topic;
import me.welretor.ui.phone.ItemsWithSurveyFragmentActivity;

public class SubjectWithSurveyListFragment extends SubjectsListFragment {
	
	@Override
	protected void startItemsActivity(Topic topic) {
		Intent intent = ItemsWithSurveyFragmentActivity.createIntent(getActivity(),
				topic.getTopicId(), true, topic.getName(), topic.getSubjectId());
		startActivity(intent);		
	}
	
}
