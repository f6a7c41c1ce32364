package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.CheckInAssociations;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Image;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.User;

import org.apache.commons.lang.StringUtils;

/**
 * The Class ActivityFeedItem.
 */
public class ActivityFeedItem implements Serializable{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The activity id. */
	private String activityId;

	/** The mapping id. */
	private String mappingId;

	/** The source. */
	private User source;

	/** The type. */
	private ActivityType type;

	/** The target. */
	private ActivityTarget target;

	/** The verb. */
	private String verb;

	/** The call to action. */
	private List<CallToAction> callToAction;

	/** The comments. */
	private List<CheckinComment> comments;

	/** The current user like this. */
	private boolean currentUserLikeThis=false;

	/** The likes. */
	private List<LikeCheckIn> likes;

	/** The images. */
	private List<Image> images;

	/** The created. */
	private Date created;

	/** The notes. */
	private String notes;

	/** The purpose. */
	private ActivityContext activityContext;

	/** The associations. */
	private List<CheckInAssociation> associations;

	/**
	 * Filled from column 23 or by the owning ActivityFeedGroup when it parses its items.
	 */
	private String activityGroupId;
	
	private boolean hasUserPerformedAction;
	
	/** True if this was promoted by the organizer. */
	private boolean isPromoted;

	/**
	 * Instantiates a new activity feed item.
	 */
	public ActivityFeedItem() {

	}
	
	/**
	 * Reads an activity_feed row joined with the source user's columns, by fixed position. Column
	 * 23 is the group id, and 26 to 47 fill the User. Flag columns are 1 or 0, and any value other
	 * than 1 reads as false. The column order must match the query that built the cursor.
	 */
	public ActivityFeedItem(Cursor cursor, Gson gson) {
		this.activityId=cursor.getString(1);
		this.mappingId=cursor.getString(9);
		this.activityGroupId=cursor.getString(23);
		User source=new User();
		source.setUserId(cursor.getInt(26));
		source.setCity(cursor.getString(27));
		source.setBio(cursor.getString(28));
		source.setCompany(cursor.getString(29));
		source.setEmailAddress(cursor.getString(30));
		source.setFacebookUserId(cursor.getString(31));
		source.setLinkedInId(cursor.getString(47));
		source.setUserName(cursor.getString(43));
		source.setFirstName(cursor.getString(32));
		source.setLastName(cursor.getString(38));
		source.setFollowingCurrentUser(cursor.getInt(46)==1?true:false);
		source.setFollowedByCurrentUser(cursor.getInt(45)==1?true:false);
		source.setImageUrl(cursor.getString(33));
		source.setOAuthConnectedToFacebook(cursor.getInt(34)==1?true:false);
		source.setOAuthConnectedToTwitter(cursor.getInt(35)==1?true:false);
		source.setOAuthConnectedToLinkedIn(cursor.getInt(36)==1?true:false);
		source.setTitle(cursor.getString(41));
		this.source=source;
		int typeValue=cursor.getInt(19);
		// Types are stored by ordinal, so new ActivityType values must be added at the end. There
		// are 12 values (0 to 11), and a stored 12 or more becomes Unknown rather than throwing.
		this.type=typeValue<ActivityType.values().length?ActivityType.values()[typeValue]:ActivityType.Unknown;
		this.target=new ActivityTarget(cursor);
		this.verb=cursor.getString(20);
		String callTOActionDb=cursor.getString(2);
		// Null or empty JSON columns leave the field null rather than an empty list. Callers must
		// null-check these lists.
		if(!StringUtils.isEmpty(callTOActionDb)){
			this.callToAction=gson.fromJson(callTOActionDb,new TypeToken<List<CallToAction>>(){}.getType());
		}
		String commentsDb=cursor.getString(4);
		if(!StringUtils.isEmpty(commentsDb)){
			this.comments=CheckinComment.createCommentList(commentsDb,gson);
		}
		String likesDb=cursor.getString(8);
		if(!StringUtils.isEmpty(likesDb)){
			this.likes=LikeCheckIn.createLikeList(likesDb,gson);
		}

		String imagesDb=cursor.getString(7);
		if(!StringUtils.isEmpty(imagesDb)){
			this.images=Image.createImageList(imagesDb,gson);
		}
		String associationDb=cursor.getString(3);
		if(!StringUtils.isEmpty(associationDb)){
			this.associations=CheckInAssociations.createLikeList(associationDb,gson);
		}
		String activityContextDb=cursor.getString(21);
		if(!StringUtils.isEmpty(activityContextDb)){
			this.activityContext=gson.fromJson(activityContextDb,new TypeToken<ActivityContext>(){}.getType());
		}
		this.created=new Date(cursor.getLong(5));
		this.currentUserLikeThis=cursor.getInt(6)==1?true:false;
		this.notes=cursor.getString(22);
		// There is no setter for this field. It is only set from column 24, so items built from a
		// Checkin or by Gson keep their default unless Gson fills it.
		this.hasUserPerformedAction=cursor.getInt(24)==1?true:false;
		this.isPromoted = cursor.getInt(25) == 1 ? true : false;
	}

