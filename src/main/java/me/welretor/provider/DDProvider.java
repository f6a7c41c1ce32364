package me.welretor.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.ItemTiming;
import me.welretor.api.model.SessionTrack;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.Topic;
import me.welretor.api.model.UserGroup;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

@SuppressLint("Registered")
public class DDProvider extends ContentProvider {

    /**
     * Sort mode names that a topic's title_tags column may hold; getSortOrder compares them
     * ignoring case and turns them into ORDER BY text for the item list and agenda queries.
     */
    public static final String SORT_ORDER_ALPHABETICAL = "Alphabetical";
    public static final String SORT_ORDER_CHRONOLOGICAL = "Chronological";
    public static final String SORT_ORDER_DISPLAY_ORDER = "DisplayOrder";

    private static final String TAG = "BusinessProvider";
    private static final boolean DEBUG = false;

    /**
     * Query parameter names carrying the agenda window in epoch milliseconds; buildAgendaUri
     * writes both and the AGENDA_LIST_ITEMS branch of query parses them with Long.valueOf.
     */
    private static final String END_TIME = "EndTime";
    private static final String START_TIME = "StartTime";
    /**
     * Path segments shared by buildUriMatcher and the URI builders in the nested table classes; a
     * pattern matches only if both sides spell the segment the same way. Several builders and
     * patterns use literal copies such as "item", "survey" and "mapping_id", which must be kept in
     * step with these constants.
     */
    private static final String PATH_BUSINESS = "business";
    private static final String PATH_TOPIC = "topic";
    private static final String PATH_COMPLETE = "complete";
    private static final String PATH_FAVORITES = "favorites";
    private static final String PATH_ITEM_TIMING = "item_timing";
    private static final String PATH_SUBJECT = "subject";
    private static final String PATH_SEARCH = "search";
    private static final String PATH_USER = "user";
    private static final String PATH_LEAD = "lead";
    private static final String PATH_USER_FOLLOWING = "following";
    private static final String PATH_FOLLOWING = "following";
    private static final String PATH_USER_FOLLOWED_BY = "followed_by";
    private static final String PATH_ITEM = "item";
    private static final String PATH_ITEM_RATINGS = "item_ratings";
    private static final String PATH_AGENDA = "agenda";
    private static final String PATH_USER_IDS = "ids";
    private static final String PATH_CHEKIN = "checkin";
    private static final String PATH_BADGE = "badge";
    private static final String PATH_GROUP = "group";
    private static final String PATH_GROUP_NOT_HARDCODED = "not_hardcoded";
    private static final String PATH_NO_YOUR_MATCHES = "no_your_matches";
    private static final String PATH_USER_GROUP = "user_group";
    private static final String PATH_FRIEND = "friends";
    private static final String PATH_USER_POINTS = "user_points";
    private static final String PATH_ACTIVITY = "activity";
    private static final String PATH_ACTIVITY_GROUP = "activity_group";
    private static final String PATH_SESSION_TRACKS = "session_track";
    private static final String PATH_SESSION_TRACK_REFERENCE = "session_track_reference";
    private static final String PATH_LOCAL = "local";
    private static final String PATH_EVENT_UPDATION = "event_changed";
    private static final String PATH_POINT = "point";
    private static final String PATH_DAYS = "days";
    private static final String PATH_GLOBAL = "global";
    private static final String PATH_SURVEYS = "surveys";
    private static final String PATH_SURVEY_QUESTIONS = "survey_questions";
    private static final String PATH_FILTER = "filter";
    private static final String PATH_FILTER_REFERENCE = "filter_reference";
    private static final String PATH_ALL_EXCEPT_UNSYNCED = "all_expect_unsynced";
    private static final String PATH_LEAD_TEMP = "temp";
    /**
     * Shared by all instances and built lazily by initialize(), not in onCreate; every entry point
     * that calls match must run initialize() first or the field may still be null.
     */
    private static UriMatcher sUriMatcher;
    /**
     * Match codes returned by sUriMatcher; they are case labels in the switches of getType, query,
     * insert, delete and update, so each value must stay distinct. They are grouped loosely by
     * hundreds: 1xx items, timings, tracks and filters, 2xx users and groups, 3xx check-ins, 4xx
     * surveys, 5xx activity, 8xx search and event reset, 1000s leads.
     */
    public static final int BUSINESS_LIST = 100;
    public static final int BUSINESS = 101;
    public static final int TOPIC = 102;
    public static final int BUSINESS_SEARCH = 103;
    public static final int ITEM_TIMINGS = 104;
    public static final int TOPIC_BY_SUBJECT = 105;
    public static final int TOPIC_SEARCH = 106;
    public static final int ITEM_RATINGS = 107;
    public static final int SESSION_TRACK = 108;
    public static final int SESSION_TRACK_BY_ID = 122;
    public static final int SESSION_TRACK_REFERENCE = 109;
    public static final int SESSION_TRACK_REFERENCE_BY_LIST_ID = 126;
    public static final int FILTER = 120;
    public static final int FILTER_BY_FILTER_ID = 119;
    public static final int FILTER_REFERENCE_BY_LIST_ID = 125;
    public static final int FILTER_REFERENCE = 121;
    public static final int ITEM_RATINGS_FOR_ITEM = 113;
    public static final int AGENDA_LIST_ITEMS = 110;
    public static final int USER_AGENDA = 111;
    public static final int USER_ID = 202;
    public static final int BUSINESS_FAVORITES = 112;
    public static final int CHECKINS_USER = 300;
    public static final int CHECKIN_ITEM = 301;
    public static final int CHECKIN_LOCAL = 306;
    public static final int CHECKIN_FRIENDS = 305;
    public static final int CHECKINS = 302;
    public static final int CHECKIN_ID = 307;
    public static final int GROUPS=203;
    public static final int USER_GROUPS=204;
    public static final int USER_IN_GROUPS=205;
    public static final int USER_POINTS=206;
    public static final int USER_POINTS_FRIENDS_ONLY=207;
    public static final int USER_FOLLOWED_BY=208;
    public static final int USER_FOLLOWING=209;
    public static final int GROUPS_NOT_HARDCODED=210;
    public static final int USER_IDS=211;
    public static final int USER_POINTS_FROM_GROUP=212;
    public static final int GROUPS_NO_YOUR_MATCHES=213;
    public static final int USER_SEARCH = 201;
    public static final int USER_LIST = 200;
    public static final int BUSINESS_FAVORITES_WITH_TIMING= 116;
    public static final int BUSINESS_COMPLETE = 115;
    public static final int SURVEYS_GLOBAL = 401;
    public static final int SURVEYS = 400;
    public static final int SURVEY_QUESTIONS = 402;
    public static final int SURVEY_QUESTIONS_FOR_SURVEY_ID = 403;
    public static final int SURVEYS_FOR_ITEM_ID = 404;
    public static final int SURVEY_QUESTION_ID = 405;
    public static final int SURVEY_FOR_ID = 406;
    public static final int ACTIVITY_GROUP = 502;
    public static final int ACTIVITY_FEED_ITEMS=500;
    public static final int ACTIVITY_FEED_ITEM_ID=501;
    public static final int ACTIVITY_FEED_ITEMS_FOR_GROUPS=503;
    public static final int ACTIVITY_FEED_ITEMS_BY_MAPPING_ID=504;
    public static final int AGENDA_DAYS = 123;
    public static final int AGENDA_FILTER_STATUS = 124;
    public static final int SEARCH_SUGGEST = 800;
    public static final int EVENT_CHANGED = 801;
    public static final int LEADS = 1000;
    public static final int LEADS_FOR_ID = 1001;
    public static final int LEADS_FOR_TEMP_ID = 1002;
    public static final int LEADS_EXCEPT_EX_USER_UNSYNCED = 1003;
    /**
     * Opened in onCreate and replaced by a new helper when query receives the event-changed URI;
     * each operation asks it for a database at call time, so the replacement takes effect on the
     * next call.
     */
    private DataBaseHelper mOpenHelper;
    /**
     * Authority read from resources by initialize(); while it is null, initialize() rebuilds the
     * matcher.
     */
    private String content_authority;
    private static UriMatcher buildUriMatcher(String content_authority) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = content_authority;
        // Agenda paths: business/agenda/days/{list} lists the distinct start times,
        // business/agenda/filter/{list} reports filter state, and business/agenda/{list} returns
        // the filtered, time-windowed item list; all three take a numeric list id.
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_AGENDA + "/" + PATH_DAYS + "/#", AGENDA_DAYS);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_AGENDA + "/" + PATH_FILTER + "/#", AGENDA_FILTER_STATUS);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_AGENDA + "/#", AGENDA_LIST_ITEMS);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_FAVORITES, BUSINESS_FAVORITES);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_FAVORITES + "/" + PATH_ITEM_TIMING, BUSINESS_FAVORITES_WITH_TIMING);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_TOPIC + "/#/" + PATH_FAVORITES, USER_AGENDA);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_TOPIC + "/#", BUSINESS_LIST);
        matcher.addURI(authority, PATH_BUSINESS + "/" + PATH_COMPLETE + "/#", BUSINESS_COMPLETE);
        // Any other single segment after business is read as an item id, so this wildcard catches
        // whatever the literal business paths above do not.
        matcher.addURI(authority, PATH_BUSINESS + "/*", BUSINESS);
        matcher.addURI(authority, PATH_TOPIC + "/" + PATH_SUBJECT + "/#/" + PATH_SEARCH + "/*", TOPIC_SEARCH);
        matcher.addURI(authority, PATH_TOPIC + "/" + PATH_SUBJECT + "/#", TOPIC_BY_SUBJECT);
        // Bare topic is handled only by insert; query, getType, delete and update have no branch
        // for TOPIC.
        matcher.addURI(authority, PATH_TOPIC, TOPIC);
        // Bare item_timing is likewise handled only by insert, which adds the timing rows that the
        // business joins read.
        matcher.addURI(authority, PATH_ITEM_TIMING, ITEM_TIMINGS);
        matcher.addURI(authority, PATH_BUSINESS +"/"+ PATH_TOPIC +"/#/"+ PATH_SEARCH +"/*", BUSINESS_SEARCH);
        matcher.addURI(authority, PATH_USER + "/" + PATH_USER_IDS + "/*", USER_IDS);
        matcher.addURI(authority, PATH_USER + "/" + PATH_SEARCH + "/*", USER_SEARCH);
        matcher.addURI(authority, PATH_USER + "/" + PATH_GROUP + "/" + PATH_POINT + "/#", USER_POINTS_FROM_GROUP);
        matcher.addURI(authority, PATH_USER + "/" + PATH_GROUP + "/#", USER_IN_GROUPS);
        matcher.addURI(authority, PATH_USER + "/" + PATH_USER_FOLLOWED_BY + "/*", USER_FOLLOWED_BY);
        matcher.addURI(authority, PATH_USER + "/" + PATH_USER_FOLLOWING + "/*", USER_FOLLOWING);
        // user_points/following gives points of followed users only; bare user_points gives all
        // points rows and is also the target of point updates.
        matcher.addURI(authority, PATH_USER_POINTS + "/" + PATH_USER_FOLLOWING, USER_POINTS_FRIENDS_ONLY);
        matcher.addURI(authority, PATH_USER_POINTS, USER_POINTS);
        matcher.addURI(authority, PATH_USER + "/*", USER_ID);
        matcher.addURI(authority, PATH_USER, USER_LIST);
        // Check-in paths select on the tag column: user/{id} and business/{id} use that id as the
        // tag, local and friends use fixed tags, checkin/{id} picks one global check-in and bare
        // checkin the global set.
        matcher.addURI(authority, PATH_CHEKIN + "/" + PATH_USER + "/*", CHECKINS_USER);
        matcher.addURI(authority, PATH_CHEKIN + "/" + PATH_BUSINESS + "/*", CHECKIN_ITEM);
        matcher.addURI(authority, PATH_CHEKIN + "/" + PATH_LOCAL, CHECKIN_LOCAL);
        matcher.addURI(authority, PATH_CHEKIN + "/" + PATH_FRIEND, CHECKIN_FRIENDS);
        matcher.addURI(authority, PATH_CHEKIN + "/*", CHECKIN_ID);
        matcher.addURI(authority, PATH_CHEKIN, CHECKINS);
        // activity_group is a separate top-level path for the group table;
        // activity/activity_group/{id} instead lists the activity rows of one group.
        matcher.addURI(authority, PATH_ACTIVITY_GROUP, ACTIVITY_GROUP);
        matcher.addURI(authority, PATH_ACTIVITY + "/mapping_id/*", ACTIVITY_FEED_ITEMS_BY_MAPPING_ID);
        matcher.addURI(authority, PATH_ACTIVITY + "/" + PATH_ACTIVITY_GROUP + "/*", ACTIVITY_FEED_ITEMS_FOR_GROUPS);
        matcher.addURI(authority, PATH_ACTIVITY + "/*", ACTIVITY_FEED_ITEM_ID);
        matcher.addURI(authority, PATH_ACTIVITY, ACTIVITY_FEED_ITEMS);
        // group, group/not_hardcoded and group/no_your_matches read the same group_app table with
        // different group_id filters.
        matcher.addURI(authority, PATH_GROUP, GROUPS);
        matcher.addURI(authority, PATH_GROUP + "/" + PATH_GROUP_NOT_HARDCODED, GROUPS_NOT_HARDCODED);
        matcher.addURI(authority, PATH_GROUP + "/" + PATH_NO_YOUR_MATCHES, GROUPS_NO_YOUR_MATCHES);

        matcher.addURI(authority, PATH_USER_GROUP, USER_GROUPS);

        // Android's search framework appends this path segment when it asks a provider for
        // suggestions; query returns a null cursor for it.
        matcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);

        // item_ratings/item/{digits} narrows ratings to one item; bare item_ratings returns all
        // complete ones and takes inserts and updates.
        matcher.addURI(authority, PATH_ITEM_RATINGS + "/" + PATH_ITEM + "/#", ITEM_RATINGS_FOR_ITEM);
        matcher.addURI(authority, PATH_ITEM_RATINGS, ITEM_RATINGS);

        // session_track/topic/{list} lists, inserts or deletes a list's tracks;
        // session_track/{digits} addresses one track for update.
        matcher.addURI(authority, PATH_SESSION_TRACKS + "/"+ PATH_TOPIC +"/*", SESSION_TRACK);
        matcher.addURI(authority, PATH_SESSION_TRACKS + "/#", SESSION_TRACK_BY_ID);
        // The by-list reference path is used for deletes by filter_list_id, the bare path for
        // inserts.
        matcher.addURI(authority, PATH_SESSION_TRACK_REFERENCE+ "/"+ PATH_TOPIC+"/*", SESSION_TRACK_REFERENCE_BY_LIST_ID);
        matcher.addURI(authority, PATH_SESSION_TRACK_REFERENCE, SESSION_TRACK_REFERENCE);

        // surveys/global and bare surveys both query surveys with item_id 0; surveys/{digits} is
        // used for updates and surveys/item/{digits} for one item's surveys.
        matcher.addURI(authority, PATH_SURVEYS + "/" + PATH_GLOBAL, SURVEYS_GLOBAL);
        matcher.addURI(authority, PATH_SURVEYS + "/#", SURVEY_FOR_ID);
        matcher.addURI(authority, PATH_SURVEYS + "/" + PATH_ITEM + "/#", SURVEYS_FOR_ITEM_ID);
        matcher.addURI(authority, PATH_SURVEYS, SURVEYS);

        // survey_questions/{digits} addresses a question for insert and getType;
        // survey_questions/survey/{digits} lists one survey's questions.
        matcher.addURI(authority, PATH_SURVEY_QUESTIONS + "/#", SURVEY_QUESTION_ID);
        matcher.addURI(authority, PATH_SURVEY_QUESTIONS + "/survey/#", SURVEY_QUESTIONS_FOR_SURVEY_ID);
        matcher.addURI(authority, PATH_SURVEY_QUESTIONS, SURVEY_QUESTIONS);

        // event_changed carries no data: query reopens the database helper for it and delete
        // clears the database.
        matcher.addURI(authority, PATH_EVENT_UPDATION, EVENT_CHANGED);

        // lead/temp/{text} allows non-numeric temporary ids and is used for updates; lead/{digits}
        // selects a lead by lead_id; lead/all_expect_unsynced lists synced leads plus the current
        // user's unsynced ones.
        matcher.addURI(authority, PATH_LEAD + "/" + PATH_LEAD_TEMP + "/*", LEADS_FOR_TEMP_ID);
        matcher.addURI(authority, PATH_LEAD + "/#", LEADS_FOR_ID);
        matcher.addURI(authority, PATH_LEAD + "/" + PATH_ALL_EXCEPT_UNSYNCED, LEADS_EXCEPT_EX_USER_UNSYNCED);
        // filter/{digits} addresses one filter for update or insert, filter/topic/{list} the
        // filters of a list; filter_reference/topic/{list} deletes a list's item-to-filter links.
        matcher.addURI(authority, PATH_FILTER + "/#", FILTER_BY_FILTER_ID);
        matcher.addURI(authority, PATH_FILTER + "/topic/*", FILTER);
        matcher.addURI(authority, PATH_FILTER_REFERENCE + "/topic/*", FILTER_REFERENCE_BY_LIST_ID);
        matcher.addURI(authority, PATH_FILTER_REFERENCE, FILTER_REFERENCE);
        // Bare lead lets query and delete use the caller's own selection.
        matcher.addURI(authority, PATH_LEAD, LEADS);
        return matcher;
    }

    /**
     * Creates the database helper and reports success; the URI matcher is built later by
     * initialize(), which reads the authority from WelreTorApplication.resources.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        mOpenHelper = new DataBaseHelper(context);
        return true;
    }

    /**
     * FROM clauses for the joined queries. LEFT OUTER JOIN keeps a left-side row even with no
     * match, filling the right side's columns with NULL; for example an item with no timing row
     * still appears, with startUTCDate NULL. Joining an item with several timings, tracks or
     * filters yields one row per combination, and most queries over these joins add DISTINCT so
     * rows that differ only in unprojected columns collapse.
     */
    interface Joins {
        String USER_JOINS_CONNECIONS_FOLLOWED_BY = "user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id";
        String USER_JOINS_CONNECIONS_FOLLOWING = "user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id";
        String USER_JOIN_USER_GROUPS = "user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id";
        String USER_POINTS_JOIN_USER = "user_points LEFT OUTER JOIN user ON user_points.user_id = user.user_id";
        /**
         * user_group is joined on the points row's user_id, so the group filter in
         * USER_POINTS_FROM_GROUP does not depend on a matching user row.
         */
        String USER_POINTS_JOIN_USER_JOIN_USER_GROUPS = "user_points LEFT OUTER JOIN user ON user_points.user_id = user.user_id LEFT OUTER JOIN user_group ON user_points.user_id = user_group.group_user_id";
        String BUSINESS_JOIN_ITEM_TIMINGS = "businesses LEFT OUTER JOIN item_timings ON businesses.item_id = item_timings.timing_item_id";
        /**
         * Three left joins from items to track references, timings and filter references; an item
         * in two tracks with three timings and no filter references gives six joined rows before
         * DISTINCT.
         */
        String ITEMS_JOIN_SESSION_TRACK_REFERENCES_FILTER_REFERENCES = "businesses LEFT OUTER JOIN session_track_references ON businesses.item_id = session_track_references.item_id LEFT OUTER JOIN item_timings ON businesses.item_id = item_timings.timing_item_id LEFT OUTER JOIN filter_reference ON businesses.item_id = filter_reference.item_id";
        /**
         * A plain inner JOIN: items without any timing row are dropped, so the
         * favorites-with-timing queries return only items that have a timing.
         */
        String BUSINESS_FULL_JOIN_ITEM_TIMINGS = "businesses JOIN item_timings ON businesses.item_id = item_timings.timing_item_id";
        /**
         * Check-ins link to users on user_id and to items on business_id, the checkin table's name
         * for the item id.
         */
        String CHECKIN_JOIN_USER_JOIN_BUSINESS = "checkin LEFT OUTER JOIN user ON checkin.user_id = user.user_id LEFT OUTER JOIN businesses ON checkin.business_id = businesses.item_id";
        String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";
        String ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS = "item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id LEFT OUTER JOIN businesses ON item_ratings.item_id = businesses.item_id";
        String SURVEYS_JOIN = "surveys INNER JOIN survey_questions ON surveys.survey_id = survey_questions.survey_id";
        String LEAD_OUTER_JOINS_USER = "lead LEFT OUTER JOIN user ON lead.lead_user_id = user.user_id";
    }

    /**
     * Returns the MIME type string from resources for a match code: directory types for list paths
     * and item types for single-row paths such as business/{id}, user/{id}, checkin/{id} and
     * lead/{digits}. Codes missing from the switch, for example TOPIC, ITEM_TIMINGS,
     * SURVEYS_GLOBAL, AGENDA_DAYS and AGENDA_FILTER_STATUS, throw UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        // Builds the static matcher if it has not been built yet for this instance.
        initialize();
        String result;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case BUSINESS_LIST:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case BUSINESS:
            case BUSINESS_COMPLETE:
                result = BusinessTable.CONTENT_ITEM_TYPE ;
                break;
            case BUSINESS_SEARCH:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case TOPIC_BY_SUBJECT:
                result = TopicTable.CONTENT_TYPE;
                break;
            case TOPIC_SEARCH:
                result = TopicTable.CONTENT_TYPE;
                break;
            case ITEM_RATINGS:
                result =  ItemRatingsTable.CONTENT_TYPE;
                break;
            case SESSION_TRACK:
            case SESSION_TRACK_BY_ID:
                result = SessionTracksTable.CONTENT_TYPE;
                break;
            case SESSION_TRACK_REFERENCE:
            case SESSION_TRACK_REFERENCE_BY_LIST_ID:
                result = SessionTrackReferenceTable.CONTENT_TYPE;
                break;
            case AGENDA_LIST_ITEMS:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case USER_AGENDA:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case BUSINESS_FAVORITES:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case BUSINESS_FAVORITES_WITH_TIMING:
                result =  BusinessTable.CONTENT_TYPE;
                break;
            case FILTER:
                result = FilterTable.CONTENT_TYPE;
                break;
            case FILTER_REFERENCE:
            case FILTER_REFERENCE_BY_LIST_ID:
                result = FilterReferenceTable.CONTENT_TYPE;
                break;
            case (USER_LIST):
                result= UserTable.CONTENT_TYPE;
                break;
            case(USER_SEARCH):
                result = UserTable.CONTENT_TYPE;
                break;
            case (USER_ID):
            case (USER_IDS):
                result= UserTable.CONTENT_ITEM_TYPE;
                break;
            case (GROUPS):
                result= GroupsTable.CONTENT_TYPE;
                break;
            case (USER_GROUPS):
                result= UserGroupsTable.CONTENT_TYPE;
                break;
            case (USER_IN_GROUPS):
                result= UserTable.CONTENT_TYPE;
                break;
            case (USER_POINTS):
            case (USER_POINTS_FRIENDS_ONLY):
                result= UserPointTable.CONTENT_TYPE;
                break;
            case (USER_FOLLOWED_BY):
                result= UserTable.CONTENT_TYPE;
                break;
            case (USER_FOLLOWING):
                result= UserTable.CONTENT_TYPE;
                break;
            case (USER_POINTS_FROM_GROUP):
                result= UserTable.CONTENT_TYPE;
                break;
            case CHECKINS_USER:
                result =  CheckinsTable.CONTENT_TYPE;
                break;
            case CHECKIN_ITEM:
                result =  CheckinsTable.CONTENT_TYPE;
                break;
            case CHECKINS:
                result =  CheckinsTable.CONTENT_TYPE;
                break;
            case CHECKIN_FRIENDS:
                result =  CheckinsTable.CONTENT_TYPE;
                break;
            case CHECKIN_LOCAL:
                result =  CheckinsTable.CONTENT_TYPE;
                break;
            case CHECKIN_ID:
                result =  CheckinsTable.CONTENT_ITEM_TYPE;
                break;
            case(SURVEYS):
                result=SurveyTable.CONTENT_TYPE;
                break;
            case(SURVEY_QUESTIONS):
            case (SURVEY_QUESTION_ID):
                result= SurveyQuestionTable.CONTENT_TYPE;
                break;
            case (ACTIVITY_FEED_ITEMS):
            case (ACTIVITY_FEED_ITEM_ID):
            case(ACTIVITY_FEED_ITEMS_FOR_GROUPS):
            case(ACTIVITY_FEED_ITEMS_BY_MAPPING_ID):
                result= ActivityTable.CONTENT_TYPE;
                break;
            case (ACTIVITY_GROUP):
                result= ActivityGroupTable.CONTENT_TYPE;
                break;
            case LEADS:
                result = LeadTable.CONTENT_TYPE;
                break;
            case LEADS_FOR_ID:
                result = LeadTable.CONTENT_ITEM_TYPE;
                break;
            case LEADS_FOR_TEMP_ID:
                result = LeadTable.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return result;
    }

    /**
     * Runs the SQL for the matched code on a readable database and returns the cursor, registered
     * for change notification in most branches. Many branches replace the caller's selection and
     * ignore selectionArgs, binding path segments instead. Every branch that calls
     * getColumsfromProj needs a non-null projection, and sortOrder is spliced verbatim after ORDER
     * BY, so callers pass ready ORDER BY text such as a table's DEFAULT_SORT constant. The result
     * is null when a branch breaks early (missing id, search suggestions, event reset); unknown
     * codes throw IllegalArgumentException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {

        // Stays null for the branches that break without querying.
        Cursor cursor= null;
        initialize();

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String colums;
        String query;
        final String orderWhere = " order by ";
        final int match = sUriMatcher.match(uri);
        switch(match) {
            // Item list of one topic. The topic's title_tags value names the sort mode, which
            // getSortOrder turns into ORDER BY text.
            case BUSINESS_LIST: {
                final String topic = uri.getLastPathSegment();
                if (topic == null){
                    break;
                }
                // Looks up the sort mode stored for this topic before building the item query.
                Cursor cursorQ = db.query("topic", new String[]{TopicTable.TITLE_TAGS}, "topic_id = ?", new String[]{topic}, null, null, null);
                String sortOrderParam;
                try {
                    // moveToFirst is not checked: when the topic row is missing, getString throws,
                    // the exception is reported, and the caller's sortOrder is used as the sort
                    // mode name instead.
                    cursorQ.moveToFirst();
                    sortOrderParam = cursorQ.getString(0);
                }
                catch (Exception e)
                {
                    CrashReportUtils.reportException(e);
                    sortOrderParam = sortOrder;
                }
                cursorQ.close();
                // Any non-null name goes through getSortOrder, which maps unknown text to
                // alphabetical; so a caller sort like "name DESC" becomes name COLLATE NOCASE,
                // while a title_tags of "Chronological" gives the start-time order. A null name
                // also ends up alphabetical.
                if (sortOrderParam != null) {
                    sortOrder = getSortOrder(sortOrderParam);
                }
                else
                {
                    sortOrder = "name COLLATE NOCASE";
                }

                // Overwrites any caller selection; complete != 0 skips item rows not marked
                // complete, and the topic id from the path is the one bound argument.
                selection = "topic_id = ? AND complete != 0";
                colums = getColumsfromProj(projection);
                // DISTINCT collapses the extra rows produced when an item has several timings, as
                // long as the timing columns are not projected.
                query = "SELECT Distinct "+colums+" FROM "+Joins.BUSINESS_JOIN_ITEM_TIMINGS+" where "+selection+orderWhere+sortOrder;
                cursor =  db.rawQuery(query, new String[]{topic});
                // Ties the cursor to this URI, so a notifyChange on it, as insert and delete
                // issue, tells observers such as loaders to re-query.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            case BUSINESS: {
                final String itemId = uri.getLastPathSegment();
                selection = "item_id = ? and complete != 0";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.BUSINESS_JOIN_ITEM_TIMINGS+" where "+selection;
                cursor =  db.rawQuery(query, new String[]{itemId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Item search within a topic: the path is business/topic/{id}/search/{text}, so
            // segment 2 is the topic id and segment 4 the search text, which getPathSegments has
            // already percent-decoded.
            case BUSINESS_SEARCH: {
                List<String> paths = uri.getPathSegments();
                final String topicId = paths.get(2);
                final String searchQuery = paths.get(4);
                if(topicId==null){
                    break;
                }
                colums = getColumsfromProj(projection);
                // The search text is bound as an argument so quotes in it cannot break the query
                selection = "topic_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
                // Wrapping in % makes a substring match: "caf" becomes "%caf%" and matches "Cafe
                // Bar", since SQLite's LIKE ignores ASCII case. Any % or _ typed by the user also
                // acts as a wildcard.
                final String likeArg = "%" + searchQuery + "%";
                // Here the caller's sortOrder is used directly, not mapped through getSortOrder.
                query = "Select distinct "+colums+" FROM "+Joins.BUSINESS_JOIN_ITEM_TIMINGS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{topicId, likeArg, likeArg});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Topics of one subject; the subject id comes from the digit segment.
            case (TOPIC_BY_SUBJECT): {
                final String topicSubjectId = uri.getLastPathSegment();
                selection = "subject_id = ?";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM topic where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{topicSubjectId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Same shape as the item search, over the topic table:
            // topic/subject/{id}/search/{text}.
            case TOPIC_SEARCH: {
                List<String> paths = uri.getPathSegments();
                final String subjectId = paths.get(2);
                final String searchQueryTopic = paths.get(4);
                if(subjectId==null){
                    break;
                }
                colums = getColumsfromProj(projection);
                // The search text is bound as an argument so quotes in it cannot break the query
                selection = "subject_id=  ? AND ( description LIKE ? OR name LIKE ? )";
                final String likeArg = "%" + searchQueryTopic + "%";
                query = "Select distinct "+colums+" FROM topic where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{subjectId, likeArg, likeArg});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // All ratings joined to their user and item, keeping those whose is_complete flag is
            // non-zero; no path argument is bound.
            case (ITEM_RATINGS):
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums +" FROM "+Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS+" where is_complete != 0  order by "+sortOrder;
                cursor =  db.rawQuery(query,null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Tracks of one list by topic_id; the list id comes from the last segment.
            case(SESSION_TRACK):{
                final String listIDTrack = uri.getLastPathSegment();
                selection = "session_tracks.topic_id =? ";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM session_tracks where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{listIDTrack});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Agenda items of one list. It reads the list's sort mode, collects the ids of applied
            // session tracks and applied filters, and keeps items that belong to any applied track
            // or filter, fall inside the optional time window from the query parameters, and are
            // marked complete. With nothing applied the filter clause is dropped and every
            // complete item of the list in the window is returned.
            case(AGENDA_LIST_ITEMS):{

                final String listIDAgenda = uri.getLastPathSegment();
                // Filled with ids of tracks and filters whose applied flag is 1 for this list;
                // they become the bound arguments for the IN lists.
                List<String> appliedSessionTrackIdList= new ArrayList<>();
                List<String> appliedFilterIdList= new ArrayList<>();
                if (listIDAgenda == null){
                    break;
                }
                // Same sort-mode lookup and fallback as the topic item list.
                Cursor cursorQ = db.query("topic", new String[]{TopicTable.TITLE_TAGS}, "topic_id = ?", new String[]{listIDAgenda}, null, null, null);
                String sortOrderParam;
                try {
                    cursorQ.moveToFirst();
                    sortOrderParam = cursorQ.getString(0);
                }
                catch (Exception e)
                {
                    CrashReportUtils.reportException(e);
                    sortOrderParam = sortOrder;
                }
                cursorQ.close();
                if (sortOrderParam != null) {
                    sortOrder =  getSortOrder(sortOrderParam);
                }
                else
                {
                    sortOrder = "name COLLATE NOCASE";
                }
                // Filter query
                Cursor appliedTracks = db.query("session_tracks",new String[]{SessionTrackColumns.SESSION_TRACK_ID},SessionTrackColumns.IS_APPLIED+"= ? AND "+SessionTrackColumns.TOPIC_ID+" =  ? ", new String[]{"1", listIDAgenda}, null, null, null);
                while (appliedTracks.moveToNext()) {
                    appliedSessionTrackIdList.add(appliedTracks.getString(0));
                }
                appliedTracks.close();
                Cursor appliedFilters = db.query("filter",new String[]{FilterColumns.FILTER_ID},FilterColumns.IS_APPLIED+"= ? AND "+ FilterColumns.LIST_ID+" =  ? ", new String[]{"1", listIDAgenda}, null, null, null);
                while (appliedFilters.moveToNext()) {
                    appliedFilterIdList.add(appliedFilters.getString(0));
                }
                appliedFilters.close();
                // Stays null when no track is applied; the filter part is then added without a
                // leading OR.
                String placeholders=null;
                if(appliedSessionTrackIdList.size()>0)
                {
                    placeholders = "session_track_id IN ("+makePlaceholders(appliedSessionTrackIdList.size())+")";
                }
                // Tracks and filters are joined with OR so an item matching either kind shows.
                // With tracks 7 and 9 and filter 3 applied the clause reads session_track_id IN
                // (?,?) OR filter_id IN (?).
                if(appliedFilterIdList.size()>0)
                {
                    if(placeholders!=null)
                    {
                        placeholders = placeholders+" OR ";
                    }
                    else
                    {
                        placeholders="";
                    }
                    placeholders = placeholders + "filter_id IN ("+ makePlaceholders(appliedFilterIdList.size())+")";
                }
                String filterWhere="";
                // StringUtils.isEmpty treats null as empty, so when nothing is applied filterWhere
                // stays blank.
                if(!StringUtils.isEmpty(placeholders))
                {
                    filterWhere= " AND  ( "+placeholders+" ) ";
                }
                // Time query
                long startTime = Long.valueOf(uri.getQueryParameter(START_TIME));
                long endTime = Long.valueOf(uri.getQueryParameter(END_TIME));
                String timeWhere = "";
                // A zero on either side turns the window off; buildAgendaUri writes 0 for a null
                // Date. With start 1000 and end 2000 the clause keeps items whose startUTCDate
                // lies from 1000 to 2000, both ends included by BETWEEN.
                if (startTime != 0L && endTime != 0L ){
                    timeWhere = " AND ( "+ItemsTimingColums.START_TIME+" BETWEEN " + startTime+" AND "+endTime+" ) ";
                    Log.d("DD","time where query is long start  "+startTime+"  human redable"+new Date(startTime)+" end is  " +new Date(endTime) );
                }

                String completeMode=" AND complete != 0 ";

                // The list id is spliced in as text; the business/agenda/# pattern admits digits
                // only, so the segment is numeric.
                selection = "businesses.topic_id = " +listIDAgenda+timeWhere+filterWhere+completeMode;

                // Arguments for the session track and filter placeholders, in that order
                List<String> list= appliedSessionTrackIdList;
                // list is the same object as appliedSessionTrackIdList, not a copy, so addAll
                // appends the filter ids onto that list; neither list is read again afterwards.
                list.addAll(appliedFilterIdList);

                colums = getColumsfromProj(projection);
                // name asc breaks ties within the chosen sort, for example between items that
                // share a start time.
                query = "SELECT distinct "+colums+" FROM "+Joins.ITEMS_JOIN_SESSION_TRACK_REFERENCES_FILTER_REFERENCES+" where "+selection+orderWhere+sortOrder +",name asc";
                Log.d("DD","query  for agenda is "+query);
                // With nothing applied there are no ? markers, so null is passed instead of an
                // empty argument array.
                cursor =  db.rawQuery(query,list.size()>0? list.toArray(new String[list.size()]): null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Favorite items of one topic that have at least one timing row; the path
            // business/topic/{id}/favorites puts the topic id in segment 2.
            case (USER_AGENDA): {
                final String topicID = uri.getPathSegments().get(2);
                colums = getColumsfromProj(projection);
                selection = "businesses.user_fav = 1 AND businesses.topic_id = ?";
                query = "SELECT distinct "+colums+" FROM "+Joins.BUSINESS_FULL_JOIN_ITEM_TIMINGS+" where "+selection+orderWhere+sortOrder;
                cursor =  db.rawQuery(query, new String[]{topicID});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Favorites without a schedule: with the left join an item with no timing row has NULL
            // start and end, so this returns the favorites that BUSINESS_FAVORITES_WITH_TIMING
            // leaves out.
            case BUSINESS_FAVORITES:
                colums = getColumsfromProj(projection);
                selection = "businesses.user_fav = 1 AND startUTCDate IS NULL AND endUTCDate  IS NULL";
                query = "SELECT distinct "+colums+" FROM "+Joins.BUSINESS_JOIN_ITEM_TIMINGS+" where "+selection+orderWhere+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Ratings of one item, filtered on item_ratings.item_id because the joined businesses
            // table also has an item_id column.
            case (ITEM_RATINGS_FOR_ITEM): {
                final String itemIdRating=uri.getLastPathSegment();
                colums = getColumsfromProj(projection);
                selection = "item_ratings.item_id = ?";
                query="SELECT distinct "+colums +" FROM "+Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS+" where "+selection+" and is_complete != 0  order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{itemIdRating});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Like the single-item query but requires complete = 1 exactly;
            // getContentValuesForBusiness(business, true) stores the flag as 1 because
            // ContentValues writes a Boolean as 1 or 0.
            case BUSINESS_COMPLETE: {
                final String itemID = uri.getLastPathSegment();
                selection = "item_id = ? and complete = 1";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.BUSINESS_JOIN_ITEM_TIMINGS+" where "+selection;
                cursor =  db.rawQuery(query, new String[]{itemID});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // All favorites across topics that have a timing row, through the inner join.
            case BUSINESS_FAVORITES_WITH_TIMING:
                colums = getColumsfromProj(projection);
                selection = "businesses.user_fav = 1 ";
                query = "SELECT distinct "+colums+" FROM "+Joins.BUSINESS_FULL_JOIN_ITEM_TIMINGS+" where "+selection+orderWhere+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Filters of one list. The cursor watches the base filter URI instead of the request
            // URI; the registration covers descendants, so a change notified on filter or any path
            // beneath it re-queries.
            case FILTER: {
                final String listId = uri.getLastPathSegment();
                selection = "list_id = ?";
                colums = getColumsfromProj(projection);
                query = "Select distinct " + colums + " from filter where " + selection+ " order by "+sortOrder;
                cursor = db.rawQuery(query, new String[]{listId});
                cursor.setNotificationUri(getContext().getContentResolver(), FilterTable.CONTENT_URI);
                break;
            }
            // Distinct non-zero start times of the list's timings in ascending order, one row per
            // distinct millisecond value; the list id is spliced in as text and is numeric because
            // the pattern ends in #.
            case AGENDA_DAYS: {
                final String listIdAgenda = uri.getLastPathSegment();
                selection = ItemsTimingColums.TOPIC_ID + " = "+listIdAgenda + " and "+ItemsTimingColums.START_TIME+ " != 0 ";
                query = "SELECT distinct "+ItemsTimingColums.START_TIME+" FROM item_timings where "+selection+orderWhere+ItemsTimingColums.START_TIME;
                Log.d("DD","agenda query is "+query);
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Reports two flags for a list's agenda: isFiltersApplied is true when any track or
            // filter of the list is applied, isSessionFiltered when one is applied or the list has
            // at least one track or filter at all. The flags are written into the caller's
            // projection and selected against one businesses row.
            case AGENDA_FILTER_STATUS: {
                final String listIdAgenda = uri.getLastPathSegment();
                Cursor appliedTracks = db.query("session_tracks",new String[]{SessionTrackColumns.SESSION_TRACK_ID},SessionTrackColumns.IS_APPLIED+"= ? AND "+SessionTrackColumns.TOPIC_ID+" =  ? ", new String[]{"1", listIdAgenda}, null, null, null);
                Cursor appliedFilters = db.query("filter",new String[]{FilterColumns.FILTER_ID},FilterColumns.IS_APPLIED+"= ? AND "+ FilterColumns.LIST_ID+" =  ? ", new String[]{"1", listIdAgenda}, null, null, null);
                boolean isFiltersApplied= false;
                // moveToFirst returns true only when the cursor has a row, so this tests for at
                // least one applied filter or track.
                if(appliedFilters.moveToFirst() || (appliedTracks.moveToFirst()))
                {
                    isFiltersApplied = true;
                }
                appliedTracks.close();
                appliedFilters.close();

                boolean isSessionFiltered = false;
                // An applied filter implies filtering is possible; otherwise the list is checked
                // for any track or filter, applied or not.
                if(isFiltersApplied)
                {
                    isSessionFiltered   = true;
                }
                else
                {
                    Cursor listTracks = db.query("session_tracks",new String[]{SessionTrackColumns.SESSION_TRACK_ID},SessionTrackColumns.TOPIC_ID+" =  ? ", new String[]{ listIdAgenda}, null, null, null);
                    if (listTracks.moveToFirst())
                    {
                        isSessionFiltered = true;
                    }
                    else
                    {
                        Cursor listFilters = db.query("filter",new String[]{FilterColumns.FILTER_ID},FilterColumns.LIST_ID+" =  ? ", new String[]{listIdAgenda}, null, null, null);
                        if (listFilters.moveToFirst())
                        {
                            isSessionFiltered = true;
                        }
                        listFilters.close();
                    }
                    listTracks.close();
                }
                colums = getColumsfromProj(projection);
                // The projection holds format placeholders for the two filter flags
                colums = String.format(colums,isSessionFiltered?1:0,isFiltersApplied?1:0);
                // Selecting from businesses with LIMIT 1 yields a single row of these constants,
                // for example a projection entry "%d" becomes 1 or 0; when businesses is empty the
                // cursor has no rows.
                query = "select "+colums+" from businesses limit 1 ";
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // All complete, non-guest users that have a first name.
            case (USER_LIST):
                colums = getColumsfromProj(projection);
                selection = "first_name is not null AND is_complete = 1 AND is_guest = 0";
                query="SELECT distinct "+colums+" FROM user where "+ selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // User search built with the text inlined as LIKE literals rather than bound
            // arguments; it matches title, first name, last name, company, bio, or first and last
            // name joined with a space, so "Ann Lee" can match across the two name columns. Guests
            // and incomplete users are excluded.
            case (USER_SEARCH): {
                List<String> paths = uri.getPathSegments();

                final String searchQueryUser = paths.get(2);
                String regexSingleQuote = "'";
                String regexDoubleQuote = "''";
                // Doubling single quotes keeps them inside the quoted LIKE pattern: O'Neil becomes
                // O''Neil, which SQL reads back as O'Neil.
                String searchEscapeSQLQuery =  searchQueryUser.replaceAll(regexSingleQuote, regexDoubleQuote);
                selection = UserTable.IS_GUEST + " = 0" + " AND ( "
                        + UserTable.TITLE  + " LIKE " + "\'%"+searchEscapeSQLQuery+"%\'" + " OR "
                        + UserTable.FIRST_NAME + " LIKE "  + "\'%"+searchEscapeSQLQuery+"%\'" + " OR "
                        + UserTable.LAST_NAME + " LIKE "  + "\'%"+searchEscapeSQLQuery+"%\'" + " OR "
                        + UserTable.COMPANY + " LIKE "  + "\'%"+searchEscapeSQLQuery+"%\'" + " OR "
                        + UserTable.BIO + " LIKE "  + "\'%"+searchEscapeSQLQuery+"%\'"
                        + "  OR "+UserTable.FIRST_NAME+"||"+ "\" \"" + "||"+UserTable.LAST_NAME+  " LIKE " + "\'%"+searchEscapeSQLQuery+"%\'"
                        + " ) "
                        + " AND " + UserTable.IS_COMPLETE + "=1";
                // Unlike the other branches this goes through db.query, so the caller's projection
                // may be null (all columns) and the caller's sortOrder may be null (no ordering).
                // The selection has no ? markers, so callers pass no selectionArgs.
                cursor =  db.query("user", projection, selection, selectionArgs,null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // One complete user by id; an incomplete row yields an empty cursor.
            case (USER_ID): {
                final String user_id = uri.getLastPathSegment();
                selection = "user_id = ? AND is_complete= 1";
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums+" FROM user where "+ selection;
                cursor =  db.rawQuery(query, new String[]{user_id});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // All groups in the caller's sortOrder.
            case (GROUPS):
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums+" FROM group_app order by " +sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Complete, non-guest users with a first name who belong to the group given in the
            // last segment, through the user-to-user_group join.
            case (USER_IN_GROUPS): {
                final String groupUserID = uri.getLastPathSegment();
                colums = getColumsfromProj(projection);
                selection = "first_name is not null AND user_group.group_id = ? AND is_complete =1 AND is_guest = 0";
                query="SELECT distinct "+colums +" FROM "+Joins.USER_JOIN_USER_GROUPS+" where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{groupUserID});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            case (USER_POINTS):
                colums = getColumsfromProj(projection);
                // A leader known only from a feed (a partial user row) is kept too.
                selection = "is_complete= 1 OR is_complete is null"
                        + " OR user_points.user_id NOT IN (SELECT user_id FROM user WHERE is_complete = 1)";
                // Taken together the three tests keep a points row whose user is complete,
                // missing, or stored only as incomplete; a joined row with an incomplete user is
                // dropped only when a complete row with the same user_id also exists.
                query="SELECT distinct "+colums +" FROM "+Joins.USER_POINTS_JOIN_USER+" where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Points rows whose joined user has is_followed_by_current_user = 1 and a complete or
            // null is_complete.
            case (USER_POINTS_FRIENDS_ONLY):
                colums = getColumsfromProj(projection);
                selection = "is_followed_by_current_user = 1 AND (is_complete= 1 OR is_complete is null )";
                query="SELECT distinct "+colums +" FROM "+Joins.USER_POINTS_JOIN_USER+" WHERE "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Users joined to connection rows on following_user_id, keeping those whose
            // connection_user_id is the id in the path; guests and incomplete users are excluded.
            // The matching delete takes selectionArgs in the order connection_user_id,
            // following_user_id.
            case (USER_FOLLOWED_BY): {
                final String userId = uri.getLastPathSegment();
                if (userId == null){
                    break;
                }
                colums = getColumsfromProj(projection);
                selection = "connection.connection_user_id = ? AND is_complete=1 AND is_guest = 0";
                query = "SELECT distinct "+colums +" FROM "+Joins.USER_JOINS_CONNECIONS_FOLLOWED_BY+" where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{userId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Mirror of the previous branch: users joined on connection_user_id, keeping
            // connections whose following_user_id is the path id. This branch does not filter out
            // guests.
            case (USER_FOLLOWING): {
                final String userId = uri.getLastPathSegment();
                if (userId == null){
                    break;
                }
                colums = getColumsfromProj(projection);
                selection = "connection.following_user_id = ? AND is_complete=1 ";
                query = "SELECT distinct "+colums +" FROM "+Joins.USER_JOINS_CONNECIONS_FOLLOWING+" where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{userId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Groups with id above 1, leaving out ids 0 and 1, which GroupsTable.DEFAULT_SORT also
            // places ahead of the named groups.
            case (GROUPS_NOT_HARDCODED):
                colums = getColumsfromProj(projection);
                selection = "group_app.group_id > 1";
                query="SELECT distinct "+colums+" FROM group_app WHERE "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Users whose ids are listed comma-separated in the last segment, each bound
            // separately: "3,8,15" becomes user_id IN (?,?,?) with arguments 3, 8 and 15.
            case (USER_IDS): {
                final String userList = uri.getLastPathSegment();
                String[] userIds = userList.split(",");
                selection = "user_id IN (" + makePlaceholders(userIds.length) + ") AND is_complete =1";
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums+" FROM user where "+ selection;
                cursor =  db.rawQuery(query, userIds);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Points rows of one group: user_group is joined on the points row's user_id, and
            // first_name is read from user_points.
            case (USER_POINTS_FROM_GROUP): {
                final String userPointGroupID = uri.getLastPathSegment();
                colums = getColumsfromProj(projection);
                selection = "user_points.first_name is not null AND user_group.group_id = ? AND (is_complete= 1 OR is_complete is null )";
                query="SELECT distinct "+colums +" FROM "+Joins.USER_POINTS_JOIN_USER_JOIN_USER_GROUPS+" where "+selection + " order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{userPointGroupID});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Every group except id 0.
            case (GROUPS_NO_YOUR_MATCHES):
                colums = getColumsfromProj(projection);
                selection = "group_id != 0 " ;
                query="Select distinct "+colums+" from group_app where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Check-ins whose tag equals the user id from the path.
            case(CHECKINS_USER): {
                final String tagIdUser = uri.getLastPathSegment();
                selection = "checkin.tag = ?";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{tagIdUser});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Check-ins whose tag equals the item id from the path.
            case(CHECKIN_ITEM): {
                final String tagIdItem = uri.getLastPathSegment();
                selection = CheckinColumns.TAG + " = ?";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{tagIdItem});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Check-ins stored with the global tag; the tag values global, friend and local are
            // fixed strings that code storing check-in rows must use as well.
            case(CHECKINS):
                selection = CheckinColumns.TAG + " = 'global'";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case(CHECKIN_FRIENDS):
                selection = CheckinColumns.TAG + " = 'friend'";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Local check-ins; this branch has no DISTINCT, so duplicate joined rows are returned
            // as they are.
            case(CHECKIN_LOCAL):
                selection = CheckinColumns.TAG + " = 'local'";
                colums = getColumsfromProj(projection);
                query = "SELECT  "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection+" order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // One check-in by checkin_id, limited to rows tagged global.
            case(CHECKIN_ID): {
                final  String checkinId = uri.getLastPathSegment();
                if(checkinId==null){
                    break;
                }
                selection = CheckinColumns.TAG + " = 'global'  AND  "+ CheckinColumns.CHECKIN_ID+" =?";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM "+Joins.CHECKIN_JOIN_USER_JOIN_BUSINESS+" where "+selection;
                cursor =  db.rawQuery(query, new String[]{checkinId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Both paths return surveys with item_id 0, that is surveys not tied to an item;
            // getContentValuesForSurvey stores the model's item id as given.
            case(SURVEYS):
            case(SURVEYS_GLOBAL):
                selection = "surveys.item_id = 0";
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM surveys WHERE "+selection+" ORDER BY "+sortOrder;
                cursor =  db.rawQuery(query,null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case(SURVEY_QUESTIONS):
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM survey_questions ORDER BY "+sortOrder;
                cursor =  db.rawQuery(query,null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Questions of one survey; survey_questions/survey/{id} puts the id in segment 2.
            case(SURVEY_QUESTIONS_FOR_SURVEY_ID): {
                colums = getColumsfromProj(projection);
                final String questionSurveyId = uri.getPathSegments().get(2);
                selection = "survey_questions.survey_id = ?";
                query = "SELECT distinct "+colums+" FROM survey_questions WHERE "+selection+" ORDER BY "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{questionSurveyId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Surveys tied to the item id from surveys/item/{id}.
            case(SURVEYS_FOR_ITEM_ID): {
                colums = getColumsfromProj(projection);
                final String surveysItemID = uri.getLastPathSegment();
                selection = "surveys.item_id = ?";
                query = "SELECT distinct "+colums+" FROM surveys WHERE "+selection+" ORDER BY "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{surveysItemID});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            //  Query every activity item in a feed
            case (ACTIVITY_FEED_ITEMS):
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums +" FROM "+Joins.ACTIVITY_JOIN_USER+" order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            //  Query every activity group from the feed
            case (ACTIVITY_GROUP):
                colums = getColumsfromProj(projection);
                query="SELECT distinct "+colums +" FROM activity_group order by "+sortOrder;
                cursor =  db.rawQuery(query, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            //  Query every activity item for a particular group
            case (ACTIVITY_FEED_ITEMS_FOR_GROUPS):
                colums = getColumsfromProj(projection);
                selection = ActivityTable.ACTIVITY_GROUP_ID+" = ?";
                query="SELECT distinct "+colums +" FROM "+Joins.ACTIVITY_JOIN_USER+" where "+selection +" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Activity rows sharing the mapping_id from the last segment, joined to their source
            // user.
            case(ACTIVITY_FEED_ITEMS_BY_MAPPING_ID):
                colums = getColumsfromProj(projection);
                selection = ActivityTable.MAPPING_ID+" = ?";
                query="SELECT distinct "+colums +" FROM "+Joins.ACTIVITY_JOIN_USER+" where "+selection +" order by "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case SEARCH_SUGGEST:
                // handled by search, no cursor here
                break;
            // Closes the current database and swaps in a new helper, so later calls open the
            // database afresh; no cursor is returned, and the db variable from the old helper is
            // not used again.
            case(EVENT_CHANGED):
                db.close();
                Log.d("dd","Event changed");
                mOpenHelper = new DataBaseHelper(getContext());
                break;
            // Leads with the caller's selection and arguments passed through; an empty or null
            // selection omits the WHERE clause.
            case LEADS: {
                colums = getColumsfromProj(projection);
                query = "SELECT distinct "+colums+" FROM lead";
                String orderBy = " ORDER BY "+sortOrder;
                if (StringUtils.isEmpty(selection)) {
                    query = query + orderBy;
                } else {
                    String where = " Where "+ selection;
                    query = query + where + orderBy;
                }
                cursor =  db.rawQuery(query,selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // One lead by lead_id from the digit segment.
            case LEADS_FOR_ID: {
                colums = getColumsfromProj(projection);
                final String leadsId = uri.getLastPathSegment();
                selection = "lead.lead_id = ? ";
                query = "SELECT distinct "+colums+" FROM lead WHERE "+selection+" ORDER BY "+sortOrder;
                cursor =  db.rawQuery(query, new String[]{leadsId});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // All synced leads plus the unsynced ones captured by the current user; for user 42
            // the bound arguments are 1, 0 and 42. The cursor watches the base lead URI, so a
            // change notified on any lead path refreshes it.
            case LEADS_EXCEPT_EX_USER_UNSYNCED: {
                colums = getColumsfromProj(projection);
                int currentUserId = StateManager.getUserId(getContext());
                query = "Select distinct "+colums+" from lead where ( "+LeadTable.IS_SYNCED+" =? )  OR " +"( "+ LeadTable.IS_SYNCED+" =? AND "+LeadTable.LEAD_CAPTURER_ID+" =? ) ";
                String orderBy = " ORDER BY "+sortOrder;
                query=query+orderBy;
                cursor =  db.rawQuery(query, new String[]{"1","0",""+currentUserId});
                cursor.setNotificationUri(getContext().getContentResolver(), LeadTable.CONTENT_URI);
                break;
            }
            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }

        return cursor;
    }

    /**
     * Inserts one row into the table chosen by the match code with insertOrThrow, which throws
     * SQLException instead of returning -1 when a constraint fails, then notifies observers of the
     * request URI. Most codes return the table's base URI with the new rowid appended; the item,
     * user and check-in id paths return a URI built from the id column in values, and reference
     * tables return the request URI. Unknown codes throw UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initialize();
        Uri result;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        long id;
        switch (match) {
            case BUSINESS_LIST:
                // The id is SQLite's rowid for the new row, not the item's own item_id.
                id = db.insertOrThrow("businesses", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(BusinessTable.CONTENT_URI, id);
                break;
            // Returns business/{item_id}, so values must carry item_id; performGetItemsInTopic and
            // the other fetch helpers insert through this path.
            case BUSINESS:
                db.insertOrThrow("businesses", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result =  BusinessTable.buildItemUri(values.getAsString(BusinessTable.ITEM_ID));
                break;
            case TOPIC:
                id = db.insertOrThrow("topic", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(TopicTable.CONTENT_URI, id);
                break;
            case ITEM_TIMINGS:
                id = db.insertOrThrow("item_timings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(ItemTimingsTable.CONTENT_URI, id);
                break;
            case TOPIC_BY_SUBJECT:
                id = db.insertOrThrow("topic", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(TopicTable.CONTENT_URI, id);
                break;
            case ITEM_RATINGS:
            case ITEM_RATINGS_FOR_ITEM:
                id = db.insertOrThrow("item_ratings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(ItemRatingsTable.CONTENT_URI, id);
                break;
            case(SESSION_TRACK): {
                id = db.insertOrThrow("session_tracks", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(SessionTracksTable.CONTENT_URI, id);
                break;
            }
            // The rowid is not kept; the request URI itself is returned.
            case(SESSION_TRACK_REFERENCE): {
                db.insertOrThrow("session_track_references", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = uri;
                break;
            }
            case(BUSINESS_FAVORITES): {
                id = db.insertOrThrow("businesses", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(BusinessTable.CONTENT_URI, id);
                break;
            }
            case(FILTER_BY_FILTER_ID):
            case(FILTER):
                id = db.insertOrThrow("filter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(FilterTable.CONTENT_URI, id);
                break;
            case(FILTER_REFERENCE):{
                db.insertOrThrow("filter_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = uri;
                break;
            }
            case (USER_LIST):
                id = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(UserTable.CONTENT_URI, id);
                break;
            // Returns user/{user_id} built from values, so the user_id column must be set.
            case (USER_ID):
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = UserTable.buildGetByUserId(values.getAsString(UserTable.USER_ID));
                break;
            case (GROUPS):
                id = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(GroupsTable.CONTENT_URI, id);
                break;
            case (USER_GROUPS):
                id = db.insertOrThrow("user_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(UserGroupsTable.CONTENT_URI, id);
                break;
            case (USER_POINTS):
                id = db.insertOrThrow("user_points", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(UserPointTable.CONTENT_URI, id);
                break;
            // Both follow directions write the connection table and append the new rowid to the
            // user base URI.
            case (USER_FOLLOWED_BY):
                id = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(UserTable.CONTENT_URI, id);
                break;
            case (USER_FOLLOWING):
                id = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(UserTable.CONTENT_URI, id);
                break;
            case (CHECKINS_USER):
                id = db.insertOrThrow("checkin", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(CheckinsTable.CONTENT_URI, id);
                break;
            case (CHECKIN_ITEM):
                id = db.insertOrThrow("checkin", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Here the rowid is appended to the request URI, giving
                // checkin/business/{item}/{rowid}.
                result = ContentUris.withAppendedId(uri, id);
                break;
            // Insert-or-update for global check-ins: when the insert violates a constraint, the
            // row with the same checkin_id is updated with the same values and its rowid looked
            // up, giving -1 if none is found. A second insert of check-in 55 thus rewrites that
            // row and returns checkin/{its rowid}.
            case (CHECKINS):
                try {
                    id = db.insertOrThrow("checkin", null, values);
                }
                catch (SQLiteConstraintException e){
                    final String[] checkinArgs = new String[]{values.getAsString(CheckinColumns.CHECKIN_ID)};
                    db.update("checkin", values, CheckinColumns.CHECKIN_ID + "=?", checkinArgs);
                    Cursor cRow = db.query("checkin", new String[]{"rowid"}, CheckinColumns.CHECKIN_ID + "=?", checkinArgs, null, null, null);
                    id = cRow.moveToFirst() ? cRow.getLong(0) : -1;
                    cRow.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(CheckinsTable.CONTENT_URI, id);
                break;
            case (CHECKIN_FRIENDS):
                id = db.insertOrThrow("checkin", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(CheckinsTable.CONTENT_URI, id);
                break;
            case (CHECKIN_LOCAL):
                id = db.insertOrThrow("checkin", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(CheckinsTable.CONTENT_URI, id);
                break;
            // Returns checkin/{checkin_id} from values rather than the rowid.
            case (CHECKIN_ID):
                db.insertOrThrow("checkin", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = CheckinsTable.buildbyCheckinId(values.getAsString(CheckinColumns.CHECKIN_ID));
                break;
            case (SURVEYS):
                id = db.insertOrThrow("surveys", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(SurveyTable.CONTENT_URI, id);
                break;
            case (SURVEY_QUESTIONS):
            case SURVEY_QUESTION_ID:
                id = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(SurveyQuestionTable.CONTENT_URI, id);
                break;
            case (ACTIVITY_FEED_ITEMS):
                id = db.insertOrThrow("activity", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, id);
                break;
            case (ACTIVITY_FEED_ITEM_ID):
                id = db.insertOrThrow("activity", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, id);
                break;
            case (ACTIVITY_GROUP):
                id = db.insertOrThrow("activity_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(ActivityGroupTable.CONTENT_URI, id);
                break;
            // All three lead paths insert into the same table and return lead/{rowid}.
            case LEADS:
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
                id = db.insertOrThrow("lead",null,values);
                getContext().getContentResolver().notifyChange(uri,null);
                result = ContentUris.withAppendedId(LeadTable.CONTENT_URI,id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return result;
    }

    /**
     * Deletes rows for the matched code and then notifies observers of the request URI, even when
     * nothing was removed. Several branches take the id from the path, others use fixed tag
     * conditions, and bare lead uses the caller's selection. Unknown codes throw
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initialize();
        final String id;
        int rowsDeleted = 0;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case(BUSINESS_LIST): {
                id = uri.getLastPathSegment();
                // Deletes every item of the topic in the last segment.
                rowsDeleted = db.delete("businesses", BusinessTable.TOPIC_ID + " = ?", new String[]{id});
                break;
            }
            case BUSINESS:
                id = uri.getLastPathSegment();
                rowsDeleted = db.delete("businesses", BusinessTable.ITEM_ID + " = ?", new String[]{id});
                break;
            case(SESSION_TRACK): {
                rowsDeleted = db.delete("session_tracks", SessionTracksTable.TOPIC_ID + " = ?", new String[]{uri.getLastPathSegment()});
                break;
            }
            case(BUSINESS_FAVORITES): {
                // Removes favorite items that have no timing: the subquery finds their item_ids
                // through the left join, so favorites with a timing stay.
                rowsDeleted = db.delete("businesses", BusinessTable.ITEM_ID + " IN " +
                        " ( select item_id from " + Joins.BUSINESS_JOIN_ITEM_TIMINGS + " Where "+
                        BusinessTable.USER_FAV+" = 1 AND "+ItemsTimingColums.END_TIME+" IS NULL AND " + ItemsTimingColums.START_TIME + " IS NULL"+" )", selectionArgs);
                Log.d("DD", "Rows deleted from business table  " + rowsDeleted);
                break;
            }
            case (FILTER):
                rowsDeleted = db.delete("filter", FilterColumns.LIST_ID + " = ?", new String[]{uri.getLastPathSegment()});
                break;
            case (FILTER_REFERENCE_BY_LIST_ID):
                rowsDeleted = db.delete("filter_reference", FilterReferenceColumns.LIST_ID + " = ?", new String[]{uri.getLastPathSegment()});
                break;
            // Reference rows are matched on filter_list_id, the list column the track reference
            // rows are written with.
            case (SESSION_TRACK_REFERENCE_BY_LIST_ID):
                rowsDeleted = db.delete("session_track_references", "filter_list_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case (USER_FOLLOWED_BY):
                // selectionArgs must hold connection_user_id then following_user_id; the following
                // branch below expects them the other way round. For example, args {5, 9} here
                // delete the row with connection_user_id 5 and following_user_id 9.
                rowsDeleted = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
                Log.d("DD", "Rows deleted from connections table (followed by) " + rowsDeleted);
                break;
            case (USER_FOLLOWING):
                rowsDeleted = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
                Log.d("DD", "Rows deleted from connections table (following)  " + rowsDeleted);
                break;
            // Both the user and the item check-in paths delete by tag equal to the last segment.
            case (CHECKINS_USER):
                id = uri.getLastPathSegment();
                rowsDeleted = db.delete("checkin", CheckinColumns.TAG + " = ?", new String[]{id});
                break;
            case (CHECKIN_ITEM):
                id = uri.getLastPathSegment();
                rowsDeleted = db.delete("checkin", CheckinColumns.TAG + " = ?", new String[]{id});
                break;
            case (CHECKINS):
                rowsDeleted = db.delete("checkin", CheckinColumns.TAG + " = 'global'", selectionArgs);
                break;
            case (CHECKIN_FRIENDS):
                rowsDeleted = db.delete("checkin", CheckinColumns.TAG + " = 'friend'", selectionArgs);
                break;
            case (CHECKIN_LOCAL):
                rowsDeleted = db.delete("checkin", CheckinColumns.TAG + " = 'local'", selectionArgs);
                break;
            // A null where clause deletes every row, as in the survey, question, activity and
            // activity group branches.
            case (SURVEYS):
                rowsDeleted = db.delete("surveys", null, selectionArgs);
                break;
            case (SURVEY_QUESTIONS):
                rowsDeleted = db.delete("survey_questions", null, selectionArgs);
                break;
            case (ACTIVITY_FEED_ITEMS):
                rowsDeleted = db.delete("activity", null, selectionArgs);
                break;
            case (ACTIVITY_GROUP):
                rowsDeleted = db.delete("activity_group",null,selectionArgs);
                break;
            // Hands the database to the helper to clear it; rowsDeleted stays 0 whatever was
            // removed.
            case(EVENT_CHANGED):
                mOpenHelper.clearDatabase(db);
                break;
            // The caller's selection decides which leads go; a null selection deletes them all.
            case LEADS:
                rowsDeleted = db.delete("lead",selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Updates rows with the caller's where clause and arguments; the id in paths such as
     * filter/{id}, session_track/{id}, surveys/{id} and lead/temp/{id} is not added to the clause,
     * so the caller must select the rows. Most branches notify the table's base URI, while the
     * filter and session-track branches send no notification. Unknown codes throw
     * UnsupportedOperationException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        initialize();
        final int rowsUpdated;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case(ITEM_RATINGS):
                rowsUpdated = db.update("item_ratings", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
                break;
            case(FILTER_BY_FILTER_ID): {
                rowsUpdated = db.update("filter", values, where, selectionArgs);
                Log.d("DD", "rowsUpdated FILTER_BY_FILTER_ID " + rowsUpdated);
                break;
            }
            case(SESSION_TRACK_BY_ID): {
                rowsUpdated = db.update("session_tracks", values, where, selectionArgs);
                Log.d("DD", "rowsUpdated SESSION_TRACKS " + rowsUpdated);
                break;
            }
            case(USER_POINTS):
                rowsUpdated = db.update("user_points", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(UserPointTable.CONTENT_URI, null);
                break;
            case (CHECKINS): {
                final int result = db.update("checkin", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(CheckinsTable.CONTENT_URI, null);
                rowsUpdated = result;
                break;
            }
            case (CHECKIN_FRIENDS): {
                final int result = db.update("checkin", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(CheckinsTable.CONTENT_URI, null);
                rowsUpdated = result;
                break;
            }
            case (CHECKIN_LOCAL): {
                final int result = db.update("checkin", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(CheckinsTable.CONTENT_URI, null);
                rowsUpdated = result;
                break;
            }
            case (SURVEY_FOR_ID): {
                rowsUpdated = db.update("surveys", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                break;
            }
            case LEADS_FOR_TEMP_ID:
                rowsUpdated = db.update("lead",values,where,selectionArgs);
                getContext().getContentResolver().notifyChange(LeadTable.CONTENT_URI, null);
                Log.d("Offline","DDprovider "+ rowsUpdated);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return rowsUpdated;
    }
    /**
     * Applies the operations inside one transaction on the writable database. Each operation calls
     * back into insert, update or delete, which take the database from the same helper and so run
     * within the transaction; results is passed along so later operations can refer to earlier
     * results. If any operation throws, setTransactionSuccessful is skipped and endTransaction in
     * finally rolls back every change of the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fetches a topic's items from the server, passing 500 and 1 as the last two arguments, and
     * inserts each through business/{item_id}. A row that breaks a constraint makes insertOrThrow
     * throw out of the loop, leaving earlier rows in place; errors from ServerApi propagate as
     * ResponseException.
     */
    public void performGetItemsInTopic(int topicId) throws ResponseException {
        List<Business> listBusiness = ServerApi.getItemsInTopic(topicId, 500, 1);
        if (!listBusiness.isEmpty()) {
            for (Business business : listBusiness) {
                ContentValues mCv = getContentValuesForBusiness(business);
                insert(BusinessTable.buildItemUri(String.valueOf(business.getItemId())), mCv);
            }
        }
    }

    /**
     * Inserts already fetched items the same way, one insert per item with no transaction around
     * them, so each insert also sends its own change notification.
     */
    public void insertItemList(List<Business> listBusiness) {
        for (Business business : listBusiness) {
            ContentValues mCv = getContentValuesForBusiness(business);
            insert(BusinessTable.buildItemUri(String.valueOf(business.getItemId())), mCv);
        }
    }

    /**
     * Fetches one item and inserts it; a null response inserts nothing.
     */
    public void performGetItemsById(int itemId) throws ResponseException {
        Business business = ServerApi.getItemById(itemId);
        if (business != null) {
            ContentValues mCv = getContentValuesForBusiness(business);
            insert(BusinessTable.buildItemUri(String.valueOf(business.getItemId())), mCv);
        }
    }

    /**
     * Adds the complete flag, which ContentValues stores as 1 or 0; the one-argument version
     * leaves the column out, so the stored value then comes from the table definition. The list,
     * search and item queries show only rows whose complete value is non-zero.
     */
    public static ContentValues getContentValuesForBusiness(Business business, boolean complete) {
        ContentValues cv = getContentValuesForBusiness(business);
        cv.put(BusinessColumns.COMPLETE, Boolean.valueOf(complete));
        return cv;
    }

    /**
     * Copies the item model into row values. Booleans are stored as 1 or 0, and the model's colors
     * value is stored first, then replaced by the track colors when the item has session tracks.
     */
    public static ContentValues getContentValuesForBusiness(Business business) {
        ContentValues cv = new ContentValues();
        cv.put(BusinessColumns.NAME, business.getName());
        cv.put(BusinessColumns.DESCRIPTION, business.getDescription());
        cv.put(BusinessColumns.CITY, business.getCity());
        cv.put(BusinessColumns.STATE, business.getState());
        cv.put(BusinessColumns.IMAGE_URL, business.getImageUrl());
        cv.put(BusinessColumns.TYPE_IMAGE_URL, business.getTypeImageUrl());
        cv.put(BusinessColumns.ITEM_ID, Integer.valueOf(business.getItemId()));
        cv.put(BusinessColumns.LATITUDE, Double.valueOf(business.getLatitude()));
        cv.put(BusinessColumns.LONGITUDE, Double.valueOf(business.getLongitude()));
        cv.put(BusinessColumns.TOPIC_ID, Long.valueOf(business.getTopicId()));
        cv.put(BusinessColumns.USER_FAV, Boolean.valueOf(business.isCurrentUserFavorite()));
        cv.put(BusinessColumns.BOOTH_IDENTIFIER, business.getBoothIdentifier());
        cv.put(BusinessColumns.DISPLAY_ORDER, Integer.valueOf(business.getDisplayOrder()));
        cv.put(BusinessColumns.TOPIC_NAME, business.getTopicName());
        cv.put(BusinessColumns.CAN_MESSAGE, Boolean.valueOf(business.isCanMessage()));
        cv.put(BusinessColumns.CAN_REQUEST_INFORMATION, Boolean.valueOf(business.isCanRequestInformation()));
        cv.put(BusinessColumns.HAS_REQUESTED_INFORMATION, Boolean.valueOf(business.isHasRequestedInformation()));
        cv.put(BusinessColumns.COLORS, business.getColors());
        // With tracks present, the colors column becomes the tracks' colors joined by commas,
        // skipping empty ones. Tracks #f00, an empty color and #123456 give "#ff0000,#123456"; if
        // every track color is empty the column is set to an empty string rather than the model's
        // colors.
        if (business.getSessionTracks() != null && !business.getSessionTracks().isEmpty()) {
            List<String> colors = new ArrayList<>();
            for (SessionTrack track : business.getSessionTracks()) {
                String colorHex = track.getColor();
                if (!StringUtils.isEmpty(colorHex)) {
                    // Expand short "#rgb" colors to "#rrggbb"
                    if (colorHex.length() == 4) {
                        // Each of the three digits is doubled, so #0af becomes #00aaff; colors of
                        // any other length are kept unchanged.
                        colorHex = "#" + colorHex.charAt(1) + colorHex.charAt(1) + colorHex.charAt(2)
                                + colorHex.charAt(2) + colorHex.charAt(3) + colorHex.charAt(3);
                    }
                    colors.add(colorHex);
                }
            }
            String color = StringUtils.join(colors, ",");
            cv.put(BusinessColumns.COLORS, color);
        }
        return cv;
    }

    /**
     * Builds a timing row; start and end are Date values converted to epoch milliseconds, the unit
     * the agenda window and BETWEEN test compare against. A null start or end Date throws
     * NullPointerException.
     */
    public static ContentValues getContentValuesForTiming(ItemTiming mItemTiming, int itemId, String topicId) {
        ContentValues cv = new ContentValues();
        cv.put(ItemsTimingColums.ITEM_ID, Integer.valueOf(itemId));
        cv.put(ItemsTimingColums.END_TIME, Long.valueOf(mItemTiming.getEndTime().getTime()));
        cv.put(ItemsTimingColums.START_TIME, Long.valueOf(mItemTiming.getStartTime().getTime()));
        cv.put(ItemsTimingColums.TOPIC_ID, topicId);
        return cv;
    }

    /**
     * The title_tags value stored here is what the item list and agenda queries read as the
     * topic's sort mode name.
     */
    public static ContentValues getContentValuesForTopic(Topic topic) {
        ContentValues cv = new ContentValues();
        cv.put(TopicColumns.NAME, topic.getName());
        cv.put(TopicColumns.TOPIC_ID, Integer.valueOf(topic.getTopicId()));
        cv.put(TopicColumns.SUBJECT_ID, Integer.valueOf(topic.getSubjectId()));
        cv.put(TopicColumns.DESCRIPTION, topic.getDescription());
        cv.put(TopicColumns.TITLE_TAGS, topic.getTitleTags());
        cv.put(TopicColumns.IMAGE_URL, topic.getImageUrl());
        return cv;
    }

    /**
     * Column names are written as literals; they must match the group_app columns read by the
     * group queries, such as group_id and group_name in GroupsTable.DEFAULT_SORT.
     */
    public static ContentValues getContentValuesForGroups(UserGroup userGroup) {
        ContentValues cv = new ContentValues();
        cv.put("group_id", Long.valueOf(userGroup.getUserGroupId()));
        cv.put("group_name", userGroup.getName());
        return cv;
    }

    /**
     * Links one user to one group; group_user_id is the column the user-to-group join matches
     * against user_id.
     */
    public static ContentValues getContentValuesForUserGroups(int userId, long groupId) {
        ContentValues cv = new ContentValues();
        cv.put("group_id", Long.valueOf(groupId));
        cv.put("group_user_id", Integer.valueOf(userId));
        return cv;
    }

    /**
     * The rating's user id is read from the nested user object and its creation date stored in
     * milliseconds.
     */
    public static ContentValues getContentValuesForItemRating(ItemRating rating) {
        ContentValues cv = new ContentValues();
        cv.put(ItemRatingColumns.COMMENTS, rating.getComments());
        cv.put(ItemRatingColumns.CREATED, Long.valueOf(rating.getCreated().getTime()));
        cv.put(ItemRatingColumns.ITEM_ID, Integer.valueOf(rating.getItemId()));
        cv.put(ItemRatingColumns.RATING, Integer.valueOf(rating.getRating()));
        cv.put(ItemRatingColumns.RATING_ID, Integer.valueOf(rating.getRatingId()));
        cv.put(ItemRatingColumns.USER_ID, Integer.valueOf(rating.getUser().getUserId()));
        return cv;
    }

    /**
     * isApplied is stored as given; the agenda queries treat a track as applied only when the
     * value is 1.
     */
    public static ContentValues getContentValuesForSessionTrack(SessionTrack track, int isApplied) {
        ContentValues cv = new ContentValues();
        cv.put(SessionTrackColumns.SESSION_TRACK_ID, Integer.valueOf(track.getSessionTrackId()));
        cv.put(SessionTrackColumns.TOPIC_ID, Integer.valueOf(track.getTopicId()));
        cv.put(SessionTrackColumns.NAME, track.getName());
        cv.put(SessionTrackColumns.FILTER_TYPE, track.getFilterType());
        cv.put(SessionTrackColumns.COLOR, track.getColor());
        cv.put(SessionTrackColumns.IS_APPLIED, Integer.valueOf(isApplied));
        return cv;
    }

    /**
     * filter_list_id is the column the by-list delete of track references matches.
     */
    public static ContentValues getContentValuesForSessionTrackReference(int itemId, int sessionTrackId, String listId) {
        ContentValues cv = new ContentValues();
        cv.put("item_id", Integer.valueOf(itemId));
        cv.put("session_track_id", Integer.valueOf(sessionTrackId));
        cv.put("filter_list_id", listId);
        return cv;
    }

    /**
     * An item id of 0 is what the global survey query looks for.
     */
    public static ContentValues getContentValuesForSurvey(Survey survey) {
        ContentValues cv = new ContentValues();
        cv.put(SurveyColumns.APPLICATION_ID, survey.getApplicationId());
        cv.put(SurveyColumns.COMPLETED_BY_CURRENT_USER, Boolean.valueOf(survey.isCompletedByCurrentUser()));
        cv.put(SurveyColumns.CREATED, Long.valueOf(survey.getCreated().getTime()));
        cv.put(SurveyColumns.NAME, survey.getName());
        cv.put(SurveyColumns.DESCRIPTION, survey.getDescription());
        cv.put(SurveyColumns.SURVEY_ID, Integer.valueOf(survey.getSurveyId()));
        cv.put(SurveyColumns.UPDATED, Long.valueOf(survey.getUpdated().getTime()));
        cv.put(SurveyColumns.ITEM_ID, Integer.valueOf(survey.getItemId()));
        return cv;
    }

    /**
     * filterId and listId are stored as strings; the list id goes into filter_list_id, which the
     * by-list delete matches.
     */
    public static ContentValues getContentValuesForFilterReference(int itemId, String filterId, String listId) {
        ContentValues cv = new ContentValues();
        cv.put(FilterReferenceColumns.ITEM_ID, Integer.valueOf(itemId));
        cv.put(FilterReferenceColumns.FILTER_ID, filterId);
        cv.put(FilterReferenceColumns.LIST_ID, listId);
        return cv;
    }

    /**
     * The question type is stored as its enum ordinal, so reordering that enum's constants changes
     * how stored rows read back; options are stored as a JSON string produced by Gson.
     */
    public static ContentValues getContentValuesForSurveyQuestion(SurveyQuestion question) {
        ContentValues cv = new ContentValues();
        cv.put(SurveyQuestionColumns.COMPLETED_BY_USER, Boolean.valueOf(question.isCompletedByCurrentUser()));
        cv.put(SurveyQuestionColumns.CREATED, Long.valueOf(question.getCreated().getTime()));
        cv.put(SurveyQuestionColumns.DESCRIPTION, question.getDescription());
        cv.put(SurveyQuestionColumns.NAME, question.getName());
        cv.put(SurveyQuestionColumns.QUESTION_ID, Integer.valueOf(question.getSurveyQuestionId()));
        cv.put(SurveyQuestionColumns.SURVEY_ID, Integer.valueOf(question.getSurveyId()));
        cv.put(SurveyQuestionColumns.TYPE, Integer.valueOf(question.getType().ordinal()));
        cv.put(SurveyQuestionColumns.UPDATED, Long.valueOf(question.getUpdated().getTime()));
        cv.put(SurveyQuestionColumns.OPTIONS, new Gson().toJson(question.getOptions()));
        cv.put(SurveyQuestionColumns.MIN_SELECTIONS, Integer.valueOf(question.getMinSelections()));
        cv.put(SurveyQuestionColumns.MAX_SELECTIONS, Integer.valueOf(question.getMaxSelections()));
        cv.put(SurveyQuestionColumns.POINTS, Integer.valueOf(question.getPoints()));
        return cv;
    }

    /**
     * Column names of the surveys table.
     */
    interface SurveyColumns {

        String SURVEY_ID = "survey_id";

        String NAME = "name";

        String APPLICATION_ID = "application_id";

        String ITEM_ID = "item_id";

        String DESCRIPTION = "description";

        String CREATED = "created";

        String UPDATED = "updated";

        String COMPLETED_BY_CURRENT_USER = "completed_by_user";
    }

    /**
     * URIs, MIME types and default sort for surveys. Like every table class here, its static
     * fields read the authority and MIME strings from WelreTorApplication.resources when the class
     * is first used, so those resources must be set by then.
     */
    public static class SurveyTable implements SurveyColumns, BaseColumns {

        /**
         * Surveys not yet completed by the user come first, since 0 sorts before 1, then by name.
         */
        public static final String DEFAULT_SORT = "surveys." + COMPLETED_BY_CURRENT_USER + " ASC, surveys." + NAME;

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SURVEYS).build();

        /**
         * surveys/global, matched as SURVEYS_GLOBAL.
         */
        public static final Uri GLOBAL_SURVEY_URI = CONTENT_URI.buildUpon().appendPath(PATH_GLOBAL).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_surveys_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_surveys_mimeType_item);

        /**
         * Builds surveys/item/{itemId}; the literal "item" must equal PATH_ITEM for the matcher to
         * map it to SURVEYS_FOR_ITEM_ID.
         */
        public static final Uri buildSurveysForItemIdUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
        }

        /**
         * Builds surveys/{surveyId}; the pattern uses #, so the id must be digits, and only update
         * serves SURVEY_FOR_ID.
         */
        public static final Uri buildSurveyForId(String surveyId) {
            return CONTENT_URI.buildUpon().appendPath(surveyId).build();
        }
    }

    /**
     * Column names of the survey_questions table.
     */
    interface SurveyQuestionColumns {

        String SURVEY_ID = "survey_id";

        String NAME = "name";

        String TYPE = "type";

        String QUESTION_ID = "question_id";

        String DESCRIPTION = "description";

        String POINTS = "points";

        String CREATED = "created";

        String UPDATED = "updated";

        String COMPLETED_BY_USER = "completed_by_user";

        String OPTIONS = "options";

        String MIN_SELECTIONS = "min_selections";

        String MAX_SELECTIONS = "max_selections";

    }

    /**
     * URIs and MIME types for survey questions, ordered by question id by default.
     */
    public static class SurveyQuestionTable implements SurveyQuestionColumns, BaseColumns {

        public static final String DEFAULT_SORT = QUESTION_ID;

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SURVEY_QUESTIONS).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);

        /**
         * survey_questions/{digits}, matched as SURVEY_QUESTION_ID, which insert and getType
         * handle.
         */
        public static Uri buildSurveyQuestionForIdUri(String surveyQuestionId){
            return CONTENT_URI.buildUpon().appendPath(surveyQuestionId).build();
        }

        /**
         * survey_questions/survey/{id}; query reads the id from segment 2.
         */
        public static Uri buildQuestionsForSurveyUri(String surveyId){
            return CONTENT_URI.buildUpon().appendPath("survey").appendPath(surveyId).build();
        }

        public static Uri buildUnansweredQuestionsForSurveyUri(String surveyId){
            return CONTENT_URI.buildUpon().appendPath("unanswered").appendPath("survey").appendPath(surveyId).build();
        }
    }

    /**
     * URIs and MIME types for the session track reference table, whose column names are declared
     * in DataBaseHelper.
     */
    public static class SessionTrackReferenceTable implements DataBaseHelper.SessionTrackReferenceColumns,BaseColumns{

        public static final String DEFAULT_SORT = "session_track_id";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_TRACK_REFERENCE).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_sessiontrackreference_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_sessiontrackreference_mimeType_item);

        /**
         * session_track_reference/topic/{listId}, used to delete one list's references.
         */
        public static Uri buildSessionTrackReferenceByListId(String listID) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(listID).build();
        }
    }

    /**
     * URIs and MIME types for filters; the default sort orders by group name, then filter name.
     */
    public static class FilterTable implements FilterColumns,BaseColumns{

        public static final String DEFAULT_SORT_FILTERS =FILTER_GROUP_NAME+" ASC"+" ,"+FILTER_NAME+"  ASC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FILTER).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_filter_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filter_mimeType_item);

        /**
         * filter/{filterId}; the pattern takes digits only, and update expects the caller's where
         * clause to pick the row.
         */
        public static final Uri buildFilterById(String filterId) {
            return CONTENT_URI.buildUpon().appendPath(filterId).build();
        }

        /**
         * filter/topic/{listId}, the path query and delete use for one list's filters.
         */
        public static Uri buildFilterByListID(String listID) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(listID).build();
        }
    }
    /**
     * Column names of the filter table; LIST_ID ties a filter to the list whose agenda it narrows.
     */
    interface FilterColumns {

        String FILTER_ID = "filter_id";

        String FILTER_NAME = "filter_name";

        String FILTER_GROUP_NAME = "filter_group_name";

        String FILTER_GROUP_ID = "filter_group_id";

        /**
         * The agenda queries count a filter as applied when this column is 1.
         */
        String IS_APPLIED = "filer_is_applied";

        String LIST_ID = "list_id";
    }

    /**
     * URIs and MIME types for the item-to-filter link table.
     */
    public static class FilterReferenceTable implements FilterReferenceColumns,BaseColumns{

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FILTER_REFERENCE).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_filter_reference_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filter_reference_mimeType_item);

        /**
         * filter_reference/topic/{listId}, used to delete one list's links.
         */
        public static Uri buildFilteReferenceByListIdUri(String listID) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(listID).build();
        }
    }

    /**
     * Column names of filter_reference; item_id is what the agenda join matches to
     * businesses.item_id.
     */
    interface FilterReferenceColumns {

        String FILTER_ID = "filter_id";

        String ITEM_ID = "item_id";

        String LIST_ID = "filter_list_id";
    }

    /**
     * Builds global/search URIs. No pattern in buildUriMatcher begins with global, so the matcher
     * does not resolve them; isGlobalSearch recognizes them by their first two segments.
     */
    public static class GlobalSearchProvider {

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GLOBAL).build();

        public static Uri buildSearchUri(){
            return CONTENT_URI.buildUpon().appendPath(PATH_SEARCH).build();
        }

        /**
         * Checks whether the URI is global/search
         * @param uri Uri to check
         * @return If uri starts with "global" followed by "search"
         */
        public static boolean isGlobalSearch(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1 && PATH_GLOBAL.equals(paths.get(0)) && PATH_SEARCH.equals(paths.get(1));
        }
    }

    /**
     * URIs and MIME types for topics, sorted by case-insensitive name by default.
     */
    public static class TopicTable implements BaseColumns, TopicColumns {

        public static final String DEFAULT_SORT_ALPHA = NAME + " COLLATE NOCASE";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_topic_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_topic_mimeType_item);


        /**
         * topic/subject/{subjectId}/search/{query}; appendPath percent-encodes the query, so
         * spaces or slashes in it stay within one segment and come back decoded from
         * getPathSegments.
         */
        public static Uri buildTopicSearchUri(String subjectId, String query) {
            return CONTENT_URI.buildUpon().appendPath(PATH_SUBJECT).appendPath(subjectId).appendPath(PATH_SEARCH).appendPath(query).build();
        }

        /**
         * Checks whether the URI starts with "topic" and has "search" as its fourth segment
         * @param uri Uri with "topic" at the start
         * @return If uri is a topic search
         */
        public static boolean isTopicSearch(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>3 && PATH_TOPIC.equals(paths.get(0)) && PATH_SEARCH.equals(paths.get(3));
        }

        public static Uri buildItemUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * topic/subject/{id}, matched as TOPIC_BY_SUBJECT when the id is digits.
         */
        public static Uri buildGetBySubjectId(String id) {
            return CONTENT_URI.buildUpon().appendPath(PATH_SUBJECT).appendPath(id).build();
        }
    }

    public interface TopicColumns {
        String TOPIC_ID = "topic_id";

        String NAME = "name";

        String DESCRIPTION = "description";

        String SUBJECT_ID = "subject_id";

        String TITLE_TAGS = "title_tags";

        String IMAGE_URL = "image_url";
    }

    /**
     * URIs, MIME types and sort strings for items; it also inherits the attribute column names.
     */
    public static class BusinessTable implements BaseColumns, BusinessColumns, AttributeColumns {

        public static final String DISPLAY_ORDER_SORT = DISPLAY_ORDER +" ASC ";
        /**
         * Puts items without a start time last: the CASE gives 1 for a NULL start and 0 otherwise,
         * then sorts by start. Start times 300, NULL and 100 come out as 100, 300, NULL.
         */
        public static final String CHRONOLOGICAL_SORT_ORDER = "case when "+ ItemsTimingColums.START_TIME+" is  null then 1 else 0 end , "+ItemsTimingColums.START_TIME;

        public static final String DEFAULT_SORT_ALPHA = NAME + " COLLATE NOCASE";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BUSINESS).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_businesses_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_businesses_mimeType_item);

        /**
         * business/topic/{topicId}/search/{query}, read back by query from segments 2 and 4.
         */
        public static Uri buildSearchUri(String topicId, String query) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(topicId).appendPath(PATH_SEARCH).appendPath(query).build();
        }


        public static Uri buildItemUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * business/complete/{id}, which returns the item only when complete is 1.
         */
        public static Uri buildItemCompleteUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(PATH_COMPLETE).appendPath(id).build();
        }

        /**
         * Tests only the first segment; a URI with no path segments throws
         * IndexOutOfBoundsException.
         */
        public static boolean isBusinessUri(Uri uri) {
            return PATH_BUSINESS.equals(uri.getPathSegments().get(0));
        }

        public static boolean isBusinessSearch(Uri uri){

            final List<String> paths = uri.getPathSegments();
            return paths.size()>3 && PATH_BUSINESS.equals(paths.get(0)) && PATH_SEARCH.equals(paths.get(3));
        }

        /**
         * business/topic/{topicId}, the topic item list; insert and delete also accept it.
         */
        public static Uri buildGetByTopicUri(String topicId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(topicId).build();
        }
        /**
         * Builds business/agenda/{listId}?StartTime=..&EndTime=..; a null Date becomes 0, which
         * makes query skip the time window. Passing only a start date therefore returns the whole
         * list, since both ends must be non-zero.
         */
        public static Uri buildAgendaUri(String listId,Date start, Date end) {
            long startTime=0;
            long endTime = 0;
            if(start!=null)
            {
                startTime = start.getTime();
            }
            if(end!=null)
            {
                endTime= end.getTime();
            }
            return CONTENT_URI.buildUpon().appendPath(PATH_AGENDA).appendPath(listId).appendQueryParameter(START_TIME,""+startTime).appendQueryParameter(END_TIME,""+endTime).build();
        }
        /**
         * business/agenda/days/{listId}, the list's distinct start times.
         */
        public static Uri buildDaysInAgendaUri(String listId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_AGENDA).appendPath(PATH_DAYS).appendPath(listId).build();
        }
        /**
         * business/agenda/filter/{listId}, the row holding the two filter flags.
         */
        public static Uri buildAgendaFilterStatusUri(String listId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_AGENDA).appendPath(PATH_FILTER).appendPath(listId).build();
        }
        /**
         * business/topic/{topicId}/favorites, favorites of one topic that have timings.
         */
        public static Uri buildUserAgendaUri(String topicID) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(topicID).appendPath(PATH_FAVORITES).build();
        }

        /**
         * business/favorites/item_timing, all favorites that have timings.
         */
        public static Uri buildAllUserAgendaUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).appendPath(PATH_ITEM_TIMING).build();
        }

        /**
         * business/favorites, favorites without timings; a delete on it removes such items.
         */
        public static Uri buildUserFavorites() {
            return CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).build();
        }

    }

    /**
     * Column names of the businesses table; COMPLETE and USER_FAV are the flags most item queries
     * filter on.
     */
    interface BusinessColumns {
        String TOPIC_ID = "topic_id";

        String ITEM_ID = "item_id";

        String NAME = "name";

        String DESCRIPTION = "description";

        String IMAGE_URL = "image_url";

        String STATE = "state";

        String CITY = "city";

        String LATITUDE = "latitude";

        String LONGITUDE = "longitude";

        String DISTANCE = "distance";

        String TYPE_IMAGE_URL = "type_image_url";

        String BOOTH_IDENTIFIER = "booth_identifier";

        String TOPIC_NAME = "topic_name";

        String CAN_MESSAGE = "can_message";

        String CAN_REQUEST_INFORMATION = "can_request_information";

        String HAS_REQUESTED_INFORMATION = "has_requested_information";

        String COLORS = "colors";

        String DISPLAY_ORDER = "display_order";

        String FREQUENT_DISPLAY_ORDER = "frequent_display_order";

        String AVERAGE_RATING = "average_rating";

        String CURRENT_USER_RATING = "current_user_rating";

        String USER_FAV = "user_fav";

        String COMPLETE = "complete";
    }

    /**
     * Attribute column names inherited by BusinessTable; ATTR_NAME and ATTR_DESCRIPTION hold the
     * same strings as BusinessColumns.NAME and DESCRIPTION.
     */
    interface AttributeColumns {
        String ATTR_NAME = "name";

        String ATTRIBUTE_ID = "attribute_id";

        String ATTR_DESCRIPTION = "description";

        String DATA_TYPE = "data_type";

        String DEFAULT_VALUE = "default_value";

        String LAST_UPDATED_VALUE = "last_updated_value";

        String IS_REQUIRED = "is_required";

        String MAX_VALUE = "max_value";

        String MIN_VALUE = "min_value";

        String RENDER_CONTROL = "render_control";

    }

    /**
     * URIs for the timing table; its default sort uses the same null-last start-time expression as
     * BusinessTable.CHRONOLOGICAL_SORT_ORDER.
     */
    public static class ItemTimingsTable implements ItemsTimingColums, BaseColumns {

        public static final String DEFAULT_SORT_TIME= "case when "+ START_TIME+" is  null then 1 else 0 end , "+START_TIME;

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_TIMING).build();

    }

    /**
     * Timing column names differ from the item table's item_id and topic_id, so the join
     * conditions and projections can name them without table prefixes.
     */
    interface ItemsTimingColums {
        String ITEM_ID = "timing_item_id";

        String END_TIME = "endUTCDate";

        String START_TIME = "startUTCDate";

        String TOPIC_ID = "timings_topic_id";
    }

    /**
     * URIs, MIME types and sorts for users; the default sort orders by last name ignoring case,
     * then by user_id to keep equal names in a stable order.
     */
    public static class UserTable implements BaseColumns, UserColumns {

        public static final String DEFAULT_SORT_ALPHA = LAST_NAME +" COLLATE NOCASE, user_id";
        public static final String NEW_DEFAULT_SORT_ALPHA = LAST_NAME +" ASC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_users_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_users_mimeType_item);


        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(PATH_SEARCH).appendPath(query).build();
        }

        /**
         * Builds user/ids/{csv}: ids 3, 8 and 15 give "3,8,15". appendPath percent-encodes the
         * commas and getLastPathSegment decodes them, so query can split on them.
         */
        public static Uri buildUserListApi(List<Integer> userIds) {
            String csvIds ="";
            for(Integer id: userIds){
                csvIds +=id;
                if(userIds.indexOf(id) < userIds.size()-1){
                    csvIds +=",";
                }
            }
            return CONTENT_URI.buildUpon().appendPath(PATH_USER_IDS).appendPath(csvIds).build();
        }

        public static Uri buildGetByUserId(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * user/group/point/{groupId}, the points rows of one group.
         */
        public static Uri buildGetUserPointsInGroup(String groupId){
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUP).appendPath(PATH_POINT).appendPath(groupId).build();
        }

        /**
         * user/group/{groupId}, the members of one group.
         */
        public static Uri buildGetUserInGroup(String groupId){
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUP).appendPath(groupId).build();
        }

        /**
         * Checks the segment count first, so short paths return false rather than throwing.
         */
        public static boolean isUserSearch(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1 && PATH_SEARCH.equals(paths.get(1)) && PATH_USER.equals(paths.get(0));
        }

        /**
         * Like isBusinessUri, throws IndexOutOfBoundsException for a URI without path segments.
         */
        public static boolean isUserUri(Uri uri) {
            return PATH_USER.equals(uri.getPathSegments().get(0));
        }

        public static boolean isUserListUri(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1 && PATH_USER.equals(paths.get(0)) && PATH_USER_IDS.equals(paths.get(1));
        }

        /**
         * user/followed_by/{userId}; query and delete read it through connection_user_id.
         */
        public static Uri buildUserFollowedByUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_USER_FOLLOWED_BY).appendPath(userId).build();
        }

        /**
         * user/following/{userId}; query and delete read it through following_user_id.
         */
        public static Uri buildUserFollowingUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_USER_FOLLOWING).appendPath(userId).build();
        }

        public static boolean isUserFollowedBy(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1 && PATH_USER_FOLLOWED_BY.equals(paths.get(1)) && PATH_USER.equals(paths.get(0));
        }

        public static boolean isUserFollowing(Uri uri) {
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1 && PATH_USER_FOLLOWING.equals(paths.get(1)) && PATH_USER.equals(paths.get(0));
        }
    }
    /**
     * Column names of the user table; is_complete and is_guest are the flags the user queries
     * filter on.
     */
    interface UserColumns {
        String USER_ID = "user_id";

        String USER_NAME = "user_name";

        String FIRST_NAME = "first_name";

        String LAST_NAME = "last_name";

        String BIO = "bio";

        String TITLE = "title";

        String COMPANY = "company";

        String PHONE = "phone";

        String EMAIL_ADDRESS = "email_address";

        String IS_CONNECTED_TWITTER = "is_oauth_connected_to_twitter";

        String IS_CONNECTED_FACEBOOK = "is_oauth_connected_to_facebook";

        String IS_CONNECTED_LINKEDIN = "is_oauth_connected_to_linkedin";

        String IS_DISABLED = "is_disabled";

        String WANTS_MESSAGE = "wants_message";

        String FACEBOOK_USER_ID = "facebook_user_id";

        String IMAGE_URL = "image_url";

        String REGISTRATION_ID = "registration_id";

        String IS_GUEST = "is_guest";

        String LINKED_IN_ID = "linked_in_id";

        String TWITTER_USER_NAME = "twitter_user_name";

        String CITY = "city";

        String IS_COMPLETE = "is_complete";

        String POINTS = "points";

        String RANK= "rank";

        String IS_FOLLOWED_BY_CURRENT_USER = "is_followed_by_current_user";

        String IS_FOLLOWING_CURRENT_USER = "is_following_current_user";
    }

    /**
     * URIs, MIME types and sort for points rows.
     */
    public static class UserPointTable implements BaseColumns, UserPointColumns {

        /**
         * The user_points prefix matters in the joined queries because UserColumns also names a
         * rank column, so a bare rank could be ambiguous.
         */
        public static final String DEFAULT_SORT_RANK= "user_points." + UserPointTable.RANK +" ASC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_POINTS).build();

        /**
         * user_points/following, the points of followed users only.
         */
        public static final Uri FOLLOWING_URI = CONTENT_URI.buildUpon().appendPath(PATH_USER_FOLLOWING).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_userpoints_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_userpoints_mimeType_item);


    }
    /**
     * Column names of user_points; first_name here is what the group points query tests for null.
     */
    interface UserPointColumns {
        String USER_ID = "user_id";

        String USER_NAME = "user_name";

        String FIRST_NAME = "first_name";

        String LAST_NAME = "last_name";

        String IMAGE_URL = "image_url";

        String POINTS = "points";

        String RANK= "rank";
    }

    /**
     * URIs and MIME types for check-ins, newest first by default.
     */
    public static class CheckinsTable implements CheckinColumns, BaseColumns {

        public static final String DEFAULT_SORT_ALPHA= CREATED + " DESC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHEKIN).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_checkin_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_checkin_mimeType_item);

        public static Uri buildbyCheckinId(String checkinId) {
            return CONTENT_URI.buildUpon().appendPath(checkinId).build();
        }

        /**
         * Fetch checkins tagged with a given user
         * @param userId User id
         * @return Uri
         */
        public static Uri buildCheckinsByUserId(String userId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendPath(userId).build();
        }

        /**
         * Fetch checkins tagged with a given item
         * @param itemId Item id
         * @return Uri
         */
        public static Uri buildCheckinsByItemId(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_BUSINESS).appendPath(itemId).build();
        }

        /**
         * Fetch local CheckinsTable items
         * @return Uri
         */
        public static Uri buildCheckinByLocal() {
            return CONTENT_URI.buildUpon().appendPath(PATH_LOCAL).build();
        }

        /**
         * Fetch friend CheckinsTable items
         * @return Uri
         */
        public static Uri buildCheckinByFriends() {
            return CONTENT_URI.buildUpon().appendPath(PATH_FRIEND).build();
        }

        /**
         * True for checkin/friends; the size test comes first so one-segment paths return false.
         */
        public static boolean isFriendFeed(Uri uri){
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1&& PATH_FRIEND.equals(paths.get(1)) && PATH_CHEKIN.equals(paths.get(0));
        }

        /**
         * True for checkin/local.
         */
        public static boolean isLocalFeed(Uri uri){
            final List<String> paths = uri.getPathSegments();
            return paths.size()>1&& PATH_LOCAL.equals(paths.get(1)) && PATH_CHEKIN.equals(paths.get(0));
        }
    }


    /**
     * Column names of the checkin table; ITEM_ID is stored as business_id, which the check-in join
     * matches to businesses.item_id.
     */
    interface CheckinColumns {

        String USER_ID = "user_id";

        /** global, local, friend, or a user or item id */
        String TAG = "tag";

        String CHECKIN_ID = "checkin_id";

        String CREATED = "created";

        String ITEM_ID = "business_id";

        String NOTES = "notes";

        String IS_PROMOTED = "is_promoted";

        String NUMOFLIKES = "num_of_likes";

        String NUMOFCOMMENTS = "num_of_comments";

        String CHECKIN_IMAGES = "checkin_images";

        String CHECKIN_ASSOCIATIONS = "checkin_associations";

        String LIKES = "likes_checkin";

        String COMMENTS = "comments_checkin";

        String CURRENTUSERLIKETHIS = "current_user_like_this";
    }

    /**
     * Column names for check-in associations; CHECKIN_ID carries its own prefix, so it differs
     * from checkin.checkin_id.
     */
    interface CheckinAssociationColumns {
        String ASSOCIATION_ID = "association_id";

        String CHECKIN_ID = "association_checkin_id";

        String ITEM_ID = "item_id";

        String NAME = "name";

        String REASON = "reason";

        String TYPE_IMAGE_URL = "type_image_url";
    }


    /**
     * URIs for badges; no pattern in buildUriMatcher uses the badge path, so provider calls with
     * it reach the default branches and throw.
     */
    public static class BadgesTable implements BadgesColumns, BaseColumns {

        public static final String DEFAULT_SORT_ALPHA= DISPLAY_ORDER + " ASC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BADGE).build();

    }

    /**
     * Column names for badges, shown in display_order by default.
     */
    interface BadgesColumns {
        String NAME = "name";

        String DESCRIPTION = "description";

        String IMAGE_URL = "image_url";

        String IMAGE_URL_2X = "image_url_2x";

        String CREATED = "created";

        String STICKER_ID = "sticker_id";

        String DISPLAY_ORDER = "display_order";

        String CHECKIN_ID= "checkin_id";
    }



    /**
     * URIs and MIME types for groups. The default sort puts group 0 first, group 1 second and the
     * rest by name: ids 5, 1, 0 and 3 order as 0, 1, then 3 and 5 by their group_name.
     */
    public static class GroupsTable implements DataBaseHelper.GroupsColumns, BaseColumns {

        public static final String DEFAULT_SORT = "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GROUP).build();
        /**
         * group/not_hardcoded, every group with id above 1.
         */
        public static final Uri NOT_HARDCODED_URI = CONTENT_URI.buildUpon().appendPath(PATH_GROUP_NOT_HARDCODED).build();
        /**
         * group/no_your_matches, every group except id 0.
         */
        public static final Uri NO_YOUR_MATCHES_CONTENT_URI = CONTENT_URI.buildUpon().appendPath(PATH_NO_YOUR_MATCHES).build();
        public static final String CONTENT_TYPE = resources.getString(R.string.provider_groups_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_groups_mimeType_item);

    }

    /**
     * URIs and MIME types for user-to-group links.
     */
    public static class UserGroupsTable implements DataBaseHelper.UserGroupColumns, BaseColumns {

        public static final String DEFAULT_SORT = "group_id";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_GROUP).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_usergroups_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_usergroups_mimeType_item);
    }

    /**
     * URIs and MIME types for activity rows, newest first by default.
     */
    public static class ActivityTable implements ActivityColumns, BaseColumns {

        public static final String DEFAULT_SORT_CREATED = CREATED + " DESC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_activity_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activity_mimeType_item);

        /**
         * activity/{activityId}, handled by insert and getType.
         */
        public static Uri buildbyActivityId(String activityId) {
            return CONTENT_URI.buildUpon().appendPath(activityId).build();
        }

        /**
         * activity/activity_group/{groupId}, the rows of one group.
         */
        public static Uri buildbyActivityGroupId(String activityGroupId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_GROUP).appendPath(activityGroupId).build();
        }

        /**
         * activity/mapping_id/{mappingId}; the literal must match the pattern registered in
         * buildUriMatcher.
         */
        public static Uri buildByMappingId(String mappingId){
            return CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath(mappingId).build();
        }
    }

    /**
     * Column names of the activity table; SOURCE_USER_ID is what the activity join matches to
     * user.user_id.
     */
    interface ActivityColumns {
        String ACTIVITY_ID  = "activity_id";
        String ACTIVITY_GROUP_ID  = "activity_group_id";
        String TYPE  = "type";
        String MAPPING_ID = "mapping_id";
        String VERB  = "verb";
        String CALL_TO_ACTION  = "call_to_action";
        String SOURCE_USER_ID = "source_user_id";
        String TARGET_DESCRIPTION  = "target_description";
        String TARGET_DATA_TYPE  = "target_data_type";
        String TARGET_FACT  = "target_fact";
        String TARGET_FACT_TYPE  = "target_fact_type";
        String TARGET_ID  = "target_id";
        String TARGET_IMAGE_URL = "target_image_url";
        String TARGET_ITEM_TYPE = "target_item_type";
        String HAS_USER_PERFORMED_CURRENT_ACTION = "has_user_performed_current_action";
        String LIKES = "likes";
        String COMMENTS = "comments";
        String IMAGES = "images";
        String CHECKIN_ASSOCIATIONS = "checkin_associations";
        String ACTIVITY_CONTEXT  = "activity_context";
        String CREATED  = "created";
        String CURRENT_USER_LIKES_THIS  = "current_user_likes_this";
        String TARGET_NAME  = "target_name";
        String IS_PROMOTED  = "is_promoted";
        String NOTES  = "notes";
    }

    /**
     * URIs and MIME types for activity groups, newest timestamp first.
     */
    public static class ActivityGroupTable implements ActivityGroupColumns, BaseColumns {

        public static final String DEFAULT_SORT_CREATED = TIMESTAMP + " DESC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_GROUP).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_activitygroup_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activitygroup_mimeType_item);

    }

    interface ActivityGroupColumns{
        String ACTIVITY_GROUP_ID = "activity_group_id";
        String TYPE = "type";
        String TIMESTAMP = "timestamp";
        String NUMBER_ACTIVITY_GROUPED = "number_activity_grouped";
        String ACTIVITY_TYPE = "activity_type";
        String VERB = "verb";
        String POSITION_ITEM_FEED = "position_activity_feed";
        String ACTIVITIES = "activities";
    }

    /**
     * URIs and MIME types for ratings, newest first by default.
     */
    public static class ItemRatingsTable implements ItemRatingColumns, BaseColumns {

        public static final String DEFAULT_SORT = CREATED + " DESC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_RATINGS).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_itemratings_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_itemratings_mimeType_item);

        /**
         * item_ratings/item/{itemId}; the pattern takes digits only.
         */
        public static Uri buildRatingsForItemUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ITEM).appendPath(itemId).build();
        }
    }

    /**
     * Column names of item_ratings.
     */
    interface ItemRatingColumns {
        String USER_ID = "user_id";

        String ITEM_ID = "item_id";

        String COMMENTS = "comments";

        String CREATED = "created";

        String RATING = "rating";

        String RATING_ID = "rating_id";

        String IS_DISABLED = "is_disabled";
    }

    /**
     * URIs, MIME types and sorts for session tracks.
     */
    public static class SessionTracksTable implements SessionTrackColumns,BaseColumns{

        public static final int MY_AGENDA_SESSION_TRACK_ID =-1;
        public static final int ALL_SESSION_TRACK_ID =-2;

        /**
         * Puts the row with ALL_SESSION_TRACK_ID (-2) first, MY_AGENDA_SESSION_TRACK_ID (-1)
         * second, and the other tracks by name.
         */
        public static final String DEFAULT_SORT = "case when session_track_id = "+ALL_SESSION_TRACK_ID+"  then 0  when session_track_id = "+MY_AGENDA_SESSION_TRACK_ID+" then 1  else 2 end , name";

        public static final String DEFAULT_SORT_ALPHA = NAME + " ASC";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_TRACKS).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_sessiontracks_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_sessiontracks_mimeType_item);

        /**
         * session_track/topic/{topicId}, the tracks of one list.
         */
        public static Uri buildBySessionTracksTopicID(int topicId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPIC).appendPath(""+topicId).build();
        }

        /**
         * session_track/{digits}, used by update with the caller's where clause.
         */
        public static Uri buildBySessionTrackByID(String sessionID) {
            return CONTENT_URI.buildUpon().appendPath(sessionID).build();
        }
    }

    /**
     * Column names of session_tracks; IS_APPLIED holds 1 for the tracks the agenda queries treat
     * as applied.
     */
    interface SessionTrackColumns{

        String SESSION_TRACK_ID = "session_track_id";

        String TOPIC_ID = "topic_id";

        String NAME = "name";

        String FILTER_TYPE = "filter_type";

        String COLOR = "color";

        String IS_APPLIED = "session_track_is_applied";

    }

    /**
     * URIs and MIME types for leads.
     */
    public static class LeadTable implements LeadColumns, BaseColumns{
        /**
         * Unsynced leads (lead_synced 0) come first, then newest scan first: a synced lead scanned
         * at 500 and unsynced ones at 100 and 300 order as 300, 100, 500.
         */
        public static final String DEFAULT_SORT = "case when "+IS_SYNCED+" = 0 then 0 else 1  end , "+SCANNED_AT+" DESC ";

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEAD).build();

        public static final String CONTENT_TYPE = resources.getString(R.string.provider_leads_mimeType_dir);

        public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_leads_mimeType_item);

        /**
         * lead/{leadId}; the pattern takes digits only.
         */
        public static final Uri buildLeadForId(String leadId){
            return CONTENT_URI.buildUpon().appendPath(leadId).build();
        }
        /**
         * lead/temp/{tempLeadId}, any text; update uses it with the caller's where clause.
         */
        public static final Uri buildLeadFortempId(String tempLeadId){
            return CONTENT_URI.buildUpon().appendPath(PATH_LEAD_TEMP).appendPath(tempLeadId).build();
        }

        /**
         * lead/all_expect_unsynced, the synced leads plus the current user's unsynced ones.
         */
        public static final Uri buidLeadsListUri(){
            return CONTENT_URI.buildUpon().appendPath(PATH_ALL_EXCEPT_UNSYNCED).build();
        }
    }

    /**
     * Column names of the lead table; IS_SYNCED and LEAD_CAPTURER_ID drive the list query and the
     * default sort.
     */
    interface LeadColumns {

        String LEAD_ID = "lead_id";

        String TEMP_ID = "lead_temp_id";

        String LEAD_CAPTURER_ID = "lead_capturer_id";

        String LEAD_USER_ID = "lead_user_id";

        String IDENTIFIER = "lead_identifer";

        String LEAD_SCANTYPE = "lead_scan_type";

        String SCANNED_DATA = "lead_scanned_data";

        String FIRST_NAME = "lead_first_name";

        String LAST_NAME = "lead_last_name";

        String LEAD_TITLE = "lead_title";

        String LEAD_COMPANY = "lead_company";

        String EMAIL = "lead_email";

        String LEAD_IMAGE_URL = "lead_image_url";

        String SCANNED_AT = "lead_scanned_at";

        String UPDATED = "lead_updated";

        String IS_SYNCING = "lead_is_syncing";

        String IS_SYNCED = "lead_synced";

        String LEAD_SYNC_RETRIES = "lead_sync_retries";

        String LEAD_SOURCE = "lead_source";

        String TRY_NEXT_TIME = "lead_try_next_time";

        String NOTES = "lead_notes";
    }


    /**
     * URI for event_changed: a query on it swaps in a new database helper, a delete clears the
     * database.
     */
    public static class EventUpdater{

        static Resources resources = WelreTorApplication.resources;
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_UPDATION).build();

    }
    /**
     * Reads the authority from application resources and builds the static matcher when either
     * field is unset; later calls on the same instance return at once. A new provider instance
     * rebuilds the matcher as well, because its content_authority starts null.
     */
    protected void initialize() {
        if (content_authority == null || sUriMatcher==null) {
            Resources resources = WelreTorApplication.resources;
            content_authority = resources.getString(R.string.provider_authority);
            sUriMatcher = buildUriMatcher(content_authority);
        }
    }

    /**
     * Maps a sort mode name, ignoring case, to ORDER BY text: "chronological" gives
     * CHRONOLOGICAL_SORT_ORDER, "DisplayOrder" gives display_order ASC, and anything else,
     * including "Alphabetical", gives name COLLATE NOCASE. The argument must not be null; both
     * callers check for null first.
     */
    protected String getSortOrder(String sortOrderParam) {
        String sortOrder;
        if(sortOrderParam.equalsIgnoreCase(DDProvider.SORT_ORDER_ALPHABETICAL))
            sortOrder=BusinessTable.DEFAULT_SORT_ALPHA;
        else
        if(sortOrderParam.equalsIgnoreCase(DDProvider.SORT_ORDER_CHRONOLOGICAL))
            sortOrder=BusinessTable.CHRONOLOGICAL_SORT_ORDER;
        else
        if(sortOrderParam.equalsIgnoreCase(DDProvider.SORT_ORDER_DISPLAY_ORDER)) {
            sortOrder = BusinessTable.DISPLAY_ORDER_SORT;
        }
        else
        {
            sortOrder = BusinessTable.DEFAULT_SORT_ALPHA;
        }
        return sortOrder;
    }


    // Joins the projection into a comma separated column list
    protected String getColumsfromProj(String[] projection) {
        String colums;
        StringBuilder sBuilder = new StringBuilder();
        // i counts the entries left, so the comma is skipped after the last one: {"name",
        // "item_id"} gives "name,item_id". A null projection throws NullPointerException, and an
        // empty one gives an empty string that leaves the SELECT without columns.
        int i = projection.length;
        for(String proj : projection)
        {   sBuilder.append(proj);
            if(i!=1) {
                sBuilder.append(",");
            }
            i--;
        }
        colums = sBuilder.toString();
        return colums;
    }



    /**
     * Returns len question marks separated by commas, for example 3 gives "?,?,?". len must be at
     * least 1: for 0 the capacity works out to -1 and the StringBuilder constructor throws
     * NegativeArraySizeException.
     */
    protected String makePlaceholders(int len){
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

}
