package me.welretor.api.services;

import java.util.List;

import me.welretor.api.model.Topic;

/**
 * Subject and topic ids are longs, while itemId and page are ints. Mixing them up may still
 * compile through widening.
 */
public interface ITopicsService {

    /**
     * Gets a list of topics in the application.
     * @return List<Topic> topics
     * @throws me.welretor.api.services.ResponseException
     */
    List<Topic> getTopicsInApplication() throws ResponseException;

    /**
     * Gets a list of topics in a subject.
     * @param subjectId long
     * @param itemId int
     * @param page int
     * @return List<Topic> topics
     * @throws me.welretor.api.services.ResponseException
     */
    public List<Topic> getTopicsInSubject(long subjectId, int itemId, int page) throws ResponseException;

    /**
     * Get a specific topic.
     * @param topicId long
     * @return Topic topic
     * @throws me.welretor.api.services.ResponseException
     */
    public Topic getTopicById(long topicId) throws ResponseException;

}
