/*
 * Holds one read-only name and value pair from an event configuration.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * One name/value setting of the event configuration.
 */
public class Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Settings [name=" + name + ", value=" + value + "]";
    }
}
