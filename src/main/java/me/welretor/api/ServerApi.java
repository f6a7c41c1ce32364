/*
 * Exposes the client's server operations as static methods over one shared provider. Each call
 * asks the current IServiceProvider for the matching service (users, items, admin, admin v2,
 * activity feed, check-ins, item ratings, topics, subjects, surveys or leads) and returns that
 * service's result, in a few cases reduced to a boolean. The provider and the ServiceFactory that
 * builds it live in static fields, so initialize has to run before anything else, and
 * changeProvider or changeAppKey later swap the provider for every caller at once. Credential
 * setters act on whichever provider is current. A set of test methods and a main entry fetch the
 * same data once over XML and once over JSON and print whether the two results compare equal.
 */
package me.welretor.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import me.welretor.api.model.Admin;
import me.welretor.api.model.Attribute;
import me.welretor.api.model.Business;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Event;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.Item;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.Lead;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.ObjectUtils;
import me.welretor.api.model.StickersLists;
import me.welretor.api.model.Subject;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.Topic;
import me.welretor.api.model.User;
import me.welretor.api.model.UserActivity;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.services.IUsersService;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.util.CrashReportUtils;

/**
 * Has no instance state, since every field and method is static, so the class works as one
 * process-wide entry point. All callers share the provider reference below, and a change made by
 * one caller affects the others.
 */
public class ServerApi {

    /**
     * Builds providers from the properties, app key and SSO flag given to initialize. It is kept
     * so changeProvider and changeAppKey can build replacements later. It stays null until one of
     * the Properties-based initialize overloads runs.
     */
    private static ServiceFactory factory;
    /**
     * Every delegating method reads this provider on each call. Until initialize assigns it, it is
     * null and any such call throws NullPointerException.
     */
    private static IServiceProvider provider;

    /**
     * Replaces the shared provider with one the factory builds for the given format, and the test
     * methods use it to flip between XML and JSON. It dereferences factory, so an earlier
     * initialize(Properties...) call is required; initialize(IServiceProvider) alone leaves
     * factory unset.
     */
    public static void changeProvider(ServiceFormat dataFormat) {
        ServerApi.provider = factory.create(dataFormat);
    }

    /**
     * Replaces the provider in the same way as changeProvider, but the factory builds it from an
     * application key instead of a format. The factory field itself is not reassigned, so it keeps
     * the properties and SSO flag it was created with.
     */
    public static void changeAppKey(String appKey) {
        ServerApi.provider = factory.create(appKey);
    }


    /**
     * Creates a new factory and its default provider, stores both, and returns the provider so the
     * caller can use it directly. Calling it again discards the previous factory and provider for
     * all callers.
     */
    public static IServiceProvider initialize(Properties properties, String appKey, boolean isSSO){
        factory = new ServiceFactory(properties, appKey, isSSO);
        provider = factory.create();
        return provider;
    }

    /**
     * Shorthand for the three-argument overload with a null app key and SSO off.
     */
    public static IServiceProvider initialize(Properties properties){
        return initialize(properties, null, false);
    }

    /**
     * Installs a ready-made provider and does not touch factory. A later changeProvider or
     * changeAppKey therefore builds from whatever factory an earlier initialize left, and throws
     * NullPointerException if there was none.
     */
    public static void initialize(IServiceProvider theProvider){
        provider = theProvider;
    }

    /**
     * Sets the credentials on the provider that is current at call time. changeProvider and
     * changeAppKey later replace that reference with whatever the factory returns.
     */
    public static void setUserCredentials(String theUserId, String passwordToken){
        provider.setCredentials(theUserId, passwordToken);
    }

    /**
     * Passes the bundle ID and key to the current provider, which is its own credential pair
     * separate from the user credentials above.
     */
    public static void setBundleCredentials(String bundleId, String bundleKey){provider.setBundleCredentials(bundleId, bundleKey);}

    /**
     * Switches the current provider between signing with the bundle key and its other mode; the
     * choice is stored on the provider, not in this class.
     */
    public static void setSignWithBundle(boolean isSignWithBundleKey){provider.setSignWithBundle(isSignWithBundleKey);}

    /**
     * Clears credentials on the current provider only; a provider replaced earlier is unaffected.
     */
    public static void resetUserCredentials(){
        provider.clearCredentials();
    }




    /**
     * Delegates sign-up to the users service, passing the ten strings through in exactly the order
     * create takes them, so swapping two same-typed arguments compiles silently. The method is
     * declared to throw ResponseException.
     */
    public static User register(String firstName, String lastName, String email, String password, String title, String company, String zip, String city, String state, String country) throws ResponseException{
        return provider.getUsersService().create(firstName, lastName, email, password, title, company, zip, city, state, country);
    }

