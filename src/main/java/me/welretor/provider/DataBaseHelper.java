/*
 * Creates and versions the app's local SQLite database Flock_DB through SQLiteOpenHelper, building
 * the schema of 21 tables from CREATE statements assembled out of the nested name, column and
 * reference constants. The schema version passed to the framework is the installed app's
 * versionCode, so a higher versionCode makes the framework call onUpgrade. onUpgrade drops every
 * table except lead and rebuilds them empty through onCreate. Write-ahead logging is switched on
 * from onConfigure on API 16 and later, and from onCreate on the older releases that UIUtils
 * admits. clearDatabase gives callers the same drop-and-rebuild path.
 */
package me.welretor.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

public class DataBaseHelper extends SQLiteOpenHelper {

	Context	context;
	private static final String TAG = "DDDatabase";
	/**
	 * Only the fallback version, used when the package lookup in getDatabaseVersion throws; in
	 * normal operation the version comes from versionCode instead.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String FLOCK_DB = "Flock_DB";

	public DataBaseHelper(Context context) {
		// The version is computed by a static method because no instance method may run before the
		// super constructor call.
		super(context, FLOCK_DB, null, getDatabaseVersion(context));
		Log.w("DD", "Databasehelper construcotor");
	}

	/**
	 * Reads the versionCode of this app's own package and uses it as the schema version. For
	 * example, an app at versionCode 42 opens the database at version 42, and an update to 43
	 * makes the framework call onUpgrade(db, 42, 43). If the lookup throws NameNotFoundException,
	 * the exception is reported and 6 is returned.
	 */
	private static int getDatabaseVersion(Context context) {
		int databaseVersion = DATABASE_VERSION;
		try {
			databaseVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch(PackageManager.NameNotFoundException e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		}
		return databaseVersion;
	}

	/**
	 * The framework calls onConfigure on each open, before onCreate or onUpgrade, and only on API
	 * 16 and later. So on those releases WAL is set for every connection, not just when the file
	 * is first created.
	 */
	@TargetApi(16)
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		enableConcurrentReadWrite(db);
	}

	
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// ON CONFLICT REPLACE turns a duplicate insert into a replacement. Inserting topic_id 7
		// twice deletes the first row, and with AUTOINCREMENT the new row gets a fresh _id (2
		// rather than 1), so callers must not hold on to _id across reloads.
		db.execSQL("CREATE TABLE " + Tables.TOPIC + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"				
				+ "topic_id INTEGER NOT NULL,"
				+ "description TEXT,"
				+ "image_url TEXT,"
				+ "title_tags TEXT,"	
				+ "name TEXT,"
				+ "subject_id INTEGER,"
				+ "UNIQUE (topic_id) ON CONFLICT REPLACE)");


		// The unique key is the pair (item_id, complete), so one item can have two rows, one with
		// complete 1 and one with complete 0. A second insert with the same pair replaces the
		// earlier row.
		db.execSQL("CREATE TABLE " + Tables.BUSINESSES + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"				
				+ "item_id INTEGER NOT NULL,"
				+ "city TEXT,"
				+ "state TEXT,"	
				+ " longitude TEXT,"
				+ " latitude TEXT,"					
				+ " description TEXT,"
				+ " name TEXT,"
				+ " frequent_display_order INTEGER,"
				+ " type_image_url TEXT,"
				+ " booth_identifier TEXT,"
				+ " colors TEXT,"
				+ " current_user_rating INTEGER ,"		
				+ "display_order INTEGER ,"
				+ "image_url TEXT,"
				+ " user_fav INTEGER DEFAULT 0,"
				+ "topic_name TEXT,"
				+ "complete INTEGER DEFAULT 1,"			
				+ "topic_id INTEGER "+ References.TOPIC_ID +","
				+ "can_message INTEGER DEFAULT 0,"
				+ "can_request_information INTEGER DEFAULT 0,"
				+ "has_requested_information INTEGER DEFAULT 0,"

				+ "UNIQUE (item_id, complete) ON CONFLICT REPLACE)");

		// Each business item has at most one timing row, because a new insert with the same
		// timing_item_id replaces the old one.
		db.execSQL("CREATE TABLE " + Tables.ITEM_TIMINGS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "startUTCDate INTEGER DEFAULT 0,"
				+ "endUTCDate INTEGER DEFAULT 0,"
				+ "timings_topic_id INTEGER,"	
				+ " timing_item_id INTEGER NOT NULL " + References.ITEM_ID + ","
				+ "UNIQUE (timing_item_id) ON CONFLICT REPLACE)");

