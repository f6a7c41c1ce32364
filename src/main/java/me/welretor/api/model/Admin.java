/*
 * Holds one event as read-only values: its id, texts, time zone, asset package URL, start, end and
 * update dates, and its Configuration. There are only getters, so the fields are set by
 * deserialization or by code outside this class. sortEventsByStartDate reorders a caller's list in
 * place, and toString gives a one-line summary.
 */
package me.welretor.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An event (an application of the bundle) with its dates, its asset package and its cloud
 * configuration.
 */
public class Admin implements Serializable {

    /**
     * Java serialization checks this stamp when an Admin is read back, so changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String icon;
    private String timeZone;
    private String assetPackageUrl;
    private Date startDate;
    private Date endDate;
    private Date updated;
    private Configuration configuration;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getAssetPackageUrl() {
        return assetPackageUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getUpdated() {
        return updated;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Sorts the list in place by start date, earliest first. Events without a start date go to
     * the end, in their original order.
     */
    public static void sortEventsByStartDate(List<Admin> events) {
        Collections.sort(events, new Comparator<Admin>() {
            @Override
            public int compare(Admin lhs, Admin rhs) {
                Date left = lhs.getStartDate();
                Date right = rhs.getStartDate();
                // A null start sorts after any real date, and two nulls compare as equal, so the
                // stable Collections.sort keeps their order; e.g. starts null, March 2, March 1
                // come out as March 1, March 2, null.
                if (left == null) {
                    return right == null ? 0 : 1;
                }
                if (right == null) {
                    return -1;
                }
                // Both dates are present here, so Date.compareTo orders them by millisecond time,
                // earliest first.
                return left.compareTo(right);
            }
        });
    }

    @Override
    public String toString() {
        // Description, icon, asset package URL and configuration are left out of this summary.
        return "Admin [id=" + id + ", name=" + name + ", startDate=" + startDate + ", endDate=" + endDate
                + ", timeZone=" + timeZone + ", updated=" + updated + "]";
    }
}
