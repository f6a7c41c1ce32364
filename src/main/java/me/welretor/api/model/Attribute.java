package me.welretor.api.model;

import java.io.Serializable;

/**
 * An attribute of an item (a value a user can give when checking in). Attributes are equal when
 * their ids are, so they can key the check-in measurements map.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private int attributeId;

    public int getAttributeId() {
        return attributeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attribute)) {
            return false;
        }
        return attributeId == ((Attribute) obj).attributeId;
    }

    @Override
    public int hashCode() {
        return attributeId;
    }

    @Override
    public String toString() {
        return "Attribute [attributeId=" + attributeId + "]";
    }
}
