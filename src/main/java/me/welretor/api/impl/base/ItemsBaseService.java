/*
 * Implements the item and business calls of IItemsService over REST paths derived from a service
 * type, leaving response parsing to subclass factory methods. Reads use doGet with formatted URLs.
 * Creation, near-by and geofence searches post XML bodies built by the build methods below, while
 * sendMessage posts Gson JSON instead. Several list calls map a specific server error code to an
 * empty list, so callers see no results rather than an exception. Both create calls report any
 * ResponseException to CrashReportUtils before rethrowing it.
 */
package me.welretor.api.impl.base;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.Business;
import me.welretor.api.model.Item;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.services.IItemsService;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;

public abstract class ItemsBaseService extends BaseService implements IItemsService {

	/**
	 * Server error codes treated as empty results: 531 by the near-by and geofence searches, 521
	 * by searchItems and getItemsByTopicId.
	 */
	private static final int ERROR_NO_BUSINESSES_FOUND = 531;
	private static final int ERROR_NO_ITEMS_IN_TOPIC = 521;

	private final String ITEMS_SERVICE_URL;
	private final String BUSINESS_SERVICE_URL;
	private final String BUSINESS_LIST_SERVICE_URL;

	public final String GET_ITEM_BY_ID;
	public final String GET_ITEMS_BY_TOPIC_ID;
	public final String GET_BUSINESS_BY_ID;

	public final String BUSINESS_NEAR_BY;
	public final String CREATE_NEW_BUSINESS;
	public final String CREATE_NEW_ITEM;
	public final String GET_GEOFENCING;
	public final String BUSINESS_LIST_NEARBY;
	public final String SEARCH_ITEMS;
	private final String MESSAGING_URL;

	/**
	 * Every endpoint string is computed once from serviceType; the items, business and business
	 * list paths each have their own base, and the same type string goes into all three.
	 */
	public ItemsBaseService(String serviceType) {
		super();

		ITEMS_SERVICE_URL = "items.svc/rest/" + serviceType + "/items";
		BUSINESS_SERVICE_URL = "business.svc/rest/" + serviceType + "/business";
		BUSINESS_LIST_SERVICE_URL = "business.svc/rest/" + serviceType + "/businesslist";

		GET_ITEM_BY_ID = ITEMS_SERVICE_URL + "/ItemId/%d";
		GET_ITEMS_BY_TOPIC_ID = ITEMS_SERVICE_URL + "/TopicId/%d";
		GET_BUSINESS_BY_ID = BUSINESS_SERVICE_URL + "/ItemId/%d";

		BUSINESS_NEAR_BY = BUSINESS_SERVICE_URL + "/NearBy";
		CREATE_NEW_BUSINESS = BUSINESS_SERVICE_URL + "/Create";
		CREATE_NEW_ITEM = ITEMS_SERVICE_URL + "/Create";
		GET_GEOFENCING = ITEMS_SERVICE_URL + "/nearbyfenced";
		BUSINESS_LIST_NEARBY = BUSINESS_LIST_SERVICE_URL + "/nearby";

		// Template for searchItems: the first %s takes the keywords and the second takes the
		// application key.
		SEARCH_ITEMS = ITEMS_SERVICE_URL + "/search/%s/applicationId/%s";

		MESSAGING_URL = ITEMS_SERVICE_URL + "/Messages/Create";
	}

	@Override
	public Business getItemById(int itemId) throws ResponseException {
		String url = createUrl(GET_ITEM_BY_ID, itemId);

		IResponseParser<Business> parser = createBusinessParser();

		Response<Business> response = doGet(parser, url);

		return response.getValue();
	}

	@Override
	public List<Business> searchItems(String keywords, int count, int page) throws ResponseException {
		// The keywords go into the path through the %s template as given; this method does no
		// escaping of its own.
		String url = createUrl(SEARCH_ITEMS, keywords, getApplicationKey());
		url = appendPageAndCount(url, count, page);

		IResponseParser<List<Business>> parser = createItemListParser();
		Response<List<Business>> response;

		try {
			response = doGet(parser, url);
		} catch (ResponseException ex) {
			// Code 521 yields an empty list; every other error is rethrown.
			if (ex.getErrorCode() == ERROR_NO_ITEMS_IN_TOPIC)
				return new ArrayList<Business>();
			else
				throw ex;
		}
		return response.getValue();
	}

