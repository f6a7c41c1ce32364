/*
 * Holds one check-in association. equals compares all four fields, while hashCode uses only the
 * item id.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * An item a check-in is associated with (for example the person met or the session attended),
 * with the reason and the image of the item's type.
 */
public class CheckInAssociation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int itemId;
    private String name;
    private String reason;
    private String typeImageUrl;

    public int getItemId() {
        return itemId;
    }

    /**
     * The item id is the only field with a setter; the others are set only by deserialization.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckInAssociation)) {
            return false;
        }
        CheckInAssociation other = (CheckInAssociation) obj;
        // Two associations are equal only when the id and all three texts match, and
        // ObjectUtils.isEqual treats two nulls as equal.
        return itemId == other.itemId
                && ObjectUtils.isEqual(name, other.name)
                && ObjectUtils.isEqual(reason, other.reason)
                && ObjectUtils.isEqual(typeImageUrl, other.typeImageUrl);
    }

    @Override
    public int hashCode() {
        // Hashing on itemId alone agrees with equals, because equal associations share their
        // itemId; associations with the same id but different texts only share a hash bucket.
        return itemId;
    }

    @Override
    public String toString() {
        return "CheckInAssociation [itemId=" + itemId + ", name=" + name + ", reason=" + reason
                + ", typeImageUrl=" + typeImageUrl + "]";
    }
}
