package me.welretor.api.model;

import java.io.Serializable;

/**
 * One named color of the event configuration, e.g. the primary color and its hex value.
 */
public class Colors implements Serializable {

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
        return "Colors [name=" + name + ", value=" + value + "]";
    }
}
