/*
 * Supplies Gson-based parsers for the activity feed service and passes "json" to the base
 * constructor as the service type. Each factory returns a new anonymous BaseJsonParser whose parse
 * method decodes the stream against a TypeToken for the full Response envelope type.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ActivityFeedBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class ActivityFeedJsonService extends ActivityFeedBaseService {

    public ActivityFeedJsonService() {
        super("json");
    }

    @Override
    public IResponseParser<List<ActivityFeedItem>> createActivityFeedParser() {
        return new BaseJsonParser<List<ActivityFeedItem>>() {
            @Override
            public Response<List<ActivityFeedItem>> parse(InputStream stream) throws ResponseException {
                // The anonymous TypeToken subclass keeps the generic argument
                // List<ActivityFeedItem> at runtime. Without it, erasure would leave Gson unable
                // to build the list elements as feed items.
                return parseJSON(stream, new TypeToken<Response<List<ActivityFeedItem>>>() {}.getType());
            }
        };
    }

    @Override
    public IResponseParser<List<ActivityFeedGroup>> createActivityFeedGroupParser() {
        return new BaseJsonParser<List<ActivityFeedGroup>>() {
            @Override
            public Response<List<ActivityFeedGroup>> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<List<ActivityFeedGroup>>>() {}.getType());
            }
        };
    }
    
    @Override
    public IResponseParser<String> createLogEngagementParser() {
    	 // A log-engagement reply is decoded as a Response whose value is a String.
    	 return new BaseJsonParser<String>() {
             @Override
             public Response<String> parse(InputStream stream) throws ResponseException {
                 return parseJSON(stream, new TypeToken<Response<String>>() {}.getType());
             }
         };
    }
}
