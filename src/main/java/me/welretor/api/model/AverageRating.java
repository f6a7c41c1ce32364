package me.welretor.api.model;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * An item's average rating and the number of ratings with comments. In JSON it travels as one
 * string, "rate,comments" (for example "4.5,12"); a bare "rate" means no comments. toString writes
 * that form and parse reads it back.
 */
public class AverageRating implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SEPARATOR = ",";

    private float averageRatingRate;
    private int averageRatingComments;

    public float getAverageRatingRate() {
        return averageRatingRate;
    }

    public void setAverageRatingRate(float averageRatingRate) {
        this.averageRatingRate = averageRatingRate;
    }

    public int getAverageRatingComments() {
        return averageRatingComments;
    }

    public void setAverageRatingComments(int averageRatingComments) {
        this.averageRatingComments = averageRatingComments;
    }

    /**
     * Reads "rate" or "rate,comments". A blank string gives null. A part that is not a number
     * throws NumberFormatException.
     */
    public static AverageRating parse(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        String[] parts = value.split(SEPARATOR);
        AverageRating rating = new AverageRating();
        rating.setAverageRatingRate(Float.parseFloat(parts[0].trim()));
        if (parts.length > 1 && !StringUtils.isBlank(parts[1])) {
            rating.setAverageRatingComments(Integer.parseInt(parts[1].trim()));
        }
        return rating;
    }

    @Override
    public String toString() {
        return averageRatingRate + SEPARATOR + averageRatingComments;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AverageRating)) {
            return false;
        }
        AverageRating other = (AverageRating) obj;
        return Float.compare(averageRatingRate, other.averageRatingRate) == 0
                && averageRatingComments == other.averageRatingComments;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(averageRatingRate) + averageRatingComments;
    }
}
