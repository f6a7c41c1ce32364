package me.welretor.api.model;

import java.io.Serializable;

/**
 * The target of a grid entry. Only the Android form is read by this app.
 */
public class Url implements Serializable {

    private static final long serialVersionUID = 1L;

    private String android;

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    @Override
    public String toString() {
        return "Url [android=" + android + "]";
    }
}
