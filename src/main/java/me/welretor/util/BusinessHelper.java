package me.welretor.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import java.text.DecimalFormat;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.AverageRating;
import me.welretor.api.model.Business;
import me.welretor.api.model.ItemTiming;

/**
 * Utility methods for Business data.
 */
public class BusinessHelper {
    public static final String BUSINESS_ID_KEY = "Id";
    private static final String BUSINESS_NAME_KEY = "Name";
    private static final String BUSINESS_TOPIC_ID_KEY = "TopicId";
    private static final String BUSINESS_CITY_KEY = "City";
    private static final String BUSINESS_STATE_KEY = "State";
    public static final String CHECKIN_ID_KEY = "Checkin_Id";
    public static final String CHECKIN_RANK_KEY = "Checkin_Rank";
    public static final String CHECKIN_RANK_1_KEY = "Checkin_Rank_1";
    public static final String CHECKIN_RANK_2_KEY = "Checkin_Rank_2";
    public static final String CHECKIN_RANK_3_KEY = "Checkin_Rank_3";
    public static final String CHECKIN_POINTS_KEY = "Checkin_Points";
    /**
     * Built once when the class loads, so WelreTorApplication.resources must already be set
     * before any member of this class is first used.
     */
    public static final String BUSINESS_URL;

    static {
        Resources resources = WelreTorApplication.resources;

        BUSINESS_URL = "content://" + resources
                .getString(R.string.provider_businesses_business_url);

        System.out
                .println("BusinessHelper.initialize() " + BUSINESS_URL);
    }

    // Bundle keys
    public static final String BUSINESS_DATA_KEY = "Data";
    private static final String BUSINESS_AVERAGE_RATING_RATE = "AverageRatingRate";
    private static final String BUSINESS_AVERAGE_RATING_COMMENTS = "AverageRatingComments";
    private static final String BUSINESS_LATITUDE_KEY = "Latitude";
    private static final String BUSINESS_LONGITUDE_KEY = "Longitude";
    private static final String BUSINESS_DESCRIPTION = "Description";

    /**
     * Creates a Business URI for the given Business id.
     * 
     * @param businessId
     *            The id to create the URI for.
     * @return A URI to a business.
     */
    public static final Uri createUri (int businessId) {
        // The id is appended with no separator, so 42 gives BUSINESS_URL followed directly by
        // "42".
        return Uri.parse(BUSINESS_URL + businessId);
    }

    /**
     * Creates a bundle from the given business.
     * 
     * @param business
     *            The business to create a bundle from.
     * 
     * @return A bundle representing the given business.
     */
    public static final Bundle createBundle (Business business) {
        // Keys and value types here must match the getters in BundleBusiness.setBundle, or values
        // read back as defaults.
        Bundle bundle = new Bundle();
        bundle.putInt(BUSINESS_ID_KEY, business.getItemId());
        bundle.putString(BUSINESS_NAME_KEY, business.getName());
        bundle.putLong(BUSINESS_TOPIC_ID_KEY, business.getTopicId());
        bundle.putFloat(BUSINESS_AVERAGE_RATING_RATE,
                business.getAverageRatingRate());
        bundle.putInt(BUSINESS_AVERAGE_RATING_COMMENTS,
                business.getAverageRatingComments());
        bundle.putString(BUSINESS_CITY_KEY, business.getCity());
        bundle.putString(BUSINESS_STATE_KEY, business.getState());
        bundle.putDouble(BUSINESS_LATITUDE_KEY, business.getLatitude());
        bundle.putDouble(BUSINESS_LONGITUDE_KEY, business.getLongitude());
        bundle.putString(BUSINESS_DESCRIPTION, business.getDescription());

        return bundle;
    }