		// There is no unique constraint here, so the same suggestion text can be stored any number
		// of times.
		db.execSQL("CREATE TABLE " + Tables.SEARCH_SUGGEST + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "suggest_text_1 TEXT NOT NULL)");

		// As with businesses, the key pairs user_id with is_complete. A user can have one row per
		// is_complete value, and is_complete defaults to 1 when the insert omits it.
		db.execSQL("CREATE TABLE " + Tables.USER + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"				
				+ "user_id INTEGER NOT NULL,"
				+ "city TEXT,"
				+ "bio TEXT,"	
				+ " company TEXT,"
				+ " email_address TEXT,"					
				+ " facebook_user_id TEXT,"					
				+ " linked_in_id TEXT,"					
				+ " first_name TEXT,"					
				+ " image_url TEXT,"
				+ " is_oauth_connected_to_facebook TEXT,"
				+ " is_oauth_connected_to_twitter TEXT ,"
				+ "is_oauth_connected_to_linkedin TEXT ,"
				+ "is_followed_by_current_user TEXT ,"
				+ "is_following_current_user TEXT ,"
				+ "is_guest INTEGER DEFAULT 0,"
				+ "is_disabled TEXT,"
				+ " last_name TEXT,"
				+ "phone TEXT,"
				+ "registration_id TEXT,"
				+ "title TEXT,"
				+ "twitter_user_name TEXT,"
				+ "is_complete INTEGER DEFAULT 1,"			
				+ " user_name TEXT,"
				+ "wants_message TEXT,"
				+ "points INTEGER,"
				+ "rank INTEGER,"				
				+ "UNIQUE (user_id , is_complete) ON CONFLICT REPLACE)");

		// There is one points row per user_id. A repeated user_id replaces the whole row, so
		// columns left out of the new insert fall back to their defaults, such as points 0.
		db.execSQL("CREATE TABLE " + Tables.USER_POINTS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"            		
				+ " first_name TEXT,"             		
				+ " last_name TEXT,"  
				+ " image_url TEXT,"             		
				+ " user_name TEXT,"  		
				+ " points INTEGER DEFAULT 0,"             		
				+ " rank INTEGER,"  		
				+ " user_id INTEGER "+ References.USER_ID +","             		
				+ " UNIQUE (user_id) ON CONFLICT REPLACE)");

		// Uniqueness is on (checkin_id, tag), so the same checkin may be stored once per distinct
		// tag value.
		db.execSQL("CREATE TABLE " + Tables.CHECKIN + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "checkin_id INTEGER NOT NULL,"
				+ "created INTEGER DEFAULT 0,"
				+ "current_user_like_this TEXT,"	
				+ " checkin_associations TEXT,"
				+ " checkin_images TEXT,"
				+ " comments_checkin TEXT,"	
				+ " likes_checkin TEXT,"
				+ " is_promoted INTEGER DEFAULT 0,"
				+ "notes TEXT,"	
				+ " num_of_comments INTEGER,"
				+ " num_of_likes INTEGER,"					
				+ " tag TEXT,"
				+ " business_id INTEGER " + References.ITEM_ID + "," 
				+ "user_id INTEGER " + References.USER_ID + "," 

				+ "UNIQUE (checkin_id,tag) ON CONFLICT REPLACE)");

		// activity_id is TEXT, unlike most ids here, and it alone decides replacement. mapping_id
		// and target_id must be supplied on every insert because they are NOT NULL without a
		// default.
		db.execSQL("CREATE TABLE " + Tables.ACTIVITY + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " activity_id TEXT NOT NULL,"
				+ " activity_group_id TEXT NOT NULL,"
				+ " created INTEGER DEFAULT 0,"	
				+ " call_to_action TEXT,"
				+ " checkin_associations TEXT,"
				+ " comments TEXT,"
				+ " current_user_likes_this INTEGER DEFAULT 0,"	
				+ " images TEXT,"
				+ " likes TEXT,"
				+ " mapping_id INTEGER NOT NULL,"	
				+ " source_user_id INTEGER " + References.USER_ID + ","
				+ " target_description TEXT,"
				+ " target_id INTEGER NOT NULL,"	
				+ " target_image_url TEXT,"
				+ " target_name TEXT,"	
				+ " target_data_type TEXT,"	
				+ " target_fact TEXT,"	
				+ " target_fact_type TEXT,"
				+ " target_item_type TEXT,"
				+ " type TEXT,"
				+ " verb TEXT,"
				+ " activity_context TEXT,"
				+ " notes TEXT,"
				+ " has_user_performed_current_action INTEGER DEFAULT 0,"
				+ " is_promoted INTEGER DEFAULT 0,"				
				+ " UNIQUE (activity_id) ON CONFLICT REPLACE)");

