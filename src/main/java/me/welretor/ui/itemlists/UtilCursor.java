/*
 * Holds the column lists used to query the local SQLite database, each paired with int constants
 * that give a column's position in that list, so code can read cursor rows by index. A few static
 * helpers inspect the current row of such a cursor, and one looks up a topic's title tags. The row
 * helpers read by those position constants, so the cursor must come from a query that used the
 * matching PROJECTION and must already be moved onto a row. Reordering, adding or removing a
 * PROJECTION entry without renumbering the constants after it makes every later index read the
 * wrong column.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.welretor.provider.DataBaseHelper;

/**
 * Only nested constant interfaces and static methods are declared here, so the class is used
 * without creating instances.
 */
public class UtilCursor {

	/**
	 * Lead columns, all taken from the lead table, so a query using this list needs only lead as
	 * its source. The 21 entries match indices 0 to 20.
	 */
	public interface ILeadsQuery {
		String[] PROJECTION = { 
			"lead._id", "lead.lead_first_name", "lead.lead_last_name", "lead.lead_updated", 
			"lead.lead_id", "lead.lead_identifer", "lead.lead_synced", "lead.lead_image_url", 
			"lead.lead_title", "lead.lead_user_id", "lead.lead_notes", "lead.lead_email", 
			"lead.lead_scanned_data", "lead.lead_is_syncing", "lead.lead_temp_id", "lead.lead_scanned_at",
		    "lead.lead_try_next_time", "lead.lead_scan_type", "lead.lead_source", "lead.lead_sync_retries",
	        "lead.lead_company"
	    };

	    /**
	     * Fields declared in an interface are implicitly public static final compile-time
	     * constants. Callers therefore copy these values into their own compiled code, and
	     * renumbering here takes effect only after those callers are recompiled.
	     */
	    int _ID = 0;
	    int FIRST_NAME = 1;
	    int LAST_NAME = 2;
	    int UPDATED = 3;
	    int LEAD_ID = 4;
	    int IDENTIFIER = 5;
	    int IS_SYNCED = 6;
	    int IMAGE_URL = 7;
	    int TITLE = 8;
	    int LEAD_USER_ID = 9; 
	    int NOTES = 10;
	    int EMAIL = 11; 
	    int SCANNED_DATA = 12;
	    int IS_SYNCING = 13;
	    int TEMP_ID = 14;
	    int SCANNED_AT = 15;
	    int TRY_NEXT = 16;
	    int LEAD_SCANTYPE = 17;
	    int LEAD_SOURCE = 18;
	    int LEAD_SYNC_RETRIES = 19;
	    int LEAD_COMPANY = 20;
	}


	public interface ICheckinConstants {
		String LOCAL = "local";
		String USER = "user";
		String FRIEND = "friend";
		String GLOBAL = "global";
	}
	public interface IGroupConstants {
		String ALL = "All";
		String YOUR_MATCHES = "Your Matches";
	}

	/**
	 * Eight activity_group columns at indices 0 to 7, each qualified with its table name.
	 */
	public interface IActivityGroupsQuery {
		String[] PROJECTION = { "activity_group._id", "activity_group.activity_group_id",
				"activity_group.activities", "activity_group.type",
				"activity_group.verb", "activity_group.timestamp",
				"activity_group.number_activity_grouped", "activity_group.activity_type"
		};

		int _ID = 0;
		int ACTIVITY_GROUP_ID = 1;
		int ACTIVITIES = 2;
		int TYPE = 3;
		int VERB = 4;
		int TIMESTAMP = 5;
		int NUMBER_ACTIVITY_GROUPED = 6;
		int ACTIVITY_TYPE = 7;

	}
	/**
	 * These column names have no table prefix, so they only resolve in a query whose sources
	 * contain a single _id, group_id and group_name.
	 */
	public interface IGroupsQuery {
		String[] PROJECTION = { "_id",
				"group_id", "group_name"};

