/*
 * Wraps one User, and delegates equality to that user.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A contact of a user shown among the user's rockstars.
 */
public class Rockstar implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rockstar)) {
            return false;
        }
        // Equality is decided by User.equals through ObjectUtils.isEqual, and two rockstars
        // without a user are equal.
        return ObjectUtils.isEqual(user, ((Rockstar) obj).user);
    }

    @Override
    public int hashCode() {
        // The hash is the user's id, or 0 when no user is set.
        return user == null ? 0 : user.getUserId();
    }

    @Override
    public String toString() {
        return "Rockstar [user=" + user + "]";
    }
}
