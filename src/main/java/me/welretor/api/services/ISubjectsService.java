package me.welretor.api.services;

import java.util.List;

import me.welretor.api.model.Subject;

/**
 * Takes no arguments, so any location it uses is not passed in by the caller.
 */
public interface ISubjectsService {

    /**
     * Gets a list of top level subjects that are based on location.
     *
     * @return List<Subject> local subjects
     * @throws me.welretor.api.services.ResponseException
     */
    List<Subject> getLocalSubjects() throws ResponseException;
}