		int _ID = 0;
		int GROUP_ID = 1;
		int GROUP_NAME = 2;
	}
	/**
	 * Entries 0 to 25 come from the activity table and entries 26 to 47 from the user table. The
	 * query must therefore join user to activity, and the user fields of a row describe the joined
	 * user.
	 */
	public interface IActivityQuery {
		String[] PROJECTION = { "activity._id", "activity.activity_id", "activity.call_to_action",
				"activity.checkin_associations", "activity.comments", "activity.created",
				"activity.current_user_likes_this", "activity.images", "activity.likes",
				"activity.mapping_id", "activity.source_user_id", "activity.target_description",
				"activity.target_id", "activity.target_image_url", "activity.target_name",
				"activity.target_data_type", "activity.target_fact", "activity.target_fact_type",
				"activity.target_item_type", "activity.type", "activity.verb",
				"activity.activity_context", "activity.notes",
				"activity.activity_group_id",
				"activity.has_user_performed_current_action",
				"activity.is_promoted",
				"user.user_id", "user.city", "user.bio",
				"user.company", "user.email_address", "user.facebook_user_id",
				"user.first_name", "user.image_url", "user.is_oauth_connected_to_facebook",
				"user.is_oauth_connected_to_twitter", "user.is_oauth_connected_to_linkedin", "user.is_disabled", 
				"user.last_name", "user.phone", "user.registration_id", "user.title", 
				"user.twitter_user_name", "user.user_name", "user.wants_message",
				"user.is_followed_by_current_user", "user.is_following_current_user",
				"user.linked_in_id" };
		  
		/**
		 * Activity fields run up to IS_PROMOTED = 25. USER_ID = 26 is where the user columns start
		 * in PROJECTION.
		 */
		int _ID = 0;
		int ACTIVITY_ID = 1;
		int CALL_TO_ACTION = 2;
		int CHECKIN_ASSOCIATIONS = 3;
		int COMMENTS = 4;
		int CREATED = 5;
		int CURRENT_USER_LIKES_THIS = 6;
		int IMAGES = 7;
		int LIKES = 8;
		int MAPPING_ID = 9; 
		int SOURCE_USER_ID = 10;
		int TARGET_DESCRIPTION = 11;
		int TARGET_ID = 12;
		int TARGET_IMAGE_URL = 13;
		int TARGET_NAME = 14;
		int TARGET_DATA_TYPE = 15;
		int TARGET_FACT = 16;
		int TARGET_FACT_TYPE = 17;
		int TARGET_ITEM_TYPE = 18;
		int TYPE = 19;
		int VERB = 20;
		int ACTIVITY_CONTEXT = 21;
		int NOTES = 22;
		int ACTIVITY_GROUP_ID = 23;
		int HAS_USER_PERFORMED_CURRENT_ACTION = 24;
		int IS_PROMOTED = 25;
		int USER_ID = 26;
		int USER_CITY = 27;
		int USER_BIO = 28;
		int USER_COMPANY = 29;
		int USER_EMAIL_ADDRESS = 30; 
		int USER_FACEBOOK_USER_ID = 31;
		int USER_FIRST_NAME = 32;
		int USER_IMAGE_URL = 33;
		int USER_IS_CONNECTED_FACEBOOK = 34;
		int USER_IS_CONNECTED_TWITTER = 35; 
		int USER_IS_CONNECTED_LINKEDIN = 36;
		int USER_IS_DISABLED = 37; 
		int USER_LAST_NAME = 38;
		int USER_PHONE = 39;
		int USER_REGISTRATION_ID = 40;
		int USER_TITLE = 41;
		int USER_TWITTER_USER_NAME = 42;
		int USER_USERNAME = 43;
		int USER_WANTS_MESSAGE = 44;
		int USER_IS_FOLLOWED_BY_CURRENT_USER = 45;
		int USER_IS_FOLLOWING_CURRENT_USER = 46;
		int USER_LINKED_IN_ID = 47;
	}
	
