/*
 * Supplies the Gson parser that decodes lead lists as Response<List<Lead>>. With no constructor
 * declared, the implicit one calls LeadBaseService's no-argument constructor, and no service type
 * is passed.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Lead;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class LeadJsonService extends LeadBaseService {
    @Override
    public IResponseParser<List<Lead>> createLeadListParser() {
        return new BaseJsonParser<List<Lead>>() {
            @Override
            public Response<List<Lead>> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<List<Lead>>>(){}.getType());
            }
        };
    }
}