    /**
     * Logs in by email and password through the two-string authenticate overload of the users
     * service, which is separate from the partner-based overload below.
     */
    public static User login(String email, String password) throws ResponseException{
        return provider.getUsersService().authenticate(email, password);
    }


    /**
     * Logs in through an external partner, handing the partner, mode, token and secret to the
     * users service unchanged.
     */
    public static User authenticate(IUsersService.Partner partner, IUsersService.Mode mode, String token, String secret) throws ResponseException {
        return provider.getUsersService().authenticate(partner, mode, token, secret);
    }


    /**
     * Updates the profile by passing every field and flag through in order. It is a different
     * updateUser overload from the one changePassword uses.
     */
    public static User updateUser(int userId, String userName, String firstName, String lastName, String title, String city, String company, String phone, String twitterUserName, String emailAddress, boolean wantsMessage, boolean isSSO) throws ResponseException {
        return provider.getUsersService().updateUser(userId, userName, firstName, lastName, title, city, company, phone, twitterUserName, emailAddress, wantsMessage, isSSO);
    }

    /**
     * Asks the provider itself rather than one of its services to build the URL from the given
     * fragment.
     */
    public static String createJavaScriptSDKUrl(String apiFragment) {
        return provider.createJavaScriptSDKUrl(apiFragment);
    }


    /**
     * Uploads a profile image through the users service, passing the listener through so the
     * caller can follow upload progress.
     */
    public static User uploadProfileImage(int userId, String image, UploadProgressListener uploadListener) throws ResponseException {
        return provider.getUsersService().uploadImage(userId, image, uploadListener);
    }

    /**
     * Returns the URL as signed by the provider, which the provider handles itself rather than
     * through a service.
     */
    public static String signWithOauth(String url) {
        return provider.signWithOauth(url);
    }

    /**
     * Registers a push registration ID for the user and returns the service's string reply
     * unchanged.
     */
    public static String pushRegistration(int userId, String registrationId) throws ResponseException{
        return provider.getUsersService().pushRegistration(userId, registrationId);
    }

    /**
     * Uses the three-argument updateUser overload, which takes the current and new password, and
     * not the profile overload above.
     */
    public static User changePassword(int userId, String currentPassword, String newPassword) throws ResponseException {
        return provider.getUsersService().updateUser(userId, currentPassword, newPassword);
    }




    /**
     * Passes a null activityId to the two-argument overload, so both paths end in the same service
     * call.
     */
    public static User getUserById(int userId) throws ResponseException{
        return getUserById(userId, null);
    }

    public static User getUserById(int userId, String activityId) throws ResponseException{
        return provider.getUsersService().getUserById(userId, activityId);
    }

    /**
     * Looks the user up by user name instead of numeric ID.
     */
    public static User getUserByUserName(String userName) throws ResponseException{
        return provider.getUsersService().getUserByUserName(userName);
    }

    /**
     * follow returns the User from the service, while unfollowUser below returns a String.
     */
    public static User followUser(int userId) throws ResponseException {
        return provider.getUsersService().follow(userId);
    }

    public static String unfollowUser(int userId) throws ResponseException {
        return provider.getUsersService().unFollow(userId);
    }

    public static List<Event> getEvents(int userId) throws ResponseException {
        return provider.getUsersService().getEvents(userId);
    }

    public static LeaderBoard getFriendsLeaderBoard(int userId) throws ResponseException {
        return provider.getUsersService().getFriendsLeaderBoard(userId);
    }

    public static LeaderBoard getGlobalLeaderBoard(int userId) throws ResponseException {
        return provider.getUsersService().getGlobalLeaderBoard(userId);
    }

    /**
     * This overload takes no user ID, and testLeaderboard compares it and the per-user overload
     * above separately.
     */
    public static LeaderBoard getGlobalLeaderBoard() throws ResponseException {
        return provider.getUsersService().getGlobalLeaderBoard();
    }

    public static String resetPassword(String email) throws ResponseException {
        return provider.getUsersService().resetPassword(email);
    }

    /**
     * Single-argument form. The overload taking a Partner further down calls a different
     * getFriends on the same service.
     */
    public static List<User> getFriendsOfUser(int userId) throws ResponseException {
        return provider.getUsersService().getFriends(userId);
    }

