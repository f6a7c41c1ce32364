/*
 * Builds the activity-feed endpoint paths from a format segment, then fetches activity items and
 * groups or posts an engagement record through the inherited request helpers. Subclasses supply
 * the response parsers, so the same URL and request logic serves whichever format they parse.
 */
package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public abstract class ActivityFeedBaseService extends BaseService {
    private final String ACTIVITY_FEED_BASE_URL;
    private final String ACTIVITY_FEED_URL;
    private final String ACTIVITY_FEED_GROUP_URL;
    private final String ACTIVITY_FEED_LOG_ENGAGEMENT_URL;

    /**
     * With format "json" the paths become activities.svc/rest/json/activity and
     * activities.svc/rest/json/activitygroup. The engagement path extends the activity path rather
     * than the base, giving activities.svc/rest/json/activity/logengagement.
     */
    public ActivityFeedBaseService(String format) {
        ACTIVITY_FEED_BASE_URL = "activities.svc/rest/" + format;
        ACTIVITY_FEED_URL = ACTIVITY_FEED_BASE_URL + "/activity";
        ACTIVITY_FEED_GROUP_URL = ACTIVITY_FEED_BASE_URL + "/activitygroup";
        ACTIVITY_FEED_LOG_ENGAGEMENT_URL = ACTIVITY_FEED_URL + "/logengagement";
    }

    public List<ActivityFeedItem> getActivityFeed(int count, int page) throws ResponseException {
        String url = createApplicationUrl(ACTIVITY_FEED_URL);
        // count and page go to the shared paging helper as given, without any range check here.
        url = appendPageAndCount(url, count, page);
        IResponseParser<List<ActivityFeedItem>> responseParser = createActivityFeedParser();
        Response<List<ActivityFeedItem>> response = doGet(responseParser, url);
        return response.getValue();
    }

    public List<ActivityFeedGroup> getActivityGroups(int count, int page) throws ResponseException {
        String url = createApplicationUrl(ACTIVITY_FEED_GROUP_URL);
        url = appendPageAndCount(url, count, page);
        IResponseParser<List<ActivityFeedGroup>> responseParser = createActivityFeedGroupParser();
        Response<List<ActivityFeedGroup>> response = doGet(responseParser, url);
        return response.getValue();
    }

    public abstract IResponseParser<List<ActivityFeedItem>> createActivityFeedParser();

    public abstract IResponseParser<List<ActivityFeedGroup>> createActivityFeedGroupParser();

    public String logEngagement(String activityId) throws ResponseException {
        String url = createApplicationUrl(ACTIVITY_FEED_LOG_ENGAGEMENT_URL);
        // UPPER_CAMEL_CASE turns the activityId field into the JSON key ActivityId, giving a body
        // such as {"ActivityId":"42"}. With Gson's defaults, a null id is left out and the body is
        // {}.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
        IResponseParser<String> responseParser = createLogEngagementParser();

        // This doPost overload also takes a content type, passed here as Application/JSON to match
        // the Gson body.
        Response<String> response = doPost(responseParser, url, gson.toJson(new LogEngagementData(activityId)), "Application/JSON");

        return response.getValue();
    }

    public abstract IResponseParser<String> createLogEngagementParser();

    /**
     * Exists only to be serialized by Gson, and its single field name decides the posted key.
     */
    private class LogEngagementData {
        private String activityId;

        public LogEngagementData(String activityId) {
            setActivityId(activityId);
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }
    }
}
