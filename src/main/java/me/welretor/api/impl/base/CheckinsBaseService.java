/*
 * Sends check-in requests to a remote service: the constructor derives every endpoint path from
 * one API segment, and each operation builds a URL with the inherited createUrl helpers, builds an
 * XML body where needed, gets a parser from an abstract factory method and returns the parsed
 * value. Subclasses supply all response parsers, so this class fixes the URLs and request bodies
 * while the subclass fixes how replies are read. setServiceInfo and setRequestsExecutor must be
 * called first, because every URL reads the service info and every request goes through the
 * executor. Three list queries turn one specific server error code each into an empty list instead
 * of an exception.
 */
package me.welretor.api.impl.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.api.model.Attribute;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.StickersLists;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;

/**
 * Concrete subclasses only need to implement the five parser factories at the bottom; everything
 * else is shared request construction.
 */
public abstract class CheckinsBaseService extends BaseService
{
	/**
	 * Server error codes that the matching getBy methods compare against
	 * ResponseException.getErrorCode(); a match means "no results" and becomes an empty ArrayList
	 * rather than a thrown exception.
	 */
	public static final int ERROR_NO_CHECKINS_BY_USER = 201;
	public static final int ERROR_NO_CHECKINS_BY_ITEM_ID = 202;
	public static final int ERROR_NO_CHECKINS_BY_FRIENDS = 208;
	
    /**
     * Base path for all endpoints, fixed per instance; for example apiPart "a" gives
     * "checkins.svc/rest/a/checkins", and createUrl later prefixes the API URL and a slash.
     */
    private final String CHECKINS_SERVICE_URL;
    
    public final String CREATE_URL;
    public final String UPDATE_URL;
    public final String UPLOAD_IMAGE_URL;
    
    public final String LIKE_CREATE_URL;
    public final String LIKE_DELETE_URL;
    
    public final String COMMENT_CREATE_URL;
    public final String GET_COMMENTS_BY_CHECKIN_ID_URL;
    
    public final String GET_BY_ID_URL;
    public final String GET_IN_APPLICATION_URL;
    public final String GET_BY_ITEM_ID_URL;
    public final String GET_BY_USER_ID_URL;
    public final String GET_BY_FRIENDS_URL;
    public final String GET_NEAR_BY_URL;
    
    public final String GET_STICKERS_BY_USER_ID_URL;
    

    public CheckinsBaseService(String apiPart)
    {
        CHECKINS_SERVICE_URL = "checkins.svc/rest/" + apiPart + "/checkins";
        
        CREATE_URL = CHECKINS_SERVICE_URL + "/Create";
        UPDATE_URL = CHECKINS_SERVICE_URL + "/Update";
        UPLOAD_IMAGE_URL = CHECKINS_SERVICE_URL + "/UploadImage";
        
        LIKE_CREATE_URL = CHECKINS_SERVICE_URL + "/CreateLike";
        LIKE_DELETE_URL = CHECKINS_SERVICE_URL + "/DeleteLike";
        
        COMMENT_CREATE_URL = CHECKINS_SERVICE_URL + "/CreateComment";
        // The %s placeholders are filled by the varargs createUrl through String.format, so
        // templates from here down must be passed with matching arguments or the literal %s stays
        // or a format error is raised.
        GET_COMMENTS_BY_CHECKIN_ID_URL = CHECKINS_SERVICE_URL + "/Comments/CheckInId/%s";
        
        GET_BY_ID_URL = CHECKINS_SERVICE_URL + "/CheckinId/%s";
        // Used with createApplicationUrl, which fills the %s with the service's application key
        // rather than a caller value.
        GET_IN_APPLICATION_URL = CHECKINS_SERVICE_URL + "/ApplicationId/%s";
        GET_BY_ITEM_ID_URL = CHECKINS_SERVICE_URL + "/ItemId/%s";
        GET_BY_USER_ID_URL = CHECKINS_SERVICE_URL + "/UserId/%s";
        GET_BY_FRIENDS_URL = CHECKINS_SERVICE_URL + "/FriendsOfUserId/%s";
        GET_NEAR_BY_URL = CHECKINS_SERVICE_URL + "/NearBy";
        
        GET_STICKERS_BY_USER_ID_URL = CHECKINS_SERVICE_URL + "/Stickers/UserId/%s";
    }

