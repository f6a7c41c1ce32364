/*
 * Sends review text as a new or updated item rating, taking the text from a dialog or directly
 * from the caller. show and postReview store the rating details in fields, then the text reaches
 * performReview, whose ApiCaller reads those fields on its background thread. A ratingId of -1
 * creates a rating, any other value updates that rating, and onItemRating receives the server's
 * result.
 */
package me.welretor.action;

import android.content.Context;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.ItemRating;
import me.welretor.api.services.ResponseException;

public class Reviewer extends TextCollector
{
	private int ratingId;
	private int businessId;
	private String userName;
	private int rating;
	private boolean isPostToFacebook;
	private boolean isPostToTwitter;
	private String activityId;
	
	public Reviewer(Context context) {
		super(context);
	}
	
	/**
	 * The details are read only when callApi runs. Calling show or postReview again before then
	 * replaces them for the earlier review too.
	 */
	public void show(int ratingId, int businessId, String userName, int rating, boolean isPostToFacebook, boolean isPostToTwitter, String activityId)
	{
		this.ratingId = ratingId;
		this.businessId = businessId;
		this.userName = userName;
		this.rating = rating;
		this.isPostToFacebook = isPostToFacebook;
		this.isPostToTwitter = isPostToTwitter;
		this.activityId = activityId;
		
		super.show(R.string.review, R.string.review_done, R.string.review_cancel);
	}
	
	public void postReview(int ratingId, int id, String userName, int rating, boolean isPostToFacebook, boolean isPostToTwitter, String shoutMessage, final String activityId)
	{
		this.ratingId = ratingId;
		this.businessId = id;
		this.userName = userName;
		this.rating = rating;
		this.isPostToFacebook = isPostToFacebook;
		this.isPostToTwitter = isPostToTwitter;
		this.activityId = activityId;
		
		performReview(shoutMessage);
	}
	
	@Override
	protected void onTextCollected(String text) {
		super.onTextCollected(text);
		performReview(text);
	}
	
	protected void performReview(String review) {
		// Example: ratingId -1 gives review_adding, review_added and createItemRating. ratingId 42
		// gives review_updating, review_updated and updateItemRating(42, ...).
		int messageBefore = ratingId == -1? R.string.review_adding : R.string.review_updating;
		int messageAfter = ratingId == -1? R.string.review_added : R.string.review_updated;
		
		ApiCaller<ItemRating> caller = new ApiCaller<ItemRating>(getContext(), "review", messageBefore, messageAfter) {
			@Override
			protected ItemRating callApi(Object... args) throws ResponseException {
				return (ratingId == -1)?
						ServerApi.createItemRating(businessId, userName, rating, (String)args[0], isPostToFacebook, isPostToTwitter, activityId) :
						ServerApi.updateItemRating(ratingId, businessId, userName, rating, (String)args[0], isPostToFacebook, isPostToTwitter, activityId);
			}
			protected void onCallback(ItemRating itemRating, Object... args) {
				super.onCallback(itemRating, args);
				
				onItemRating(itemRating);
				
			}
		};
		// The review text is the only call argument and arrives in callApi as args[0].
		caller.doCall(review);
	}
	
	/**
	 * Empty hook that runs after the success toast. Override it to use the returned rating.
	 */
	protected void onItemRating(ItemRating rating)
	{
	
	}
	
}
