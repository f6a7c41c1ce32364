/*
 * Shows a rate-and-review dialog for an activity-feed item passed in through the fragment
 * arguments. When the user has rated before, the rating bar and comment are prefilled from the
 * item's first call to action. Submit posts the review through a Reviewer. When onItemRating
 * receives the resulting ItemRating, the item's first call to action is updated in memory, the
 * activity feed is refreshed, and the rating is inserted into the content provider on a background
 * thread. mRatingId carries the existing rating id into postReview, or -1 when there is none.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.Reviewer;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.api.model.activityfeed.CurrentUserAction;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.provider.DDProvider;
import me.welretor.views.MinumumRatingListener;
import me.welretor.views.activityfeed.UpdateActivitiesAfterCallToActionTask;

import org.apache.commons.lang.StringUtils;

public class RatingDialogFragment extends DialogFragment {
	public static final String ACTIVITY_KEY = "activityFeedItem";
	public static final String FRAGMENT_TAG = "RatingDialogFragment";
	private static final int DEFAULT_RATING = 5;
			
	private Activity mActivity;
	private ActivityFeedItem mActivityFeedItem;
	private TextView mItemNameView;
	private RatingBar mRatingBar;
	private EditText mCommentsEditText;
	/**
	 * Stays -1 unless onCreateDialog finds an earlier rating. It is passed as the first argument
	 * of postReview.
	 */
	private int mRatingId = -1;
		
	/**
	 * The item is kept in the argument Bundle so that it survives fragment re-creation.
	 * onCreateDialog reads it back under ACTIVITY_KEY.
	 */
	public static RatingDialogFragment createInstance(ActivityFeedItem activityFeedItem) {
		RatingDialogFragment fragment = new RatingDialogFragment();
		
		Bundle extras = new Bundle();
		extras.putSerializable(ACTIVITY_KEY, activityFeedItem);

		fragment.setArguments(extras);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		Bundle extras = getArguments();
		mActivityFeedItem = (ActivityFeedItem) extras.getSerializable(ACTIVITY_KEY);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.rate_review)
			.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int id) {					
					submitReview();					
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int id) {
					// Don't do anything
				}
			});

		View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.rating_dialog,  null);
		builder.setView(dialogLayout);
		
		mItemNameView = (TextView) dialogLayout.findViewById(R.id.rating_dialog_item_name);
		mRatingBar = (RatingBar) dialogLayout.findViewById(R.id.rating_dialog_item_rating);
		mCommentsEditText = (EditText) dialogLayout.findViewById(R.id.rating_dialog_comment);
		
		mItemNameView.setText(mActivityFeedItem.getTarget().getName());
		
		// Only the first call to action is read. The code assumes the list has at least one
		// element and that the element is a CallToAction.
		CurrentUserAction currentUserAction = ((CallToAction) mActivityFeedItem.getCallToAction().get(0)).getCurrentUserAction();
		if(currentUserAction!=null && currentUserAction.getRating() != null) {
			Rating rating = currentUserAction.getRating();
			mRatingBar.setRating(rating.getRating());
			mRatingId = currentUserAction.getRating().getId();
			// A blank comment leaves the field empty. Otherwise the cursor is placed after the
			// last character so that typing continues the old comment.
			if(!StringUtils.isBlank(rating.getComment())) {
				mCommentsEditText.setText(rating.getComment());
				mCommentsEditText.setSelection(rating.getComment().length());
			}
		} else {
			// With no earlier rating, the bar starts at DEFAULT_RATING, which is 5.
			mRatingBar.setRating(DEFAULT_RATING);
		}
		mRatingBar.setOnRatingBarChangeListener(new MinumumRatingListener());

		return builder.create();
	}
	
	private void submitReview() {
		
		// Overrides onItemRating to receive the saved ItemRating. The rating is copied into the
		// feed item's model before the item is handed to the refresh task, so the refreshed item
		// carries the new rating.
		Reviewer reviewer = new Reviewer(getActivity()) {
			
			@Override
			protected void onItemRating(ItemRating resultRating) {
				CurrentUserAction currentUserAction = ((CallToAction) mActivityFeedItem.getCallToAction().get(0)).getCurrentUserAction();
				// A first-time rating has no CurrentUserAction yet, so one is created and attached
				// to the first call to action before its rating is set.
				if(currentUserAction == null) {
					currentUserAction = new CurrentUserAction();
					((CallToAction) mActivityFeedItem.getCallToAction().get(0)).setCurrentUserAction(currentUserAction);
				}
				Rating rating = new Rating();

				rating.setComment(resultRating.getComments());
				// Storing the returned id here means a later dialog for the same item reads it
				// back into mRatingId.
				rating.setId(resultRating.getRatingId());
				rating.setRating(resultRating.getRating());

				currentUserAction.setRating(rating);
				((CallToAction) mActivityFeedItem.getCallToAction().get(0)).setHasCurrentUserPerformedAction(true);

				// update the activities
				new UpdateActivitiesAfterCallToActionTask(mActivity).execute(new ActivityFeedItem[] { mActivityFeedItem });							
				
				// The feed refresh and the provider insert run as two separate AsyncTasks, so the
				// order in which they complete is not fixed.
				new UpdateRatingTask().execute(resultRating);				
			}
		};
		
		String userName = StateManager.getUserName(getActivity());
		// The bar's float rating is rounded to an int, so 3.5 becomes 4 through Math.round. The
		// two false flags are passed as they stand, followed by the comment text and the activity
		// id.
		reviewer.postReview(mRatingId, mActivityFeedItem.getTarget().getId(), userName, Math.round(mRatingBar.getRating()), 
				false, false, mCommentsEditText.getText().toString(), mActivityFeedItem.getActivityId());
	}
	
	/**
	 * Inserts one ItemRating into DDProvider's ratings for its item, off the UI thread. Only
	 * params[0] is used.
	 */
	protected class UpdateRatingTask extends AsyncTask<ItemRating, Void, Void>  {

		@Override
		protected Void doInBackground(ItemRating... params) {
						
			ItemRating rating = params[0];
			// The item id is turned into a string by concatenation with an empty string to build
			// the per-item ratings URI.
			Uri ratingsUri = DDProvider.ItemRatingsTable.buildRatingsForItemUri(rating.getItemId() +"");
			ContentResolver cr = mActivity.getContentResolver();
			cr.insert(ratingsUri, DDProvider.getContentValuesForItemRating(rating));
			return null;
		}
		
	}
}
