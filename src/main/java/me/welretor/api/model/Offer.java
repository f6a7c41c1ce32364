/*
 * Holds an offer's id and summary, read-only, with no equality beyond identity.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * An offer unlocked by a check-in.
 */
public class Offer implements Serializable {

    private static final long serialVersionUID = 1L;

    private int offerId;
    private String summary;

    public int getOfferId() {
        return offerId;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public String toString() {
        // Both fields appear in the log form.
        return "Offer [offerId=" + offerId + ", summary=" + summary + "]";
    }
}
