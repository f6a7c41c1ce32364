/*
 * A serializable session track holding an id, a name, a topic id, a filter type and a color, with
 * plain getters and setters.
 */
package me.welretor.api.model;

import java.io.Serializable;

public class SessionTrack implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int sessionTrackId;
	private String name;
	private int topicId;
	private String filterType;
	private String color;
	
	public int getSessionTrackId() {
		return sessionTrackId;
	}
	public void setSessionTrackId(int sessionTrackId) {
		this.sessionTrackId = sessionTrackId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTopicId() {
		return topicId;
	}
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	public String getFilterType() {
		return filterType;
	}
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}

	
}