    /**
     * Forwards to searchNonFiendsUsersByKeywords scoped by the caller's userId. searchUser below
     * takes only keywords and calls searchUserByKeywords instead.
     */
    public static List<User> searchUsersByName(int userId, String keywords) throws ResponseException {
        return provider.getUsersService().searchNonFiendsUsersByKeywords(userId, keywords);
    }

    public static List<User> searchUser(String keywords) throws ResponseException {
        return provider.getUsersService().searchUserByKeywords(keywords);
    }

    /**
     * Adds the partner argument, so the users service chooses which partner's friend list to
     * return.
     */
    public static List<User> getFriendsOfUser(int userId, IUsersService.Partner partner) throws ResponseException {
        return provider.getUsersService().getFriends(userId,partner);
    }

    public static List<User> getFriendsRequestsToUser(int userId) throws ResponseException {
        return provider.getUsersService().getFriendsRequests(userId);
    }

    public static List<User> getUsersInvitedUsersByUser(int userId) throws ResponseException {
        return provider.getUsersService().getInvitedUsers(userId);
    }

    /**
     * Takes no user or filter, so the users service alone decides which users are returned;
     * testUsers compares this list across formats.
     */
    public static List<User> getUsersInApplication() throws ResponseException {
        return provider.getUsersService().getUsersInApplication();
    }

    public static List<UserGroup> getUserGroups() throws ResponseException {
        return provider.getUsersService().getUserGroups();
    }

    /**
     * Group IDs are long here, unlike the int user IDs elsewhere in this class.
     */
    public static List<User> getUserInGroups(long groupId) throws ResponseException {
        return provider.getUsersService().getUsersInGroup(groupId);
    }

    public static List<User> getUserFollowedBy(int userId) throws ResponseException {
        return provider.getUsersService().getUserFollowedBy(userId);
    }

    public static List<User> getUserFollowing(int userId) throws ResponseException {
        return provider.getUsersService().getUserFollowing(userId);
    }


    /**
     * Takes no arguments; the match criteria are left entirely to the users service.
     */
    public static List<User> getUserMatches() throws ResponseException {
        return provider.getUsersService().getUsersMatch();
    }

    /**
     * Sends the whole list of users in one call and returns the service's single string reply.
     */
    public static String inviteFriends(int userId, List<User> users) throws ResponseException {
        return provider.getUsersService().inviteFriends(userId, users);
    }

    public static String removeFriend(int userId, int friendUserId) throws ResponseException {
        return provider.getUsersService().removeFriend(userId, friendUserId);
    }

    public static String mailUser(int userId, int friendUserId, String message) throws ResponseException {
        return provider.getUsersService().mailUser(userId, friendUserId, message);
    }

    public static UserActivity getUserActivity(int userId) throws ResponseException {
        return provider.getUsersService().getUserActivity(userId);
    }

    public static List<UserFavorite> getFavorites(int userId) throws ResponseException{
        return provider.getUsersService().getFavorites(userId);
    }

    /**
     * Both createFavorite and deleteFavorite return the favorites list the service hands back
     * after the change, not just a status.
     */
    public static List<UserFavorite> createFavorite(int userId, int itemId, String activityId) throws ResponseException{
        return provider.getUsersService().createFavorite(userId, itemId, activityId);
    }

    public static List<UserFavorite> deleteFavorite(int userId, int itemId,String activityId) throws ResponseException{
        return provider.getUsersService().deleteFavorite(userId, itemId,activityId);
    }

    public static NotificationSettings getNotificationSettings(int userId) throws ResponseException {
        return provider.getUsersService().getNotificationSettings(userId);
    }

    /**
     * Passes both arrays through as given, so blocking and unblocking can happen in the same call.
     */
    public static NotificationSettings updateNotificationSettings(int userId, boolean send, boolean receive, int[] blockedUsers, int[] unBlockUsers) throws ResponseException{
        return provider.getUsersService().updateNotificationSettings(userId, send, receive, blockedUsers, unBlockUsers);
    }


    /**
     * Stores a partner OAuth token for the user. The verifier and secret go through as given, and
     * the reply is the service's string.
     */
    public static String updateUserOAuthToken(int userId, IUsersService.Partner partner, IUsersService.Mode mode, String partnerUserId, String token, String secret, String verifier) throws ResponseException {
        return provider.getUsersService().updateUserOAuthToken(userId, partner, mode, partnerUserId, token, secret, verifier);
    }

    /**
     * Removes a partner OAuth token, taking the same partner, mode and partner user ID as
     * updateUserOAuthToken.
     */
    public static String deleteUserOAuthToken(int userId, IUsersService.Partner partner, IUsersService.Mode mode, String partnerUserId) throws ResponseException {
        return provider.getUsersService().deleteUserOAuthToken(userId, partner, mode, partnerUserId);
    }