    /**
     * Builds the CheckIn body in a fixed element order; ClientTypeId is always written as 2. A
     * null notes value is written as the text "null", because addPostElement uses String.valueOf.
     */
    protected String buildCheckinData(int userId, long itemId, String notes, boolean postToFacebook, boolean postToTwitter, boolean postToLinkedIn, int expectedImageCount)
    {
        StringBuilder data = createPostBuilder("CheckIn");
        addPostElement(data, "ItemId", itemId);
        addPostElement(data, "UserId", userId);
        addPostElement(data, "PostToFacebook", postToFacebook);
        addPostElement(data, "PostToTwitter", postToTwitter);
        addPostElement(data, "ClientTypeId", 2);
        addPostElement(data, "Notes", notes);
        addPostElement(data, "PostToLinkedIn", postToLinkedIn);
        addPostElement(data, "ExpectedImageCount", expectedImageCount);
        endPostElement(data, "CheckIn");
        
        // substring(0) yields the whole builder content as a String, the same as toString().
        return data.substring(0);
    }
    
    /**
     * Same as the simpler builder but nests associations and attribute measurements between Notes
     * and PostToLinkedIn. Both collections must be non-null, since the for-each loops would throw
     * on null; empty collections still emit the empty wrapper elements.
     */
    protected String buildCheckinData(int userId, long itemId, String notes, boolean postToFacebook, boolean postToTwitter, boolean postToLinkedIn, ArrayList<CheckInAssociation> checkInAssociations, HashMap<Attribute, String> measurements, int expectedImageCount)
    {
        StringBuilder data = createPostBuilder("CheckIn");
        
        addPostElement(data, "ItemId", itemId);
        addPostElement(data, "UserId", userId);
        addPostElement(data, "PostToFacebook", postToFacebook);
        addPostElement(data, "PostToTwitter", postToTwitter);
        addPostElement(data, "ClientTypeId", 2);
        addPostElement(data, "Notes", notes);
        
        startPostElement(data, "CheckInAssociations");
        startPostElement(data, "Identifiers");
        for (CheckInAssociation association : checkInAssociations)
        {
            startPostElement(data, "CheckInAssociation");
            addPostElement(data, "ItemId", association.getItemId());
            // A null reason is sent as an element marked i:nil="true" instead of the text "null".
            addPostElementOrNil(data, "Reason", association.getReason());
            endPostElement(data, "CheckInAssociation");
        }
        endPostElement(data, "Identifiers");
        endPostElement(data, "CheckInAssociations");
        
        startPostElement(data, "ItemAttributes");
        startPostElement(data, "Identifiers");
        // HashMap gives no defined iteration order, so the order of Attribute elements in the body
        // can vary between runs.
        for (Map.Entry<Attribute, String> entry : measurements.entrySet())
        {
            startPostElement(data, "Attribute");
            addPostElement(data, "AttributeId", entry.getKey().getAttributeId());
            addPostElement(data, "Value", entry.getValue());
            endPostElement(data, "Attribute");
        }
        endPostElement(data, "Identifiers");
        endPostElement(data, "ItemAttributes");
        
        addPostElement(data, "PostToLinkedIn", postToLinkedIn);
        addPostElement(data, "ExpectedImageCount", expectedImageCount);
        
        endPostElement(data, "CheckIn");
     
        return data.substring(0);
    }
    
