/*
 * Supplies Gson parsers for check-ins, check-in comments, sticker lists and delete replies,
 * passing "json" as the service type. The single and list check-in parsers read the same wire
 * shape, Response<List<Checkin>>. The list parser returns it unchanged, while the single parser
 * goes through parseJSONFirst and yields a Response that holds one Checkin.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.CheckinsBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.StickersLists;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class CheckinsJsonService extends CheckinsBaseService {
    public CheckinsJsonService() {
        super("json");
    }

    @Override
    public IResponseParser<Checkin> createCheckinParser() {
        return new BaseJsonParser<Checkin>() {
          @Override
          public Response<Checkin> parse(InputStream stream) throws ResponseException {
              // The TypeToken names List<Checkin> even though the declared result is
              // Response<Checkin>; parseJSONFirst bridges the list-shaped payload and the single
              // value.
              return parseJSONFirst(stream, new TypeToken<Response<List<Checkin>>>(){}.getType());
          }
        };
    }

    @Override
    public IResponseParser<List<Checkin>> createCheckinListParser() {
        return new BaseJsonParser<List<Checkin>>() {
          @Override
          public Response<List<Checkin>> parse(InputStream stream) throws ResponseException {
              return parseJSON(stream, new TypeToken<Response<List<Checkin>>>(){}.getType());
          }
        };
    }

    @Override
    public IResponseParser<List<CheckinComment>> createCheckinCommentListParser() {
        return new BaseJsonParser<List<CheckinComment>>() {
            @Override
            public Response<List<CheckinComment>> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<List<CheckinComment>>>(){}.getType());
            }
        };
    }

    @Override
    public IResponseParser<StickersLists> createStickersListsParser() {
        return new BaseJsonParser<StickersLists>() {
            @Override
            public Response<StickersLists> parse(InputStream stream) throws ResponseException {
                // StickersLists is decoded as a single object, not as a list envelope.
                return parseJSON(stream, new TypeToken<Response<StickersLists>>(){}.getType());
            }
        };
    }

    @Override
    public IResponseParser<String> createDeleteCheckinParser() {
        return new BaseJsonParser<String>() {
            @Override
            public Response<String> parse(InputStream stream) throws ResponseException {
                // Deleting a check-in yields only a String value inside the envelope.
                return parseJSON(stream, new TypeToken<Response<String>>(){}.getType());
            }
        };
    }
}