    /**
     * Passes all nine parameters in order to getBusinessNearBy with no checks here. For example,
     * testItems below sends -1 for count and page and 0 for topicId exactly as written.
     */
    public static List<Business> getNearByBusiness(double latitude, double longitude, double radius, String category, String keywords, String address, int count, int page, int topicId) throws ResponseException {
        return provider.getItemsService().getBusinessNearBy(latitude, longitude, radius, category, keywords, address, count, page,topicId);
    }

    /**
     * Passes the hotSpot string through unchanged, along with the coordinates, to the items
     * service.
     */
    public static List<Business> getBusinessInGeoFence(double latitude, double longitude,String hotSpot) throws ResponseException {
        return provider.getItemsService().getBusinessInGeoFence(latitude, longitude,hotSpot);
    }


    /**
     * Both create methods take the user name as a string rather than a numeric user ID.
     */
    public static Business createBusiness(String name, String type, String userName, double latitude, double longitude) throws ResponseException {
        return provider.getItemsService().createBusiness(name, type, userName, latitude, longitude);
    }

    /**
     * topicId is a String here but an int in getItemsInTopic and getNearByBusiness.
     */
    public static Item createItem(String name, String type,String userName, String topicId) throws ResponseException {
        return provider.getItemsService().createItem(name, type,userName, topicId);
    }


    /**
     * Passes a null activityId to the two-argument overload.
     */
    public static Business getBusinessById(int businessId) throws ResponseException{
        return getBusinessById(businessId,null);
    }

    public static Business getBusinessById(int businessId, String activityId) throws ResponseException{
        return provider.getItemsService().getBusinessById(businessId, activityId);
    }

    /**
     * Returns a Business, the same type as the business lookups, even though it is named for
     * items.
     */
    public static Business getItemById(int itemId) throws ResponseException{
        return provider.getItemsService().getItemById(itemId);
    }

    public static List<Business> getItemsInTopic(int topicId, int count, int page) throws ResponseException {
        return provider.getItemsService().getItemsByTopicId(topicId, count, page);
    }

    /**
     * Adds a modifiedSince double, which the items service receives as given.
     */
    public static List<Business> getItemsInTopic(int topicId, int count, int page, double modifiedSince) throws ResponseException {
        return provider.getItemsService().getItemsByTopicId(topicId, count, page, modifiedSince);
    }

    /**
     * Searches by keywords with the same count and page paging as the topic listing.
     */
    public static List<Business> searchItems(String keywords, int count, int page) throws ResponseException {
        return provider.getItemsService().searchItems(keywords, count, page);
    }


    /**
     * Sends the message body for an item whose ID is a String here, not an int.
     */
    public static String sendMessage(String itemId, String body) throws ResponseException{
        return provider.getItemsService().sendMessage(itemId, body);
    }





    /**
     * Admin service section. It returns lists of Admin for bundle and app lookups keyed by string
     * IDs.
     */
    public static List<Admin> getAppsInBundle(String bundleId, String installId) throws ResponseException{
        return provider.getAdminService().getApplicationsInBundle(bundleId, installId);
    }

    public static List<Admin> getAppConfig(String bundleId, String appId) throws ResponseException{
        return provider.getAdminService().getAppConfig(bundleId, appId);
    }


    /**
     * Starting a session returns a list of events from the admin service, while endSession returns
     * a string.
     */
    public static List<Event> startSession() throws ResponseException {
        return provider.getAdminService().startSession();
    }

    public static String endSession() throws ResponseException {
        return provider.getAdminService().endSession();
    }

    /**
     * Returns the admin service's boxed Boolean as is, so callers must unbox it themselves.
     */
    public static Boolean declareInterest() throws ResponseException{
        return provider.getAdminService().declareInterest();
    }


    /**
     * Admin v2 section, which goes through getAdminV2Service. Authentication here returns a list
     * of GlobalUser rather than a User.
     */
    public static List<GlobalUser> authenticateV2(String emailAddress, String password, String installId) throws ResponseException {
        return provider.getAdminV2Service().authenticate(emailAddress, password, installId);
    }

    /**
     * Guest login needs only the install ID and no credentials.
     */
    public static List<GlobalUser> authenticateGuest(String installId) throws ResponseException {
        return provider.getAdminV2Service().authenticateGuest(installId);
    }

    public static Boolean resetPasswordV2(String emailAddress) throws ResponseException {
        return provider.getAdminV2Service().resetPassword(emailAddress);
    }

