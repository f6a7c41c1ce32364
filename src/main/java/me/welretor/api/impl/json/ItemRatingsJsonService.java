/*
 * Provides Gson parsers for item ratings, with "json" as the service type. Both parsers read the
 * body as Response<List<ItemRating>>. The single-rating parser narrows it through parseJSONFirst,
 * and the comments parser keeps the whole list.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ItemRatingsBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.ItemRating;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class ItemRatingsJsonService extends ItemRatingsBaseService {
    public ItemRatingsJsonService() {
        super("json");
    }

    @Override
    protected IResponseParser<ItemRating> createItemRatingParser() {
        return new BaseJsonParser<ItemRating>() {
            @Override
            public Response<ItemRating> parse(InputStream stream) throws ResponseException {
                return parseJSONFirst(stream, new TypeToken<Response<List<ItemRating>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<List<ItemRating>> createItemRatingCommentsParser() {
        return new BaseJsonParser<List<ItemRating>>() {
            @Override
            public Response<List<ItemRating>> parse(InputStream stream) throws ResponseException {
                // Rating comments are decoded as ItemRating records, the same element type that a
                // single rating uses.
                return parseJSON(stream, new TypeToken<Response<List<ItemRating>>>(){}.getType());
            }
        };
    }
}
