/*
 * Extends Item with location, address, distance, rating and list data. It also provides static
 * helpers that sort or filter a list of businesses, and two factories that build a Business from a
 * cursor row. createBusinessFromCursor reads the full row layout.
 * createBusinessForAgendaListCursor reads an agenda layout in which column 11 holds colors instead
 * of display order, and it always sets a timings list. colors is the only field kept out of Java
 * serialization.
 */
package me.welretor.api.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CrashReportUtils;

public class Business extends Item implements Serializable {

    private double latitude;
    private double longitude;
    private double distance;
    private String city;
    private String state;
    private String typeImageUrl;
    private double currentUserRating;
    private List<SessionTrack> sessionTracks;
    private List<Filter> filters;
    /**
     * Being transient, colors is skipped by Java serialization and is null on a deserialized copy.
     */
    private transient String colors;


    /**
     * Sorts the caller's list in place, ignoring case. Every element must have a non-null name, or
     * compareToIgnoreCase throws.
     */
    public static void sortByName(List<Business> listBusinesses) {
        Collections.sort(listBusinesses, new Comparator<Business>() {

            @Override
            public int compare(final Business object1, final Business object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            }
        });
    }

    /**
     * Same in-place, case-insensitive sort, keyed on the topic name; every element needs a
     * non-null topic name.
     */
    public static void sortByTopic(List<Business> listBusinesses) {
        Collections.sort(listBusinesses, new Comparator<Business>() {

            @Override
            public int compare(final Business object1, final Business object2) {
                return object1.getTopicName().compareToIgnoreCase(object2.getTopicName());
            }
        });
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }


    public double getCurrentUserRating() {
        return currentUserRating;
    }

    public void setCurrentUserRating(double currentUserRating) {
        this.currentUserRating = currentUserRating;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        // Business fields are compared only after the inherited Item comparison accepts obj, and
        // the cast depends on that check. The sessionTracks, filters and colors fields take no
        // part in equality.
        if (super.equals(obj)) {
            Business business = (Business) obj;
            equals = ObjectUtils.isEqual(city, business.city)
                    && ObjectUtils.isEqual(state, business.state)
                    && ObjectUtils.isEqual(latitude, business.latitude)
                    && ObjectUtils.isEqual(longitude, business.longitude)
                    && ObjectUtils.isEqual(typeImageUrl, business.typeImageUrl)
                    && ObjectUtils.isEqual(distance, business.distance)
                    && ObjectUtils.isEqual(currentUserRating, business.currentUserRating);
        }
        return equals;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(" city='").append(city).append("'");
        builder.append(" state='").append(state).append("'");
        builder.append(" latitude='").append(latitude).append("'");
        builder.append(" longitude='").append(longitude).append("'");
        builder.append(" typeImageUrl='").append(typeImageUrl).append("'");
        builder.append(" distance='").append(distance).append("' ]");
        builder.append(" currentUserRating='").append(currentUserRating).append("' ]");

        return builder.toString();
    }

    /**
     * Both coordinates must be nonzero. A business exactly on the equator (latitude 0.0) or the
     * prime meridian (longitude 0.0) therefore counts as having no location. Any exception is
     * reported through CrashReportUtils and the method returns false.
     */
    public boolean hasLocation() {
        boolean hasLocation = false;

        try {
            if (getLatitude() != 0.0 && getLongitude() != 0.0) {
                hasLocation = true;
            }
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
        }
        return hasLocation;
    }

    /**
     * A rating of exactly 0.0 is read as "not rated".
     */
    public boolean hasCurrentUserRating() {
        return getCurrentUserRating() != 0.0;
    }

