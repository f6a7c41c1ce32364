package me.welretor.api.services;

import java.util.List;

import me.welretor.api.model.Business;
import me.welretor.api.model.Item;

/**
 * Item and business queries. The two getItemsByTopicId overloads share a name, but the second
 * treats its first argument as a category id and adds a latitude with no longitude. getItemById
 * and getBusinessById both take an int id; only the latter carries an auth token.
 * getBusinessNearBy ends with three adjacent ints (page, results, precision), so a swapped order
 * compiles silently. createBusiness takes primitive doubles, so a missing coordinate cannot be
 * passed as null.
 */
public interface IItemsService {

    /**
     * Get items that belong to a given topic.
     * @param topicId int
     * @param step int
     * @param pageSize int
     * 
     * @return List<Business> items in topic
     * @throws me.welretor.api.services.ResponseException
     */
    List<Business> getItemsByTopicId(int topicId,int step, int pageSize) throws ResponseException;

    /**
     * Get a page of items for an application.
     * @param keywords String
     * @param step int
     * @param pageSize int
     * @return List<Business> businesses in application
     * @throws me.welretor.api.services.ResponseException
     */
    List<Business> searchItems(String keywords, int step, int pageSize) throws ResponseException;

    /**
     * Create a business for the application.
     * @param name String
     * @param description String
     * @param externalId String
     * @param latitude Double
     * @param longitude Double
     * @return Business business
     * @throws me.welretor.api.services.ResponseException
     */
    Business createBusiness(String name, String description, String externalId, double latitude, double longitude) throws ResponseException;

    /**
     * Create an item for the application
     * @param name String
     * @param description String
     * @param externalId String
     * @param typeId String
     * @return Item item
     * @throws me.welretor.api.services.ResponseException
     */
    Item createItem(String name, String description, String externalId, String typeId) throws ResponseException;

    /**
     * Get items using a search radius from a specified lat/lng, with optional keywords, category name, page, result size and limit.
     * @param latitude double
     * @param longitude double
     * @param km double
     * @param searchTerm String
     * @param categoryName String
     * @param paging String
     * @param page int
     * @param results int
     * @param precision int
     * @return List<Business> items
     * @throws me.welretor.api.services.ResponseException
     */
    List<Business> getBusinessNearBy(double latitude, double longitude, double km, String searchTerm, String categoryName, String paging, int page, int results, int precision) throws ResponseException;


    /**
     * Gets items that belong to a given category.
     * @param categoryId int
     * @param step int 
     * @param pageSize int
     * @param latitude double
     * @return List<Business> list of businesses that belong to category
     * @throws me.welretor.api.services.ResponseException
     */
    List<Business> getItemsByTopicId(int categoryId,int step, int pageSize,double latitude) throws ResponseException;

    /**
     * Get a business using a business ID.
     * @param id int
     * @return business
     * @throws me.welretor.api.services.ResponseException
     */
    Business getItemById(int id) throws ResponseException;

    /**
     * Get a business using a business ID.
     * @param id int
     * @param authToken String
     * @return business business
     * @throws me.welretor.api.services.ResponseException
     */
    Business getBusinessById(int id,String authToken) throws ResponseException;

    /**
     * Sends a notification to user at address. Useful for sending confirmation numbers.
     * @return String
     * @param toAddress String
     * @param message String
     * @throws me.welretor.api.services.ResponseException
     */
    String sendMessage(String toAddress, String message) throws ResponseException;

    /**
     * Get businesses nearby given latitude/longitude.
     * @param latitude double
     * @param longitude double
     * @param token String
     * @return List<Business> businesses in geofence
     * @throws me.welretor.api.services.ResponseException
     */
    List<Business> getBusinessInGeoFence(double latitude,double longitude,String token) throws ResponseException;

}
