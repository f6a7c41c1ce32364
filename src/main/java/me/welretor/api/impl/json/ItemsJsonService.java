/*
 * Supplies Gson parsers for items, businesses and plain messages, with "json" as the service type.
 * The single Item and Business parsers both decode a list envelope and narrow it through
 * parseJSONFirst. The business-list factory delegates to the item-list factory, so both return the
 * same kind of parser, one for Response<List<Business>>.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ItemsBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Business;
import me.welretor.api.model.Item;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class ItemsJsonService extends ItemsBaseService {
    public ItemsJsonService() {
        super("json");
    }

    @Override
    protected IResponseParser<Item> createItemParser() {
        return new BaseJsonParser<Item>() {
            @Override
            public Response<Item> parse(InputStream stream) throws ResponseException {
                // The wire shape is a list of Item even when only one item is requested.
                return parseJSONFirst(stream,new TypeToken<Response<List<Item>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<List<Business>> createItemListParser() {
        return new BaseJsonParser<List<Business>>() {
            @Override
            public Response<List<Business>> parse(InputStream stream) throws ResponseException {
                // Despite the item-list name, the element type is Business, so item listings come
                // back as Business objects.
                return parseJSON(stream, new TypeToken<Response<List<Business>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<Business> createBusinessParser() {
        return new BaseJsonParser<Business>() {
            @Override
            public Response<Business> parse(InputStream stream) throws ResponseException {
                return parseJSONFirst(stream,new TypeToken<Response<List<Business>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<List<Business>> createBusinessListParser() {
        // Both list kinds share one decoding, so a change to createItemListParser also changes how
        // business lists are parsed.
        return createItemListParser();
    }

    @Override
    protected IResponseParser<String> createMessageParser() {
        return new BaseJsonParser<String>() {
            @Override
            public Response<String> parse(InputStream stream) throws ResponseException {
                // Message replies carry only a String value.
                return parseJSON(stream,new TypeToken<Response<String>>(){}.getType());
            }
        };
    }
}
