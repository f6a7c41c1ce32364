/*
 * Describes a navigation target: a RouteType plus optional item and survey ids. The type can be
 * set directly or from a lowercase string key looked up in a fixed, read-only map. A new Route
 * starts as ERROR with both ids null.
 */
package me.welretor.api.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Route {

	private String itemId = null;
	private RouteType type = RouteType.ERROR;
	private String surveyId = null;


	public enum RouteType {
		WEB,
		SURVEY,
		ITEM,
		ERROR,
		CHECKIN,
		PROFILE,
		AGENDA, 
		ACTIVITY_FEED
	}


	private static final String ITEM = "item";
	private static final String SURVEY = "survey";
	private static final String ERROR = "error";
	/**
	 * The web route is keyed by "http" rather than by the type's own name.
	 */
	private static final String WEB = "http";
	private static final String CHECKIN = "checkin";
	private static final String PROFILE = "profile";
	private static final String AGENDA = "agenda";
	private static final String ACTIVITY_FEED = "activityfeed";

	/**
	 * Built once when the class loads and wrapped read-only, so the key set cannot change at
	 * runtime.
	 */
	private static final Map<String, RouteType> routeTypeMap = createRouteTypeMap();

	private static Map<String, RouteType> createRouteTypeMap() {

		HashMap<String, RouteType> map = new HashMap<String, RouteType>();
		map.put(ITEM, RouteType.ITEM);
		map.put(SURVEY, RouteType.SURVEY);
		map.put(ERROR, RouteType.ERROR);
		map.put(WEB, RouteType.WEB);
		map.put(CHECKIN, RouteType.CHECKIN);
		map.put(PROFILE, RouteType.PROFILE);
		map.put(AGENDA, RouteType.AGENDA);
		map.put(ACTIVITY_FEED, RouteType.ACTIVITY_FEED);
		return Collections.unmodifiableMap(map);
	}

	public Route() {
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public RouteType getType() {
		return type;
	}

	public void setType(RouteType type) {
		this.type = type;
	}

	/**
	 * Exact, case-sensitive lookup: "activityfeed" gives ACTIVITY_FEED. Any string other than the
	 * eight keys, null included, sets type to null rather than ERROR.
	 */
	public void setType(String type) {
		this.type = routeTypeMap.get(type);
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}


}
