/*
 * Holds a name and URL pair whose equality and hash cover both fields, null-safely.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A named link of a topic or an item.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Link)) {
            return false;
        }
        Link other = (Link) obj;
        // Both fields must match, and a null matches only a null.
        return ObjectUtils.isEqual(name, other.name) && ObjectUtils.isEqual(url, other.url);
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(name) + hash(url), with a null counting as 0; e.g. a link with
        // both fields null hashes to 0.
        return 31 * (name == null ? 0 : name.hashCode()) + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return "Link [name=" + name + ", url=" + url + "]";
    }
}