    public static List<Admin> listApplicationsV2() throws ResponseException {
        return provider.getAdminV2Service().listApplications();
    }

    /**
     * Links the current user to the given app and returns the service's list of users.
     */
    public static List<User> linkUser(String appId) throws ResponseException {
        return provider.getAdminV2Service().linkUser(appId);
    }

    public static List<Admin> getAppConfigV2(String appId) throws ResponseException {
        return provider.getAdminV2Service().getConfig(appId);
    }


    /**
     * Activity feed section. Count and page go straight to the feed service.
     */
    public static List<ActivityFeedItem> getActivityFeed(int count,int page) throws ResponseException {
        return provider.getActivityFeedService().getActivityFeed(count,page);
    }

    public static List<ActivityFeedGroup> getActivityFeedGroups(int count,int page) throws ResponseException {
        return provider.getActivityFeedService().getActivityGroups(count,page);
    }

    /**
     * Records engagement for one activity ID and returns the service's string reply.
     */
    public static String logEngagement(String activityId) throws ResponseException {
        return provider.getActivityFeedService().logEngagement(activityId);
    }


    /**
     * Always sends a new empty attribute map, so this entry point cannot attach attributes. The
     * associations list is passed as the same reference the caller holds.
     */
    public static Checkin checkin(int userId, long itemId, String shoutMessage, boolean isPostToFacebook, boolean isPostToTwitter, boolean isPostToLinkedIn, ArrayList<CheckInAssociation> associations, int numPhotos) throws ResponseException {
        return provider.getCheckinsService().create(userId, itemId, shoutMessage, isPostToFacebook, isPostToTwitter, isPostToLinkedIn, associations, new HashMap<Attribute, String>(), numPhotos);
    }

    /**
     * Reduces the service result to a boolean: true when update returns any non-null object and
     * false when it returns null. Failures still arrive as the declared ResponseException.
     */
    public static boolean updateCheckIn(String checkinId, String shoutMessage) throws ResponseException {
        return provider.getCheckinsService().update(checkinId, shoutMessage) != null;
    }

    /**
     * Uses the same non-null-to-true reduction as updateCheckIn, and passes the progress listener
     * through unchanged.
     */
    public static boolean uploadImage(String checkinId, String image, UploadProgressListener progressListener) throws ResponseException {
        return provider.getCheckinsService().uploadImage(checkinId, image, progressListener)!= null;
    }

    public static Checkin getCheckin(String checkinId) throws ResponseException {
        return provider.getCheckinsService().getCheckin(checkinId);
    }

    /**
     * Pages check-ins across the application; testCheckins compares this call with count 15 and
     * page 1.
     */
    public static List<Checkin> getCheckinsInApplication(int count, int page) throws ResponseException {
        return provider.getCheckinsService().getInApplication(count, page);
    }

    /**
     * Item IDs are long here but int in the rating and favorite methods.
     */
    public static List<Checkin> getCheckinsByItem(long itemId, int count, int page) throws ResponseException {
        return provider.getCheckinsService().getByItemId(itemId, count,page);
    }

    public static List<Checkin> getCheckinsByFriendsOfUserId(int userId, int count, int page) throws ResponseException {
        return provider.getCheckinsService().getByFriends(userId, count,page);
    }


    public static List<Checkin> getCheckinsByUser(int userId, int count, int page) throws ResponseException {
        return provider.getCheckinsService().getByUserId(userId, count,page);
    }

    /**
     * Finds check-ins near a point. Unlike getNearByBusiness, it takes no keywords, address or
     * topic.
     */
    public static List<Checkin> getCheckinsNearBy(double latitude, double longitude, double radius, String category, int count, int page) throws ResponseException {
        return provider.getCheckinsService().getNearBy(latitude, longitude, radius, category, count, page);
    }

    /**
     * Fetches the user's stickers from the check-in service rather than the users service.
     */
    public static StickersLists getStickersByUserId(int userId) throws ResponseException {
        return provider.getCheckinsService().getStickersByUserId(userId);
    }

    /**
     * Item ratings section. The rating is identified by itemId plus userName, and the activityId
     * is passed through.
     */
    public static ItemRating createItemRating(int itemId, String userName, int rating, String comments, boolean isPostToFacebook, boolean isPostToTwitter, String activityId) throws ResponseException {
        return provider.getItemRatingsService().create(itemId, userName, rating, comments, isPostToFacebook, isPostToTwitter, activityId);
    }