	/**
	 * Mixes qualified and bare column names. Each bare name such as created, notes or name must
	 * belong to only one table in the join, or SQLite rejects the query as ambiguous.
	 */
	public interface ICheckinQuery {
		String[] PROJECTION = { "checkin._id", "checkin_id",
				"checkin.user_id", "created", "current_user_like_this",
				"checkin.business_id", "notes", "num_of_comments",
				"num_of_likes", "user_name", "first_name", "last_name", "name",
				"user.image_url","checkin_associations", "checkin_images", "comments_checkin", "likes_checkin",
				"is_promoted"};
		int _ID = 0;
		int CHECKIN_ID = 1;
		int USER_ID = 2;
		int CREATED = 3;
		int CURRENTUSERLIKETHIS = 4;
		/**
		 * Reads checkin.business_id, the fifth entry, even though the constant is called ITEM_ID.
		 */
		int ITEM_ID = 5;
		int NOTES = 6;
		int NUMOFCOMMENTS = 7;
		int NUMOFLIKES = 8;
		int USER_NAME = 9;
		int FIRST_NAME = 10;
		int LAST_NAME = 11;
		int NAME = 12;
		int USER_IMAGE_URL = 13;
		int CHECKIN_ASSOCIATION = 14;
		int CHECKIN_IMAGES = 15;
		int COMMENTS = 16;
		int LIKES = 17;
		int IS_PROMOTED = 18;
	}
    /**
     * Twenty-three user columns, with only _id and user_id qualified. Together with IUserQuery,
     * the table prefix on those two keeps them unambiguous when user is joined with another table.
     */
    public interface IUserDetailsQuery {
        String[] PROJECTION = { "user._id", "user.user_id", "city", "bio", "company", "email_address", 
        		"facebook_user_id", "first_name", "image_url", "is_oauth_connected_to_facebook", 
        		"is_oauth_connected_to_twitter", "is_oauth_connected_to_linkedin", "is_disabled",
        		"last_name", "phone", "registration_id", "title", "twitter_user_name", "user_name", 
        		"wants_message", "is_followed_by_current_user", "is_following_current_user", "linked_in_id" };
                
