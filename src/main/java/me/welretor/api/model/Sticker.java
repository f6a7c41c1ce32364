/*
 * Holds a sticker's id, texts and two image URLs. equals compares every field, while hashCode uses
 * only the id.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A sticker (badge) a user earned, with its images at normal and double density.
 */
public class Sticker implements Serializable {

    private static final long serialVersionUID = 1L;

    private int stickerId;
    private String name;
    private String description;
    private String imageUrl;
    private String imageUrl2x;

    public int getStickerId() {
        return stickerId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrl2x() {
        return imageUrl2x;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sticker)) {
            return false;
        }
        Sticker other = (Sticker) obj;
        // Stickers are equal only when the id, name, description and both image URLs all match,
        // with nulls matching only nulls.
        return stickerId == other.stickerId
                && ObjectUtils.isEqual(name, other.name)
                && ObjectUtils.isEqual(description, other.description)
                && ObjectUtils.isEqual(imageUrl, other.imageUrl)
                && ObjectUtils.isEqual(imageUrl2x, other.imageUrl2x);
    }

    @Override
    public int hashCode() {
        // Hashing on the id alone agrees with equals, since equal stickers always share their
        // stickerId.
        return stickerId;
    }

    @Override
    public String toString() {
        // Description and the 2x image URL are left out of the log form.
        return "Sticker [stickerId=" + stickerId + ", name=" + name + ", imageUrl=" + imageUrl + "]";
    }
}