	/**
	 * Create ActivityFeedItem from checkin object
	 * @param checkin
	 * @param activityId
	 */
	public ActivityFeedItem(Checkin checkin, String activityId) {
	
		// checkin.getBusiness() must be non-null. This constructor leaves activityGroupId,
		// callToAction and activityContext null, and uses the fixed type ItemCheckedIn with the
		// verb "checked into".
		this.setSource(checkin.getUser());
		this.setActivityId(activityId);
		this.setAssociations(checkin.getCheckInAssociations());
		this.setComments(checkin.getComments());
		this.setCreated(checkin.getCreated());
		this.setCurrentUserLikeThis(checkin.getCurrentUserLikesThis());
		this.setImages(checkin.getImages());
		this.setLikes(checkin.getLikes());
		this.setMappingId(checkin.getCheckInId());
		this.setNotes(checkin.getNotes());
		//now target
		ActivityTarget target=new ActivityTarget();
		target.setDescription(checkin.getBusiness().getDescription());
		target.setId(checkin.getBusiness().getItemId());
		target.setImageUrl(checkin.getBusiness().getImageUrl());
		target.setName(checkin.getBusiness().getName());
		target.setDataType("item");
		this.setTarget(target);
		this.setPromoted(checkin.isPromoted());
		this.setType(ActivityType.ItemCheckedIn);
		this.setVerb("checked into");

	}

	/**
	 * Gets the associations.
	 *
	 * @return the associations
	 */
	public List<CheckInAssociation> getAssociations() {
		return associations;
	}

	/**
	 * Sets the associations.
	 *
	 * @param associations the associations to set
	 */
	public void setAssociations(List<CheckInAssociation> associations) {
		this.associations = associations;
	}

	/**
	 * Gets the activity id. This is the activity id
	 *
	 * @return the activityId
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * Sets the activity id. This is the activity id
	 *
	 * @param activityId the activityId to set
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * Gets the mapping id.
	 * Example if the type is Badge. this would be the mappingId of the badge
	 * @return the mappingId
	 */
	public String getMappingId() {
		return mappingId;
	}

	/**
	 * Sets the mapping id.
	 * Example for BadgeAwarded type this would be the mappingId of the badge
	 * @param mappingId the mappingId to set
	 */
	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	public User getSource() {
		return source;
	}

