/*
 * Holds one leaderboard row, made either empty or from a database cursor, and written back to the
 * user_points table by getContentValuesForUserPoint. The cursor constructor and the ContentValues
 * builder have to agree on columns for a row to survive the round trip. Equality compares every
 * field, while the hash uses only userId.
 */
package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;

import me.welretor.ui.itemlists.UtilCursor;

/**
 * One leaderboard entry: a user, the points and the rank.
 */
public class UserPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String title;
    private String imageUrl;
    private int points;
    private int rank;

    /**
     * The class has no setters, so an object made this way keeps 0 and null unless its fields are
     * filled by reflection.
     */
    public UserPoint() {
    }

    /**
     * Reads the cursor's current row, which must follow UtilCursor.IUserPointsQuery.PROJECTION:
     * the user_points columns getContentValuesForUserPoint writes, plus the title from the joined
     * user table.
     */
    public UserPoint(Cursor cursor) {
        // Each index comes from the IUserPointsQuery constants, not from the order of these reads,
        // so the lines can be reordered freely.
        this.firstName = cursor.getString(UtilCursor.IUserPointsQuery.FIRST_NAME);
        this.lastName = cursor.getString(UtilCursor.IUserPointsQuery.LAST_NAME);
        this.imageUrl = cursor.getString(UtilCursor.IUserPointsQuery.IMAGE_URL);
        this.points = cursor.getInt(UtilCursor.IUserPointsQuery.POINTS);
        this.rank = cursor.getInt(UtilCursor.IUserPointsQuery.RANK);
        this.userId = cursor.getInt(UtilCursor.IUserPointsQuery.USER_ID);
        this.userName = cursor.getString(UtilCursor.IUserPointsQuery.USER_NAME);
        this.title = cursor.getString(UtilCursor.IUserPointsQuery.TITLE);
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Builds the user_points row. Every column is a plain value, so the Gson is not needed for
     * this model; the title lives in the user table and is not part of the row.
     */
    public static ContentValues getContentValuesForUserPoint(UserPoint userPoint, Gson gson) {
        // These column names must match those the IUserPointsQuery projection reads back; renaming
        // one side alone loses that value when the row is read again.
        ContentValues cv = new ContentValues();
        cv.put("user_id", userPoint.getUserId());
        cv.put("user_name", userPoint.getUserName());
        cv.put("first_name", userPoint.getFirstName());
        cv.put("last_name", userPoint.getLastName());
        cv.put("image_url", userPoint.getImageUrl());
        cv.put("points", userPoint.getPoints());
        cv.put("rank", userPoint.getRank());
        return cv;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserPoint)) {
            return false;
        }
        UserPoint other = (UserPoint) obj;
        // Strings are compared through ObjectUtils.isEqual, so two null names count as equal. Two
        // entries for the same user with different points or rank are not equal.
        return userId == other.userId
                && points == other.points
                && rank == other.rank
                && ObjectUtils.isEqual(userName, other.userName)
                && ObjectUtils.isEqual(firstName, other.firstName)
                && ObjectUtils.isEqual(lastName, other.lastName)
                && ObjectUtils.isEqual(title, other.title)
                && ObjectUtils.isEqual(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal objects always share userId and so share a hash, while
        // unequal entries for one user simply collide.
        return userId;
    }

    @Override
    public String toString() {
        return "UserPoint [userId=" + userId + ", userName=" + userName + ", points=" + points + ", rank=" + rank + "]";
    }
}
