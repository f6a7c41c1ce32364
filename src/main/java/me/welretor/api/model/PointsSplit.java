package me.welretor.api.model;

import java.io.Serializable;

/**
 * One part of the points a check-in earned, with the reason it was given.
 */
public class PointsSplit implements Serializable {

    private static final long serialVersionUID = 1L;

    private int points;
    private String reason;

    public int getPoints() {
        return points;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "PointsSplit [points=" + points + ", reason=" + reason + "]";
    }
}