    /**
     * Both create overloads POST to the same endpoint and differ only in which body builder they
     * call.
     */
    public Checkin create(int userId, long itemId, String notes, boolean postToFacebook, boolean postToTwitter, boolean postToLinkedIn, int expectedImageCount)
            throws ResponseException
    {
        String apiUrl = createUrl(CREATE_URL);
        
        String data = buildCheckinData(userId, itemId, notes, postToFacebook, postToTwitter, postToLinkedIn, expectedImageCount);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
    
    public Checkin create(int userId, long itemId, String notes, boolean postToFacebook, boolean postToTwitter, boolean postToLinkedIn, ArrayList<CheckInAssociation> checkInAssociations, HashMap<Attribute, String> measurements, int expectedImageCount)
            throws ResponseException
    {
        String apiUrl = createUrl(CREATE_URL);
        
        String data = buildCheckinData(userId, itemId, notes, postToFacebook, postToTwitter, postToLinkedIn, checkInAssociations, measurements, expectedImageCount);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }

    /**
     * Only CheckInId and Notes are sent, so other check-in fields are not part of an update body.
     */
    public String buildUpdateData(String checkinId, String notes)
    {
        StringBuilder data = createPostBuilder("CheckIn");
        addPostElement(data, "CheckInId", checkinId);
        addPostElement(data, "Notes", notes);
        endPostElement(data, "CheckIn");
      
        return data.substring(0);
    }
    
    public Checkin update(String checkinId, String notes) throws ResponseException
    {
        String apiUrl = createUrl(UPDATE_URL);
        
        String data = buildUpdateData(checkinId, notes);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
    
    public String buildDeleteData(String checkinId)
    {
        StringBuilder data = createPostBuilder("CheckIn");
        addPostElement(data, "CheckInId", checkinId);
        addPostElement(data, "IsDisabled", "true");
        endPostElement(data, "CheckIn");
      
        return data.substring(0);
    }
    
    /**
     * Deletion posts to the Update endpoint with IsDisabled set to true rather than calling a
     * separate delete endpoint, and reads the reply with the String delete parser.
     */
    public String delete(String checkinId) throws ResponseException
    {
        String apiUrl = createUrl(UPDATE_URL);
        
        String data = buildDeleteData(checkinId);
        
        IResponseParser<String> parser = createDeleteCheckinParser();
        Response<String> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
	
    /**
     * The image is carried as text inside ImageContents and is XML-escaped like any other value,
     * so the caller must pass it already encoded as a string.
     */
    public String buildImageData(String checkinId, String imageBytes)
    {
        StringBuilder data = createPostBuilder("UploadImage");
        addPostElement(data, "CheckInId", checkinId);
        addPostElement(data, "ImageContents", imageBytes);
        endPostElement(data, "UploadImage");
        
        return data.substring(0);
    }
    
    public Checkin uploadImage(String checkinId, String imageBytes, UploadProgressListener progressListener) throws ResponseException
    {
        String apiUrl = createUrl(UPLOAD_IMAGE_URL);
        
        String data = buildImageData(checkinId, imageBytes);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        // Uses the doPost overload that forwards the progress listener to the executor, so upload
        // progress can be reported for this potentially large body.
        Response<Checkin> response = doPost(parser, apiUrl, data, progressListener);
        
        return response.getValue();
    }
    
    public String buildLikeData(String checkinId, int userId)
    {
        StringBuilder data = createPostBuilder("LikeCheckIn");
        addPostElement(data, "CheckInId", checkinId);
        addPostElement(data, "UserId", userId);
        endPostElement(data, "LikeCheckIn");
      
        return data.substring(0);
    }
    
    public Checkin createLike(String checkinId, int userId, String processId) throws ResponseException
    {
        String apiUrl = createUrl(LIKE_CREATE_URL);
        // processId is added as the activityid query parameter only when it is non-null; otherwise
        // the URL is unchanged.
        apiUrl = appendActivityId(apiUrl, processId);
        
        String data = buildLikeData(checkinId, userId);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
    
    /**
     * Sends exactly the same body as createLike; only the endpoint tells the server to remove the
     * like.
     */
    public Checkin deleteLike(String checkinId, int userId, String processId) throws ResponseException
    {
        String apiUrl = createUrl(LIKE_DELETE_URL);
        apiUrl = appendActivityId(apiUrl, processId);
        
        String data = buildLikeData(checkinId, userId);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }

    public String buildCommentData(String checkinId, int userId, String comments)
    {
        StringBuilder data = createPostBuilder("CheckInComment");
        addPostElement(data, "CheckInId", checkinId);
        addPostElement(data, "UserId", userId);
        addPostElement(data, "Comments", comments);
        endPostElement(data, "CheckInComment");
      
        return data.substring(0);
    }
    
    /**
     * activityId follows the same rule as in the like calls: appended only when non-null.
     */
    public Checkin createComment(String checkinId, int userId, String comments, String activityId) throws ResponseException
    {
        String apiUrl = createUrl(COMMENT_CREATE_URL);
        apiUrl = appendActivityId(apiUrl, activityId);
        
        String data = buildCommentData(checkinId, userId, comments);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
    
    public List<CheckinComment> getCheckinComments(String checkinId) throws ResponseException
    {
        String apiUrl = createUrl(GET_COMMENTS_BY_CHECKIN_ID_URL, checkinId);
        
        IResponseParser<List<CheckinComment>> parser = createCheckinCommentListParser();
        // The two-argument doGet signs the request with the USER_PASSWORD_TOKEN method, which
        // applies to every GET in this class.
        Response<List<CheckinComment>> response = doGet(parser, apiUrl);
        
        return response.getValue();
    }
    
    public Checkin getCheckin(String checkinId) throws ResponseException
    {
        String apiUrl = createUrl(GET_BY_ID_URL, checkinId);
        
        IResponseParser<Checkin> parser = createCheckinParser();
        Response<Checkin> response = doGet(parser, apiUrl);
        
        return response.getValue();
    }
    
    /**
     * Paging is appended after binaryVersion, and -1 means "omit"; for example count 20 and page 2
     * add "&page=2&count=20", while count 20 and page -1 add only "&count=20".
     */
    public List<Checkin> getByUserId(int userId, int count, int page) throws ResponseException
    {
        String apiUrl = createUrl(GET_BY_USER_ID_URL, userId);
        apiUrl = appendPageAndCount(apiUrl, count, page);
        
        IResponseParser<List<Checkin>> parser = createCheckinListParser();
        Response<List<Checkin>> response = null;
        try
        {
        	response = doGet(parser, apiUrl);
        }
        catch(ResponseException e)
        {
        	//There has been an error
        	if (e.getErrorCode() == ERROR_NO_CHECKINS_BY_USER)
        	{
        		//Known error: return an empty list
                return new ArrayList<Checkin>();
        	}
        	else
        	{
        		//Rethrow
        		throw e;
        	}
        }
        
        // response is non-null here because the only path that leaves it null returns or throws
        // inside the catch.
        return response.getValue();
    }
    
    /**
     * Same pattern as getByUserId, but the empty-list case is error code 202, and itemId is a long
     * formatted into the path.
     */
    public List<Checkin> getByItemId(long itemId, int count, int page) throws ResponseException
    {
        String apiUrl = createUrl(GET_BY_ITEM_ID_URL, itemId);
        apiUrl = appendPageAndCount(apiUrl, count, page);
        IResponseParser<List<Checkin>> parser = createCheckinListParser();
        Response<List<Checkin>> response = null;
        
        try
        {
        	   response = doGet(parser, apiUrl);
        }
        catch(ResponseException e)
        {
        	//There has been an error
        	if (e.getErrorCode() == ERROR_NO_CHECKINS_BY_ITEM_ID)
        	{
        		//Known error: return an empty list
                return new ArrayList<Checkin>();
        	}
        	else
        	{
        		//Rethrow
        		throw e;
        	}
        }
        
        return response.getValue();
    }
    
    /**
     * Same pattern as the other user and item queries, with error code 208 marking a user whose
     * friends have no check-ins.
     */
    public List<Checkin> getByFriends(int userId, int count, int page) throws ResponseException
    {
        String apiUrl = createUrl(GET_BY_FRIENDS_URL, userId);
        apiUrl = appendPageAndCount(apiUrl, count, page);

        IResponseParser<List<Checkin>> parser = createCheckinListParser();
        
        Response<List<Checkin>> response = null;
        
        try
        {
        	 response = doGet(parser, apiUrl);
        }
        catch(ResponseException e)
        {
        	//There has been an error
        	if (e.getErrorCode() == ERROR_NO_CHECKINS_BY_FRIENDS)
        	{
        		//Known error: return an empty list
                return new ArrayList<Checkin>();
        	}
        	else
        	{
        		//Rethrow
        		throw e;
        	}
        }
        
        
        return response.getValue();
    }
    
    /**
     * Unlike the other list queries, no error code is treated as an empty result here, so any
     * server error reaches the caller.
     */
    public List<Checkin> getInApplication(int count, int page) throws ResponseException
    {
        String apiUrl = createApplicationUrl(GET_IN_APPLICATION_URL);
        apiUrl = appendPageAndCount(apiUrl, count, page);
        
        IResponseParser<List<Checkin>> parser = createCheckinListParser();
        Response<List<Checkin>> response = doGet(parser, apiUrl);
        
        return response.getValue();
    }
    /**
     * The caller's comma-separated type list goes into one Category element as a single string,
     * and the numeric values are written through String.valueOf.
     */
    public String buildNearByData(double latitude, double longitude, double radius, String validType )
    {
      	 StringBuilder data = createPostBuilder("NearBy");
        addPostElement(data, "Latitude", latitude);
        addPostElement(data, "Longitude", longitude);
        addPostElement(data, "Radius", radius);
        addPostElement(data, "Category",validType);
      	 endPostElement(data, "NearBy");
      	 
      	 return data.toString();
    }
    
    /**
     * A POST is used even though this is a query: paging travels in the URL while the coordinates,
     * radius and categories travel in the XML body.
     */
    public List<Checkin> getNearBy( double latitude, double longitude, double radius, String validTypesCsv, int count, int page) throws ResponseException
    {
        String apiUrl = createUrl(GET_NEAR_BY_URL);
        apiUrl = appendPageAndCount(apiUrl, count, page);
        
        String data = buildNearByData(latitude, longitude, radius, validTypesCsv);
        
        IResponseParser<List<Checkin>> parser = createCheckinListParser();
        Response<List<Checkin>> response = doPost(parser, apiUrl, data);
        
        return response.getValue();
    }
    
    public StickersLists getStickersByUserId(int userId) throws ResponseException
    {
        String apiUrl = createUrl(GET_STICKERS_BY_USER_ID_URL, userId);
        
        IResponseParser<StickersLists> parser = createStickersListsParser();
        Response<StickersLists> response = doGet(parser, apiUrl);
        
        return response.getValue();
    }
    
    /**
     * Each factory is called once per request, so a subclass may return a fresh parser or a shared
     * one as its parsing allows.
     */
    public abstract IResponseParser<Checkin> createCheckinParser();
    public abstract IResponseParser<String> createDeleteCheckinParser();
    public abstract IResponseParser<List<Checkin>> createCheckinListParser();
    public abstract IResponseParser<List<CheckinComment>> createCheckinCommentListParser();
    public abstract IResponseParser<StickersLists> createStickersListsParser();
}