	@Override
	public List<Business> getItemsByTopicId(int topicId, int count, int page, double modifiedSince) throws ResponseException {
		String url = createUrl(GET_ITEMS_BY_TOPIC_ID, topicId);
		url = appendPageAndCount(url, count, page);
		// Zero means no filter: the three-argument overload passes 0, and then no modifiedSince
		// parameter is added. Other values are appended with Java's double formatting, so
		// 1500000000 becomes "&modifiedSince=1.5E9".
		if (modifiedSince != 0) {
			url += "&modifiedSince=" + modifiedSince;
		}

		IResponseParser<List<Business>> parser = createItemListParser();
		Response<List<Business>> response;

		try {
			response = doGet(parser, url);
		} catch (ResponseException ex) {
			if (ex.getErrorCode() == ERROR_NO_ITEMS_IN_TOPIC)
				return new ArrayList<Business>();
			else
				throw ex;
		}
		return response.getValue();
	}
	
	@Override
	public List<Business> getItemsByTopicId(int topicId, int count, int page) throws ResponseException {
		// Delegates with modifiedSince 0, which leaves the modified-since filter off.
		return getItemsByTopicId(topicId, count, page, 0);
	}

	@Override
	public Business getBusinessById(int businessId, String activityId) throws ResponseException {
		String url = createUrl(GET_BUSINESS_BY_ID, businessId);
		// The activity id is appended to the business URL before the GET.
		url = appendActivityId(url, activityId);

		IResponseParser<Business> parser = createBusinessParser();

		Response<Business> response = doGet(parser, url);

		return response.getValue();
	}

	@Override
	public List<Business> getBusinessNearBy(double latitude,
	                                        double longitude,
	                                        double radius,
	                                        String category,
	                                        String keywords,
	                                        String address,
	                                        int count,
	                                        int page,
	                                        int topicId) throws ResponseException {
		String url;
		String topic;
		// A topicId of 0 selects the NearBy endpoint and sends a nil TopicId. Any other value
		// posts to the business list service URL with the id as text, so 42 becomes "42" in the
		// TopicId element. Paging is appended in both cases.
		if(topicId == 0) {
			url = createUrl(BUSINESS_NEAR_BY);
			topic = null;
		} else {
			url = createUrl(BUSINESS_LIST_SERVICE_URL);
			topic = String.valueOf(topicId);
		}
		
		url = appendPageAndCount(url, count, page);
	
		String data = buildNearByData(latitude, longitude, radius, category, keywords, address, topic);

		IResponseParser<List<Business>> parser = createBusinessListParser();
		Response<List<Business>> response;

		try {
			response = doPost(parser, url, data);
		} catch (ResponseException ex) {
			// No businesses found (531) returns an empty list instead of failing; other codes are
			// rethrown.
			if (ex.getErrorCode() == ERROR_NO_BUSINESSES_FOUND)
				return new ArrayList<Business>();
			else
				throw ex;
		}

		return response.getValue();
	}

	@Override
	public List<Business> getBusinessInGeoFence(double latitude, double longitude, String hotSpot) throws ResponseException {
		// The geofence search posts only the coordinates and the hot spot; unlike
		// getBusinessNearBy it adds no paging.
		String url = createUrl(GET_GEOFENCING);

		String data = buildNearByFencedData(latitude, longitude, hotSpot);

		IResponseParser<List<Business>> parser = createBusinessListParser();
		Response<List<Business>> response;

		try {
			response = doPost(parser, url, data);
		} catch (ResponseException ex) {
			if (ex.getErrorCode() == ERROR_NO_BUSINESSES_FOUND)
				return new ArrayList<Business>();
			else
				throw ex;
		}

		return response.getValue();
	}

	@Override
	public Business createBusiness(String name, String type, String userName, double latitude, double longitude) throws ResponseException {
		String url = createUrl(CREATE_NEW_BUSINESS);

		String data = buildCreateData(name, type, userName, latitude, longitude);

		IResponseParser<Business> parser = createBusinessParser();

		Response<Business> response;
		try {
			response = doPost(parser, url, data);
		} catch (ResponseException e) {
			// Report the failed creation
			CrashReportUtils.reportException(e);
			// Rethrowing after the report keeps the failure visible to the caller, so the report
			// does not swallow it.
			throw e;
		}

		return response.getValue();
	}

	@Override
	public Item createItem(String name, String description, String userName, String topicId) throws ResponseException {
		String url = createUrl(CREATE_NEW_ITEM);

		IResponseParser<Item> parser = createItemParser();
		// Uses the four-argument buildCreateData overload, which tags the item with the topic and
		// a fixed type.
		String data = buildCreateData(name, description, userName, topicId);

		Response<Item> response;
		try {
			response = doPost(parser, url, data);
		} catch (ResponseException e) {
			// Report the failed creation
			CrashReportUtils.reportException(e);
			throw e;
		}

		return response.getValue();
	}

	@Override
	public String sendMessage(String itemId, String body) throws ResponseException {
		String url = createUrl(MESSAGING_URL);

		IResponseParser<String> parser = createMessageParser();

		ItemMessage message = new ItemMessage();
		message.setItemId(itemId);
		message.setBody(body);
		// Only this call sends JSON: the message is serialized with a new Gson instance and posted
		// with the "Application/JSON" content type, while the other posts send XML bodies.
		Gson serializer = new Gson();
		String data = serializer.toJson(message);

		Response<String> response = doPost(parser, url, data, "Application/JSON");

		return response.getValue();
	}

