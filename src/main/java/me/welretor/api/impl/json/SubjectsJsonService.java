/*
 * Binds the subjects base service to the "json" service type and supplies its only parser. The
 * parser is built anew on each call and decodes the body into Response<List<Subject>> through a
 * TypeToken, so createSubjectParser yields a list of subjects, not a single one.
 */
package me.welretor.api.impl.json;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.SubjectsBaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Subject;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class SubjectsJsonService extends SubjectsBaseService {
    public SubjectsJsonService() {
        super("json");
    }

    @Override
    protected IResponseParser<List<Subject>> createSubjectParser() {
        return new BaseJsonParser<List<Subject>>() {
            @Override
            public Response<List<Subject>> parse(InputStream stream) throws ResponseException {
                return parseJSON(stream, new TypeToken<Response<List<Subject>>>(){}.getType());
            }
        };
    }
}
