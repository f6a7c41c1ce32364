package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Contains a List of ActivityFeedItem. Grouping them by a concept caller activity group.
 */
public class ActivityFeedGroup implements Serializable{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The activity group id. */
	private String activityGroupId;
	
	/**
	 * Compared against the lowercased URL, so this value must stay lowercase.
	 */
	private static String NOFACE_IMAGE="noface";
	
	/** The activities. */
	private List<ActivityFeedItem> activities;
	
	/** The type. */
	private ActivityGroupType type;
	
	/** The verb. */
	private String verb;
	
	/** The timestamp. */
	private Date timestamp;
	
	/**
	 * Transient, so both this field and activityType are 0 or null after Java deserialization.
	 * They are only filled by the Cursor-only constructor or the setters.
	 */
	private transient int numberGroupedAcivity;
	
	private transient ActivityType activityType;
	
	/** The is feed sorted. Set once the items are prioritized by prioritizeFeedList() */
	private boolean isFeedSorted=false;
	
	
	/**
	 * Instantiates a new activity feed group.
	 */
	public ActivityFeedGroup() {

	}
	
	/**
	 * Instantiates a new activity feed group.
	 *
	 * @param c the Cursor returned from the local SQLdatabase
	 */
	public ActivityFeedGroup(Cursor c){
		// Reads fixed column positions of the group table: 1 group id, 3 type ordinal, 4 verb, 5
		// timestamp in milliseconds, 6 grouped count, 7 summary activity type ordinal. Changing
		// the table's column order breaks this mapping. The activities list stays null until
		// initFeedItemList is called.
		this.activityGroupId=c.getString(1);
		this.verb=c.getString(4);
		this.timestamp=new Date(c.getLong(5));
		int typeValue=c.getInt(3);
		// Ordinals past the known values fall back to None instead of throwing.
		this.type=typeValue<ActivityGroupType.values().length?ActivityGroupType.values()[typeValue]:ActivityGroupType.None;
		setNumberGroupedAcivity(c.getInt(6));
		int summaryActivityType=c.getInt(7);
		this.activityType=summaryActivityType<ActivityType.values().length?ActivityType.values()[summaryActivityType]:ActivityType.Unknown;
	}
	
	/**
	 * Instantiates a new activity feed group.
	 *
	 * @param c the cursor
	 * @param gson the gson
	 */
	public ActivityFeedGroup(Cursor c, Gson gson){
		this.activityGroupId=c.getString(1);
		// Gson returns null for a null column, which is why the loop below is guarded.
		this.activities=gson.fromJson(c.getString(2),new TypeToken<List<ActivityFeedItem>>(){}.getType());
		this.verb=c.getString(4);
		this.timestamp=new Date(c.getLong(5));
		int typeValue=c.getInt(3);
		this.type=typeValue<ActivityGroupType.values().length?ActivityGroupType.values()[typeValue]:ActivityGroupType.None;
		if(this.activities!=null){
			for(ActivityFeedItem item: this.activities){
				// Items parsed from the group's JSON take this group's id, so every item points
				// back to its group.
				item.setActivityGroupId(this.activityGroupId);
			}
		}
	}
	
	
	/**
	 * Gets the feed item list.
	 *
	 * @param cursor  Cursor This is the activity_feed table cursor
	 * @param gson Gson instance
	 * @return the feed item list
	 */
	public List<ActivityFeedItem> getFeedItemList(Cursor cursor, Gson gson){
		List<ActivityFeedItem> items=new ArrayList<ActivityFeedItem>();
		if(cursor==null || !cursor.moveToFirst()){
			return items;
		}else{
			
			for(int i=0; i<cursor.getCount(); i++){
				// Stops the scan early if the cursor cannot reach a position.
				if(!cursor.moveToPosition(i)){
					break;
				}
				// activityGroupId must hold a decimal integer, or Integer.valueOf throws. Only
				// rows whose column 23 equals that number are kept.
				if(
						cursor.getInt(23)==Integer.valueOf(this.activityGroupId)
						){
					items.add(new ActivityFeedItem(cursor,gson));
				}
			}
			
		}
		
		return items;
	
	}
	