		// number_activity_grouped defaults to 1, so a group inserted without that count is treated
		// as holding one activity.
		db.execSQL("CREATE TABLE " + Tables.ACTIVITY_GROUP + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "activity_group_id TEXT NOT NULL,"
				+ " type TEXT,"
				+ " verb TEXT,"
				+ " activity_type TEXT,"
				+ " timestamp INTEGER DEFAULT 0,"	
				+ " number_activity_grouped INTEGER DEFAULT 1,"					
				+ " activities TEXT,"			
				+ " UNIQUE (activity_group_id) ON CONFLICT REPLACE)");

		// sticker_id defaults to 0 and is the unique key. Two badges inserted without a sticker_id
		// therefore both get 0, and the second replaces the first.
		db.execSQL("CREATE TABLE " + Tables.BADGES + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sticker_id INTEGER DEFAULT 0,"
				+ "name TEXT,"
				+ "description TEXT,"
				+ "display_order INTEGER DEFAULT 0,"	
				+ "created INTEGER DEFAULT 0,"					
				+ "image_url TEXT,"
				+ "image_url_2x TEXT,"
				+ "checkin_id INTEGER  " + References.CHECKIN_ID + ","				
				+ "UNIQUE (sticker_id) ON CONFLICT REPLACE)");

		// The table name comes from Tables.GROUP, and group_id is unique, so re-inserting a group
		// with the same id replaces its name.
		db.execSQL("CREATE TABLE " + Tables.GROUP + " ( "+  BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ GroupsColumns.GROUP_ID + " INTEGER, "
				+ GroupsColumns.GROUP_NAME + " TEXT, "
				+ "UNIQUE (" + GroupsColumns.GROUP_ID + " ) ON CONFLICT REPLACE) "
				);

		// There is no unique constraint, so inserting the same group and user pair twice stores
		// two membership rows.
		db.execSQL("CREATE TABLE " + Tables.USER_GROUP + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ UserGroupColumns.GROUP_ID + " INTEGER " + References.GROUP_ID + ","
				+ UserGroupColumns.GROUP_USER_ID + " INTEGER " + References.USER_ID + ")");

		// Each (connection_user_id, following_user_id) pair is stored once, and a repeated pair
		// replaces the existing row. The reverse pair is a separate row.
		db.execSQL("CREATE TABLE " + Tables.CONNECTION + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ConnectionColumns.USER_ID + " INTEGER " + References.USER_ID + ", " 
				+ ConnectionColumns.FOLLOWED_BY_USER_ID + " INTEGER " + References.USER_ID + ", "
				+ "UNIQUE (" + ConnectionColumns.USER_ID +  "," + ConnectionColumns.FOLLOWED_BY_USER_ID +  ") ON CONFLICT REPLACE)");

		// rating_id is the only unique key. One user may hold several ratings for the same item as
		// long as their rating_id values differ.
		db.execSQL("CREATE TABLE " + Tables.ITEM_RATINGS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " comments TEXT,"
				+ " created INTEGER DEFAULT 0,"
				+ " is_disabled INTEGER DEFAULT 0," 
				+ " rating INTEGER,"
				+ " rating_id INTEGER NOT NULL,"	
				+ " user_id INTEGER " + References.USER_ID + ","
				+ " item_id INTEGER " + References.ITEM_ID + ","
				+ " UNIQUE (rating_id) ON CONFLICT REPLACE)");

		// A session track id is unique only within a topic, so the same session_track_id can
		// appear under different topic_id values.
		db.execSQL("CREATE TABLE " + Tables.SESSION_TRACKS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " session_track_id INTEGER,"
				+ " color TEXT,"
				+ " session_track_is_applied INTEGER DEFAULT 0 ," 
				+ "topic_id INTEGER " + References.TOPIC_ID + ","		
				+ " name TEXT,"			
				+ " filter_type TEXT,"
				+ " UNIQUE (session_track_id , topic_id) ON CONFLICT REPLACE)");

