package me.welretor.api.model;

import java.io.Serializable;

/**
 * One button of the check-in ("update") screen: a place button, or a topic whose items can be
 * checked into. The icon names an image in the event's asset package, and the controller tells
 * which list to open (topics or subjects).
 */
public class UpdateObjects implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String icon;
    private String topicId;
    private String controller;
    private boolean place;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getController() {
        return controller;
    }

    public boolean isPlace() {
        return place;
    }

    @Override
    public String toString() {
        return "UpdateObjects [description=" + description + ", icon=" + icon + ", topicId=" + topicId
                + ", controller=" + controller + ", place=" + place + "]";
    }
}
