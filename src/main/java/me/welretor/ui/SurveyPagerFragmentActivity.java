/*
 * Runs a survey as a sequence of question pages. onCreate reads the survey, the optional item id
 * and the activity id from the intent, then starts a loader for the survey's questions ordered by
 * question_id. onLoadFinished builds a PagerAdapter that holds one fragment per row and jumps to
 * the first unanswered question. Answering advances through nextPage, and selecting an already
 * answered page advances again, so answered rows are skipped. Moving past the last page marks the
 * survey completed, saves it on a background task and replaces this screen with the finished
 * screen.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CustomViewPager;
import me.welretor.views.UnderlinePageIndicator;

public class SurveyPagerFragmentActivity extends BaseNavigationDrawerFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPagerCallbacks {
	public static final String SURVEY = "survey";
	public static final String ITEM_ID = "itemId";
	
	private CustomViewPager mViewPager;
	private UnderlinePageIndicator mPagerIndicator;
	/**
	 * Loader id; this activity starts only this one loader.
	 */
	public static int SURVEY_QUESTIONS_LOADER = 0;
	private Survey mSurvey;
	private int mItemId;
	private String mActivityId;
	
	public static Intent createIntent(Context context, Survey survey) {
        Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
        intent.putExtra(SURVEY, survey);
        return intent;
    }
	
	public static Intent createIntent(Context context, Survey survey, String activityId) {
        Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
        intent.putExtra(SURVEY, survey);
        intent.putExtra("activity_id", activityId);
        return intent;
	}
	
	public static Intent createIntent(Context context, Survey survey, int itemId) {
        Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
        intent.putExtra(SURVEY, survey);
        intent.putExtra(ITEM_ID, itemId);
        
        return intent;
    }
	
	public static Intent createIntent(Context context, Survey survey, int itemId, String activityId) {
        Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
        intent.putExtra(SURVEY, survey);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra("activity_id", activityId);
        return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mSurvey = (Survey)getIntent().getSerializableExtra(SURVEY);
		// -1 when absent; createFragment treats any value of 0 or below as no item.
		mItemId = getIntent().getIntExtra(ITEM_ID, -1);
		mActivityId = getIntent().getStringExtra("activity_id");
		
		mViewPager = (CustomViewPager)findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);
		// With swiping off, the user cannot drag between pages, so pages change only through calls
		// such as nextPage.
		mViewPager.setSwipeEnabled(false);
		mPagerIndicator= (UnderlinePageIndicator)findViewById(R.id.pager_indicator);
		mPagerIndicator.setVisibility(View.VISIBLE);
		
		int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);

        mPagerIndicator.setBackgroundColor(brandColor);
        
		// restartLoader discards any earlier load for this id, so the questions are queried again
		// each time the activity is created.
		getSupportLoaderManager().restartLoader(SURVEY_QUESTIONS_LOADER, null, this);
	}
	
	

	/**
	 * Remove view pager and adapter
	 * **/
	@Override
	public void hideViewPager(){
		// Closing the adapter closes its cursor and removes its fragments before the pager is
		// emptied; the null check covers only the pager, so onLoadFinished must already have set
		// an adapter.
		if(mViewPager != null) {
			PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
			adapter.close();
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			mPagerIndicator.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int cursorId, Bundle args) {
		// mSurvey comes from the intent in onCreate, which runs before the loader is started.
		final Uri surveyQuestionsUri = DDProvider.SurveyQuestionTable.buildQuestionsForSurveyUri(""+mSurvey.getSurveyId());
        final CursorLoader loader = new CursorLoader(this, surveyQuestionsUri, UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null, "question_id");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		
		// A fresh adapter is built on every load, and it creates all question fragments up front;
		// registering it with the indicator routes page changes to its onPageSelected.
		PagerAdapter adapter = new PagerAdapter(mViewPager, cursor);
		mViewPager.setAdapter(adapter);
		mPagerIndicator.setViewPager(mViewPager);
		mPagerIndicator.setOnPageChangeListener(adapter);
		
		// On an empty cursor hasRows is false, so the loop breaks on its first pass without
		// reading a column.
		boolean hasRows = cursor.moveToFirst();
		Log.d("DD", "cursor size: " + cursor.getCount() + " cursorIsAfterLast " + cursor.isAfterLast() + " cursor position: " + cursor.getPosition());
		// advance to the first unanswered question
		do{
			Log.d("DD", "in do while, cursor position: " + cursor.getPosition());
			// Column 1 holds the answered flag, and 1 means answered; with flags 1,0,0 the loop
			// stops at position 1 and the title reads 2 of 3.
			boolean answered = hasRows && cursor.getInt(1) == 1;
			if(!answered)
				break;
		}while(cursor.moveToNext());
		Log.d("DD", "after while cursor position: " + cursor.getPosition());
		// If every row is answered the loop ends after the last row, so position equals the count,
		// for example 3 for three rows.
		int position = cursor.getPosition();
		mPagerIndicator.setCurrentItem(position);
		
		// Math.min turns that case into 3 of 3 rather than 4 of 3; an empty cursor shows 0 of 0.
		String title = getString(R.string.question_n_of_n, Math.min(position+1, cursor.getCount()), cursor.getCount());
		getSherlock().setTitle(title);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	/**
	 * Moves one page forward; on the last page it instead marks the survey completed by the
	 * current user and saves it, which ends this activity.
	 */
	public void nextPage() {
		int currentItem = mViewPager.getCurrentItem();
		if( currentItem + 1 < mViewPager.getAdapter().getCount()) {
			mViewPager.setCurrentItem(currentItem+1, true);
		}
		else {
			mSurvey.setCompletedByCurrentUser(true);
			new UpdateSurveyTask().execute(mSurvey);
		}
	}

	/**
	 * Holds one fragment per cursor row, all built up front, and listens for page selection to
	 * skip answered questions and update the title.
	 */
	private class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private List<Fragment> mFragments;
		private Cursor mCursor;
		private ViewPager mViewPager;
		private SurveyPagerFragmentActivity mActivity = SurveyPagerFragmentActivity.this;
		
        public PagerAdapter(ViewPager viewPager, Cursor cursor){
            super(getSupportFragmentManager());
            mViewPager = viewPager;
            mCursor = cursor;
            mFragments = new ArrayList<Fragment>();
            createFragments();
            // This title always shows question 1; onLoadFinished then sets it to the real
            // position.
            mActivity.getSherlock().setTitle(getString(R.string.question) + "1 " + getString(R.string.of) + " " + mCursor.getCount());
        }
        
        /**
         * Walks every row once and appends one fragment per row, so a list index equals its cursor
         * position; createFragment moves the cursor, but to the same row, so moveToNext still
         * advances by one.
         */
        private void createFragments() {
    		if(mCursor.moveToFirst()) {
    			while(!mCursor.isAfterLast()) {
    				Fragment fragment = createFragment(mCursor.getPosition());
    				mFragments.add(fragment);
    				mCursor.moveToNext();		
    			}
    		} 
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
			// Selecting an answered page calls nextPage at once, which can skip several answered
			// pages in a row, or finish the survey when the last page is answered.
			mCursor.moveToPosition(position);
			int answered = mCursor.getInt(1);
			if(answered == 1) {
				nextPage();
				return;
			}
			mActivity.getSupportActionBar().setTitle(getString(R.string.question) + " " + (position+1) + " " + getString(R.string.of) + " " + mCursor.getCount());
		}
		
		@Override
        public Fragment getItem(int position) {
			return mFragments.get(position);
        }

        
        @Override
        public int getCount() {
        	// Reports zero pages once close has closed and nulled the cursor, so the pager shows
        	// nothing after hideViewPager.
        	return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
        }
        
        /**
         * An mItemId above 0 selects the overload that also carries the item id; a question type
         * other than MultipleChoice or Text leaves the result null.
         */
        private Fragment createFragment(int position) {
        	mCursor.moveToPosition(position);
        	SurveyQuestion question = new SurveyQuestion(mCursor);
            Fragment f = null;
            
            switch (question.getType()) {
			  case MultipleChoice: 
				  if(mItemId > 0)
					  f = MultipleChoiceSurveyQuestionFragment.createFragment(question, mItemId, mActivityId);
				  else
					  f = MultipleChoiceSurveyQuestionFragment.createFragment(question, mActivityId);
			      break;
			  case Text: 
				  if(mItemId > 0)
					  f = FreeResponseSurveyQuestionFragment.createFragment(question, mItemId, mActivityId);
				  else
					  f = FreeResponseSurveyQuestionFragment.createFragment(question, mActivityId);
				  
			      break;
        	}
            return f;
        }
        
        /**
         * Only the first call has any effect, because it nulls the cursor; all fragments are
         * removed in one transaction, and notifyDataSetChanged makes the pager pick up the count
         * of zero.
         */
        public void close() {
			if(mCursor != null) {
				mCursor.close();
				mCursor = null;
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				
				for(Fragment fragment : mFragments) {
					transaction.remove(fragment);
				}
				transaction.commit();
				mFragments.clear();
				notifyDataSetChanged();
			}
        }
	}
	
	/**
	 * Writes the survey's content values to its provider row off the main thread, then notifies
	 * the global survey URI so that observers registered on it learn of the change.
	 */
	private class UpdateSurveyTask extends AsyncTask<Survey, Void, Void> {

		@Override
		protected Void doInBackground(Survey... arg0) {
			Survey survey = arg0[0];
			Uri uri = DDProvider.SurveyTable.buildSurveyForId(""+survey.getSurveyId());
			getContentResolver().update(uri, DDProvider.getContentValuesForSurvey(survey), null, null);
			getContentResolver().notifyChange(DDProvider.SurveyTable.GLOBAL_SURVEY_URI, null);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			// Runs only after the write has finished, so the finished screen opens after the
			// update is stored and this screen is closed.
			Intent intent = SurveyFinishedFragmentActivity.createIntent( 
					SurveyPagerFragmentActivity.this, mSurvey);
			startActivity(intent);
			finish();
		}
		
	}
}
