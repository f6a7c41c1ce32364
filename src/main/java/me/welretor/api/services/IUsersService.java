package me.welretor.api.services;

import java.util.List;

import me.welretor.api.model.Event;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.User;
import me.welretor.api.model.UserActivity;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.http.UploadProgressListener;

/**
 * User operations. User ids are ints and group ids are longs. Token arguments, where present, are
 * passed explicitly by the caller.
 */
public interface IUsersService {

    /**
     * Ten String parameters run in a row, so a swapped argument still compiles. The token comes
     * last.
     */
    User create(String userName, String firstName, String lastName,String emailAddress, String password, String imagePath,String city, String state, String country, String token) throws ResponseException;

    /**
     * newPassword comes before oldPassword, both as Strings. The two trailing booleans are
     * superCategories, then autoFriend. The three-argument overload changes names only.
     */
    User updateUser(int userId, String firstName, String lastName, String newPassword, String oldPassword, String title, String company, String city, String state, String country, boolean superCategories, boolean autoFriend)  throws ResponseException;
    /**
     * Get a user from their user id.
     *
     * @param userId int User id.
     * @param authToken String
     * @return User
     * @throws me.welretor.api.services.ResponseException
     */
    User getUserById(int userId, String authToken) throws ResponseException;

    /**
     * Get a user from their user name.
     *
     * @param userName String user name.
     * @return User
     * @throws ResponseException
     */
    User getUserByUserName(String userName) throws ResponseException;

    /**
     * Get all the users in the application.
     *
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getUsersInApplication() throws ResponseException;

    /**
     * Takes no arguments, so whom the users are matched against is not supplied by the caller.
     */
    List<User> getUsersMatch() throws ResponseException;

    /**
     * Get users who belong to a user group.
     *
     * @param groupId long
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getUsersInGroup(long groupId) throws ResponseException;

    /**
     * Get a user's friends.
     *
     * @param userId int
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getFriends(int userId) throws ResponseException;

    /**
     * Get a user's friends on a partner network.
     *
     * @param userId  int
     * @param partner Partner
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getFriends(int userId, Partner partner) throws ResponseException;

    /**
     * Get users who follow this user.
     *
     * @param userId int
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getUserFollowedBy(int userId) throws ResponseException;

    /**
     * Get user activity including leader board, check in count, friends, favorites, following, and follows
     *
     * @param userId int
     * @return UserActivity
     * @throws me.welretor.api.services.ResponseException
     */
    UserActivity getUserActivity(int userId) throws ResponseException;

    /**
     * Get the users this user is following.
     *
     * @param userId int
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getUserFollowing(int userId) throws ResponseException;

    /**
     * Input user id and find the events that this user will be attending.
     *
     * @return List<Event>
     * @throws me.welretor.api.services.ResponseException
     */
    public List<Event> getEvents(int userId) throws ResponseException;

    /**
     * Authenticate user with user name and password. Returns user object.
     *
     * @param email    String
     * @param password String
     * @return User
     * @throws me.welretor.api.services.ResponseException
     */
    User authenticate(String email, String password) throws ResponseException;


    /**
     * Partner and Mode are the nested enums below. With them, this overload authenticates through
     * the given network.
     */
    User authenticate(Partner partner, Mode mode, String email, String password) throws ResponseException;

    /**
     * Stores an access token and its secret for one partner and mode, along with the partner-side
     * username and id.
     */
    String updateUserOAuthToken(int userId, Partner partner, Mode mode, String accessToken, String accessTokenSecret, String newUsername, String newId) throws ResponseException;

    /**
     * Takes no token values; the partner, mode and username select what is removed.
     */
    String deleteUserOAuthToken(int userId, Partner partner, Mode mode, String newUsername) throws ResponseException;

    /**
     * Updates user's information.
     *
     * @param userId       int
     * @param firstname    String
     * @param lastname     String
     * @return User
     * @throws me.welretor.api.services.ResponseException
     */
    User updateUser(int userId, String firstname, String lastname) throws ResponseException;

    /**
     * Get all of a user's favorites within the application.
     *
     * @param userId int
     * @return List<UserFavorite>
     * @throws me.welretor.api.services.ResponseException
     */
    List<UserFavorite> getFavorites(int userId) throws ResponseException;

    /**
     * Removes an item from favorites.
     *
     * @param userId int
     * @param itemId int
     * @param token  String
     * @return List<UserFavorite>
     * @throws me.welretor.api.services.ResponseException
     */
    List<UserFavorite> deleteFavorite(int userId, int itemId, String token) throws ResponseException;

