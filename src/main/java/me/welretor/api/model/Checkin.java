/*
 * Models a user's check-in at a business, with points, rank, counters, social lists, images and
 * associations. A Checkin is built from an activity-feed item, from a cursor row by
 * createCheckinObject (which parses JSON text columns with the supplied Gson), or through setters.
 * getContentValueForCheckin maps an instance back to database column names and stores its lists as
 * JSON text. Rank and the association wrapper are created inside their setters. The display
 * helpers combine like and comment counts into the summary text that also decides whether the
 * likes-and-comments panel is visible.
 */
package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.itemlists.UtilCursor;

public class Checkin implements Serializable {
    private static final long serialVersionUID = 1L;

    private String checkInId;
    private int points;
    private Rank rank;
    private Date created;
    private String notes;
    private int noOfLikes;
    private int noOfComments;
    private boolean currentUserLikeThis;
    private Business business;
    private User user;
    private CheckInAssociations checkInAssociations;
    /**
     * stickers, relativeLeaderBoard and images start as empty lists so the add methods work on a
     * fresh instance. setImages and the feed constructor replace images with whatever list they
     * receive, so addImage afterwards needs that list to be non-null and modifiable.
     */
    private List<Sticker> stickers = new ArrayList<Sticker>();
    private List<UserPoint> relativeLeaderBoard = new ArrayList<UserPoint>();
    private List<Image> images = new ArrayList<Image>();
    private List<CheckinComment> comments;
    private List<LikeCheckIn> likes;
    private Offer offer;
    private List<PointsSplit> pointsSplit;
    private boolean isPromoted;


    public Checkin() {

    }

    /**
     * Copies the feed item's time, notes, like flag, comments, likes, id, author, images and
     * promotion flag. The business is a minimal one holding only the target's id, name,
     * description and image URL. getTarget() must be non-null. Points, rank, stickers, offer and
     * pointsSplit stay at their defaults.
     */
    public Checkin(ActivityFeedItem activity) {
        this.created = activity.getCreated();
        this.notes = activity.getNotes();
        this.currentUserLikeThis = activity.isCurrentUserLikeThis();
        this.comments = activity.getComments();
        this.likes = activity.getLikes();
        this.checkInId = activity.getMappingId();
        Business business = new Business();
        business.setDescription(activity.getTarget().getDescription());
        business.setItemId(activity.getTarget().getId());
        business.setImageUrl(activity.getTarget().getImageUrl());
        business.setName(activity.getTarget().getName());
        this.business = business;
        this.isPromoted = false;
        this.user = activity.getSource();
        checkInAssociations = new CheckInAssociations();
        checkInAssociations.setIdentifiers(activity.getAssociations());
        images = activity.getImages();
        this.isPromoted = activity.isPromoted();
    }

    public void setCheckinId(String checkinId) {
        this.checkInId = checkinId;
    }

