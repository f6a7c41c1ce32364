/*
 * Builds the item ratings REST endpoints for a given service type and wraps the calls that create,
 * update, fetch and attach images to ratings. Each public call formats a URL with createUrl, and
 * where it posts, it serializes its input into an XML body through the inherited
 * createPostBuilder, addPostElement and endPostElement helpers. The response then goes to a parser
 * supplied by the subclass through the two abstract factory methods. Values come back from
 * Response.getValue, and a ResponseException propagates to the caller except for the no-ratings
 * case in getItemRatingsWithComments.
 */
package me.welretor.api.impl.base;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.ItemRating;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public abstract class ItemRatingsBaseService extends BaseService {

	/**
	 * Error code the server reports when an item has no ratings; getItemRatingsWithComments turns
	 * it into a placeholder list instead of an exception.
	 */
	private static final int NO_RATINGS_FOUND_CODE = 702;

	private final String	ITEM_RATINGS_SERVICE_URL;

	public final String CREATE_URL;
	public final String UPDATE_URL;
	public final String UPLOAD_IMAGE;
	public final String GET_USER_ITEM_RATING_ON_ITEM;
	public final String ITEM_RATINGS_URL;

	/**
	 * serviceType is inserted into every path, so for example "json" gives
	 * "itemratings.svc/rest/json/itemratings/Create" for CREATE_URL; all endpoint strings are
	 * fixed once here and are final.
	 */
	public ItemRatingsBaseService(String serviceType) {
		super();

		ITEM_RATINGS_SERVICE_URL = "itemratings.svc/rest/" + serviceType + "/itemratings";

		CREATE_URL = ITEM_RATINGS_SERVICE_URL + "/Create";
		UPDATE_URL = ITEM_RATINGS_SERVICE_URL + "/Update";
		UPLOAD_IMAGE = ITEM_RATINGS_SERVICE_URL + "/UploadImage";
		// Format template filled in getUserItemRating: the %s takes the application key and the
		// two %d slots take the item id and then the user id, in that order.
		GET_USER_ITEM_RATING_ON_ITEM = ITEM_RATINGS_SERVICE_URL + "/ApplicationId/%s/ItemId/%d/UserId/%d";
		ITEM_RATINGS_URL = ITEM_RATINGS_SERVICE_URL + "/ItemId/%d";

	}

	/**
	 * The XML body always sends IsDisabled as false, so a rating created through this builder is
	 * never posted as disabled.
	 */
	protected String buildCreateData(int itemId,
	        String userName,
	        int rating,
	        String comments,
	        boolean isPostToFacebook,
	        boolean isPostToTwitter) {
		StringBuilder xmlBuilder = createPostBuilder("ItemRating");
		addPostElement(xmlBuilder, "ItemId", itemId);
		addPostElement(xmlBuilder, "Rating", rating);
		addPostElement(xmlBuilder, "Comments", comments);
		addPostElement(xmlBuilder, "IsDisabled", false);
		endPostElement(xmlBuilder, "ItemRating");
		return xmlBuilder.substring(0);
	}

	public ItemRating create(int itemId,
	        String userName,
	        int rating,
	        String comments,
	        boolean isPostToFacebook,
	        boolean isPostToTwitter,
	        String activityId) throws ResponseException {

		String url = createUrl(CREATE_URL);
		// The activity id is appended after the base URL is formed, so it travels on the request
		// URL rather than in the XML body.
		url = appendActivityId(url, activityId);
		String data = buildCreateData(itemId, userName, rating, comments, isPostToFacebook, isPostToTwitter);

		IResponseParser<ItemRating> parser = createItemRatingParser();

		Response<ItemRating> response = doPost(parser, url, data);

		return response.getValue();
	}

	/**
	 * Same element order as buildCreateData with RatingId placed first, which identifies the
	 * rating being changed.
	 */
	protected String buildUpdateData(int ratingId,
	        int itemId,
	        String userName,
	        int rating,
	        String comments,
	        boolean isPostToFacebook,
	        boolean isPostToTwitter) {
		StringBuilder xmlBuilder = createPostBuilder("ItemRating");
		addPostElement(xmlBuilder, "RatingId", ratingId);
		addPostElement(xmlBuilder, "ItemId", itemId);
		addPostElement(xmlBuilder, "Rating", rating);
		addPostElement(xmlBuilder, "Comments", comments);
		addPostElement(xmlBuilder, "IsDisabled", false);
		endPostElement(xmlBuilder, "ItemRating");
		return xmlBuilder.substring(0);
	}

	public ItemRating update(int ratingId,
	        int itemId,
	        String userName,
	        int rating,
	        String comments,
	        boolean isPostToFacebook,
	        boolean isPostToTwitter,
	        String activityId) throws ResponseException {

		String url = createUrl(UPDATE_URL);
		url = appendActivityId(url, activityId);
		String data = buildUpdateData(ratingId, itemId, userName, rating, comments, isPostToFacebook, isPostToTwitter);

		IResponseParser<ItemRating> parser = createItemRatingParser();

		Response<ItemRating> response = doPost(parser, url, data);

		return response.getValue();
	}

	/**
	 * The image string is placed in ImageContents as given; this method applies no encoding of its
	 * own.
	 */
	protected String builduploadImageData(int ratingId, String image) {
		StringBuilder xmlBuilder = createPostBuilder("UploadImage");
		addPostElement(xmlBuilder, "RatingId", ratingId);
		addPostElement(xmlBuilder, "ImageContents", image);
		endPostElement(xmlBuilder, "UploadImage");
		return xmlBuilder.substring(0);
	}

	public ItemRating uploadImage(int ratingId, String image) throws ResponseException {
		String url = createUrl(UPLOAD_IMAGE);
		String data = builduploadImageData(ratingId, image);

		IResponseParser<ItemRating> parser = createItemRatingParser();

		Response<ItemRating> response = doPost(parser, url, data);

		return response.getValue();
	}

	public ItemRating getUserItemRating(int itemId, int userId) throws ResponseException {
		String url = createUrl(GET_USER_ITEM_RATING_ON_ITEM, getApplicationKey(), itemId, userId);

		IResponseParser<ItemRating> parser = createItemRatingParser();

		Response<ItemRating> response = doGet(parser, url);

		return response.getValue();
	}

	public List<ItemRating> getItemRatingsWithComments(int itemId) throws ResponseException {
		String url = createUrl(ITEM_RATINGS_URL, itemId);
		List<ItemRating> itemRatings;
		try {
			IResponseParser<List<ItemRating>> parser = createItemRatingCommentsParser();
			Response<List<ItemRating>> response = doGet(parser, url);
			itemRatings = response.getValue();
		} catch (ResponseException ex) {
			// On code 702 the method returns a one-element list whose only rating has item id -1
			// instead of an empty list, so callers must check for that marker; for an item with no
			// ratings the result is a list holding one ItemRating with itemId -1. Any other error
			// code is rethrown unchanged.
			if (ex.getErrorCode() == NO_RATINGS_FOUND_CODE) {
				itemRatings = new ArrayList<ItemRating>();
				ItemRating i = new ItemRating();
				i.setItemId(-1);
				itemRatings.add(i);
			} else {
				throw ex;
			}
		}

		return itemRatings;
	}

	/**
	 * Subclasses supply the parsers that turn a response into ratings; the list parser is used
	 * only by getItemRatingsWithComments, the single-rating parser by every other call.
	 */
	protected abstract IResponseParser<List<ItemRating>> createItemRatingCommentsParser();

	protected abstract IResponseParser<ItemRating> createItemRatingParser(); 

}