    /**
     * Adds an item to favorites.
     *
     * @param userId int
     * @param itemId int
     * @param token  String
     * @return List<UserFavorite>
     * @throws me.welretor.api.services.ResponseException
     */
    List<UserFavorite> createFavorite(int userId, int itemId, String token) throws ResponseException;

    /**
     * Creates a user group.
     *
     * @return List<UserGroup>
     * @throws me.welretor.api.services.ResponseException
     */
    public List<UserGroup> createUserGroup(List<UserGroup> groupIn) throws ResponseException;

    /**
     * Get a list of user groups.
     *
     * @return List<UserGroup>
     * @throws me.welretor.api.services.ResponseException
     */
    List<UserGroup> getUserGroups() throws ResponseException;

    /**
     * Sends a password reset for the user.
     *
     * @param emailAddress String
     * @return String
     * @throws me.welretor.api.services.ResponseException
     */
    String resetPassword(String emailAddress) throws ResponseException;

    /**
     * Search users who are not friends of this user by user name.
     *
     * @param userId   int
     * @param userName String
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> searchNonFiendsUsersByKeywords(int userId, String userName) throws ResponseException;


    /**
     * Get a page worth of all users using email address or first name last name.
     *
     * @param userNameOrName String
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> searchUserByKeywords(String userNameOrName) throws ResponseException;

    /**
     * Get a list of friends requests made by this userId.
     *
     * @param userId int
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getFriendsRequests(int userId) throws ResponseException;

    /**
     * Removes a friend from a user.
     *
     * @param userId   int
     * @param friendId int
     * @return String
     * @throws me.welretor.api.services.ResponseException
     */
    String removeFriend(int userId, int friendId) throws ResponseException;

    /**
     * Invite people as a user.
     *
     * @param fromId int
     * @param toList List<User>
     * @return String
     * @throws me.welretor.api.services.ResponseException
     */
    String inviteFriends(int fromId, List<User> toList) throws ResponseException;

    /**
     * Get user profiles invited by this user.
     *
     * @param userId int
     * @return List<User>
     * @throws me.welretor.api.services.ResponseException
     */
    List<User> getInvitedUsers(int userId) throws ResponseException;


    /**
     * follow returns the User, while unFollow returns a String, so callers cannot treat the two
     * results alike.
     */
    User follow(int userId) throws ResponseException;

    String unFollow(int userId) throws ResponseException;

    /**
     * Upload a new profile image for a user.
     *
     * @param userId   int
     * @param userName String
     * @param listener UploadProgressListener
     * @return User
     * @throws me.welretor.api.services.ResponseException
     */
    User uploadImage(int userId, String userName, UploadProgressListener listener) throws ResponseException;

    /**
     * Get the application global leader board on page one.
     *
     * @return LeaderBoard
     * @throws me.welretor.api.services.ResponseException
     */
    LeaderBoard getGlobalLeaderBoard() throws ResponseException;

    /**
     * Get the application global leader board by page.
     *
     * @return LeaderBoard
     * @throws me.welretor.api.services.ResponseException
     */
    LeaderBoard getGlobalLeaderBoard(int pageSize) throws ResponseException;

    /**
     * Get the application friends leader board by page.
     *
     * @param userId int
     * @return LeaderBoard
     * @throws me.welretor.api.services.ResponseException
     */
    LeaderBoard getFriendsLeaderBoard(int userId) throws ResponseException;

    /**
     * Get user notification settings.
     *
     * @param userId int
     * @return NotificationSettings
     * @throws me.welretor.api.services.ResponseException
     */
    NotificationSettings getNotificationSettings(int userId) throws ResponseException;

    /**
     * Update user notification settings.
     *
     * @param userId int
     * @return NotificationSettings
     * @throws me.welretor.api.services.ResponseException
     */
    NotificationSettings updateNotificationSettings(int userId,
                                                    boolean emailReceive,
                                                    boolean pushReceive,
                                                    int[] typeids,
                                                    int[] channelids

    ) throws ResponseException;

    /**
     * Renaming a constant changes its name() string, and reordering changes its ordinal(). Check
     * every use before editing.
     */
    enum Partner {twitter, facebook, linkedin}

    /**
     * Selects which flow a partner call uses. The same renaming and ordering rule applies.
     */
    enum Mode {web, client}

    /**
     * Sender and recipient are both ints, so swapping them compiles silently.
     */
    String mailUser(int senderId, int recipientId, String message) throws ResponseException;

    /**
     * Registers a push token for the given user.
     */
    String pushRegistration(int userId, String token) throws ResponseException;

}
