/*
 * Holds one comment on a check-in: author id and User, display order, text, creation time and the
 * owning Checkin. Static helpers turn a list of comments into JSON and back with a caller-supplied
 * Gson, which is how Checkin stores comments in a single text column. equals compares all seven
 * fields, while hashCode uses the five plain ones.
 */
package me.welretor.api.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class CheckinComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private int displayOrder;
    private String checkInId;
    private String comments;
    private Date created;
    private User user;
    private Checkin checkIn;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setCheckInId(String checkinId) {
        this.checkInId = checkinId;
    }

    public String getCheckInId() {
        return this.checkInId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return this.comments;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return this.created;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    public void setCheckin(Checkin checkin) {
        this.checkIn = checkin;
    }

    public Checkin getCheckin() {
        return this.checkIn;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;

        if (obj instanceof CheckinComment) {
            CheckinComment comment = (CheckinComment) obj;

            equals = ObjectUtils.isEqual(userId, comment.userId)
                    && ObjectUtils.isEqual(displayOrder, comment.displayOrder)
                    && ObjectUtils.isEqual(checkInId, comment.checkInId)
                    && ObjectUtils.isEqual(comments, comment.comments)
                    && ObjectUtils.isEqual(created, comment.created)
                    && ObjectUtils.isEqual(user, comment.user)
                    && ObjectUtils.isEqual(checkIn, comment.checkIn);
        }
        return equals;
    }

    /**
     * Uses a subset of the fields compared in equals; user and checkIn are left out so the
     * hash does not depend on how those classes compute theirs.
     */
    @Override
    public int hashCode() {
        // Worked example: userId 5, displayOrder 2 and the other three fields null give 5*31+2 =
        // 157, then 157*31 = 4867, 4867*31 = 150877 and 150877*31 = 4677187. Large string hashes
        // simply wrap around in int arithmetic.
        int result = userId;
        result = 31 * result + displayOrder;
        result = 31 * result + (checkInId != null ? checkInId.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CheckinComment [");
        builder.append(" displayOrder='").append(displayOrder).append("'");
        builder.append(" userId='").append(userId).append("'");
        builder.append(" checkinId='").append(checkInId).append("'");
        builder.append(" comments='").append(comments).append("'");
        builder.append(" created='").append(created).append("'");
        builder.append(" user='").append(user).append("'");
        builder.append(" checkIn='").append(checkIn).append("'");
        builder.append(" ]");

        return builder.toString();
    }

    public static String createCommentListJson(List<CheckinComment> comments, Gson gson) {
        // Gson walks the whole object graph, including each comment's user and checkIn. Dates are
        // written with the given Gson's date settings, so the same configuration must be used when
        // reading back. A null list serializes to the text "null".
        return gson.toJson(comments);
    }

    public static List<CheckinComment> createCommentList(String commentJsonString, Gson gson) {
        // The anonymous TypeToken subclass keeps the generic element type, which List.class would
        // lose to erasure, so Gson builds CheckinComment objects instead of maps.
        Type listType = new TypeToken<List<CheckinComment>>() {
        }.getType();
        // A null JSON string makes Gson return null, so callers such as createCheckinObject can
        // receive a null comment list.
        List<CheckinComment> commentList = gson.fromJson(commentJsonString, listType);
        return commentList;
    }
}
