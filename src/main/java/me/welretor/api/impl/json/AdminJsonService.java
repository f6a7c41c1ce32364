/*
 * Provides the JSON parsers that AdminBaseService asks for, covering admin records, session start
 * and end replies, and declare-interest results, with "json" passed as the service type. Each call
 * to a factory builds a new anonymous BaseJsonParser. Each parser hands parseJSON a TypeToken that
 * describes the complete Response envelope, so Gson knows the generic value type.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.AdminBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Event;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class AdminJsonService extends AdminBaseService {
    public AdminJsonService() {
        super("json");
    }

    @Override
    protected IResponseParser<List<Admin>> createAdminListParser() {
        return new BaseJsonParser<List<Admin>>() {
            @Override
            public Response<List<Admin>> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<List<Admin>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<Admin> createAdminParser() {
        return new BaseJsonParser<Admin>() {
            @Override
            public Response<Admin> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<Admin>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<List<Event>> createStartSessionParser() {
        return new BaseJsonParser<List<Event>>() {
            @Override
            public Response<List<Event>> parse(InputStream stream) throws ResponseException {
                // A session start is decoded as a list of Event records rather than as an Admin.
                return parseJSON(stream, new TypeToken<Response<List<Event>>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<String> createEndSessionParser() {
        return new BaseJsonParser<String>() {
            @Override
            public Response<String> parse(InputStream stream) throws ResponseException {
                // The end-session reply value is read as a plain String.
                return parseJSON(stream, new TypeToken<Response<String>>(){}.getType());
            }
        };
    }

    @Override
    protected IResponseParser<Boolean> createDeclareInterestParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public Response<Boolean> parse(InputStream stream) throws ResponseException {
                // This is the boxed Boolean, so a value missing from the JSON decodes as null
                // rather than false.
                return parseJSON(stream, new TypeToken<Response<Boolean>>(){}.getType());
            }
        };
    }
}