    /**
     * Expected columns: 1 item id, 2 topic id, 3 name, 4 description, 5 image URL, 6 type image
     * URL, 7/8 start/end times in epoch milliseconds, 9 favorite count, 10 booth identifier, 11
     * display order, 12 topic name, 13-15 permission flags. Column 0 is not read.
     */
    public static Business createBusinessFromCursor(Cursor data) {
        Business business = new Business();

        business.setDescription(data.getString(4));
        business.setImageUrl(data.getString(5));
        business.setItemId(data.getInt(1));
        business.setName(data.getString(3));
        business.setTypeImageUrl(data.getString(6));

        business.setTopicId(data.getInt(2));
        // Item timings are set only when the row has them. Otherwise the list keeps whatever
        // default Item gives it.
        if (UtilCursor.hasTimings(data)) {
            List<ItemTiming> itemTimings = new ArrayList<ItemTiming>();
            ItemTiming itemTiming = new ItemTiming();
            // The cursor longs are passed straight to Date(long), so they must be milliseconds
            // since the epoch. Column 8 is the end and column 7 the start.
            itemTiming.setEndUTCDate(new Date(data.getLong(8)));
            itemTiming.setStartUTCDate(new Date(data.getLong(7)));
            itemTimings.add(itemTiming);
            business.setItemTimings(itemTimings);
        }
        // Any positive value counts as a favorite. For columns 13-15, any nonzero value, for
        // example 2, becomes true.
        business.setCurrentUserFavorite(data.getInt(9) > 0);
        business.setBoothIdentifier(data.getString(10));
        business.setTopicName(data.getString(12));
        business.setCanMessage(data.getInt(13) == 0 ? false : true);
        business.setCanRequestInformation(data.getInt(14) == 0 ? false : true);
        business.setHasRequestedInformation(data.getInt(15) == 0 ? false : true);
        business.setDisplayOrder(data.getInt(11));
        return business;
    }

    /**
     * Reads the agenda row layout. Columns 1-9 match createBusinessFromCursor, but column 11 is
     * read as the colors string. Booth, topic name, flags and display order are not read.
     */
    public static Business createBusinessForAgendaListCursor(Cursor data) {
        Business business = new Business();
        business.setDescription(data.getString(4));
        business.setImageUrl(data.getString(5));
        business.setItemId(data.getInt(1));
        business.setName(data.getString(3));
        business.setTypeImageUrl(data.getString(6));

        business.setTopicId(data.getInt(2));
        business.setColors(data.getString(11));
        // A list is always assigned, left empty when the row has no timings, so itemTimings is
        // never left unset by this factory.
        List<ItemTiming> itemTimings = new ArrayList<ItemTiming>();
        if (UtilCursor.hasTimings(data)) {
            ItemTiming itemTiming = new ItemTiming();
            itemTiming.setEndUTCDate(new Date(data.getLong(8)));
            itemTiming.setStartUTCDate(new Date(data.getLong(7)));
            itemTimings.add(itemTiming);
        }
        business.setItemTimings(itemTimings);
        business.setCurrentUserFavorite(data.getInt(9) > 0);
        return business;
    }

    public List<SessionTrack> getSessionTracks() {
        return sessionTracks;
    }

    public void setSessionTracks(List<SessionTrack> sessionTracks) {
        this.sessionTracks = sessionTracks;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

	public String getColors() {
		return colors;
	}

	/**
	 * @param colors the colors to set
	 */
	public void setColors(String colors) {
		this.colors = colors;
	}

    /**
     * Returns the businesses whose name contains the keyword, ignoring case.
     */
    public static List<Business> filterByName (List<Business> listBusinesses, String keyword){
        // Returns a new list in the input order and leaves the input untouched. An empty keyword
        // matches every business, because contains("") is true. A null name or keyword throws.
        List<Business> lstFilteredBusiness = new ArrayList<Business>();
        //Iterate the object of list of business
        for (Business business : listBusinesses) {
            String name = business.getName();
            // Both sides are lowercased with Locale.US so matching does not change with the device
            // locale. Under a Turkish locale, for example, "I" would otherwise become a dotless i.
            if (name.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US)))
                lstFilteredBusiness.add(business);
        }
        return lstFilteredBusiness;
    }
}