    public String getCheckInId() {
        return checkInId;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    /**
     * The Rank is created the first time either rank setter runs. The rank getters return 0 while
     * no rank exists, so 0 means both "rank 0" and "never set".
     */
    public void setRankGlobal(int rankGlobal) {
        if (rank == null) {
            rank = new Rank();
        }
        rank.setRankGlobal(rankGlobal);
    }

    public int getRankGlobal() {
        if (rank != null) return rank.getRankGlobal();
        return 0;
    }

    public void setRankAmongFriends(int rankAmongFriends) {
        if (rank == null) {
            rank = new Rank();
        }
        rank.setRankAmongFriends(rankAmongFriends);
    }

    public int getRankAmongFriends() {
        if (rank != null) return rank.getRankAmongFriends();
        return 0;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return this.created;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setNumOfLikes(int numOfLikes) {
        this.noOfLikes = numOfLikes;
    }

    public int getNumOfLikes() {
        return noOfLikes;
    }

    public void setNumOfComments(int numOfComments) {
        this.noOfComments = numOfComments;
    }

    public int getNumOfComments() {
        return noOfComments;
    }

    public void setCurrentUserLikesThis(boolean currentUserLikesThis) {
        this.currentUserLikeThis = currentUserLikesThis;
    }

    public boolean getCurrentUserLikesThis() {
        return this.currentUserLikeThis;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public Business getBusiness() {
        return this.business;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * getUserPoints returns a read-only view, so this method is the only way to add entries.
     * Entries added later show through a view obtained earlier.
     */
    public void addUserPoint(UserPoint userPoint) {
        this.relativeLeaderBoard.add(userPoint);
    }

    public List<UserPoint> getUserPoints() {
        return Collections.unmodifiableList(relativeLeaderBoard);
    }

    public void addImage(Image image) {
        getImages().add(image);
    }

    public List<Image> getImages() {
        return this.images;
    }

    /**
     * Compares thirteen fields. comments, likes, checkInAssociations, offer, pointsSplit and
     * isPromoted do not affect equality.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        if (obj instanceof Checkin) {
            Checkin checkin = (Checkin) obj;
            equals = ObjectUtils.isEqual(checkInId, checkin.checkInId)
                    && ObjectUtils.isEqual(points, checkin.points)
                    && ObjectUtils.isEqual(rank, checkin.rank)
                    && ObjectUtils.isEqual(notes, checkin.notes)
                    && ObjectUtils.isEqual(created, checkin.created)
                    && ObjectUtils.isEqual(noOfLikes, checkin.noOfLikes)
                    && ObjectUtils.isEqual(noOfComments, checkin.noOfComments)
                    && ObjectUtils.isEqual(currentUserLikeThis, checkin.currentUserLikeThis)
                    && ObjectUtils.isEqual(business, checkin.business)
                    && ObjectUtils.isEqual(user, checkin.user)
                    && ObjectUtils.isEqual(stickers, checkin.stickers)
                    && ObjectUtils.isEqual(relativeLeaderBoard, checkin.relativeLeaderBoard)
                    && ObjectUtils.isEqual(getImages(), checkin.getImages());
        }
        return equals;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("Checkin [");
        builder.append(" checkinId='").append(checkInId).append("'");
        builder.append(" points='").append(points).append("'");
        builder.append(" rank='").append(rank).append("'");
        builder.append(" notes='").append(notes).append("'");
        builder.append(" created='").append(created).append("'");
        builder.append(" numOfLikes='").append(noOfLikes).append("'");
        builder.append(" numOfComments='").append(noOfComments).append("'");
        builder.append(" currentUserLikesThis='").append(currentUserLikeThis).append("'");
        builder.append(" business='").append(business).append("'");
        builder.append(" user='").append(user).append("'");
        builder.append(" stickers='").append(stickers).append("'");
        builder.append(" relativeLeaderBoard='").append(relativeLeaderBoard).append("'");
        builder.append(" images='").append(getImages()).append("'");
        builder.append(" ]");

        return builder.toString();
    }

    /**
     * Wraps the list in a new CheckInAssociations on every call. The getter returns null only when
     * no wrapper has ever been set, as after the no-arg constructor.
     */
    public void setCheckInAssociations(List<CheckInAssociation> checkInAssociations) {
        this.checkInAssociations = new CheckInAssociations();
        this.checkInAssociations.setIdentifiers(checkInAssociations);
    }

    public List<CheckInAssociation> getCheckInAssociations() {
        return checkInAssociations != null ? checkInAssociations.getIdentifiers() : null;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    /**
     * Expected columns: 1 check-in id, 2 user id, 3 created epoch ms, 4 like flag, 5 business id,
     * 6 notes, 7 comment count, 8 like count, 9 user name, 10/11 first/last name, 12 business
     * name, 13 user image URL, 14-17 JSON for associations, images, comments and likes, and 18
     * promotion flag. Only the value 1 in column 18 counts as promoted. The time taken is logged
     * in milliseconds under the tag "DD".
     */
    public static Checkin createCheckinObject(Cursor data, Gson gson) {
        long start = System.currentTimeMillis();
        Checkin checkin = new Checkin();
        Business business = new Business();
        business.setItemId(data.getInt(5));
        business.setName(data.getString(12));
        checkin.setBusiness(business);
        checkin.setCheckinId(data.getString(1));
        checkin.setCreated(new Date(data.getLong(3)));
        checkin.setCurrentUserLikesThis(UtilCursor.getBoolanFromInt(data.getInt(4)));
        checkin.setNotes(data.getString(6));
        checkin.setNumOfComments(data.getInt(7));
        checkin.setNumOfLikes(data.getInt(8));
        User user = new User();
        user.setFirstName(data.getString(10));
        user.setLastName(data.getString(11));
        user.setUserName(data.getString(9));
        user.setUserId(data.getInt(2));
        user.setImageUrl(data.getString(13));
        checkin.setUser(user);
        // Each JSON column is parsed by its model's helper with the same Gson instance. The
        // associations column goes through CheckInAssociations.createLikeList.
        checkin.setCheckInAssociations(CheckInAssociations.createLikeList(data.getString(14), gson));
        checkin.setImages(Image.createImageList(data.getString(15), gson));
        String commentJson = data.getString(16);
        checkin.setComments(CheckinComment.createCommentList(commentJson, gson));
        checkin.setLikes(LikeCheckIn.createLikeList(data.getString(17), gson));
        checkin.setPromoted(data.getInt(18) == 1);
        Log.d("DD", "Checkin Object creation took   " + (System.currentTimeMillis() - start));
        return checkin;
    }

    /**
     * created, business and user must be non-null because they are dereferenced directly. The four
     * JSON columns are added only when their list is non-null and non-empty. An empty or null list
     * leaves the key out of the ContentValues instead of storing an empty array, so an update
     * built from it leaves those columns as they were.
     */
    public static ContentValues getContentValueForCheckin(Checkin item, String tag, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put("checkin_id", item.getCheckInId());
        cv.put("created", item.getCreated().getTime());
        cv.put("notes", item.getNotes());
        // The boolean is put as a Boolean object. isPromoted is likewise stored under
        // "is_promoted".
        cv.put("current_user_like_this", item.getCurrentUserLikesThis());
        cv.put("num_of_comments", item.getNumOfComments());
        cv.put("num_of_likes", item.getNumOfLikes());
        cv.put("business_id", item.getBusiness().getItemId());
        cv.put("user_id", item.getUser().getUserId());
        cv.put("tag", tag);
        cv.put("is_promoted", item.isPromoted());
        if (item.getImages() != null && !item.getImages().isEmpty()) {
            cv.put("checkin_images", Image.createImageListJson(item.getImages(), gson));
        }
        if (item.getComments() != null && !item.getComments().isEmpty()) {
            cv.put("comments_checkin", CheckinComment.createCommentListJson(item.getComments(), gson));
        }
        if (item.getLikes() != null && !item.getLikes().isEmpty()) {
            cv.put("likes_checkin", LikeCheckIn.createLikeListJson(item.getLikes(), gson));
        }
        if (item.getCheckInAssociations() != null && !item.getCheckInAssociations().isEmpty()) {
            cv.put("checkin_associations", CheckInAssociations.createCheckinAssociationListJson(item.getCheckInAssociations(), gson));
        }
        return cv;
    }

    public List<CheckinComment> getComments() {
        return comments;
    }

    public void setComments(List<CheckinComment> comments) {
        this.comments = comments;
    }

    public List<LikeCheckIn> getLikes() {
        return likes;
    }

    public void setLikes(List<LikeCheckIn> likes) {
        this.likes = likes;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Needs the wrapper, its identifier list and at least one identifier. This differs from
     * getCheckInAssociations, which may return null or an empty list.
     */
    public boolean isCheckinAssociationsVisible() {
        return this.checkInAssociations != null && this.checkInAssociations.getIdentifiers() != null && !checkInAssociations.getIdentifiers().isEmpty();
    }

    public boolean hasCommentsOrLikes() {
        return (likes != null && !likes.isEmpty()) || (comments != null && !comments.isEmpty());
    }

    /**
     * The panel shows when there is at least one like or more than two comments, because otherwise
     * the summary text is empty.
     */
    public boolean isLikesAndCommentPanelVisible() {
        return getLikesandCommentDisplayText().length() > 0;
    }

    /**
     * Example: two likes and four comments give "2 <likes> and 2 more comments", where <likes> is
     * the R.string.likes text. With no likes the " and " joiner is skipped, so five comments alone
     * give "3 more comments".
     */
    public String getLikesandCommentDisplayText() {
        StringBuilder likeAndCommentTextBuilder = new StringBuilder();
        String likeNumberDisplay = getLikesNumberDisplay();
        String commentNumberDisplay = getCommentNumberDisplay();

        boolean doesDisplayLikes = false;
        if (likeNumberDisplay != null) {
            doesDisplayLikes = true;
            likeAndCommentTextBuilder.append(likeNumberDisplay);
        }
        if (commentNumberDisplay != null) {
            if (doesDisplayLikes) {
                likeAndCommentTextBuilder.append(" and ");
            }
            likeAndCommentTextBuilder.append(commentNumberDisplay);
        }
        return likeAndCommentTextBuilder.toString();
    }

    // The first two comments are shown directly; only the remainder is counted.
    private String getCommentNumberDisplay() {
        // Three comments give the singular "1 more comment". Seven give "5 more comments" (7 - 2).
        // Two or fewer return null and add nothing to the summary.
        String commentNumberDisplay = null;
        if (comments != null && !comments.isEmpty() && comments.size() > 2) {
            if (comments.size() == 3) {
                commentNumberDisplay = "1 more comment";
            } else {
                commentNumberDisplay = (comments.size() - 2) + " more comments";
            }
        }
        return commentNumberDisplay;
    }

    private String getLikesNumberDisplay() {
        String numberLikeDisplay = null;
        if (likes != null && !likes.isEmpty()) {
            if (likes.size() == 1) {
                // The word comes from string resources through the application singleton, so it
                // follows the app's locale. WelreTorApplication.getInstance() must already be set
                // when this runs.
                numberLikeDisplay = "1 " + WelreTorApplication.getInstance().getString(R.string.like);
            } else {
                numberLikeDisplay = likes.size() + " " + WelreTorApplication.getInstance().getString(R.string.likes);
            }
        }
        return numberLikeDisplay;
    }

    public List<PointsSplit> getPointsSplit() {
        return pointsSplit;
    }

    public void setPointsSplit(List<PointsSplit> pointsSplit) {
        this.pointsSplit = pointsSplit;
    }

    public boolean isPromoted() {
        return isPromoted;
    }

    public void setPromoted(boolean isPromoted) {
        this.isPromoted = isPromoted;
    }
}
