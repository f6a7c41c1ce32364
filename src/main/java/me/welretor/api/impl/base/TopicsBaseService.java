/*
 * Builds topic REST paths for a given service type and fetches one topic or a list of topics
 * through the inherited doGet, decoding each reply with a parser that a subclass supplies. Subject
 * listings add paging parameters to the URL before the request is sent.
 */
package me.welretor.api.impl.base;

import java.util.List;

import me.welretor.api.model.Topic;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ITopicsService;
import me.welretor.api.services.ResponseException;

public abstract class TopicsBaseService extends BaseService implements ITopicsService {
    private final String TOPICS_SERVICE_URL;
    /**
     * These templates are public, while the base path is private. With "json", GET_TOPIC_BY_ID
     * becomes "topics.svc/rest/json/topics/TopicId/%d".
     */
    public final String GET_TOPIC_BY_ID;
    public final String GET_TOPICS_IN_APPLICATION;
    public final String GET_TOPICS_IN_SUBJECT;

    public TopicsBaseService(String serviceType) {
        TOPICS_SERVICE_URL = "topics.svc" + "/rest/" + serviceType + "/topics";
        GET_TOPIC_BY_ID = TOPICS_SERVICE_URL + "/TopicId/%d";
        // The application and subject templates use %s rather than %d. The application template is
        // filled through createApplicationUrl, not from an id the caller supplies.
        GET_TOPICS_IN_APPLICATION = TOPICS_SERVICE_URL + "/ApplicationId/%s";
        GET_TOPICS_IN_SUBJECT = TOPICS_SERVICE_URL + "/SubjectId/%s";
    }

    @Override
    public Topic getTopicById(long topicId) throws ResponseException {
        String url = createUrl(GET_TOPIC_BY_ID, topicId);
        IResponseParser<Topic> parser = createTopicParser();
        Response<Topic> response = doGet(parser, url);
        return response.getValue();
    }

    @Override
    public List<Topic> getTopicsInApplication() throws ResponseException {
        String url = createApplicationUrl(GET_TOPICS_IN_APPLICATION);
        IResponseParser<List<Topic>> parser = createTopicListParser();
        Response<List<Topic>> response = doGet(parser, url);
        return response.getValue();
    }

    @Override
    public List<Topic> getTopicsInSubject(long subjectId, int count, int pageNumber)
            throws ResponseException {
        String url = createUrl(GET_TOPICS_IN_SUBJECT, subjectId);
        // Paging is added only after the subject id has been placed in the path.
        url = appendPageAndCount(url, count, pageNumber);
        IResponseParser<List<Topic>> parser = createTopicListParser();
        Response<List<Topic>> response = doGet(parser, url);
        return response.getValue();
    }

    protected abstract IResponseParser<List<Topic>> createTopicListParser();
    protected abstract IResponseParser<Topic> createTopicParser();
}
