/*
 * Shows a survey's questions in a ViewPager that the fragment creates itself. onActivityCreated
 * reads the survey id and activity id from the arguments, falling back to the host intent, then
 * starts a loader that queries the questions ordered by question_id. Each finished load installs a
 * new PagerAdapter, which builds a question fragment for a row when the pager asks for that page.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;

public class SurveyQuestionsPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ViewPager mViewPager;
	public static int SURVEY_QUESTIONS_LOADER = 0;
	public static String SURVEY_ID = "surveyId";
	
	private int mSurveyId;
	private String mActivityId;
	
	/**
	 * Both values are stored as arguments, which onActivityCreated prefers over the activity's
	 * intent.
	 */
	public static Fragment createFragment(int surveyId, String activityId) {
		SurveyQuestionsPagerFragment fragment = new SurveyQuestionsPagerFragment();
		Bundle args = new Bundle();
        args.putInt(SURVEY_ID, surveyId);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pager is built in code and given R.id.pager, since a FragmentPagerAdapter uses the
		// container's view id to tag and find its fragments.
		mViewPager = new ViewPager(getActivity());		
		mViewPager.setId(R.id.pager);
		return mViewPager;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the fragment arguments, else the hosting activity's intent. The value is -1 when absent.
		Bundle args = getArguments();
		if (args != null) {
			mSurveyId = args.getInt(SURVEY_ID, -1);
			mActivityId = args.getString("activity_id");
		} else {
			mSurveyId = getActivity().getIntent().getIntExtra(SURVEY_ID, -1);
			mActivityId = getActivity().getIntent().getStringExtra("activity_id");
		}
		// The loader starts only after the ids are read, because onCreateLoader builds its URI
		// from mSurveyId; a missing id puts -1 into that URI.
		getLoaderManager().restartLoader(SURVEY_QUESTIONS_LOADER, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int cursorId, Bundle args) {
		final Uri surveyQuestionsUri = DDProvider.SurveyQuestionTable.buildQuestionsForSurveyUri(""+mSurveyId);
	    final CursorLoader loader = new CursorLoader(getActivity(), surveyQuestionsUri, UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null, "question_id");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// Each load replaces the adapter, so a reload shows pages built from the new cursor.
		PagerAdapter adapter = new PagerAdapter(mViewPager, cursor);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	private class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private Cursor mCursor;
		private ViewPager mViewPager;
		private Context mContext = SurveyQuestionsPagerFragment.this.getActivity();
		
        public PagerAdapter(ViewPager viewPager, Cursor cursor){
            // The page fragments go into the activity's fragment manager, not this fragment's
            // child manager.
            super(getActivity().getSupportFragmentManager());
            mViewPager = viewPager;
            mCursor = cursor;	
        }
        
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		
		/**
		 * Builds the page on demand by moving the cursor to the row at position; unlike the
		 * activity's pager it passes no item id and skips no answered questions, and a type other
		 * than MultipleChoice or Text yields null.
		 */
		@Override
        public Fragment getItem(int position) {
			mCursor.moveToPosition(position);
        	SurveyQuestion question = new SurveyQuestion(mCursor);
            Fragment f = null;
            
            switch (question.getType()) {
			  case MultipleChoice: 
				  f = MultipleChoiceSurveyQuestionFragment.createFragment(question, mActivityId);
			      break;
			  case Text: 
				  f = FreeResponseSurveyQuestionFragment.createFragment(question, mActivityId);
			      break;
        	}
            return f;
        }
        
        @Override
        public int getCount() {
        	// One page per question row.
        	return mCursor.getCount();
        }
	}
}
