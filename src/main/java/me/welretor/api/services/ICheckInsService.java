package me.welretor.api.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.api.model.Attribute;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.StickersLists;
import me.welretor.http.UploadProgressListener;

/**
 * Check-in operations. Paged calls take a step and a pageSize. getByFriends puts userId last,
 * while getByUserId puts it first; all three are ints, so a swapped order still compiles. Check-in
 * ids are Strings, item and sku ids are longs, and user ids are ints. The two create overloads
 * differ only in the stickers list and the attribute-to-value map. createLike, deleteLike and
 * createComment take an explicit token. Only getNearBy among the readers takes one, together with
 * a radius in km. uploadImage reports progress through the given listener.
 */
public interface ICheckInsService {

    /**
     * Get checkins from a user.
     * @param userId int
     * @param step int
     * @param pageSize int
     * @return List<Checkin> user check ins
     * @throws me.welretor.api.services.ResponseException
     */
    List<Checkin> getByUserId(int userId, int step, int pageSize) throws ResponseException;

    /**
     * Get checkins related to an item.
     * @param itemId long
     * @param step int
     * @param pageSize int
     * @return List<Checkin> check ins
     * @throws me.welretor.api.services.ResponseException
     */
    List<Checkin> getByItemId(long itemId, int step, int pageSize) throws ResponseException;

    /**
     * Get next page of checkins from friends.
     * @param step int
     * @param pageSize int
     * @param userId int
     * @return List<Checkin> check ins
     * @throws me.welretor.api.services.ResponseException
     */
    List<Checkin> getByFriends(int step, int pageSize, int userId) throws ResponseException;

    /**
     * Deletes the specified checkin.
     * @param checkinId String
     * @return String success/error message
     * @throws me.welretor.api.services.ResponseException
     */
    String delete(String checkinId) throws ResponseException;

    /**
     * Gets all checkins for the application.
     * @param step int
     * @param pageSize int
     * @return List<Checkin> check ins
     * @throws me.welretor.api.services.ResponseException
     */
    List<Checkin> getInApplication(int step, int pageSize) throws ResponseException;

    /**
     * Upload an image and associate it with a check in.
     * @param checkinId String
     * @param imagePath String
     * @param listener UploadProgressListener
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin uploadImage(String checkinId, String imagePath, UploadProgressListener listener) throws ResponseException;

    /**
     * Like an existing check in.
     * @param checkInId String
     * @param userId int
     * @param token String
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin createLike(String checkInId,int userId,String token) throws ResponseException;

    /**
     * Remove check in like
     * @param checkInId String
     * @param userId int
     * @param token String
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin deleteLike(String checkInId,int userId,String token) throws ResponseException;

    /**
     * Create check in
     * @param userId int
     * @param skuId long
     * @param comment String
     * @param facebook boolean
     * @param twitter boolean
     * @param linkedIn boolean
     * @param rating int
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin create(int userId,long skuId,String comment,boolean facebook,boolean twitter,boolean linkedIn,int rating) throws ResponseException;

    /**
     * Create check in
     * @param userId int
     * @param skuId long
     * @param comment String
     * @param facebook boolean
     * @param twitter boolean
     * @param linkedIn boolean
     * @param stickers ArrayList<CheckInAssociation>
     * @param associations HashMap<Attribute,String>
     * @param rating int
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin create(int userId,long skuId,String comment,boolean facebook,boolean twitter,boolean linkedIn,ArrayList<CheckInAssociation> stickers, HashMap<Attribute,String> associations,int rating) throws ResponseException;

    /**
     * Update a check in
     * @param checkInId String
     * @param comment String
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin update(String checkInId,String comment) throws ResponseException;

    /**
     * Create check in comment.
     * @param checkInId String
     * @param userId int
     * @param token String
     * @param comment String
     * @return Checkin check in
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin createComment(String checkInId,int userId,String token,String comment) throws ResponseException;

    /**
     * Get check in comments for a check in.
     * @param checkInId String
     * @return List<CheckinComment> check in comments
     * @throws me.welretor.api.services.ResponseException
     */
    List<CheckinComment> getCheckinComments(String checkInId) throws ResponseException;

    /**
     * Get check in by check in id
     * @param checkInId String
     * @return Checkin
     * @throws me.welretor.api.services.ResponseException
     */
    Checkin getCheckin(String checkInId) throws ResponseException;

    /**
     * Get check ins within km of latitude/longitude
     * @param latitude double
     * @param longitude double
     * @param km double
     * @param token String
     * @param step int
     * @param pageSize int
     * @return List<Checkin> check ins
     * @throws me.welretor.api.services.ResponseException
     */
    List<Checkin> getNearBy(double latitude,double longitude,double km,String token,int step,int pageSize) throws ResponseException;

    /**
     * Get list of stickers
     * @param userId int
     * @return StickersLists stickers of the user
     * @throws ResponseException
     */
    StickersLists getStickersByUserId(int userId) throws ResponseException;
}