        int _ID = 0;
        int USER_ID = 1;
        int CITY = 2;
        int BIO = 3;
        int COMPANY = 4; 
        int EMAIL_ADDRESS = 5;
        int FACEBOOK_USER_ID = 6;
        int FIRST_NAME = 7;
        int IMAGE_URL = 8;
        int IS_CONNECTED_FACEBOOK = 9;
        int IS_CONNECTED_TWITTER = 10;
        int IS_CONNECTED_LINKEDIN = 11;
        int IS_DISABLED = 12;
        int LAST_NAME = 13;
        int PHONE = 14;
        int REGISTRATION_ID = 15;
        int TITLE = 16;
        int TWITTER_USER_NAME = 17;
        int USER_NAME = 18;
        int WANTS_MESSAGE = 19;
        int IS_FOLLOWED_BY_CURRENT_USER = 20;
        int IS_FOLLOWING_CURRENT_USER = 21;
        int LINKED_IN_ID = 22;
    }
	/**
	 * Reads columns 7 and 8 of the current row as longs. These positions hold start and end times
	 * in both IAgendaQuery and IItemsQuery, so either projection works. A stored 0 in either
	 * column gives false. Any exception from the cursor, for example when it has too few columns
	 * or no current row, is caught, and false is returned.
	 */
	public static boolean hasTimings(Cursor cursor) {
		boolean result = false;
		try {
			long endTime = cursor.getLong(IAgendaQuery.ITEM_END_TIME);
			long startTime = cursor
					.getLong(IAgendaQuery.ITEM_START_TIME);
			if (endTime != 0 && startTime != 0) {
				  
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * DISPLAY_ORDER is 11 in IItemsQuery, but in IAgendaQuery the display order is at index 10.
	 * This check therefore reads display order only from a cursor built with
	 * IItemsQuery.PROJECTION. A value of 0 counts as no order, and any exception from the cursor
	 * yields false.
	 */
	public static boolean hasDisplayOrder(Cursor cursor) {
		boolean hasDisplayOrder = false;
		try {
			int displayOrder = cursor.getInt(IItemsQuery.DISPLAY_ORDER);
			if (displayOrder != 0) {
				hasDisplayOrder = true;
			}
		} catch (Exception e) {

		}
		return hasDisplayOrder;
	}

	

	public static boolean hasSubjectDescription(Cursor cursor) {
		return false;
	}

	/**
	 * Column 4 is the description in both IAgendaQuery and IItemsQuery. Only a SQL NULL gives
	 * false, so an empty string still counts as a description. Unlike hasTimings and
	 * hasDisplayOrder, this method catches nothing, so cursor errors reach the caller.
	 */
	public static boolean hasDescription(Cursor cursor) {
		String description = cursor.getString(IAgendaQuery.DESCRIPTION);
		return description != null;
	}

	// Returns the title tags of the given topic, or null if the topic is not found
	public static String getSortOrder(String topicId,Context context) {
		String titleOrderQuery = null;
		// A new helper is created on every call, and the query runs on the calling thread.
		SQLiteDatabase docs = new DataBaseHelper(context).getReadableDatabase();
		// The topic id is bound through selectionArgs rather than concatenated into the SQL, so
		// quotes in it cannot alter the statement. If several rows share the topic id, only the
		// first one returned is used.
		Cursor queryTitleTags = docs.query(
				"topic",
				new String[] { "title_tags" },
				"topic_id = ?",
				new String[] { topicId }, null, null, null);
		try {
			// No matching row leaves titleOrderQuery null, and a stored NULL in title_tags also
			// returns null.
			if (queryTitleTags.moveToFirst()) { 
				titleOrderQuery = queryTitleTags.getString(queryTitleTags.getColumnIndex("title_tags"));
			}
		} finally {
			// Closing in finally releases the cursor even when reading the column throws.
			queryTitleTags.close();
		}
		return titleOrderQuery;
	}

	// Converts an int flag to a boolean
	public static boolean getBoolanFromInt(int i) {
		boolean bool = false;
		if (i == 1)
			bool = true;
		else
			bool = false;

		return bool;
	}
	/**
	 * The _id column is qualified as topic._id, so this list can also serve a query that joins
	 * another table with its own _id.
	 */
	public interface ITopicsQuery {

		String[] PROJECTION = { "topic._id", "subject_id",
				"topic_id", "name", "description", "image_url"};

		int _ID = 0;
		int SUBJECT_ID = 1;
		int TOPIC_ID = 2;
		int NAME = 3;
		int DESCRIPTION = 4;
		int IMAGE_URL = 5;
	}

    /**
     * Joins three tables. Indices 0 to 7 are item_ratings columns, 8 to 11 are businesses columns
     * exposed as the ITEM_ fields, and 12 to 32 are user columns, including points and rank.
     */
    public interface IItemRatingsQuery {
        String[] PROJECTION = { "item_ratings._id", "item_ratings.comments", "item_ratings.created",
                "item_ratings.is_disabled", "item_ratings.item_id",
                "item_ratings.rating", "item_ratings.rating_id", "item_ratings.user_id",
                "businesses.topic_id", "businesses.image_url", "businesses.name", "businesses.description",
                "user.user_name", "user.first_name", "user.last_name",
                "user.is_disabled", "user.image_url", "user.email_address", 
                "user.wants_message", "user.title", "user.company", "user.phone", "user.city", "user.facebook_user_id",
                "user.twitter_user_name", "user.is_oauth_connected_to_facebook", "user.is_oauth_connected_to_linkedin",
                "user.is_oauth_connected_to_twitter", "user.bio", "user.registration_id", "user.points", "user.rank",
                "user.linked_in_id"
        };

        int _ID = 0;
        int COMMENTS = 1;
        int CREATED = 2;
        int IS_DISABLED = 3;
        int ITEM_ID = 4;
        int RATING = 5;
        int RATING_ID = 6;
        int USER_ID = 7;
        /**
         * ITEM_TOPIC_ID is businesses.topic_id, so the query must join businesses to item_ratings
         * by item to fill entries 8 to 11.
         */
        int ITEM_TOPIC_ID = 8;
        int ITEM_IMAGE_URL = 9;
        int ITEM_NAME = 10;
        int ITEM_DESCRIPTION = 11;
        int USER_USER_NAME = 12;
        int USER_FIRST_NAME = 13;
        int USER_LAST_NAME = 14;
        int USER_IS_DISABLED = 15;
        int USER_IMAGE_URL = 16;
        int USER_EMAIL_ADDRESS = 17;
        int USER_WANTS_MESSAGE = 18;
        int USER_TITLE = 19;
        int USER_COMPANY = 20;
        int USER_PHONE = 21;
        int USER_CITY = 22;
        int USER_FACEBOOK_USER_ID = 23;
        int USER_TWITTER_USER_NAME = 24;
        int USER_IS_CONNECTED_FACEBOOK = 25;
        int USER_IS_CONNECTED_LINKEDIN = 26;
        int USER_IS_CONNECTED_TWITTER = 27;
        int USER_BIO = 28;
        int USER_REGISTRATION_ID = 29; 
        int USER_POINTS = 30;
        int USER_RANK = 31;
        int USER_LINKED_IN_ID = 32;

    }

    public interface ISurveysQuery {
        String[] PROJECTION = { "surveys._id", "surveys.application_id", "surveys.completed_by_user",
                "surveys.created", "surveys.survey_id",
                "surveys.updated", "surveys.item_id", "surveys.name", "surveys.description"
        };

        int _ID = 0;
        int APPLICATION_ID = 1;
        /**
         * This index reads surveys.completed_by_user, the third entry.
         */
        int COMPLETED_BY_CURRENT_USER = 2;
        int CREATED = 3;
        int SURVEY_ID = 4;
        int UPDATED = 5;
        int ITEM_ID = 6;
        int NAME = 7;
        int DESCRIPTION = 8;
    }
    /**
     * Thirteen survey_questions columns at indices 0 to 12, including the selection bounds and
     * points.
     */
    public interface ISurveyQuestionsQuery {
        String[] PROJECTION = { "survey_questions._id", "survey_questions.completed_by_user",
                "survey_questions.created", "survey_questions.description",
                "survey_questions.name", "survey_questions.options",
                "survey_questions.question_id", "survey_questions.survey_id",
                "survey_questions.type", "survey_questions.updated",
                "survey_questions.min_selections", "survey_questions.max_selections",
                "survey_questions.points"
        };

        int _ID = 0;
        int COMPLETED_BY_USER = 1;
        int CREATED = 2;
        int DESCRIPTION = 3;
        int NAME = 4;
        int OPTIONS = 5;
        int QUESTION_ID = 6;
        int SURVEY_ID = 7;
        int TYPE = 8;
        int UPDATED = 9;
        int MIN_SELECTIONS = 10;
        int MAX_SELECTIONS = 11;
        int POINTS = 12;

    }
    /**
     * IS_APPLIED = 6 reads the last entry, filter.filer_is_applied, spelled exactly as that name
     * appears here.
     */
    public interface IFilterQuery {
        String[] PROJECTION = { "filter._id", "filter.filter_id", "filter.filter_group_id", "filter.filter_name",
                "filter.filter_group_name", "filter.list_id", "filter.filer_is_applied"
        };
        int _ID = 0;
        int FILTER_ID = 1;
        int FILTER_GROUP_ID = 2;
        int FILTER_NAME = 3;
        int FILTER_GROUP_NAME = 4;
        int LIST_ID = 5;
        int IS_APPLIED = 6;
    }

    /**
     * A shorter user projection with nine columns, whose indices differ from IUserDetailsQuery.
     * Rows must be read with the constants of whichever list built the cursor.
     */
    public interface IUserQuery {
        String[] PROJECTION = { "user._id", "user.user_id", "company", "first_name", "image_url",
                "last_name", "title", "user_name", "wants_message" };

        int _ID = 0;
        int USER_ID = 1;
        int COMPANY = 2;
        int FIRST_NAME = 3;
        int IMAGE_URL = 4;
        int LAST_NAME = 5;
        int TITLE = 6;
        int USER_NAME = 7;
        int WANTS_MESSAGE = 8;
    }
    /**
     * Eight columns come from user_points, and the last one, index 8, comes from user. A query
     * using this list must join user to user_points.
     */
    public interface IUserPointsQuery {
        String[] PROJECTION = { "user_points._id",  "user_points.first_name", "user_points.last_name",
                "user_points.image_url", "user_points.points",
                "user_points.rank", "user_points.user_id", "user_points.user_name", "user.title" };

        int _ID = 0;
        int FIRST_NAME = 1;
        int LAST_NAME = 2;
        int IMAGE_URL = 3;
        int POINTS = 4;
        int RANK = 5;
        int USER_ID = 6;
        int USER_NAME = 7;
        int TITLE = 8;
    }

    /**
     * The explicit final here changes nothing, because interface fields are already public static
     * final.
     */
    public interface ISessionTracksQuery {
        String[] PROJECTION = {
                "session_tracks._id", "session_tracks.name",
                "session_tracks.session_track_id", "session_tracks.filter_type",
                "session_tracks.color", "session_tracks.session_track_is_applied"

        };

        final int _ID = 0;
        final int NAME = 1;
        final int SESSION_TRACK_ID = 2;
        final int FILTER_TYPE = 3;
        final int COLOR = 4;
        final int IS_APPLIED = 5;
    }

	/**
	 * Shares indices 0 to 9 with IItemsQuery, then diverges. Here display_order is 10 and colors
	 * is 11, whereas IItemsQuery puts booth_identifier at 10 and display_order at 11.
	 */
	public interface IAgendaQuery {

		/**
		 * The times come from item_timings and everything else from businesses, so the query must
		 * join the two tables.
		 */
		String[] PROJECTION = { "businesses._id", "businesses.item_id",
		        "businesses.topic_id", "businesses.name",
                "businesses.description", "businesses.image_url",
                "businesses.type_image_url", "item_timings.startUTCDate",
                "item_timings.endUTCDate", "businesses.user_fav",
                "businesses.display_order", "businesses.colors"};

		int _ID = 0;
		int ITEM_ID = 1;
        int TOPIC_ID = 2;
        int NAME = 3;
		int DESCRIPTION = 4;
		int IMAGE_URL = 5;
		int TYPE_IMAGE_URL = 6;
		int ITEM_START_TIME = 7;
		int ITEM_END_TIME = 8;
		int IS_USER_FAV = 9;
		int DISPLAY_ORDER = 10;
		int COLORS = 11;
	}
	/**
	 * Sixteen columns at indices 0 to 15, combining businesses with item_timings as in
	 * IAgendaQuery. hasDisplayOrder reads DISPLAY_ORDER from this interface.
	 */
	public interface IItemsQuery {

		String[] PROJECTION = { "businesses._id", "businesses.item_id",
		        "businesses.topic_id", "businesses.name",
                "businesses.description", "businesses.image_url", 
                "businesses.type_image_url", "item_timings.startUTCDate",
                "item_timings.endUTCDate", "businesses.user_fav",
                "businesses.booth_identifier",
                "businesses.display_order", "businesses.topic_name",
                "businesses.can_message", "businesses.can_request_information",
                "businesses.has_requested_information" };
 
		int _ID = 0;                    
		int ITEM_ID = 1;
		int TOPIC_ID = 2;
		int NAME = 3;
		int DESCRIPTION = 4;
		int IMAGE_URL = 5;
		int TYPE_IMAGE_URL = 6;
		int ITEM_START_TIME = 7;
		int ITEM_END_TIME = 8;
		int IS_USER_FAV = 9;
		/**
		 * Inserting booth_identifier at position 10 moves display_order to 11. This is why the two
		 * interfaces' DISPLAY_ORDER constants cannot be swapped for each other.
		 */
		int BOOTH_IDENTIFIER = 10;
		int DISPLAY_ORDER = 11;
		int TOPIC_NAME = 12;
        int CAN_MESSAGE = 13;
        int CAN_REQUEST_INFORMATION = 14;
        int HAS_REQUESTED_INFORMATION = 15;
	}
    
}