	/**
	 * Element order here is Latitude, Longitude, Radius, Keywords, Category, Address, TopicId. A
	 * null topicId goes through addPostElementOrNil, which getBusinessNearBy relies on when
	 * topicId is 0.
	 */
	protected String buildNearByData(double latitude, double longitude, double radius, String category, String keywords, String address, String topicId) {

		StringBuilder xmlBuilder = createPostBuilder("NearBy");
		addPostElement(xmlBuilder, "Latitude", latitude);
		addPostElement(xmlBuilder, "Longitude", longitude);
		addPostElement(xmlBuilder, "Radius", radius);
		addPostElement(xmlBuilder, "Keywords", keywords);
		addPostElement(xmlBuilder, "Category", category);
		addPostElement(xmlBuilder, "Address", address);
		addPostElementOrNil(xmlBuilder, "TopicId", topicId);
		endPostElement(xmlBuilder, "NearBy");

		return xmlBuilder.toString();
	}

	/**
	 * Every element goes through addPostElementOrNil, so a null hotSpot is passed there rather
	 * than to addPostElement.
	 */
	private String buildNearByFencedData(double latitude, double longitude, String hotSpot) {
		StringBuilder xmlBuilder = createPostBuilder("NearByFenced");
		addPostElementOrNil(xmlBuilder, "Latitude", latitude);
		addPostElementOrNil(xmlBuilder, "Longitude", longitude);
		addPostElementOrNil(xmlBuilder, "HotSpot", hotSpot);
		endPostElement(xmlBuilder, "NearByFenced");

		return xmlBuilder.toString();
	}

	/**
	 * The type argument fills both Description and Type. Address and contact elements are sent as
	 * empty strings, and only the coordinates carry location.
	 */
	protected String buildCreateData(String name, String type, String userName, double latitude, double longitude) {
		StringBuilder xmlBuilder = createPostBuilder("Item");
		addPostElement(xmlBuilder, "Name", name);
		addPostElement(xmlBuilder, "Description", type);
		addPostElement(xmlBuilder, "OwnerUserName", userName);
		addPostElement(xmlBuilder, "Type", type);
		addPostElement(xmlBuilder, "Address1", "");
		addPostElement(xmlBuilder, "Suite", "");
		addPostElement(xmlBuilder, "City", "");
		addPostElement(xmlBuilder, "State", "");
		addPostElement(xmlBuilder, "ZipCode", "");
		addPostElement(xmlBuilder, "Country", "");
		addPostElement(xmlBuilder, "Phone", "");
		addPostElement(xmlBuilder, "Fax", "");
		addPostElement(xmlBuilder, "Email", "");
		addPostElement(xmlBuilder, "Latitude", latitude);
		addPostElement(xmlBuilder, "Longitude", longitude);
		endPostElement(xmlBuilder, "Item");

		return xmlBuilder.toString();
	}

	/**
	 * No coordinates are sent. Type is fixed to "miscellaneous", IsDisabled to false, and TopicId
	 * comes first as a string.
	 */
	protected String buildCreateData(String name, String description, String userName, String topicId) {
		StringBuilder xmlBuilder = createPostBuilder("Item");
		addPostElement(xmlBuilder, "TopicId", topicId);
		addPostElement(xmlBuilder, "Name", name);
		addPostElement(xmlBuilder, "Description", description);
		addPostElement(xmlBuilder, "OwnerUserName", userName);
		addPostElement(xmlBuilder, "Type", "miscellaneous");
		addPostElement(xmlBuilder, "Address1", "");
		addPostElement(xmlBuilder, "Suite", "");
		addPostElement(xmlBuilder, "City", "");
		addPostElement(xmlBuilder, "State", "");
		addPostElement(xmlBuilder, "ZipCode", "");
		addPostElement(xmlBuilder, "Country", "");
		addPostElement(xmlBuilder, "Phone", "");
		addPostElement(xmlBuilder, "Fax", "");
		addPostElement(xmlBuilder, "Email", "");
		addPostElement(xmlBuilder, "IsDisabled", false);
		endPostElement(xmlBuilder, "Item");

		return xmlBuilder.toString();
	}

	/**
	 * Parser factories implemented by subclasses; each call above obtains a fresh parser through
	 * one of them before its request.
	 */
	protected abstract IResponseParser<List<Business>> createBusinessListParser();

	protected abstract IResponseParser<Business> createBusinessParser();

	protected abstract IResponseParser<List<Business>> createItemListParser();

	protected abstract IResponseParser<String> createMessageParser();

	protected abstract IResponseParser<Item> createItemParser();

}
