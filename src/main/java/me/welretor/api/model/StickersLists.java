/*
 * Wraps a user's sticker list, with equality and hash taken from the list itself.
 */
package me.welretor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The stickers of a user.
 */
public class StickersLists implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Sticker> stickers;

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StickersLists)) {
            return false;
        }
        // List equality is element by element and order matters, using Sticker.equals; two null
        // lists are equal.
        return ObjectUtils.isEqual(stickers, ((StickersLists) obj).stickers);
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0; otherwise the list's own element-based hash is used.
        return stickers == null ? 0 : stickers.hashCode();
    }

    @Override
    public String toString() {
        return "StickersLists [stickers=" + stickers + "]";
    }
}