		// Like user_group, this link table has no unique key, so duplicate list, track and item
		// rows accumulate unless the caller deletes first.
		db.execSQL("CREATE TABLE " + Tables.SESSION_TRACK_REFERENCES + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SessionTrackReferenceColumns.LIST_ID + " TEXT, "
				+ SessionTrackReferenceColumns.SESSION_TRACK_ID + " INTEGER " + References.SESSION_TRACK_ID + ", "
				+ SessionTrackReferenceColumns.ITEM_ID + " INTEGER " + References.ITEM_ID + ")");

		// item_id defaults to 0 when a survey is not tied to an item.
		db.execSQL("CREATE TABLE " + Tables.SURVEYS + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "survey_id INTEGER NOT NULL,"
				+ " application_id INTEGER,"
				+ " completed_by_user INTEGER,"
				+ " created INTEGER DEFAULT 0,"
				+ " updated INTEGER DEFAULT 0,"
				+ " name TEXT,"
				+ " description TEXT,"	
				+ " item_id INTEGER DEFAULT 0,"	
				+ "UNIQUE (survey_id) ON CONFLICT REPLACE)");


		// question_id is unique across all surveys, not per survey. A question id reused under
		// another survey_id replaces the earlier row.
		db.execSQL("CREATE TABLE " + Tables.SURVEY_QUESTIONS + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"	
				+ "completed_by_user INTEGER,"
				+ " created INTEGER DEFAULT 0,"
				+ " updated INTEGER DEFAULT 0,"
				+ " description TEXT,"
				+ " name TEXT,"	
				+ " question_id INTEGER NOT NULL,"
				+ " survey_id INTEGER " + References.SURVEY_ID + ","
				+ " type INTEGER,"
				+ " options TEXT,"	
				+ " min_selections INTEGER,"	
				+ " max_selections INTEGER,"	
				+ " points INTEGER DEFAULT 0,"		
				+ " UNIQUE (question_id) ON CONFLICT REPLACE)");

