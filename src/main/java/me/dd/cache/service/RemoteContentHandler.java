package me.dd.cache.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Business;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Filter;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.ItemTiming;
import me.welretor.api.model.Lead;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.ListType;
import me.welretor.api.model.SessionTrack;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.Topic;
import me.welretor.api.model.User;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.api.model.UserPoint;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

/**
 * This is an abstract way in to save things to the local DB. It tries to keep it DRY and intact.
 */
public class RemoteContentHandler {
	private static final String TAG = LogUtils.getTag(RemoteContentHandler.class);
	/**
	 * Nulls are written out explicitly, and field names are upper-camel-cased (userId becomes
	 * UserId). Every parse method only builds a batch; nothing reaches the provider until the
	 * caller applies the returned list, in order.
	 */
	private Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

	/**
	 * Adds a user row and an activity row for each feed item. If the source user cannot be stored,
	 * the error is reported and the activity row is still added.
	 */
	public ArrayList<ContentProviderOperation> parseActivityFeed(List<ActivityFeedItem> activityFeed, int pageNumber, String activityGroupId) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (ActivityFeedItem activity : activityFeed) {
			// Set before the content values are built so the stored activity row carries its group
			// id.
			activity.setActivityGroupId(activityGroupId);
			try {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(activity.getSource().getUserId()))).withValues(User.getContentValuesForUser(activity.getSource(), false)).build());
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				Log.w(TAG,"Something went wrong parsing the source obejct for this activity feed item. It's probably a promoted post.",e);
			}
			batch.add(ContentProviderOperation.newInsert(DDProvider.ActivityTable.CONTENT_URI).withValues(ActivityFeedItem.getContentValues(activity, gson)).build());
		}
		return batch;
	}
	
	/**
	 * Page 1 replaces everything; later pages only append.
	 */
	public ArrayList<ContentProviderOperation> parseActivityFeedGroup(List<ActivityFeedGroup> activityFeedGroup, int pageNumber) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		if (pageNumber==1) {
			// Both deletes come first in the batch so the rows inserted below survive them.
			batch.add(ContentProviderOperation.newDelete(DDProvider.ActivityGroupTable.CONTENT_URI).build());
			batch.add(ContentProviderOperation.newDelete(DDProvider.ActivityTable.CONTENT_URI).build());
		}
		for (ActivityFeedGroup group : activityFeedGroup) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.ActivityGroupTable.CONTENT_URI).withValues(ActivityFeedGroup.getContentValues(group, gson)).build());
			// Each group row goes in ahead of its own activities.
			batch.addAll(parseActivityFeed(group.getActivities(), pageNumber, group.getActivityGroupId()));
		}
		return batch;
	}

	/**
	 * Adds all check-ins, likes and comments to operations under different URI's that account for different checkins by type. 
	 * We only delete checkins at the very start so we don't delete checkins every page load.
	 * 
	 * @param checkins
	 * @param tag
	 *            This is the group by tag for the lookups. Example: If this is for when the user checks in somewhere we use the businessId. if it is for getting the checkins of a user we use the userId.
	 * @param pageNumber
	 * @return an ArrayList<ContentProviderOperation> of all the things to save to the db.
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseCheckins(List<Checkin> checkins, String tag, int pageNumber) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Only page 1 clears the old check-ins, and only the slice that matches the tag.
		if (pageNumber==1) {
			if (("local").equalsIgnoreCase(tag)) {
				batch.add(ContentProviderOperation.newDelete(DDProvider.CheckinsTable.buildCheckinByLocal()).build());
			} else if (("friend").equalsIgnoreCase(tag)){
				batch.add(ContentProviderOperation.newDelete(DDProvider.CheckinsTable.buildCheckinByFriends()).build());
			} else if (("global").equalsIgnoreCase(tag)){
				batch.add(ContentProviderOperation.newDelete(DDProvider.CheckinsTable.CONTENT_URI).build());
			} else if (("user").equalsIgnoreCase(tag)) {
				// With tag "user" the list must not be empty on page 1, because the user id is
				// taken from the first check-in.
				batch.add(ContentProviderOperation.newDelete(DDProvider.CheckinsTable.buildCheckinsByUserId(String.valueOf(checkins.get(0).getUser().getUserId()))).build());
			} else {
				// Any tag other than the four names is treated as an item id.
				batch.add(ContentProviderOperation.newDelete(DDProvider.CheckinsTable.buildCheckinsByItemId(tag)).build());
			}
		}
		for (Checkin checkin : checkins) {
			Integer.valueOf(checkin.getCheckInId()).intValue();

			batch.add(ContentProviderOperation.newInsert(DDProvider.BusinessTable.buildItemUri(String.valueOf(checkin.getBusiness().getItemId()))).withValues(DDProvider.getContentValuesForBusiness(checkin.getBusiness(), false)).build());
			batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(checkin.getUser().getUserId()))).withValues(User.getContentValuesForUser(checkin.getUser(), false)).build());
			ContentValues mCheckinContentValues;
			if (("local").equalsIgnoreCase(tag) || ("global").equalsIgnoreCase(tag) || ("friend").equalsIgnoreCase(tag)) {
				mCheckinContentValues = Checkin.getContentValueForCheckin(checkin, tag, gson);

			} else if (("user").equalsIgnoreCase(tag)) {
				// For "user" the row is stored under the first check-in's user id, matching the
				// slice deleted on page 1.
				mCheckinContentValues = Checkin.getContentValueForCheckin(checkin, String.valueOf(checkins.get(0).getUser().getUserId()), gson);
			} else {
				mCheckinContentValues = Checkin.getContentValueForCheckin(checkin, tag, gson);
			}
			batch.add(ContentProviderOperation.newInsert(DDProvider.CheckinsTable.CONTENT_URI).withValues(mCheckinContentValues).build());
			// handles likes
			List<LikeCheckIn> likes = checkin.getLikes();
			// A null list is skipped. Only the liking user's row is stored here.
			if (likes != null) {
				for (LikeCheckIn likeCheckIn : likes) {
					batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(likeCheckIn.getUser().getUserId()))).withValues(User.getContentValuesForUser(likeCheckIn.getUser(), false)).build());
				}
			}
			// handles comments
			List<CheckinComment> comments = checkin.getComments();
			if (comments != null) {
				for (CheckinComment comment : comments) {
					batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(comment.getUser().getUserId()))).withValues(User.getContentValuesForUser(comment.getUser(), false)).build());
				}
			}
		}
		return batch;
	}

	/**
	 * parses list of business
	 * 
	 * @param mBusinesses
	 * @param topic
	 * @return ArrayList of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseBusiness(List<Business> mBusinesses, Topic topic) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Agenda lists are not cleared first; they are refreshed through the modified-since time
		// saved below.
		String topicId = String.valueOf(topic.getTopicId());
		if (topic.getLisType() != ListType.Agenda) {
			batch.add(ContentProviderOperation.newDelete(DDProvider.BusinessTable.buildGetByTopicUri(topicId)).build());
		}
		batch.add(ContentProviderOperation.newInsert(DDProvider.TopicTable.CONTENT_URI).withValues(DDProvider.getContentValuesForTopic(topic)).build());
		//create list of stored sessiontrack to iterate through
		Cursor sessionsCursor = WelreTorApplication.getInstance().getContentResolver().query(DDProvider.SessionTracksTable.buildBySessionTracksTopicID(topic.getTopicId()), UtilCursor.ISessionTracksQuery.PROJECTION, null, null, null);
		HashMap<String,Integer> sessionTrackIdToAppliedStatusMap = new HashMap<String,Integer>();
		while(sessionsCursor.moveToNext()) {
			// Indices 2 and 5 depend on the column order of ISessionTracksQuery.PROJECTION.
			sessionTrackIdToAppliedStatusMap.put(sessionsCursor.getString(2),sessionsCursor.getInt(5));
		}
		sessionsCursor.close();
		//create list of stored filter to iterate through
		Cursor filterCursor = WelreTorApplication.getInstance().getContentResolver().query(DDProvider.FilterTable.buildFilterByListID(topicId), UtilCursor.IFilterQuery.PROJECTION, null, null, null);
		HashMap<String, Integer> filterIdToAppliedStatusMap = new HashMap<String, Integer>();
		while (filterCursor.moveToNext()) {
			// Indices 1 and 6 depend on the column order of IFilterQuery.PROJECTION.
			filterIdToAppliedStatusMap.put(filterCursor.getString(1),filterCursor.getInt(6));
		}
		filterCursor.close();
		for (Business business : mBusinesses) {
			// A disabled business is removed by item id and none of its tracks, filters or timings
			// are stored.
			if (business.isDisabled()) {
				batch.add(ContentProviderOperation.newDelete(DDProvider.BusinessTable.buildItemUri("" + business.getItemId())).build());
			} else {
				batch.add(ContentProviderOperation.newInsert(DDProvider.BusinessTable.buildGetByTopicUri(topicId)).withValues(DDProvider.getContentValuesForBusiness(business)).build());
				//save sessiontracks and create references
				if(business.getSessionTracks() != null)
				{
					for (SessionTrack track : business.getSessionTracks()) {
						track.setFilterType(WelreTorApplication.getInstance().getString(R.string.session_tracks));
						//value 1 -> filter is displayed as applied
						int applied = 0;
						// Map keys are strings, so the id is turned into a string before lookup. A
						// track not stored before starts as 0.
						if (sessionTrackIdToAppliedStatusMap.containsKey(""+track.getSessionTrackId())) {
							applied = sessionTrackIdToAppliedStatusMap.get(""+track.getSessionTrackId());
						}
						batch.add(ContentProviderOperation.newInsert(DDProvider.SessionTracksTable.buildBySessionTracksTopicID(topic.getTopicId())).withValues(DDProvider.getContentValuesForSessionTrack(track,applied)).build());
						batch.add(ContentProviderOperation.newInsert(DDProvider.SessionTrackReferenceTable.CONTENT_URI).withValues(DDProvider.getContentValuesForSessionTrackReference(business.getItemId(), track.getSessionTrackId(), topicId)).build());
					}
				}
				// save filters and create related references
				for (Filter filter : business.getFilters()) {
					// value 1 -> filter is displayed as applied
					int applied = 0;
					if (filterIdToAppliedStatusMap.containsKey("" + filter.getId())) {
						applied = filterIdToAppliedStatusMap.get(""+filter.getId());
					}
					batch.add(ContentProviderOperation.newInsert(DDProvider.FilterTable.buildFilterById(filter.getId())).withValues(filter.getContentValuesForFilters(applied)).build());
					batch.add(ContentProviderOperation.newInsert(DDProvider.FilterReferenceTable.CONTENT_URI).withValues(DDProvider.getContentValuesForFilterReference(business.getItemId(), filter.getId(), topicId)).build());
				}
				//save timings for the business
				for (ItemTiming it: business.getItemTimings()) {
					batch.add(ContentProviderOperation.newInsert(DDProvider.ItemTimingsTable.CONTENT_URI).withValues(DDProvider.getContentValuesForTiming(it, business.getItemId(), topicId)).build());
				}
			}
		}
		return batch;
	}

	/**
	 * This sorts the list and looks at the last updated one (aka.updated since).<br>
	 * Its date is stored as the sync time of the list. Each list has specific updated since which we keep track of.
	 * Called for an agenda list once its batch from {@link #parseBusiness} is applied, so that items
	 * that were never stored are fetched again by the next modified-since sync.
	 * @param mBusinesses
	 *            A {@link List<Business>} to look through.
	 */
	void keepUpdatedListModifiedSinceTime(List<Business> mBusinesses) {
		// An empty list leaves the stored sync time unchanged.
		if (mBusinesses.isEmpty()) {
			return;
		}
		// Sorts the caller's list in place. The batch was already built and applied, so the batch
		// order is not affected.
		Collections.sort(mBusinesses, new Comparator<Business>() {
			@Override
			public int compare(Business lhs, Business rhs) {
				// A null business sorts after every non-null one. MIN_VALUE + 1 is used rather
				// than MIN_VALUE because MIN_VALUE has no positive counterpart when a result is
				// negated.
				if (lhs == null && rhs == null)
					return 0;
				if (lhs == null)
					return Integer.MAX_VALUE;
				if (rhs == null)
					return Integer.MIN_VALUE + 1;
				// A null updated time sorts before every non-null one. Any other failure while
				// comparing dates is logged and the two businesses count as equal.
				try {
					Date time1 = lhs.getUpdatedUTC();
					Date time2 = rhs.getUpdatedUTC();
					if (time1 == null || time2 == null)
						return time1 == time2 ? 0 : (time1 == null ? -1 : 1);
					return time1.compareTo(time2);
				} catch (Exception e) {
					Log.e("DD", e.getMessage(), e);
				}
				return 0;
			}
		});
		// we now have the list sorted so pull off the last date from the sorted list
		Date maxUpdatedDate = mBusinesses.get(mBusinesses.size() - 1).getUpdatedUTC();
		if (maxUpdatedDate == null) {
			return;
		}
		Log.d("DD", "Max date is " + maxUpdatedDate.toString() + "   in ms " + maxUpdatedDate.getTime());
		// The sync time is keyed by the topic id of the first business, so all businesses in the
		// list are expected to share one topic.
		StateManager.setSyncTime(WelreTorApplication.getInstance(), "" + mBusinesses.get(0).getTopicId(), maxUpdatedDate);
	}

	/**
	 * Parsing the user fav related information
	 * 
	 * @param userFavs
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseUserfavs(List<UserFavorite> userFavs) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Clear out any old user fav data
		batch.add(ContentProviderOperation.newDelete(DDProvider.BusinessTable.buildUserFavorites()).build());
		for (UserFavorite userFavorite : userFavs) {
			Business business = userFavorite.getBusiness();
			batch.add(ContentProviderOperation.newInsert(DDProvider.BusinessTable.buildUserFavorites()).withValues(DDProvider.getContentValuesForBusiness(business)).build());
			// Item timings must be non-null for every favorite business.
			for (ItemTiming item_timing: business.getItemTimings()) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.ItemTimingsTable.CONTENT_URI).withValues(DDProvider.getContentValuesForTiming(item_timing, business.getItemId(), business.getTopicId()+"")).build());	
			}	
		}
		return batch;
	}

	/**
	 * Parsing the topic related information
	 * 
	 * @param mTopics
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseTopic(List<Topic> mTopics) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// The list must not be empty. Every topic is filed under the first topic's subject id.
		int subjectId = mTopics.get(0).getSubjectId();
		String subid = String.valueOf(subjectId);
		for (Topic topic : mTopics) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.TopicTable.buildGetBySubjectId(subid)).withValues(DDProvider.getContentValuesForTopic(topic)).build());
		}
		return batch;
	}

	/**
	 * This is for parsing a list of users.<br>
	 * If this is for user's followers, the parameter isUserFollowedBy is set to true.<br>
	 * If this is for user's followings, the parameter isUserFollowing is set to true.<br>
	 * If this is for a group's users, the parameter isGroupUsers is set to true.<br>
	 * Otherwise, this is for basic list of users.
	 * 
	 * @param mUsers
	 * @param isGroupUsers
	 * @param groupId
	 * @param isUserFollowedBy
	 * @param isUserFollowing
	 * @param callingUserId
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseUser(List<User> mUsers, boolean isGroupUsers, long groupId, boolean isUserFollowedBy, boolean isUserFollowing, int callingUserId) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (User user : mUsers) {
			// The group membership row is added before the user row.
			if (isGroupUsers) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserGroupsTable.CONTENT_URI).withValues(DDProvider.getContentValuesForUserGroups(user.getUserId(), groupId)).build());
			}
			batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.CONTENT_URI).withValues(User.getContentValuesForUser(user)).build());

			// If both flags are true, only the followed-by link is stored. The two connection
			// calls pass the ids in opposite order: followed-by is (calling user, listed user),
			// following is (listed user, calling user).
			if (isUserFollowedBy) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildUserFollowedByUri(String.valueOf(callingUserId))).withValues(User.getContentValuesForConnection(callingUserId, user.getUserId())).build());
			} else if (isUserFollowing) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildUserFollowingUri(String.valueOf(callingUserId))).withValues(User.getContentValuesForConnection(user.getUserId(), callingUserId)).build());
			}

		}
		return batch;
	}
	
	/**
	 * Handles the parsing related to leaderboard
	 * 
	 * @param leaderboard
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseUserPoints(LeaderBoard leaderboard) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		for (UserPoint userPoint : leaderboard.getListUserPoints()) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.UserPointTable.CONTENT_URI).withValues(UserPoint.getContentValuesForUserPoint(userPoint, gson)).build());
		}
	
		// The current user's own points, when present, are added after the leaderboard entries.
		if(leaderboard.getCurrentUserPoints()!=null){
			batch.add(ContentProviderOperation.newInsert(DDProvider.UserPointTable.CONTENT_URI).withValues(UserPoint.getContentValuesForUserPoint(leaderboard.getCurrentUserPoints(), gson)).build());
		}
		
		return batch;
	}

	/**
	 * Handles the parsing related to groups
	 * 
	 * @param userGroups
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseUserGroups(List<UserGroup> userGroups) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (UserGroup userGroup : userGroups) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.GroupsTable.CONTENT_URI).withValues(DDProvider.getContentValuesForGroups(userGroup)).build());
		}
		return batch;
	}

	/**
	 * This handles the sync for lead and updates them locally.
	 * 
	 * @param leads
	 * @return List of {@link ContentProviderOperation}
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseLeads(List<Lead> leads) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (Lead lead : leads) {
			// A lead user row is stored only when it exists and its id is not 0.
			if (lead.getLeadUser() != null && lead.getLeadUser().getId() != 0) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.CONTENT_URI).withValues(LeadUser.getContentValuesForLeadUser(lead.getLeadUser())).build());
			}
			// Set before the content values are built so the stored lead shows as synced and not
			// in progress.
			lead.setSynced(true);
			lead.setSyncing(false);
			batch.add(ContentProviderOperation.newInsert(DDProvider.LeadTable.CONTENT_URI).withValues(Lead.getContentValuesForLead(lead)).build());
		}
		return batch;
	}

	/**
	 * This update the ratings which where loaded locally.
	 * 
	 * @param itemRatings
	 * @return ArrayList of {@link ContentProviderOperation} for bulk update
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseItemRatings(List<ItemRating> itemRatings) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (ItemRating rating : itemRatings) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.ItemRatingsTable.CONTENT_URI).withValues(DDProvider.getContentValuesForItemRating(rating)).build());
			batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.CONTENT_URI).withValues(User.getContentValuesForUser(rating.getUser())).build());
		}
		return batch;
	}
	
	/**
	 * Handle syncing of Surveys
	 * 
	 * @param surveys
	 * @return ArrayList of {@link ContentProviderOperation} for bulk update
	 * @throws IOException
	 */
	public ArrayList<ContentProviderOperation> parseSurveys(List<Survey> surveys) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		// Both survey tables are cleared every time, and the deletes come before any insert.
		batch.add(ContentProviderOperation.newDelete(DDProvider.SurveyTable.CONTENT_URI).build());
		batch.add(ContentProviderOperation.newDelete(DDProvider.SurveyQuestionTable.CONTENT_URI).build());
		
		// If no new Surveys exist, delete all from local and end here. If you do not do this
		// the surveys will never be deleted.
		for (Survey survey : surveys) {
			batch.add(ContentProviderOperation.newInsert(DDProvider.SurveyTable.CONTENT_URI).withValues(DDProvider.getContentValuesForSurvey(survey)).build());
			// Each survey's question list must be non-null.
			for (SurveyQuestion question: survey.getQuestions()) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.SurveyQuestionTable.CONTENT_URI).withValues(DDProvider.getContentValuesForSurveyQuestion(question)).build());
			}
		}
		
		return batch;
	}
	
	/**
	 * Adds a single check-in; unlike parseCheckins, it never deletes anything.
	 */
	public ArrayList<ContentProviderOperation> parseCheckin(Checkin checkin) throws IOException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newInsert(DDProvider.BusinessTable.buildItemUri(String.valueOf(checkin.getBusiness().getItemId()))).withValues(DDProvider.getContentValuesForBusiness(checkin.getBusiness())).build());
		batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(checkin.getUser().getUserId()))).withValues(User.getContentValuesForUser(checkin.getUser(), false)).build());
			// The same check-in is stored once under each of four tags: global, friend, its user
			// id and its item id. This puts it in each of those lists. It is not stored under
			// "local".
			batch.add(ContentProviderOperation.newInsert(DDProvider.CheckinsTable.CONTENT_URI).withValues(Checkin.getContentValueForCheckin(checkin,"global", gson)).build());
			batch.add(ContentProviderOperation.newInsert(DDProvider.CheckinsTable.CONTENT_URI).withValues(Checkin.getContentValueForCheckin(checkin,"friend", gson)).build());
			batch.add(ContentProviderOperation.newInsert(DDProvider.CheckinsTable.CONTENT_URI).withValues(Checkin.getContentValueForCheckin(checkin, String.valueOf(checkin.getUser().getUserId()), gson)).build());
			batch.add(ContentProviderOperation.newInsert(DDProvider.CheckinsTable.CONTENT_URI).withValues(Checkin.getContentValueForCheckin(checkin,String.valueOf(checkin.getBusiness().getItemId()), gson)).build());
		// handles likes
		List<LikeCheckIn> likes = checkin.getLikes();
		// A null list is skipped. Only the liking and commenting users' rows are stored.
		if (likes != null) {
			for (LikeCheckIn likeCheckIn : likes) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(likeCheckIn.getUser().getUserId()))).withValues(User.getContentValuesForUser(likeCheckIn.getUser(), false)).build());
			}
		}
		// handles comments
		List<CheckinComment> comments = checkin.getComments();
		if (comments != null) {
			for (CheckinComment comment : comments) {
				batch.add(ContentProviderOperation.newInsert(DDProvider.UserTable.buildGetByUserId(String.valueOf(comment.getUser().getUserId()))).withValues(User.getContentValuesForUser(comment.getUser(), false)).build());
			}
		}
		return batch;
	}
}