    /**
     * Creates a business from the given bundle.
     * 
     * @param in
     *            The bundle to create a business from.
     * @return A business representing the given bundle.
     */
    public static final Business createBusinessFromBundle (Bundle in) {
        BundleBusiness bundleBusiness = new BundleBusiness();
        bundleBusiness.setBundle(in);
        return bundleBusiness;
    }

    /**
     * Creates a business with data from the given bundle.
     */
    private static class BundleBusiness extends Business {
        /**
         * Sets this business state based on the given bundle.
         * 
         * @param in
         *            The bundle to extract data for this business from.
         */
        public void setBundle (Bundle in) {
            // Missing keys read as 0, 0.0 or null rather than failing.
            int businessId = in.getInt(BUSINESS_ID_KEY);
            String strBusinessName = in.getString(BUSINESS_NAME_KEY);
            float fAverageRatingRate= in.getFloat(BUSINESS_AVERAGE_RATING_RATE);
            int iAverageRatingComments= in.getInt(BUSINESS_AVERAGE_RATING_COMMENTS);
            String strBusinessCity = in.getString(BUSINESS_CITY_KEY);
            String strBusinessState = in.getString(BUSINESS_STATE_KEY);
            double latitude = in.getDouble(BUSINESS_LATITUDE_KEY);
            double longitude= in.getDouble(BUSINESS_LONGITUDE_KEY);
            String description = in.getString(BUSINESS_DESCRIPTION);

            setItemId(businessId);
            setName(strBusinessName);
            setTopicId(in.getLong(BUSINESS_TOPIC_ID_KEY));
            
            // Rating values travel as two flat entries and are rebuilt into an AverageRating here.
            AverageRating averageRating = new AverageRating();
            averageRating.setAverageRatingRate(fAverageRatingRate);
            averageRating.setAverageRatingComments(iAverageRatingComments);
            
            setAverageRating(averageRating);
            setCity(strBusinessCity);
            setState(strBusinessState);
            setLatitude(latitude);
            setLongitude(longitude);
            setDescription(description);
        }
    }

    /**
     * Builds the business information string consisting of the business city
     * and state; if the city is null or empty it uses the description, or else
     * the first period of time from the itemTimings. Returns either the city
     * and state, the description, the period of time, or null.
     * 
     * @param business
     *            The business to extract information from.
     * @return A formatted string for the business display.
     */
    public static String buildBusinessInfo (Business business) {
        StringBuilder strBuilder = new StringBuilder();

        if (business.getCity() != null && !"".equals(business.getCity())) {
            strBuilder.append(business.getCity() + ", " + business.getState());
        } else if (business.hasDescription()) {        	
            strBuilder.append(business.getDescription());
        } else if (business.hasItemTimings()) {        	
        	// Only the first timing is shown.
        	ItemTiming time = business.getItemTimings().get(0);
        	String periodTime = DateUtils.getPeriod(time.getStartTime(), time.getEndTime());
        	strBuilder.append(periodTime);
        } else {
            // Returns null, not an empty string, when the business has no city, description or
            // timings.
            return null;
        }

        return strBuilder.toString();
    }

    /**
     * At most two decimal places, with trailing zeros dropped: 1.5 stays 1.5, and 1.24274 becomes
     * 1.24.
     */
    private static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat(
            "#.##");

    /**
     * No fraction digits, so feet are rounded to a whole number, and 0.0001 km shows as 0.
     */
    private static final DecimalFormat FEET_FORMAT = new DecimalFormat("###");

    public static String getDisplayDistance (Context context, double distance) {
        // The distance is treated as kilometres. Under 1 it is shown in feet (3280 per km),
        // otherwise in miles (0.62137 per km). For example, 0.5 gives "1640 feet away" and 2.0
        // gives 1.24 miles.
        if (distance < 1) {
            return FEET_FORMAT.format(3280d * distance)
                    + " feet away";
        } else {
            return DISTANCE_FORMAT.format(0.62137d * distance) + " "
                    + context.getString(R.string.distance_miles_away);
        }
    }
}
