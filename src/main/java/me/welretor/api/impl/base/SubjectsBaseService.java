/*
 * Provides the subjects REST endpoints for a service type and implements getLocalSubjects by
 * fetching the local path and parsing it with the subject list parser that the subclass supplies.
 */
package me.welretor.api.impl.base;

import java.util.List;

import me.welretor.api.model.Subject;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ISubjectsService;
import me.welretor.api.services.ResponseException;

public abstract class SubjectsBaseService extends BaseService implements ISubjectsService {

	private final String SUBJECTS_SERVICE_URL;

	public final String GET_ALL;
	public final String GET_LOCAL;

	public SubjectsBaseService(String serviceType) {
		super();

		SUBJECTS_SERVICE_URL = "subjects.svc/rest/" + serviceType + "/subjects";

		// GET_ALL is the bare subjects path, while GET_LOCAL adds "/local"; only GET_LOCAL is used
		// in this class.
		GET_ALL = SUBJECTS_SERVICE_URL;
		GET_LOCAL = SUBJECTS_SERVICE_URL + "/local";

	}

	/////////////////////////////////////////////////////////////////////////////
	// ISubjectsService Implementation
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public List<Subject> getLocalSubjects() throws ResponseException {

		String url = createUrl(GET_LOCAL);

		IResponseParser<List<Subject>> parser = createSubjectParser();

		Response<List<Subject>> response = doGet(parser, url);

		return response.getValue();
	}

	protected abstract IResponseParser<List<Subject>> createSubjectParser();

}