		// This is the only CREATE with IF NOT EXISTS. Because dropAndRecreateTables does not drop
		// lead, onCreate can run again on an existing database without failing here. SQLite treats
		// NULL values as distinct under UNIQUE, so several rows with no lead_id can coexist.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.LEAD + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " lead_id TEXT ,"
				+ " lead_first_name TEXT,"
				+ " lead_last_name TEXT,"
				+ " lead_user_id TEXT,"
				+ " lead_scanned_data TEXT,"
				+ " lead_notes TEXT,"
				+ " lead_email TEXT,"
				+ " lead_title TEXT,"
				+ " lead_company TEXT,"
				+ " lead_image_url TEXT,"
				+ " lead_updated INTEGER DEFAULT 0,"
				+ " lead_synced INTEGER DEFAULT 1,"
				+ " lead_is_syncing INTEGER DEFAULT 0," 
				+ " lead_identifer TEXT  ," 				
				+ " lead_scanned_at INTEGER DEFAULT 0 ," 
				+ " lead_try_next_time INTEGER DEFAULT 0," 
				+ " lead_scan_type INTEGER ," 
				+ " lead_source INTEGER ," 
				+ " lead_temp_id TEXT ," 
				+ " lead_sync_retries INTEGER ," 
				+ " lead_capturer_id INTEGER DEFAULT 0 ," 
				+ "  UNIQUE (lead_id) ON CONFLICT REPLACE)"
				);


		// Uniqueness is on (filter_id, list_id), so one filter id may be stored once per list.
		db.execSQL("CREATE TABLE " + Tables.FILTER + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " filter_id TEXT,"
				+ " list_id TEXT " + References.TOPIC_ID + ","
				+ " filter_name TEXT,"			
				+ " filer_is_applied INTEGER DEFAULT 0 ,"
				+ "filter_group_name TEXT,"
				+ " filter_group_id TEXT,"
				+ " UNIQUE (filter_id , list_id) ON CONFLICT REPLACE)");


		// The filter, list and item ids here are all TEXT, and there is no unique key, so
		// duplicate references are kept.
		db.execSQL("CREATE TABLE " + Tables.FILTER_REFERENCE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " filter_list_id TEXT,"
				+ " filter_id TEXT " + References.FILTER_ID + ","
				+ " item_id TEXT " + References.ITEM_ID + ")");

		if (UIUtils.isHoneycombOrGreater() && UIUtils.isICSOrLess()) {
			// Honeycomb through ICS; newer versions enable it in onConfigure
			Log.d("DD", "Inside read write mode");
			enableConcurrentReadWrite(db);
		}
	}

	/* Turns on concurrent read-write for the database */
	@TargetApi(11)
	void enableConcurrentReadWrite(SQLiteDatabase db) {
		// Turning on write-ahead logging lets reads go on while a write is in progress. The method
		// is shared by onConfigure and the older-release branch of onCreate.
		db.enableWriteAheadLogging();
		Log.d(Utils.getLoggerTag(getClass()),"concurrent read write enabled");
	}

	private static void createBusinessSearch(SQLiteDatabase db) {
		db.execSQL("CREATE VIRTUAL TABLE " + Tables.BUSINESS_SEARCH + " USING fts3("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BusinessSearchColumns.BODY + " TEXT NOT NULL,"
				+ BusinessSearchColumns.TOPIC_ID + "TEXT NOT NULL, "
				+ BusinessSearchColumns.ITEM_ID + " TEXT NOT NULL "+ References.ITEM_ID + ","
				+ "UNIQUE (" + BusinessSearchColumns.ITEM_ID +  ") ON CONFLICT REPLACE,"
				// Tokenize using the porter stemming algorithm, which allows
				// searches
				// for "frost" to show results for the word "frosting"
				+ "tokenize=porter)");

		// Add insert trigger
		db.execSQL("CREATE TRIGGER " + Triggers.BUSINESS_SEARCH_INSERT + " AFTER INSERT"
				+ " ON " + Tables.BUSINESSES + " BEGIN INSERT INTO " + Qualified.BUSINESS_SEARCH
				+ "  VALUES(new." + "item_id" + ", " + Subquery.BUSINESS_BODY + ", "
				+ "topic_id" + "); END;"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// When the two versions are equal, the stored data is left untouched.
		if (newVersion == oldVersion) {
			return;
		}

		int version = oldVersion;
		// The switch has only a default branch, so every old version takes the destructive path.
		// For example, going from 42 to 43 drops the cached tables and rebuilds them empty.
		switch (version) {

		default:
			Log.w(TAG, "Destroying old data during upgrade");

			dropAndRecreateTables(db);
		}
	}

	/**
	 * IF EXISTS makes dropping names that onCreate never creates (attributes, sessions_search,
	 * checkin_images, checkin_associations) a no-op instead of an error. Lead is not in this list,
	 * so lead rows survive both upgrades and clearDatabase.
	 */
	private void dropAndRecreateTables(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.BUSINESSES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ATTRIBUTES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TOPIC);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.BUSINESS_SEARCH);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.USER);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH_SUGGEST);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEM_TIMINGS);	
		db.execSQL("DROP TABLE IF EXISTS " + Tables.BADGES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CHECKIN_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CHECKIN);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITY);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITY_GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CHECKIN_ASSOCIATION);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_POINTS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CONNECTION);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEM_RATINGS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SESSION_TRACKS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SESSION_TRACK_REFERENCES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEYS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEY_QUESTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FILTER);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FILTER_REFERENCE);

		// onCreate has to come after every drop, because its plain CREATE TABLE statements fail if
		// a table of the same name still exists.
		onCreate(db);
	}

	/**
	 * These table names are used in the schema statements here and, because the interface is
	 * public, are also visible to other classes.
	 */
	public interface Tables {
		String LEAD = "lead";		
		String BUSINESSES = "businesses";
		String BUSINESS_SEARCH = "sessions_search";
		String TOPIC = "topic";
		String ATTRIBUTES = "attributes";
		String USER = "user";
		String SEARCH_SUGGEST = "search_suggest";
		String ITEM_TIMINGS= "item_timings";
		String USER_POINTS="user_points";
		String BADGES="badges";
		String CHECKIN_IMAGES="checkin_images";
		String CHECKIN="checkin";	
		String ACTIVITY="activity";
		String ACTIVITY_GROUP="activity_group";
		String CHECKIN_ASSOCIATION="checkin_associations";
		/**
		 * Using group_app instead of the bare word group keeps the unquoted string concatenation
		 * valid, because GROUP is an SQL keyword.
		 */
		String GROUP="group_app";
		String USER_GROUP="user_group";
		String CONNECTION = "connection";
		String ITEM_RATINGS = "item_ratings";
		String SESSION_TRACKS = "session_tracks";		
		String SESSION_TRACK_REFERENCES = "session_track_references";
		String SURVEYS = "surveys";
		String SURVEY_QUESTIONS = "survey_questions";
		String FILTER = "filter";
		String FILTER_REFERENCE = "filter_reference";
	}

	/**
	 * Each constant is a REFERENCES clause appended after a column type. For example, "topic_id
	 * INTEGER " + TOPIC_ID yields "topic_id INTEGER REFERENCES topic(topic_id)". SQLite enforces
	 * such clauses only when foreign keys are enabled on the connection, and nothing in this class
	 * enables them.
	 */
	private interface References {
		String TOPIC_ID = "REFERENCES " + Tables.TOPIC + "(topic_id)";
		String ITEM_ID = "REFERENCES " + Tables.BUSINESSES + "(item_id)";
		String CHECKIN_ID = "REFERENCES " + Tables.CHECKIN + "(checkin_id)";
		String USER_ID = "REFERENCES " + Tables.USER + "(user_id)";
		/**
		 * Some fragments carry their own leading space and others rely on the trailing space in "
		 * INTEGER ". Either way the concatenated SQL keeps a separator before REFERENCES.
		 */
		String GROUP_ID = " REFERENCES " + Tables.GROUP + "(" + GroupsColumns.GROUP_ID +")";
		String ATTRIBUTE_ID = "REFERENCES " + Tables.ATTRIBUTES + "(attribute_id)";
		String SESSION_TRACK_ID = " REFERENCES " + Tables.SESSION_TRACKS + "(session_track_id)";
		String SURVEY_ID = " REFERENCES " + Tables.SURVEYS + "(survey_id)";
		String SURVEY_QUESTION_ID = " REFERENCES " + Tables.SURVEY_QUESTIONS + "(question_id)";
		String FILTER_ID = " REFERENCES " + Tables.FILTER_REFERENCE + "(filter_id)";
	}

	interface BusinessSearchColumns {
		String BODY = "body";
		String TOPIC_ID = "topic_id";
		String ITEM_ID = "item_id";
	}

	/**
	 * LIST_ID's value is filter_list_id, the same column name that the filter_reference statement
	 * writes out literally.
	 */
	interface SessionTrackReferenceColumns {
		String LIST_ID = "filter_list_id";
		String SESSION_TRACK_ID = "session_track_id";
		String ITEM_ID = "item_id";
	}

	interface GroupsColumns {
		String GROUP_ID = "group_id";
		String GROUP_NAME = "group_name";
	}

	/**
	 * GROUP_ID holds the same string as GroupsColumns.GROUP_ID, so the membership column and the
	 * group table's column share the name group_id.
	 */
	interface UserGroupColumns {
		String GROUP_ID = "group_id";
		String GROUP_USER_ID = "group_user_id";
	}

	/**
	 * The stored column names differ from the constant names. FOLLOWED_BY_USER_ID is stored as
	 * following_user_id, so queries should use these constants rather than names guessed from the
	 * fields.
	 */
	public interface ConnectionColumns {
		String USER_ID = "connection_user_id";
		String FOLLOWED_BY_USER_ID = "following_user_id";
	}

	private interface Qualified {
		String BUSINESS_SEARCH = Tables.BUSINESS_SEARCH + '(' + BusinessSearchColumns.ITEM_ID + ','
				+ BusinessSearchColumns.BODY + ',' + BusinessSearchColumns.TOPIC_ID + ')';
	}

	private interface Subquery {
		/** Body field for {@link Tables#BUSINESSES} */
		String BUSINESS_BODY = "(new." + "name" + "||'; '||" + "new." + "description" + "||'; '||" + ")";
	}

	private interface Triggers {
		String BUSINESS_SEARCH_DELETE = "business_search_delete";

		String BUSINESS_SEARCH_INSERT = "business_search_insert";

		String BUSINESS_SEARCH_UPDATE = "business_search_update";
	}

	/**
	 * Gives callers the same wipe as an upgrade: every table except lead is dropped and recreated
	 * empty. The caller must pass an open database that allows writes, since the method issues
	 * DROP and CREATE statements.
	 */
	public void clearDatabase(SQLiteDatabase db) {
		dropAndRecreateTables(db);
	}


}