	/**
	 * Inits the feed item list.
	 *
	 * @param cursor the cursor
	 * @param gson the gson
	 */
	public void initFeedItemList(Cursor cursor, Gson gson){
		this.setActivities(getFeedItemList(cursor,gson));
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

	/**
	 * Gets the activities.
	 *
	 * @return the activities
	 */
	public List<ActivityFeedItem> getActivities() {
		return activities;
	}

	/**
	 * Sets the activities.
	 *
	 * @param activities the activities to set
	 */
	public void setActivities(List<ActivityFeedItem> activities) {
		this.activities = activities;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public ActivityGroupType getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the type to set
	 */
	public void setType(ActivityGroupType type) {
		this.type = type;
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
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param timeStamp the timestamp to set
	 */
	public void setTimestamp(Date timeStamp) {
		this.timestamp = timeStamp;
	}
	
	//Public Methods
	/**
	 * Gets the content values for activity group
	 *
	 * @param activityGroup the activity group
	 * @param gson used to create JSON data
	 * @return the content values
	 */
	public static ContentValues getContentValues(ActivityFeedGroup activityGroup,Gson gson){
		ContentValues cv= new ContentValues();
		cv.put("activity_group_id",activityGroup.getActivityGroupId());
		cv.put("type",activityGroup.getType().ordinal());
		cv.put("verb",activityGroup.getVerb());
		// Needs a non-null type and at least one activity. The list size becomes the grouped
		// count, and the first item's type becomes the summary type read back from column 7. The
		// timestamp is not written here.
		cv.put("number_activity_grouped",activityGroup.getActivities().size());
		cv.put("activity_type",activityGroup.getActivities().get(0).getType().ordinal());
		return cv;
	}
	
	
	
	
	/**
	 * Gets the number grouped acivity.
	 *
	 * @return the numberGroupedAcivity
	 */
	public int getNumberGroupedAcivity() {
		return numberGroupedAcivity;
	}

	/**
	 * Sets the number grouped acivity.
	 *
	 * @param numberGroupedAcivity the numberGroupedAcivity to set
	 */
	public void setNumberGroupedAcivity(int numberGroupedAcivity) {
		this.numberGroupedAcivity = numberGroupedAcivity;
	}

	/**
	 * Gets the activity type.
	 *
	 * @return the activityType
	 */
	public ActivityType getActivityType() {
		return activityType;
	}

	/**
	 * Sets the activity type.
	 *
	 * @param activityType the activityType to set
	 */
	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	/**
	 * Checks if is feed sorted.
	 *
	 * @return the isFeedSorted
	 */
	public boolean isFeedSorted() {
		return isFeedSorted;
	}

	/**
	 * Sets the feed sorted.
	 *
	 * @param isFeedSorted the isFeedSorted to set
	 */
	public void setFeedSorted(boolean isFeedSorted) {
		this.isFeedSorted = isFeedSorted;
	}
	
	/**
	 * Prioritize feed list.  items without profile picture will be pushed to the end of the list.
	 */
	public void prioritizeFeedList(){
		
		// Sorts the list in place, so activities must be non-null. Collections.sort is stable, so
		// items with the same picture status keep their previous relative order.
		Collections.sort(this.activities, new ProfileImagePrioritizer());
		this.isFeedSorted=true;
	}
	
	/**
	 * Sort the items so that items with profile picture are put on the top
	 */
	private class ProfileImagePrioritizer implements Comparator<ActivityFeedItem> {
		
		@Override
		public int compare(ActivityFeedItem v1, ActivityFeedItem v2) {
			String imageUrl1 = null;
			String imageUrl2 = null;
			if (v1 != null && (v1.getSource() != null)) {
				imageUrl1 = v1.getSource().getImageUrl();
			}
			if (v2 != null && (v2.getSource() != null)) {
				imageUrl2 = v2.getSource().getImageUrl();
			}
			// Returns -1 only when the first item has a picture and the second does not. A null
			// item or null source counts as having no picture.
			if(!isUrlNoFace(imageUrl1)){
				if(isUrlNoFace(imageUrl2)){
					return -1;
				}
				return 0;
			}
			else{
				if(isUrlNoFace(imageUrl2)){
					return 0;
				}
				return 1;
			}

		}
		
		// blank urls count as having no profile picture
		private boolean isUrlNoFace(String url){
			if(StringUtils.isBlank(url)){
				return true;
			}
			// Matches a substring in any case, e.g. a URL containing "NoFace_large" counts as
			// having no picture.
			return url.toLowerCase(Locale.US).contains(NOFACE_IMAGE);
		}
	}
}