    /**
     * Placed among the rating methods but delegates to the users service, sending the whole list
     * in one call.
     */
    public static List<UserGroup> createUserGroup(List<UserGroup> userGroups) throws ResponseException {
        return provider.getUsersService().createUserGroup(userGroups);
    }

    /**
     * Same fields as createItemRating plus the ratingId of the rating to change.
     */
    public static ItemRating updateItemRating(int ratingId, int itemId, String userName, int rating, String comments, boolean isPostToFacebook, boolean isPostToTwitter, String activityId) throws ResponseException {
        return provider.getItemRatingsService().update(ratingId, itemId, userName, rating, comments, isPostToFacebook, isPostToTwitter, activityId);
    }

    /**
     * Argument order is itemId first, then userId, for both this method and the service.
     */
    public static ItemRating getItemRating(int itemId, int userId) throws ResponseException {
        return provider.getItemRatingsService().getUserItemRating(itemId, userId);
    }

    public static List<ItemRating> getItemRatingWithComments(int itemId) throws ResponseException {
        return provider.getItemRatingsService().getItemRatingsWithComments(itemId);
    }

    /**
     * Returns true when the service's upload result is non-null, the same reduction used for
     * check-in images.
     */
    public static boolean uploadItemRatingImage(int itemRatingId, String image) throws ResponseException {
        return provider.getItemRatingsService().uploadImage(itemRatingId, image) != null;
    }
    

    /**
     * Liking and unliking both return the Checkin the service hands back, not a boolean.
     */
    public static Checkin createLike(String checkinId, int userId, String activityId) throws ResponseException {
        return provider.getCheckinsService().createLike(checkinId, userId, activityId);
    }

    public static Checkin deleteLike(String checkinId, int userId, String activityId) throws ResponseException {
        return provider.getCheckinsService().deleteLike(checkinId, userId, activityId);
    }

    /**
     * Returns the service's string reply rather than reducing it to a boolean as the update
     * methods do.
     */
    public static String deleteCheckin(String checkinId) throws ResponseException{
        return provider.getCheckinsService().delete(checkinId);
    }


    /**
     * Adding a comment returns the whole Checkin, while getCheckinComments returns only the
     * comment list.
     */
    public static Checkin createComment(String checkinId, int userId, String comments, String activityId) throws ResponseException {
        return provider.getCheckinsService().createComment(checkinId,userId,comments, activityId);
    }

    public static List<CheckinComment> getCheckinComments(String checkinId) throws ResponseException {
        return provider.getCheckinsService().getCheckinComments(checkinId);
    }


    /**
     * Topics section. Topic IDs are long here.
     */
    public static Topic getTopicById(long topicId) throws ResponseException {
        return provider.getTopicsService().getTopicById(topicId);
    }


    public static List<Topic> getTopicsInApplication() throws ResponseException {
        return provider.getTopicsService().getTopicsInApplication();
    }


    /**
     * Subjects come from a separate subjects service, and getTopicsInSubject then pages topics
     * under one subject ID.
     */
    public static List<Subject> getLocalSubjects() throws ResponseException {
        return provider.getSubjectsService().getLocalSubjects();
    }


    public static List<Topic> getTopicsInSubject(int subjectId, int count, int page) throws ResponseException {
        return provider.getTopicsService().getTopicsInSubject(subjectId, count, page);
    }

    /**
     * Surveys section. Each singular or plural fetch has a global form and a form scoped to one
     * item ID.
     */
    public static List<Survey> getGlobalSurvey(int surveyId) throws ResponseException {
        return provider.getSurveyService().getGlobalSurvey(surveyId);
    }

    public static List<Survey> getSurveyForItem(int surveyId, int itemId) throws ResponseException {
        return provider.getSurveyService().getSurveyForItem(surveyId, itemId);
    }

    public static List<Survey> getGlobalSurveys() throws ResponseException {
        return provider.getSurveyService().getGlobalSurveys();
    }

    public static List<Survey> getSurveysForItem(int itemId) throws ResponseException {
        return provider.getSurveyService().getSurveysForItem(itemId);
    }

