/*
 * Implements the user-facing calls of IUsersService as HTTP requests against the users,
 * connections and admin REST services. The constructor builds every endpoint template once from
 * serviceType. Each public call then follows the same path: fill a template through createUrl,
 * build a request body (XML through the inherited post-builder helpers, or JSON through Gson for
 * one profile update), take a parser from one of the abstract factory methods, send it with doGet
 * or doPost, and return the parsed value. Several list reads catch a ResponseException whose error
 * code means "nothing there" and return an empty result instead. Concrete subclasses supply the
 * parsers, so they decide how responses are decoded.
 */
package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.Event;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.UpdateUserRequest;
import me.welretor.api.model.User;
import me.welretor.api.model.UserActivity;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.IUsersService;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Abstract because all ten parser factories at the bottom are left to subclasses; every request
 * method here depends on one of them, so a subclass must implement all of them before any call can
 * work.
 */
public abstract class UsersBaseService extends BaseService implements
		IUsersService {

	/**
	 * Root of every users-service template below; the private modifier keeps it internal while the
	 * derived templates are public.
	 */
	private final String USERS_SERVICE_URL;
	/**
	 * Root for the follower, following, follow and unfollow templates, which live under the
	 * connections service rather than users.
	 */
	public final String CONNECTIONS_SERVICE_URL;
	public final String CREATE_URL;
	public final String AUTHENTICATE_URL;
	public final String AUTHENTICATE_WITH_PARTNER_URL;
	public final String UPDATE_URL;
	public final String UPLOAD_IMAGE_URL;
	public final String RESET_PASSWORD_URL;
	public final String GET_BY_USER_ID_URL;
	public final String GET_BY_USER_NAME_URL;
	public final String GET_EVENTS_BY_USER_ID_URL;
	public final String GET_LEADERBOARD_URL;
	public final String GET_GLOBAL_LEADERBOARD_URL;
	public final String GET_FRIENDS_URL;
	public final String GET_FRIENDS_IN_PARTNER_URL;
	public final String GET_FRIENDS_REQUESTS_URL;
	public final String GET_USERS_IN_APPLICATION_URL;
	public final String GET_USERS_IN_GROUP_URL;
	public final String GET_USER_MATCH_URL;
	public final String GET_INVITED_FRIENDS_URL;
	public final String INVITE_FRIENDS_URL;
	public final String FRIENDS_REMOVE_URL;
	public final String GET_ACTIVITY_URL;
	public final String GET_USER_FAVORITES_URL;
	public final String CREATE_USER_FAVORITE_URL;
	public final String DELETE_USER_FAVORITE_URL;
	public final String GET_NOTIFICATION_SETTINGS_URL;
	public final String UPDATE_NOTIFICATION_SETTINGS_URL;
	public final String UPDATE_USER_OAUTH_TOKEN_URL;
	public final String DELETE_USER_OAUTH_TOKEN_URL;
	public final String MAIL_USER_URL;
	public final String GET_USER_GROUP_URL;
	public final String CREATE_USER_GROUP_URL;
	public final String SEARCH_NON_FRIENDS_USER_URL;
	public final String SEARCH_USER;
	public final String PUSH_REGISTRATION_URL;
	public final String GET_USER_FOLLOWED_BY_URL;
	public final String GET_USER_FOLLOWING_URL;
	private final String FOLLOW_URL;
	private final String UNFOLLOW_URL;

	/**
	 * Sent as the count query parameter by getUsersInApplication, so that call asks for 600 users
	 * in one request.
	 */
	private static final int NUM_USERS_TO_FETCH = 600;
	/**
	 * Error codes compared against ResponseException.getErrorCode(); each one a caller catches
	 * turns the failure into an empty result, and any other code is rethrown.
	 */
	private static final int ERROR_LEADERBOARD_EMPTY = 321;
	private static final int ERROR_GENERIC = 100;

	/**
	 * Used by both getFriends overloads and also by getUserGroups; ERROR_GENERIC is additionally
	 * treated as "no requests" by getFriendsRequests.
	 */
	private static final int ERROR_USER_HAS_NO_FRIENDS = 323;
	private static final int ERROR_USER_HAS_NO_FRIEND_REQUESTS = 324;
	private static final int ERROR_USER_HAS_NOT_INVITED_FRIENDS = 325;

	/**
	 * Caught in getFavorites, createFavorite and deleteFavorite, each of which then returns a new
	 * empty list.
	 */
	private static final int ERROR_USER_HAS_NO_FAVORITES = 328;

	/**
	 * All templates depend only on serviceType, so they are fixed for the life of the instance;
	 * for example serviceType "T" gives CREATE_URL "users.svc/rest/T/Users/Create". Templates that
	 * are combined from others must be assigned after their roots, which is why the base URLs come
	 * first.
	 */
	public UsersBaseService(String serviceType) {

		USERS_SERVICE_URL = "users.svc/rest/" + serviceType + "/Users";
		CONNECTIONS_SERVICE_URL = "connections.svc/rest/"+serviceType+"/connections";
		CREATE_URL = USERS_SERVICE_URL + "/Create";
		AUTHENTICATE_URL = USERS_SERVICE_URL + "/Authenticate";
		AUTHENTICATE_WITH_PARTNER_URL = USERS_SERVICE_URL
				+ "/AuthenticateWithPartner";
		UPDATE_URL = USERS_SERVICE_URL + "/Update";
		UPLOAD_IMAGE_URL = USERS_SERVICE_URL + "/UploadImage";
		RESET_PASSWORD_URL = USERS_SERVICE_URL + "/ResetPassword";
		// The %d and %s placeholders must match, in order and type, the arguments callers pass
		// with each template to createUrl; GET_LEADERBOARD_URL, for instance, takes the user id
		// and then a type string.
		GET_BY_USER_ID_URL = USERS_SERVICE_URL + "/UserId/%d";
		GET_BY_USER_NAME_URL = USERS_SERVICE_URL + "/UserName/%s";
		GET_EVENTS_BY_USER_ID_URL = USERS_SERVICE_URL + "/Events/UserId/%s";
		GET_LEADERBOARD_URL = USERS_SERVICE_URL
				+ "/LeaderboardByPoints/UserId/%d/type/%s";
		GET_GLOBAL_LEADERBOARD_URL = USERS_SERVICE_URL
				+ "/LeaderboardByPoints";
		GET_FRIENDS_URL = USERS_SERVICE_URL + "/Friends/UserId/%d";
		GET_FRIENDS_IN_PARTNER_URL = USERS_SERVICE_URL
				+ "/PartnerFriends/UserId/%d/Partner/%s";
		GET_FRIENDS_REQUESTS_URL = USERS_SERVICE_URL
				+ "/FriendRequests/UserId/%d";
		GET_USERS_IN_APPLICATION_URL = USERS_SERVICE_URL
				+ "/ApplicationId/%s";
		GET_USERS_IN_GROUP_URL =USERS_SERVICE_URL
			    + "/ApplicationId/%s/groupId/%d"; 
		GET_USER_MATCH_URL =USERS_SERVICE_URL+"/ApplicationId/%s/userGroups";
		
		GET_INVITED_FRIENDS_URL = USERS_SERVICE_URL
				+ "/InvitedFriends/UserId/%d";
		INVITE_FRIENDS_URL = USERS_SERVICE_URL + "/InviteFriends";
		FRIENDS_REMOVE_URL = USERS_SERVICE_URL
				+ "/Friends/Remove";
		GET_ACTIVITY_URL = USERS_SERVICE_URL
				+ "/Activity/UserId/%d";
		GET_USER_FAVORITES_URL = USERS_SERVICE_URL + "/Favorites/UserId/%d";
		CREATE_USER_FAVORITE_URL = USERS_SERVICE_URL + "/CreateFavorite";
		DELETE_USER_FAVORITE_URL = USERS_SERVICE_URL
				+ "/DeleteFavorite";
		GET_NOTIFICATION_SETTINGS_URL = USERS_SERVICE_URL
				+ "/NotificationSettings/UserId/%d";
		UPDATE_NOTIFICATION_SETTINGS_URL = USERS_SERVICE_URL
				+ "/NotificationSettings/Update";
		UPDATE_USER_OAUTH_TOKEN_URL = USERS_SERVICE_URL
				+ "/UpdateOAuthToken";
		DELETE_USER_OAUTH_TOKEN_URL = USERS_SERVICE_URL
				+ "/DeleteOAuthToken";
		MAIL_USER_URL = USERS_SERVICE_URL + "/Messages/Create";
		// The user-group templates hang directly off the service root, not off /Users, so they are
		// built from the raw prefix rather than USERS_SERVICE_URL.
		GET_USER_GROUP_URL ="users.svc/rest/" + serviceType + "/usergroups/%s";
		CREATE_USER_GROUP_URL="users.svc/rest/" + serviceType + "/usergroups/create";
		SEARCH_NON_FRIENDS_USER_URL=USERS_SERVICE_URL+"/searchnonfriends/UserId/%d/keywords/%s";
		SEARCH_USER=USERS_SERVICE_URL+"/search/%s";

		// Device registration goes to the admin service, the only template here outside users and
		// connections.
		PUSH_REGISTRATION_URL = "admin.svc/rest/" + serviceType + "/Admin/RegisterAndroidDevice";
		
		// The connection templates are built from CONNECTIONS_SERVICE_URL, so that field has to be
		// assigned before these lines run.
		GET_USER_FOLLOWED_BY_URL = CONNECTIONS_SERVICE_URL+"/Followers/UserId/%s";
		GET_USER_FOLLOWING_URL = CONNECTIONS_SERVICE_URL+"/Following/UserId/%s";
		FOLLOW_URL=CONNECTIONS_SERVICE_URL+"/Following/create";
		UNFOLLOW_URL=CONNECTIONS_SERVICE_URL+"/Following/remove";
	}

	// Data Builders

	protected String buildCreateData(String firstName, String lastName,
			String email, String password, String title, String company,
			String zip, String city, String state, String country) {
		// New accounts are sent with an empty UserName, an empty ImageUrl and IsDisabled false;
		// the chosen password travels in NewPassword, and every field passes through
		// addPostElementOrNil.
		StringBuilder xmlBuilder = createPostBuilder("User");
		addPostElementOrNil(xmlBuilder, "UserName", "");
		addPostElementOrNil(xmlBuilder, "FirstName", firstName);
		addPostElementOrNil(xmlBuilder, "LastName", lastName);
		addPostElementOrNil(xmlBuilder, "IsDisabled", false);
		addPostElementOrNil(xmlBuilder, "ImageUrl", "");
		addPostElementOrNil(xmlBuilder, "EmailAddress", email);
		addPostElementOrNil(xmlBuilder, "NewPassword", password);
		addPostElementOrNil(xmlBuilder, "City", city);
		addPostElementOrNil(xmlBuilder, "Title", title);
		addPostElementOrNil(xmlBuilder, "Company", company);
		addPostElementOrNil(xmlBuilder, "ZipCode", zip);
		addPostElementOrNil(xmlBuilder, "State", state);
		addPostElementOrNil(xmlBuilder, "Country", country);
		endPostElement(xmlBuilder, "User");
		return xmlBuilder.toString();
	}

	/**
	 * Builds the password-change body by hand. Both passwords go through
	 * StringEscapeUtils.escapeXml, so characters such as < or & in a password do not break the
	 * XML; userId is an int and needs no escaping.
	 */
	protected String buildUpdateData(int userId, String currentPassword,
			String newPassword) {
		StringBuilder xmlBuilder = createPostBuilder("User");
		xmlBuilder.append("<UserId>").append(userId).append("</UserId>");
		xmlBuilder.append("<NewPassword>").append(StringEscapeUtils.escapeXml(newPassword))
				.append("</NewPassword>");
		xmlBuilder.append("<CurrentPassword>").append(StringEscapeUtils.escapeXml(currentPassword))
				.append("</CurrentPassword>");
		xmlBuilder.append("</User>");
		return xmlBuilder.toString();
	}

	@Override
	public User create(String firstName, String lastName, String email,
			String password, String title, String company, String zip,
			String city, String state, String country)
			throws ResponseException {

		// Sends no credentials beyond the body; the User parsed from the create response is
		// returned directly.
		String url = createUrl(CREATE_URL);
		String data = buildCreateData(firstName, lastName, email, password,
				title, company, zip, city, state, country);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doPost(parser, url, data);
		return response.getValue();
	}

	/**
	 * Unlike buildCreateData, this uses addPostElement for every field, and UserName is always
	 * sent empty, so the login is identified by EmailAddress and Password.
	 */
	protected String buildAuthenticateData(String email, String password) {
		StringBuilder xmlBuilder = createPostBuilder("Authenticate");
		addPostElement(xmlBuilder, "UserName", "");
		addPostElement(xmlBuilder, "EmailAddress", email);
		addPostElement(xmlBuilder, "Password", password);
		endPostElement(xmlBuilder, "Authenticate");
		return xmlBuilder.toString();
	}
	
	/**
	 * Shared by follow and unFollow: the body names only the target UserId, inside a Connection
	 * element.
	 */
	protected String  buildConnectionData(int userId) {
		StringBuilder  xmlBuilder = createPostBuilder("Connection");
		addPostElement(xmlBuilder, "UserId", userId);
		endPostElement(xmlBuilder, "Connection");
		return xmlBuilder.toString();
	}

	@Override
	public User authenticate(String email, String password)
			throws ResponseException {
		String url = createUrl(AUTHENTICATE_URL);
		String data = buildAuthenticateData(email, password);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doPost(parser, url, data);
		return response.getValue();

	}


	/**
	 * partner.toString() supplies the Partner element, so a null partner throws before any request
	 * is made.
	 */
	protected String buildAuthenticateWithPartnerData(Partner partner,
			Mode mode, String token, String tokenSecret) {
		StringBuilder xmlBuilder = createPostBuilder("AuthenticateWithPartner");
		addPostElement(xmlBuilder, "Partner", partner.toString());
		addPostElement(xmlBuilder, "Token", token);
		addPostElementOrNil(xmlBuilder, "TokenSecret", tokenSecret);
		// Only Mode.client sends ClientTypeId "2"; every other mode, including null, falls through
		// to "1". The OAuth token builders use the same rule.
		if (mode == Mode.client) {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "2");
		} else {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "1");
		}
		endPostElement(xmlBuilder, "AuthenticateWithPartner");
		return xmlBuilder.toString();
	}

	@Override
	public User authenticate(Partner partner, Mode mode, String token,
			String tokenSecret) throws ResponseException {
		String url = createUrl(AUTHENTICATE_WITH_PARTNER_URL);
		String data = buildAuthenticateWithPartnerData(partner, mode, token,
				tokenSecret);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doPost(parser, url, data);
		return response.getValue();
	}

	
	/**
	 * Field order depends on isSSO: CurrentPassword comes right after IsDisabled for normal users,
	 * while the PasswordToken element is appended last, after WantsMessage. The same
	 * currentPassword argument feeds whichever element is written.
	 */
	protected String buildUpdateData(int userId, String userName,
			String firstName, String lastName, String title, String company,
			String phone, String twitterUserName, String city,
			String currentPassword, String emailAddress, boolean wantsMessage, boolean isSSO) {
		StringBuilder xmlBuilder = createPostBuilder("User");
		addPostElement(xmlBuilder, "UserId", userId);
		addPostElement(xmlBuilder, "UserName", userName);
		addPostElement(xmlBuilder, "FirstName", firstName);
		addPostElement(xmlBuilder, "LastName", lastName);
		addPostElement(xmlBuilder, "IsDisabled", false);
		
		// SSO users send the value as a PasswordToken instead of a CurrentPassword
		if(!isSSO)
			addPostElement(xmlBuilder, "CurrentPassword", currentPassword);
		addPostElementOrNil(xmlBuilder, "TwitterUserName", twitterUserName);
		addPostElementOrNil(xmlBuilder, "City", city);
		addPostElementOrNil(xmlBuilder, "Title", title);
		addPostElementOrNil(xmlBuilder, "Company", company);
		addPostElementOrNil(xmlBuilder, "Phone", phone);
		// StringUtils.isBlank is true for null, empty and whitespace-only strings, so in those
		// cases EmailAddress is left out entirely rather than sent as nil.
		if (!StringUtils.isBlank(emailAddress)) {
			addPostElementOrNil(xmlBuilder, "EmailAddress", emailAddress);
		}
		addPostElementOrNil(xmlBuilder, "WantsMessage", wantsMessage);
		
		// Writes the second of the two mutually exclusive password elements; exactly one of
		// CurrentPassword or PasswordToken ends up in the body.
		if(isSSO)
			addPostElement(xmlBuilder, "PasswordToken", currentPassword);
		endPostElement(xmlBuilder, "User");
		return xmlBuilder.toString();
		
	}
	
	/**
	 * JSON form of the profile update, used by updateUser. It carries no caller-supplied password:
	 * the token is always read from StateManager below.
	 */
	protected String buildUpdateDataJson(int userId, String userName,
			String firstName, String lastName, String title, String company,
			String phone, String twitterUserName, String city,
			boolean wantsMessage, boolean isSSO, String emailAddress) {

		UpdateUserRequest request = new UpdateUserRequest();
		request.setUserId(userId);
		request.setUserName(userName);
		request.setFirstName(firstName);
		request.setLastName(lastName);
		request.setTitle(title);
		request.setCompany(company);
		request.setPhone(phone);
		request.setTwitterUserName(twitterUserName);
		request.setCity(city);
		request.setEmailAddress(emailAddress);
		request.setWantsMessage(wantsMessage);
		// The password token comes from stored application state through the application instance,
		// so this call needs that state to hold a token for the update to carry one.
		String passwordToken = StateManager.getPasswordToken(WelreTorApplication.getInstance());
		request.setPasswordToken(passwordToken);
		
		// UPPER_CAMEL_CASE capitalises the first letter of each Java field name, so a field
		// spelled userId is written as UserId. Gson skips null fields by default, so unset
		// optional values are left out of the JSON.
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(
						FieldNamingPolicy.UPPER_CAMEL_CASE).create();
		return gson.toJson(request);
	}

	/**
	 * Parameter order differs from the builder's: city comes before company here, and emailAddress
	 * is passed last to buildUpdateDataJson, so a change to either signature has to keep these
	 * positions aligned.
	 */
	@Override
	public User updateUser(int userId, String userName, String firstName,
			String lastName, String title, String city, String company,
			String phone, String twitterUserName, String emailAddress,
			boolean wantsMessages, boolean isSSO) throws ResponseException {
		String url = createUrl(UPDATE_URL);
		String data = buildUpdateDataJson(userId, userName, firstName, lastName, title,
				company, phone, twitterUserName, city, wantsMessages, isSSO, emailAddress);

		IResponseParser<User> parser = createUserParser();
		// The extra argument marks this body as JSON; the other doPost calls in this class send
		// XML built by the post-builder helpers.
		Response<User> response = doPost(parser, url, data, "Application/JSON");
		return response.getValue();
	}

	/**
	 * Password-change path: same UPDATE_URL as the profile update, but with the hand-built XML
	 * body from the three-argument buildUpdateData.
	 */
	@Override
	public User updateUser(int userId, String currentPassword,
			String newPassword) throws ResponseException {
		String url = createUrl(UPDATE_URL);
		String data = buildUpdateData(userId, currentPassword, newPassword);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doPost(parser, url, data);
		return response.getValue();
	}

	/**
	 * ImageContents holds the image string exactly as passed in; this method performs no encoding
	 * of its own.
	 */
	public String buildImageData(int userId, String image) {
		StringBuilder xmlBuilder = createPostBuilder("UploadImage");
		addPostElement(xmlBuilder, "UserId", userId);
		addPostElement(xmlBuilder, "ImageContents", image);
		endPostElement(xmlBuilder, "UploadImage");
		// substring(0) returns the builder's whole content as a new String, the same result
		// toString() would give.
		return xmlBuilder.substring(0);
	}

	/**
	 * The upload listener is passed through to the doPost overload that accepts it, so progress is
	 * reported for the body built by buildImageData.
	 */
	@Override
	public User uploadImage(int userId, String image,
			UploadProgressListener uploadListener) throws ResponseException {
		String url = createUrl(UPLOAD_IMAGE_URL);
		String data = buildImageData(userId, image);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doPost(parser, url, data, uploadListener);
		return response.getValue();
	}

	/**
	 * The email is escaped by hand before being wrapped in EmailAddress inside ResetPassword.
	 */
	protected String buildResetPasswordData(String email) {
		StringBuilder xmlBuilder = createPostBuilder("ResetPassword");
		xmlBuilder.append("<EmailAddress>").append(StringEscapeUtils.escapeXml(email))
				.append("</EmailAddress>");
		xmlBuilder.append("</ResetPassword>");
		return xmlBuilder.toString();
	}

	@Override
	public String resetPassword(String email) throws ResponseException {
		String url = createUrl(RESET_PASSWORD_URL);
		String data = buildResetPasswordData(email);
		// The element name tells the string parser which response element holds the returned text;
		// each string-returning call passes its own name.
		IResponseParser<String> parser = createStringParser("ResetPasswordResponse");
		Response<String> response = doPost(parser, url, data);
		return response.getValue();
	}

	


	/**
	 * Registers a device id for push messages for one user; the body is built inline as an
	 * AndroidDevice element holding DeviceId and UserId.
	 */
	@Override
	public String pushRegistration(int userId, String registrationId) throws ResponseException {
		String url = createUrl(PUSH_REGISTRATION_URL);
		StringBuilder xmlBuilder = createPostBuilder("AndroidDevice");
		addPostElement(xmlBuilder, "DeviceId", registrationId);
		addPostElement(xmlBuilder, "UserId", userId);
		endPostElement(xmlBuilder, "AndroidDevice");
		String data = xmlBuilder.toString();
		
		IResponseParser<String> parser = createStringParser("RegisterAndroidDevice");
		Response<String> response = doPost(parser, url, data);
		return response.getValue();
	}
	
	/**
	 * appendActivityId returns a new URL string, so its result must be assigned back to url for
	 * the activity id to reach the request.
	 */
	@Override
	public User getUserById(int userId, String activityId)
			throws ResponseException {
		String url = createUrl(GET_BY_USER_ID_URL, userId);
		url = appendActivityId(url, activityId);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doGet(parser, url);
		return response.getValue();
	}

	@Override
	public User getUserByUserName(String userName) throws ResponseException {
		
		String url = createUrl(GET_BY_USER_NAME_URL, userName);
		IResponseParser<User> parser = createUserParser();
		Response<User> response = doGet(parser, url);
		return response.getValue();
	}
	
	

	/**
	 * Returns whatever the event list parser produces; no error code is mapped to an empty list
	 * here.
	 */
	@Override
	public List<Event> getEvents(int userId) throws ResponseException {
		String url = createUrl(GET_EVENTS_BY_USER_ID_URL, userId);
		IResponseParser<List<Event>> parser = createEventListParser();
		Response<List<Event>> response = doGet(parser, url);
		return response.getValue();
	}

	/**
	 * Shared by all three leaderboard calls: ERROR_LEADERBOARD_EMPTY becomes a new empty
	 * LeaderBoard, and every other ResponseException propagates unchanged.
	 */
	protected LeaderBoard getLeaderBoard(String url) throws ResponseException {

		IResponseParser<LeaderBoard> parser = createLeaderboardParser();
		Response<LeaderBoard> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if(e.getErrorCode() == ERROR_LEADERBOARD_EMPTY) {
				return new LeaderBoard();
			}
			throw e;
		}
		return response.getValue();
	}

	/**
	 * Fills the %d with userId and the %s type segment with "2"; getGlobalLeaderBoard(int) uses
	 * "1" on the same template.
	 */
	@Override
	public LeaderBoard getFriendsLeaderBoard(int userId)
			throws ResponseException {
		String url = createUrl(GET_LEADERBOARD_URL, userId, "2");
		return getLeaderBoard(url);
	}

	@Override
	public LeaderBoard getGlobalLeaderBoard(int userId) throws ResponseException {
		String url = createUrl(GET_LEADERBOARD_URL, userId, "1");
		return getLeaderBoard(url);
		
		
	}

	/**
	 * This overload needs no user id and uses the bare LeaderboardByPoints path, with no type
	 * segment.
	 */
	@Override
	public LeaderBoard getGlobalLeaderBoard() throws ResponseException {
		String url = createUrl(GET_GLOBAL_LEADERBOARD_URL);
		return getLeaderBoard(url);
		
		
	}
	
	/**
	 * The friend list parser is used here instead of the user list parser;
	 * ERROR_USER_HAS_NO_FRIENDS yields a new empty ArrayList.
	 */
	@Override
	public List<User> getFriends(int userId) throws ResponseException {
		String url = createUrl(GET_FRIENDS_URL, userId);
		IResponseParser<List<User>> parser = createFriendListParser();
		Response<List<User>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FRIENDS) {
				return new ArrayList<User>();
			}
			throw e;
		}
		return response.getValue();
	}
	
	/**
	 * The follower and following reads map no error codes, so every ResponseException reaches the
	 * caller.
	 */
	@Override
	public List<User> getUserFollowedBy(int userId) throws ResponseException {
		String url = createUrl(GET_USER_FOLLOWED_BY_URL, userId);
		IResponseParser<List<User>> parser = createUserListParser();
		return doGet(parser, url).getValue();		
	}
	
	@Override
	public List<User> getUserFollowing(int userId) throws ResponseException {
		String url = createUrl(GET_USER_FOLLOWING_URL, userId);
		IResponseParser<List<User>> parser = createUserListParser();
		return doGet(parser, url).getValue();			
	}
	
	/**
	 * Uses the application URL helper on the usergroups template and treats
	 * ERROR_USER_HAS_NO_FRIENDS as an empty group list.
	 */
	@Override
	public List<UserGroup> getUserGroups() throws ResponseException {
		String url = createApplicationUrl(GET_USER_GROUP_URL);
		IResponseParser<List<UserGroup>> parser = createUserGroupsParser();
		Response<List<UserGroup>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FRIENDS) {
				return new ArrayList<UserGroup>();
			}
			throw e;
		}
		return response.getValue();
	}


	/**
	 * Same as getFriends(int) but restricted to one partner, whose toString() fills the %s
	 * segment.
	 */
	@Override
	public List<User> getFriends(int userId, Partner partner)
			throws ResponseException {
		String url = createUrl(GET_FRIENDS_IN_PARTNER_URL, userId,
				partner.toString());
		IResponseParser<List<User>> parser = createFriendListParser();
		Response<List<User>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FRIENDS) {
				return new ArrayList<User>();
			}
			throw e;
		}
		return response.getValue();
	}

	@Override
	public List<User> getFriendsRequests(int userId) throws ResponseException {
		String url = createUrl(GET_FRIENDS_REQUESTS_URL, userId);
		IResponseParser<List<User>> parser = createFriendListParser();
		Response<List<User>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			// ERROR_GENERIC is also read as "no requests", so any failure reporting that code
			// returns an empty list instead of throwing.
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FRIEND_REQUESTS || e.getErrorCode() == ERROR_GENERIC) {
				// No FriendRequests
				return new ArrayList<User>();
			}
			throw e;
		}
		return response.getValue();
	}

	/**
	 * ERROR_USER_HAS_NOT_INVITED_FRIENDS becomes an empty list; other codes are rethrown.
	 */
	@Override
	public List<User> getInvitedUsers(int userId) throws ResponseException {
		String url = createUrl(GET_INVITED_FRIENDS_URL, userId);
		IResponseParser<List<User>> parser = createFriendListParser();
		Response<List<User>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NOT_INVITED_FRIENDS) {
				// No invited friends
				return new ArrayList<User>();
			}
			throw e;
		}
		return response.getValue();
	}

	@Override
	public List<User> getUsersInApplication() throws ResponseException {
		String url = createApplicationUrl(GET_USERS_IN_APPLICATION_URL);
		// The count is joined with a leading &, so it is added after whatever query part the URL
		// from createApplicationUrl already carries.
		url += "&count=" + NUM_USERS_TO_FETCH;
		IResponseParser<List<User>> parser = createUserListParser();
		Response<List<User>> response = doGet(parser, url);
		return response.getValue();
	}
	
	/**
	 * The application key from getServiceInfo fills %s and groupId fills %d; the long groupId
	 * matches the %d placeholder.
	 */
	@Override
	public List<User> getUsersInGroup(long groupId) throws ResponseException {
		String url = createUrl(GET_USERS_IN_GROUP_URL,getServiceInfo().getApplicationKey(), groupId); 
		IResponseParser<List<User>> parser = createUserListParser();
		Response<List<User>> response = doGet(parser, url);
		return response.getValue();
	}
	
	/**
	 * Only the application key is substituted; the userGroups path has no other placeholder.
	 */
	@Override
	public List<User> getUsersMatch() throws ResponseException {
		String url = createUrl(GET_USER_MATCH_URL,getServiceInfo().getApplicationKey()); 
		IResponseParser<List<User>> parser = createUserListParser();
		Response<List<User>> response = doGet(parser, url);
		return response.getValue();
	}

	/**
	 * Posts only the groups whose isChecked() is true, each as a UserGroup element holding its id;
	 * if none are checked, an empty ArrayOfUserGroup is sent.
	 */
	@Override
	public List<UserGroup> createUserGroup(List<UserGroup> usergroups) throws ResponseException {
		String url = createUrl(CREATE_USER_GROUP_URL);
		StringBuilder xmlBuilder = createPostBuilder("ArrayOfUserGroup");
		for(UserGroup userGroup : usergroups){
			if(userGroup.isChecked()){
				startPostElement(xmlBuilder, "UserGroup");
				addPostElement(xmlBuilder, "UserGroupId", userGroup.getUserGroupId());
				endPostElement(xmlBuilder, "UserGroup");
			}
		}
		endPostElement(xmlBuilder, "ArrayOfUserGroup");
		String data =xmlBuilder.toString();
		IResponseParser<List<UserGroup>> parser = createUserGroupsParser();
		Response<List<UserGroup>> response = doPost(parser, url, data);
		return response.getValue();
	}
	

	/**
	 * Each user produces at most one Friend element, keyed by the first identifier present in this
	 * order: non-zero user id, email, Facebook id, then Twitter name. A user with none of these is
	 * silently skipped, and an empty list posts an empty Friends element.
	 */
	@Override
	public String inviteFriends(int userId, List<User> users)
			throws ResponseException {
		String url = createUrl(INVITE_FRIENDS_URL);
		StringBuilder xmlBuilder = createPostBuilder("Invite");
		xmlBuilder.append("<UserId>").append(userId).append("</UserId>");
		xmlBuilder.append("<Friends>");
		for (User user : users) {
			
			// StringEscapeUtils.escapeXml returns null for a null input, so the null checks below
			// still see whether each field was set, now on its escaped form.
			String name = StringEscapeUtils.escapeXml(user.getUserName());
			int aUserId = user.getUserId();
			String emailAddress = StringEscapeUtils.escapeXml(user.getEmailAddress());
			String facebookUserId = StringEscapeUtils.escapeXml(user.getFacebookUserId());
			String twitterUserName=StringEscapeUtils.escapeXml(user.getTwitterUserName());
			
			// A user id of 0 counts as absent. For example, a user with id 0, no email and
			// Facebook id "abc" is sent as a Friend holding only FacebookUserId, plus Name if one
			// is set.
			if(aUserId != 0) {
				xmlBuilder.append("<Friend>");
				xmlBuilder.append("<UserId>").append(aUserId).append("</UserId>");
				if(name != null) {
					xmlBuilder.append("<Name>").append(name).append("</Name>");
				}
				xmlBuilder.append("</Friend>");
			} else if(emailAddress != null) {
				xmlBuilder.append("<Friend>");
				xmlBuilder.append("<EmailAddress>").append(emailAddress).append("</EmailAddress>");
				if(name != null) {
					xmlBuilder.append("<Name>").append(name).append("</Name>");
				}
				xmlBuilder.append("</Friend>");
			} 
			else if(facebookUserId != null) {
				xmlBuilder.append("<Friend>");
				xmlBuilder.append("<FacebookUserId>").append(facebookUserId).append("</FacebookUserId>"); 
				if(name != null) {
					xmlBuilder.append("<Name>").append(name).append("</Name>");
				}
				xmlBuilder.append("</Friend>");
			}
			else if(twitterUserName != null) {
					xmlBuilder.append("<Friend>");
					xmlBuilder.append("<TwitterUserName>").append(twitterUserName).append("</TwitterUserName>"); 
					if(name != null) {
						xmlBuilder.append("<Name>").append(name).append("</Name>");
					}
					xmlBuilder.append("</Friend>");
			}	
		}
		xmlBuilder.append("</Friends>");
		xmlBuilder.append("</Invite>");

		IResponseParser<String> parser = createStringParser("InviteFriendsResponse");
		Response<String> response = doPost(parser, url, xmlBuilder.toString());
		return response.getValue();
	}
	
	/**
	 * Both ids are ints written straight into the XML; the parser reads the RemoveFriendResponse
	 * element.
	 */
	@Override
	public String removeFriend(int userId, int friendUserId) throws ResponseException {
		String url = createUrl(FRIENDS_REMOVE_URL);
		StringBuilder xmlBuilder = createPostBuilder("RemoveFriend");
		xmlBuilder.append("<UserId>").append(userId).append("</UserId>");
		xmlBuilder.append("<FriendUserId>").append(friendUserId).append("</FriendUserId>");
		xmlBuilder.append("</RemoveFriend>");

		IResponseParser<String> parser = createStringParser("RemoveFriendResponse");
		Response<String> response = doPost(parser, url, xmlBuilder.toString());
		return response.getValue();
	}
	
	/**
	 * The parsed response is discarded. If doPost throws, the exception propagates; otherwise the
	 * literal "success" is always returned.
	 */
	@Override
	public String unFollow(int userId) throws ResponseException {
		String url = createUrl(UNFOLLOW_URL);
		IResponseParser<List<User>> parser = createUserListParser();
		String unFollowData=buildConnectionData(userId);
		doPost(parser, url,unFollowData );
		return "success";
	}
	/**
	 * Same Connection body as unFollow, but the response is parsed as a User and returned.
	 */
	@Override
	public User follow(int userId) throws ResponseException {
		String url = createUrl(FOLLOW_URL);
		IResponseParser<User> parser = createUserParser();
		String unFollowData=buildConnectionData(userId);
		Response<User> response=	doPost(parser, url,unFollowData);
		return response.getValue();
	}
	/**
	 * Only the message body is escaped; both user ids are ints and go in unescaped.
	 */
	@Override
	public String mailUser(int userId, int friendUserId, String message)
			throws ResponseException {
		String url = createUrl(MAIL_USER_URL);
		StringBuilder xmlBuilder = createPostBuilder("UserMessage");
		xmlBuilder.append("<FromUserId>").append(userId).append("</FromUserId>");
		xmlBuilder.append("<ToUserId>").append(friendUserId).append("</ToUserId>");
		xmlBuilder.append("<Body>").append(StringEscapeUtils.escapeXml(message)).append("</Body>");
		xmlBuilder.append("</UserMessage>");

		IResponseParser<String> parser = createStringParser("MailUserResponse");
		Response<String> response = doPost(parser, url, xmlBuilder.toString());
		return response.getValue();
	}
	
	@Override
	public UserActivity getUserActivity(int userId) throws ResponseException {
		String url = createUrl(GET_ACTIVITY_URL, userId);
		IResponseParser<UserActivity> parser = createUserActivityParser();
		Response<UserActivity> response = doGet(parser, url);
		return response.getValue();
	}
	
	/**
	 * ERROR_USER_HAS_NO_FAVORITES turns into a new empty list instead of an exception.
	 */
	@Override
	public List<UserFavorite> getFavorites(int userId) throws ResponseException {
		String url = createUrl(GET_USER_FAVORITES_URL, userId);
		IResponseParser<List<UserFavorite>> parser = createUserFavoriteListParser();
		Response<List<UserFavorite>> response;
		try {
			response = doGet(parser, url);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FAVORITES) {
				return new ArrayList<UserFavorite>();
			}
			throw e;
		}
		return response.getValue();
	}
	
	/**
	 * Both ids are converted to strings before being added, unlike the other builders, which pass
	 * ints straight to addPostElement.
	 */
	protected String buildUserFavoriteData(int userId, int itemId) {
		StringBuilder xmlBuilder = createPostBuilder("UserFavorite");
		addPostElement(xmlBuilder, "UserId", String.valueOf(userId));
		addPostElement(xmlBuilder, "ItemId", String.valueOf(itemId));
		endPostElement(xmlBuilder, "UserFavorite");
		return xmlBuilder.toString();
	}
	
	/**
	 * Returns the favorites list from the response; if the server reports
	 * ERROR_USER_HAS_NO_FAVORITES, the result is a new empty list.
	 */
	@Override
	public List<UserFavorite> createFavorite(int userId, int itemId, String activityId)
			throws ResponseException {
		String url = createUrl(CREATE_USER_FAVORITE_URL);
		url = appendActivityId(url, activityId);
		String data = buildUserFavoriteData(userId, itemId);
		IResponseParser<List<UserFavorite>> parser = createUserFavoriteListParser();
		Response<List<UserFavorite>> response;
		try {
			response = doPost(parser, url, data);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FAVORITES) {
				return new ArrayList<UserFavorite>();
			}
			throw e;
		}
		return response.getValue();
	}
	
	/**
	 * Same URL handling, body and error mapping as createFavorite, just sent to the delete
	 * endpoint.
	 */
	@Override
	public List<UserFavorite> deleteFavorite(int userId, int itemId, String activityId)
			throws ResponseException {
		String url = createUrl(DELETE_USER_FAVORITE_URL);
		url = appendActivityId(url, activityId);
		String data = buildUserFavoriteData(userId, itemId);
		IResponseParser<List<UserFavorite>> parser = createUserFavoriteListParser();
		Response<List<UserFavorite>> response;
		try {
			response = doPost(parser, url, data);
		} catch (ResponseException e) {
			if (e.getErrorCode() == ERROR_USER_HAS_NO_FAVORITES) {
				return new ArrayList<UserFavorite>();
			}
			throw e;
		}
		return response.getValue();
	}

	@Override
	public NotificationSettings getNotificationSettings(int userId)
			throws ResponseException {
		String url = createUrl(GET_NOTIFICATION_SETTINGS_URL, userId);
		IResponseParser<NotificationSettings> parser = createNotificationSettingsParser();
		Response<NotificationSettings> response = doGet(parser, url);
		return response.getValue();
	}
	
	protected String buildUpdateNotificationSettingsData(int userId, boolean send,
			boolean receive, int[] blockedUsers,
			int[] unBlockUsers) {
		StringBuilder xmlBuilder = createPostBuilder("NotificationSettings");
		addPostElement(xmlBuilder, "UserId", String.valueOf(userId));
		addPostElement(xmlBuilder, "Send", send);
		addPostElement(xmlBuilder, "Receive", receive);
		// A null array leaves out the BlockedUsers wrapper entirely, while an empty array sends an
		// empty wrapper; the unblock list below follows the same rule. Each id in an array becomes
		// its own BlockedUser element holding UserId.
		if(blockedUsers != null) {
			startPostElement(xmlBuilder, "BlockedUsers");
			for(int i=0; i<blockedUsers.length; i++) {
				startPostElement(xmlBuilder, "BlockedUser");
				addPostElement(xmlBuilder, "UserId", blockedUsers[i]);
				endPostElement(xmlBuilder, "BlockedUser");				
			}
			endPostElement(xmlBuilder, "BlockedUsers");
		}
		if(unBlockUsers != null) {
			startPostElement(xmlBuilder, "UnBlockUsers");
			for(int i=0; i<unBlockUsers.length; i++) {
				startPostElement(xmlBuilder, "UnBlockUser");
				addPostElement(xmlBuilder, "UserId", unBlockUsers[i]);
				endPostElement(xmlBuilder, "UnBlockUser");				
			}
			endPostElement(xmlBuilder, "UnBlockUsers");
		}
		endPostElement(xmlBuilder, "NotificationSettings");
		return xmlBuilder.toString();
	}
	
	@Override
	public NotificationSettings updateNotificationSettings(int userId, boolean send,
			boolean receive, int[] blockedUsers,
			int[] unBlockUsers) throws ResponseException {
		String url = createUrl(UPDATE_NOTIFICATION_SETTINGS_URL);
		String data = buildUpdateNotificationSettingsData(userId, send, receive, blockedUsers, unBlockUsers);
		IResponseParser<NotificationSettings> parser = createNotificationSettingsParser();
		Response<NotificationSettings> response = doPost(parser, url, data);
		return response.getValue();
	}
	
	/**
	 * Used for every partner except LinkedIn. Facebook sends the partner user id as FacebookUserId
	 * and Twitter as TwitterUserName; any other partner gets no id element at all.
	 */
	protected String buildUpdateUserTwitterOAuthTokenData(int userId,
			Partner partner, Mode mode, String partnerUserId, String token, 
			String tokenSecret, boolean isUpdate) {
		StringBuilder xmlBuilder = createPostBuilder("UserOAuthToken");
		addPostElement(xmlBuilder, "UserId", String.valueOf(userId));
		if (partner == Partner.facebook) {
			addPostElement(xmlBuilder, "FacebookUserId", partnerUserId);
		} else if (partner == Partner.twitter) {
			addPostElement(xmlBuilder, "TwitterUserName", partnerUserId);
		}
		// isUpdate false, the delete path, leaves out Token and TokenSecret completely rather than
		// sending them as nil.
		if(isUpdate) {
			addPostElementOrNil(xmlBuilder, "Token", token);
			addPostElementOrNil(xmlBuilder, "TokenSecret", tokenSecret);			
		}
		if (mode == Mode.client) {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "2");
		} else {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "1");
		}
		endPostElement(xmlBuilder, "UserOAuthToken");
		return xmlBuilder.toString();
	}

	/**
	 * LinkedIn variant. It writes ClientTypeId and, for LinkedIn, Verifier before the partner id
	 * element, which for LinkedIn is LinkedInId.
	 */
	protected String buildLinkedInOAuthData(int userId, Partner partner, Mode mode, String partnerUserId, String token, 
			String tokenSecret, String verifier, boolean isUpdate) {
		StringBuilder xmlBuilder = createPostBuilder("UserOAuthToken");
		addPostElement(xmlBuilder, "UserId", String.valueOf(userId));
		if(isUpdate) {
			addPostElementOrNil(xmlBuilder, "Token", token);
			addPostElementOrNil(xmlBuilder, "TokenSecret", tokenSecret);			
		}
		if (mode == Mode.client) {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "2");
		} else {
			addPostElementOrNil(xmlBuilder, "ClientTypeId", "1");
		}
		// The verifier is only written for LinkedIn, even though the Facebook and Twitter branches
		// below are also present in this builder.
		if (partner == Partner.linkedin) {
			addPostElementOrNil(xmlBuilder, "Verifier", verifier);	
		}
		if (partner == Partner.facebook) {
			addPostElement(xmlBuilder, "FacebookUserId", partnerUserId);
		} else if (partner == Partner.twitter) {
			addPostElement(xmlBuilder, "TwitterUserName", partnerUserId);
		} else if (partner == Partner.linkedin) {
			addPostElement(xmlBuilder, "LinkedInId", partnerUserId);
		}
		endPostElement(xmlBuilder, "UserOAuthToken");
		return xmlBuilder.toString();
	}
	
	/**
	 * userId fills %d and the keywords fill %s in the search path; the list of users is returned
	 * as parsed.
	 */
	@Override
	public List<User> searchNonFiendsUsersByKeywords(int userId, String keyWords) throws ResponseException {
		String url = createUrl(SEARCH_NON_FRIENDS_USER_URL, userId, keyWords);
		IResponseParser<List<User>> parser = createUserListParser();
		Response<List<User>> response = doGet(parser, url);
		return response.getValue();
	}
	
	/**
	 * Keywords are the only substitution; this search is not tied to a user id.
	 */
	@Override
	public List<User> searchUserByKeywords(String keyWords) throws ResponseException {
		String url = createUrl(SEARCH_USER, keyWords);
		IResponseParser<List<User>> parser = createUserListParser();
		Response<List<User>> response = doGet(parser, url);
		return response.getValue();
	}
	
	@Override
	public String updateUserOAuthToken(int userId, Partner partner,
			Mode mode, String partnerUserId, String token, String secret, String verifier) throws ResponseException {
		String url = createUrl(UPDATE_USER_OAUTH_TOKEN_URL);
		String data;
		// LinkedIn is routed to its own builder because it also carries the verifier and a
		// LinkedInId; all other partners use the Facebook/Twitter builder with isUpdate true.
		if (partner == Partner.linkedin) {
			data = buildLinkedInOAuthData(userId, partner, mode, partnerUserId, token, secret, verifier, true);
		} else {
			data = buildUpdateUserTwitterOAuthTokenData(userId, partner, mode,
					partnerUserId, token, secret, true);
		}
		
		IResponseParser<String> parser = createStringParser("UserOAuthTokenResponse");
		Response<String> response = doPost(parser, url, data);
		return response.getValue();
	}

	@Override
	public String deleteUserOAuthToken(int userId, Partner partner, Mode mode,
			String partnerUserId) throws ResponseException {
		String url = createUrl(DELETE_USER_OAUTH_TOKEN_URL);
		String data;
		// Passes null token, secret and verifier with isUpdate false. The token fields are
		// therefore left out, but for LinkedIn the null verifier is still handed to
		// addPostElementOrNil.
		if (partner == Partner.linkedin) {
			data = buildLinkedInOAuthData(userId, partner, mode, partnerUserId, null, null, null, false);
		} else {
			data = buildUpdateUserTwitterOAuthTokenData(userId, partner, mode,
					partnerUserId, null, null, false);
		}
		IResponseParser<String> parser = createStringParser("UserOAuthTokenResponse");
		Response<String> response = doPost(parser, url, data);
		return response.getValue();
	}
	

	/**
	 * Factory hooks a subclass fills in; each request method asks for a fresh parser by calling
	 * one of these before sending.
	 */
	protected abstract IResponseParser<LeaderBoard> createLeaderboardParser();

	protected abstract IResponseParser<User> createUserParser();

	protected abstract IResponseParser<List<User>> createUserListParser();

	protected abstract IResponseParser<List<UserGroup>> createUserGroupsParser();
	
	protected abstract IResponseParser<List<User>> createFriendListParser();

	protected abstract IResponseParser<List<Event>> createEventListParser();

	/**
	 * The elementName argument is the response element the caller expects, for example
	 * "ResetPasswordResponse" or "UserOAuthTokenResponse".
	 */
	protected abstract IResponseParser<String> createStringParser(
			String elementName);

	protected abstract IResponseParser<UserActivity> createUserActivityParser();
	
	protected abstract IResponseParser<List<UserFavorite>> createUserFavoriteListParser();

	protected abstract IResponseParser<NotificationSettings> createNotificationSettingsParser();

}
