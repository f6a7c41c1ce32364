package me.welretor.views;

import android.widget.RatingBar;

/**
 * Keeps a user from choosing zero stars: a rating dragged down to zero snaps back to one star.
 * Ratings set from code are left alone.
 */
public class MinumumRatingListener implements RatingBar.OnRatingBarChangeListener {

	private static final float MINIMUM_RATING = 1;

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The nested setRating reports fromUser as false, so it does not come back here.
		if (fromUser && rating < MINIMUM_RATING) {
			ratingBar.setRating(MINIMUM_RATING);
		}
	}
}