    /**
     * The answer methods come in pairs that differ only by itemId; this form has no item and the
     * next one adds it.
     */
    public static List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId, int questionId, List<Integer> optionIds, String activityId) throws ResponseException {
        return provider.getSurveyService().answerMultipleChoiceQuestion(surveyId,questionId,optionIds, activityId);
    }

    public static List<SurveyQuestion> answerMultipleChoiceQuestion(int surveyId, int questionId, List<Integer> optionIds, int itemId, String activityId) throws ResponseException {
        return provider.getSurveyService().answerMultipleChoiceQuestion(surveyId,questionId,optionIds,itemId, activityId);
    }


    /**
     * Free-form answers follow the same pairing as the multiple-choice ones, with and without an
     * itemId.
     */
    public static List<SurveyQuestion> answerFreeFormQuestion(int surveyId, int questionId, String freeFormText, String activityId) throws ResponseException {
        return provider.getSurveyService().answerFreeFormQuestion(surveyId,questionId,freeFormText, activityId);
    }

    public static List<SurveyQuestion> answerFreeFormQuestion(int surveyId, int questionId, String freeFormText, int itemId, String activityId) throws ResponseException {
        return provider.getSurveyService().answerFreeFormQuestion(surveyId,questionId,freeFormText,itemId, activityId);
    }


    /**
     * Leads section. Every method here returns the list of leads from the lead service.
     */
    public static List<Lead> getLeads() throws ResponseException {
        return provider.getLeadBaseService().getAllLeads();
    }

    public static List<Lead> createLead(Lead lead) throws ResponseException {
        return provider.getLeadBaseService().createLead(lead);
    }

    /**
     * Both sendInformationRequest and cancelInformationRequest take the item ID as a String.
     */
    public static List<Lead> sendInformationRequest(String itemId) throws ResponseException {
        return provider.getLeadBaseService().sendInformationRequest(itemId);
    }

    public static List<Lead> cancelInformationRequest(String itemId) throws ResponseException {
        return provider.getLeadBaseService().cancelInformationRequest(itemId);
    }





    // testing methods: compare XML and JSON results of the same call
    public static void testUser() throws Exception {
        // Every test below follows the same order: switch to XML, fetch, switch to JSON, fetch the
        // same thing, then print the ObjectUtils.isEqual result. Because the JSON switch comes
        // last, the shared provider is left on JSON for every later caller.
        changeProvider(ServiceFormat.XML);
        // This fetch and the ones after it go through changeProvider, so they need the factory set
        // by a Properties-based initialize, which main sets up.
        User userXML = getUserById(33797494);
        changeProvider(ServiceFormat.JSON);
        User userJSON = getUserById(33797494);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(userXML, userJSON));
    }

    /**
     * Makes two comparisons in turn, first all users in the application and then the friends of
     * one user.
     */
    public static void testUsers() throws Exception {
        changeProvider(ServiceFormat.XML);
        List<User> usersXML = getUsersInApplication();
        changeProvider(ServiceFormat.JSON);
        List<User> usersJSON = getUsersInApplication();
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(usersXML, usersJSON));


        // Overwrites usersXML and usersJSON for the second pair; the first pair's result has
        // already been printed and nothing else reads it.
        changeProvider(ServiceFormat.XML);
        usersXML = getFriendsOfUser(33797494);
        changeProvider(ServiceFormat.JSON);
        usersJSON = getFriendsOfUser(33797494);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(usersXML, usersJSON));
    }



    /**
     * Compares three leaderboards in sequence: the global one without a user, the global one for a
     * user, and the friends one for the same user.
     */
    public static void testLeaderboard() throws Exception {
        changeProvider(ServiceFormat.XML);
        LeaderBoard leaderBoardXML = getGlobalLeaderBoard();
        changeProvider(ServiceFormat.JSON);
        LeaderBoard leaderBoardJSON = getGlobalLeaderBoard();
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(leaderBoardXML, leaderBoardJSON));


        changeProvider(ServiceFormat.XML);
        leaderBoardXML = getGlobalLeaderBoard(33797494);
        changeProvider(ServiceFormat.JSON);
        leaderBoardJSON = getGlobalLeaderBoard(33797494);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(leaderBoardXML, leaderBoardJSON));


        changeProvider(ServiceFormat.XML);
        leaderBoardXML = getFriendsLeaderBoard(33797494);
        changeProvider(ServiceFormat.JSON);
        leaderBoardJSON = getFriendsLeaderBoard(33797494);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(leaderBoardXML, leaderBoardJSON));
    }

    /**
     * Compares one user's activity, fetched once per format.
     */
    public static void testUserActivity() throws Exception {
        changeProvider(ServiceFormat.XML);
        UserActivity userActivityXML = getUserActivity(33797494);
        changeProvider(ServiceFormat.JSON);
        UserActivity userActivityJSON = getUserActivity(33797494);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(userActivityXML, userActivityJSON));
    }

    /**
     * Topic IDs are long, hence the L suffix on the literal.
     */
    public static void testTopic() throws Exception {
        changeProvider(ServiceFormat.XML);
        Topic topicXML = getTopicById(2962L);
        changeProvider(ServiceFormat.JSON);
        Topic topicJSON = getTopicById(2962L);
        System.out.println("ServerApi.testTopic()");
        System.out.println("ServerApi.testTopic()" + ObjectUtils.isEqual(topicXML, topicJSON));
    }

    public static void testCheckin() throws Exception {
    }

    /**
     * Check-in IDs are strings, so the ID goes in as a quoted literal.
     */
    public static void testCheckinComments() throws Exception {
        changeProvider(ServiceFormat.XML);
        List<CheckinComment> checkInCommentsXML = getCheckinComments("62819");
        changeProvider(ServiceFormat.JSON);
        List<CheckinComment> checkInCommentJSON = getCheckinComments("62819");
        System.out.println("ServerApi.testCheckins()");
        System.out.println("ServerApi.testCheckins()" + ObjectUtils.isEqual(checkInCommentsXML, checkInCommentJSON));
    }

    /**
     * Asks for count 15 on page 1 in both formats so the two lists cover the same request.
     */
    public static void testCheckins() throws Exception {
        changeProvider(ServiceFormat.XML);
        List<Checkin> checkinsXML = getCheckinsInApplication(15, 1);
        changeProvider(ServiceFormat.JSON);
        List<Checkin> checkinsJSON = getCheckinsInApplication(15, 1);
        System.out.println("ServerApi.testCheckins()");
        System.out.println("ServerApi.testCheckins()" + ObjectUtils.isEqual(checkinsXML, checkinsJSON));
    }

    /**
     * Sends identical coordinates, radius, category, keywords, empty address, count and page -1
     * and topic 0 in both formats, so any printed difference comes from the two responses.
     */
    public static void testItems() throws Exception {
        changeProvider(ServiceFormat.XML);
        List<Business> businessXML = getNearByBusiness(37.811954,-122.419281, 0.5, "Restaurant",  "Restaurant", "", -1, -1, 0);
        changeProvider(ServiceFormat.JSON);
        List<Business> businessJSON = getNearByBusiness(37.811954,-122.419281, 0.5, "Restaurant",  "Restaurant", "", -1, -1, 0);
        System.out.println("ServerApi.testCheckins()");
        System.out.println("ServerApi.testCheckins()" + ObjectUtils.isEqual(businessXML, businessJSON));
    }

    /**
     * Compares a different user's events list in the same way as the other tests.
     */
    public static void testEvents() throws Exception {
        changeProvider(ServiceFormat.XML);
        List<Event> eventsXML = getEvents(33868653);
        changeProvider(ServiceFormat.JSON);
        List<Event> eventsJSON = getEvents(33868653);
        System.out.println("ServerApi.testUser() ");
        System.out.println("ServerApi.testUser() " + ObjectUtils.isEqual(eventsXML, eventsJSON));
    }


    /**
     * Builds the connection properties, lets the api.* system properties override them,
     * initializes the shared provider and runs a single comparison.
     */
    public static void main(String args[]){
        System.out.println("ServerApi.main()");
        Properties properties = new Properties();
        properties.put("api.url", "https://api.service.example/v1");
        properties.put("api.namespace", "http://api.service.example/types");
        properties.put("api.application_key", "YOUR_APPLICATION_KEY");
        properties.put("api.secret_key", "YOUR_SECRET_KEY");
        properties.put("api.use_oauth", "true");
        properties.put("api.data_format", "json");
        properties.put("api.application_key", "YOUR_APPLICATION_KEY");
        properties.put("api.secret_key", "YOUR_SECRET_KEY");
        // Settings given to the run (-Dapi.url=... and the other api.* keys) replace the values
        // above, which points the check at another server.
        for (String name : System.getProperties().stringPropertyNames()) {
            // Only keys with the exact prefix api. are copied. For example, -Dapi.data_format=xml
            // turns the json entry into xml, while a key such as apiurl is ignored.
            if (name.startsWith("api.")) {
                properties.put(name, System.getProperty(name));
            }
        }

        // Uses the one-argument overload, so the app key is null and SSO is off. It also sets
        // factory, which testCheckins needs for changeProvider.
        initialize(properties);

        try {
            // Runs only the check-in comparison; the other test methods are not called from here.
            testCheckins();
        } catch (Exception ex) {
            // Any exception from the fetches is reported through CrashReportUtils and also
            // printed, after which main returns normally.
            CrashReportUtils.reportException(ex);
            ex.printStackTrace();
        }
    }

}