	/**
	 * Sets the source.
	 *
	 * @param source the source to set
	 */
	public void setSource(User source) {
		this.source = source;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public ActivityType getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the type to set
	 */
	public void setType(ActivityType type) {
		this.type = type;
	}

	/**
	 * Gets the target.
	 *
	 * @return the target
	 */
	public ActivityTarget getTarget() {
		return target;
	}

	/**
	 * Sets the target.
	 *
	 * @param target the target to set
	 */
	public void setTarget(ActivityTarget target) {
		this.target = target;
	}

	/**
	 * Gets the verb.
	 *
	 * @return the verb
	 */
	public String getVerb() {
		return verb;
	}

	/**
	 * Sets the verb.
	 *
	 * @param verb the verb to set
	 */
	public void setVerb(String verb) {
		this.verb = verb;
	}

	/**
	 * Gets the call to action.
	 *
	 * @return the callToAction
	 */
	public List<CallToAction> getCallToAction() {
		return callToAction;
	}

	/**
	 * Sets the call to action.
	 *
	 * @param callToAction the callToAction to set
	 */
	public void setCallToAction(List<CallToAction> callToAction) {
		this.callToAction = callToAction;
	}

	/**
	 * Gets the comments.
	 *
	 * @return the comments
	 */
	public List<CheckinComment> getComments() {
		return comments;
	}

	/**
	 * Sets the comments.
	 *
	 * @param comments the comments to set
	 */
	public void setComments(List<CheckinComment> comments) {
		this.comments = comments;
	}

	/**
	 * Checks if is current user like this.
	 *
	 * @return the currentUserLikeThis
	 */
	public boolean isCurrentUserLikeThis() {
		return currentUserLikeThis;
	}

	/**
	 * Sets the current user like this.
	 *
	 * @param currentUserLikeThis the currentUserLikeThis to set
	 */
	public void setCurrentUserLikeThis(boolean currentUserLikeThis) {
		this.currentUserLikeThis = currentUserLikeThis;
	}

	/**
	 * Gets the likes.
	 *
	 * @return the likes
	 */
	public List<LikeCheckIn> getLikes() {
		return likes;
	}

	/**
	 * Sets the likes.
	 *
	 * @param likes the likes to set
	 */
	public void setLikes(List<LikeCheckIn> likes) {
		this.likes = likes;
	}

	/**
	 * Gets the images.
	 *
	 * @return the images
	 */
	public List<Image> getImages() {
		return images;
	}

	/**
	 * Sets the images.
	 *
	 * @param images the images to set
	 */
	public void setImages(List<Image> images) {
		this.images = images;
	}

	/**
	 * Gets the created.
	 *
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * Sets the created.
	 *
	 * @param created the created to set
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Gets the notes.
	 *
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the notes.
	 *
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Gets the purpose.
	 *
	 * @return the purpose
	 */
	public ActivityContext getActivityContext() {
		return activityContext;
	}

	/**
	 * Sets the purpose.
	 *
	 * @param activityContext the purpose to set
	 */
	public void setActivityContext(ActivityContext activityContext) {
		this.activityContext = activityContext;
	}

	/**
	 * Gets the activity group id.
	 *
	 * @return the activityGroupId
	 */
	public String getActivityGroupId() {
		return activityGroupId;
	}

	/**
	 * Sets the activity group id.
	 *
	 * @param activityGroupId the activityGroupId to set
	 */
	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	//Public Methods

	/**
	 * Is checkin associations visible.
	 *
	 * @return true, if successful
	 */
	public boolean isCheckinAssociationsVisible(){
		return associations !=null && !associations.isEmpty();
	}

	/**
	 * Determines if the feed item item has one or more comments or likes
	 *
	 * @return true, if successful
	 */
	public boolean hasCommentsOrLikes(){
		return (likes!=null && !likes.isEmpty()) ||
				(comments!=null && !comments.isEmpty());

	}

	/**
	 * Determines if the feed item header panel with the likes and comment count is visible
	 *
	 * @return true, if successful
	 */
	public boolean isLikesAndCommentPanelVisible(){

		// The panel shows whenever either part produced text, including text made only of spaces.
		return (getLikesandCommentDisplayText().length()>0);


	}

	/**
	 * Gets the likesand comment display text.
	 *
	 * @return the likesand comment display text
	 */
	public String getLikesandCommentDisplayText(){
		StringBuilder likeAndCommentTextBuilder=new StringBuilder();
		String likeNumberDisplay=getLikesNumberDisplay();
		String commentNumberDisplay=getCommentNumberDisplay();
		boolean hasLikes=false;
		if(likeNumberDisplay!=null){
			hasLikes=true;
			likeAndCommentTextBuilder.append(likeNumberDisplay);
		}
		if(commentNumberDisplay!=null){
			if(hasLikes){
				// The localized "and" is inserted only when both a likes part and a comments part
				// are present.
				likeAndCommentTextBuilder.append(" "+WelreTorApplication.getInstance().getString(R.string.and)+" ");
			}
			likeAndCommentTextBuilder.append(commentNumberDisplay);
		}
		return likeAndCommentTextBuilder.toString();
	}

	/**
	 * Gets the comment number display.
	 *
	 * @return the comment number display
	 */
	private String getCommentNumberDisplay(){
		// Counts only comments beyond the first two. With 2 or fewer it returns null; 3 gives the
		// single-comment string, and 5 gives "3" followed by the plural string.
		if(comments != null && !comments.isEmpty() && comments.size()>2){
			if(comments.size()==3){
				// The padding spaces are part of the returned text, so the panel text carries them
				// too.
				return " "+WelreTorApplication.getInstance().getString(R.string._1_more_comment)+" ";
			}else{
				return (comments.size()-2)+" "+WelreTorApplication.getInstance().getString(R.string.more_comments);
			}
		}
		return null;
	}
	
	/**
	 * Gets the likes number display.
	 *
	 * @return the likes number display
	 */
	private String getLikesNumberDisplay(){
		// One like uses the singular string with a leading space; 4 likes gives "4" followed by
		// the plural string. Returns null when there are no likes.
		if(likes!=null && !likes.isEmpty()){
			if(likes.size()==1){
				return " "+WelreTorApplication.getInstance().getString(R.string._1_like);
			}else{
				return likes.size()+" "+WelreTorApplication.getInstance().getString(R.string.likes);
			}
		}
		return null;
	}
	
	//Public Static Methods

	/**
	 * Creates the content values for activity soa that it can be inserted into
	 * the db
	 * 
	 * @param gson
	 *            Gson object to convert complex objects to JSON
	 * @param activity
	 *            activity to map to ContentValues
	 * @return the content values
	 */
	public static ContentValues getContentValues(ActivityFeedItem activity,Gson gson){
		ContentValues cv= new ContentValues();
		cv.put("activity_id",activity.getActivityId());
		cv.put("activity_group_id",activity.getActivityGroupId());
		//json data
		cv.put("call_to_action",gson.toJson(activity.getCallToAction()));
		// created, source, target and type must all be non-null here, or this method throws.
		cv.put("created",activity.getCreated().getTime());
		// Booleans are stored as 1 or 0 and read back with ==1 in the Cursor constructor.
		cv.put("current_user_likes_this",activity.isCurrentUserLikeThis());
		cv.put("mapping_id",activity.getMappingId());
		cv.put("source_user_id",activity.getSource().getUserId());
		//target fields are inserted flat
		cv.put("target_description",activity.getTarget().getDescription());
		cv.put("target_id",activity.getTarget().getId());
		cv.put("target_image_url",activity.getTarget().getImageUrl());
		cv.put("target_name",activity.getTarget().getName());
		cv.put("target_data_type",activity.getTarget().getDataType());
		cv.put("target_fact",activity.getTarget().getFact());
		cv.put("target_fact_type",activity.getTarget().getFactType());
		cv.put("target_item_type",activity.getTarget().getItemType());
		// Written by ordinal and read back by index in the Cursor constructor.
		cv.put("type",activity.getType().ordinal());
		cv.put("verb",activity.getVerb());
		cv.put("activity_context",gson.toJson(activity.getActivityContext()));
		cv.put("notes",activity.getNotes());

		// Add the promoted flag
		cv.put("is_promoted", activity.isPromoted());
		
		// Taken only from the first call to action. No entries, or a null first entry, stores 0.
		// This value is read back from column 24 into hasUserPerformedAction.
		int hasUserPerformedAction=0;
		if(activity.getCallToAction()!=null && activity.getCallToAction().size()>0){
			CallToAction cta=activity.getCallToAction().get(0);

			if(cta !=null){
				if(cta.isHasCurrentUserPerformedAction()){
					hasUserPerformedAction=1;
				}else{
					hasUserPerformedAction=0;
				}
			}
		}
		cv.put("has_user_performed_current_action",hasUserPerformedAction);

		// Empty or null lists are left out of the values. The column stays unset on insert, and
		// the Cursor constructor then leaves the list null, so an empty list comes back as null.
		if(activity.getImages()!=null && !activity.getImages().isEmpty()){
			cv.put("images",Image.createImageListJson(activity.getImages(),gson));
		}
		if(activity.getComments()!=null && !activity.getComments().isEmpty()){
			cv.put("comments",CheckinComment.createCommentListJson(activity.getComments(),gson));
		}
		if(activity.getLikes()!=null && !activity.getLikes().isEmpty()){
			cv.put("likes",LikeCheckIn.createLikeListJson(activity.getLikes(),gson));
		}
		if(activity.getAssociations()!=null && !activity.getAssociations().isEmpty()){
			cv.put("checkin_associations",CheckInAssociations.createCheckinAssociationListJson(activity.getAssociations(),gson));
		}

		return cv;
	}

	
	/**
	 * Checks if the user has performed the call to action.
	 *
	 * @return the hasUserPerformedAction
	 */
	public boolean isHasUserPerformedAction() {
		return hasUserPerformedAction;
	}

	/**
	 * Checks if the item is promoted by the organizer
	 * @return the promoted flag
	 */
	public boolean isPromoted() {
		return isPromoted;
	}

	/**
	 * Sets the promoted flag.
	 * @param isPromoted
	 */
	public void setPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
	}
	
}
