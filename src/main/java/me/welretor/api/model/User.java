package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Basic entity class for a user.<br>
 * 
 */
public class User implements Cloneable, Serializable {
	/**
	 * Part of the serialized form. Changing it makes previously serialized users fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** Id for the current user. */
	private int userId;

	/** User name for the current user. */
	private String userName;

	/** First name of the current user.. */
	private String firstName;

	/** Last name of the current user. */
	private String lastName;

	/** State of the current user. */
	private boolean isDisabled;

	/** Image url for the current user. */
	private String imageUrl;

	/** Email address for the current user. */
	private String emailAddress;

	/** Flag if the current user wants messages. */
	private boolean wantsMessage;

	/** Title of the current user. */
	private String title;

	/** Company of the current user. */
	private String company;

	/** Phone number of the current user. */
	private String phone;

	/** City of the current user. */
	private String city;

	/** Facebook user id of the current user. */
	private String facebookUserId;

	/** Twitter user name of the current user. */
	private String twitterUserName;

	/** LinkedIn id of the current user. */
	private String linkedInId;

	/** Points of the current user. */
	private String points;

	/** Rank of the current user. */
	private String rank;

	private String registrationId;

	/** Bio of the current user */
	private String bio;

	/**
	 * Stored as is_followed_by_current_user and read back from cursor column 20.
	 */
	private boolean isFollowedByCurrentUser;

	/**
	 * Stored as is_following_current_user and read back from cursor column 21.
	 */
	private boolean isFollowingCurrentUser;

	/** OAuth information */
	private boolean isOAuthConnectedToFacebook;
	private boolean isOAuthConnectedToTwitter;
	private boolean isOAuthConnectedToLinkedIn;

	/**
	 * Shallow copy through Object.clone. Every field is a primitive or an immutable String, so the
	 * copy shares no mutable state with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Sort the list by user name.
	 * 
	 * @param listUsers
	 *            List to be sorted.
	 */
	public static void orderList(List<User> listUsers) {
		// Sorts the given list in place by user name, ignoring case. A user with a null user name
		// makes the comparison throw NullPointerException.
		Collections.sort(listUsers, new Comparator<User>() {

			@Override
			public int compare(User object1, User object2) {
				return object1.getUserName().compareToIgnoreCase(
						object2.getUserName());
			}

		});
	}

	/**
	 * Search in the list if there is an equal email address of the given user,
	 * if so the found user will be returned.
	 * <p>
	 * NOTE: case is not relevant.
	 * 
	 * @param listUsers
	 *            List of users to search in.
	 * @param aUser
	 *            User to find.
	 * @return {@link User} or null if not found.
	 */
	public static User getByEmail(List<User> listUsers, User aUser) {
		// Returns the first user whose email matches, ignoring case. Null emails never match, so
		// if aUser has no email the result is always null.
		User retVal = null;
		for (User u : listUsers) {
			String em1 = aUser.getEmailAddress();
			String em2 = u.getEmailAddress();
			if ((em1 != null) && (em2 != null)
					&& (em1.compareToIgnoreCase(em2) == 0)) {
				retVal = u;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Search in the list if there is an equal user id of the given user, if so
	 * the found user will be returned.
	 * 
	 * @param listUsers
	 *            List of users to search in.
	 * @param aUserId
	 *            User id to find.
	 * @return {@link User} or null if not found.
	 */
	public static User getByUserId(List<User> listUsers, int aUserId) {
		// Compares against getUserId(), which prefers a positive id over userId. A user is
		// therefore found by its effective id rather than the raw userId field. Returns the first
		// match, or null.
		User retVal = null;
		for (User u : listUsers) {
			if (u.getUserId() == aUserId) {
				retVal = u;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Filters the list by the given text, choosing the users which may contain
	 * the given text in the user name, first name or last name or company
	 * (case-insensitive).<br>
	 * It will return a new list with the results.
	 * 
	 * @param listUsers
	 *            List to filter of {@link User} objects.
	 * @param aFilterText
	 *            Text to filter by.
	 * @return {@link List} The new filtered list.
	 */
	public static List<User> filterListByName(List<User> listUsers,
			String aFilterText) {
		// When the filter is null or empty, or the list is null or empty, the input list itself
		// comes back, not a copy. A null list returns null.
		List<User> retVal = listUsers;

		// Check if filter is null.
		if ((aFilterText != null) && !("".compareTo(aFilterText) == 0)
				&& (listUsers != null) && !(listUsers.size() == 0)) {
			// Both the filter and the searched fields are lowercased with the default locale, so
			// the match ignores case. A filter of only spaces becomes empty after trimming, and
			// every user with at least one non-null searched field then matches.
			aFilterText = aFilterText.trim()
					.toLowerCase(Locale.getDefault());

			// A new list is returned from here on, so adding to or removing from the result leaves
			// the input untouched.
			retVal = new ArrayList<User>(listUsers.size());
			for (User aUser : listUsers) {
				// A user is kept when any of user name, first name, last name or company contains
				// the filter. Null fields are skipped rather than failing.
				if (((aUser.getUserName() != null) && aUser
						.getUserName().toLowerCase(Locale.getDefault())
						.contains(aFilterText))
						|| ((aUser.getFirstName() != null) && aUser
								.getFirstName().toLowerCase(Locale.getDefault())
								.contains(aFilterText))
						|| ((aUser.getLastName() != null) && aUser.getLastName()
								.toLowerCase(Locale.getDefault())
								.contains(aFilterText))
						|| ((aUser.getCompany() != null) && aUser.getCompany()
								.toLowerCase(Locale.getDefault())
								.contains(aFilterText))) {
					retVal.add(aUser);
				}
			}
		}

		return retVal;
	}

	/**
	 * Initializes the user id of the current user.
	 * 
	 * @param aUserId
	 *            The user id of the current user.
	 * */
	public void setUserId(int aUserId) {
		// Writes only the raw field. getUserId still returns id while id is positive.
		userId = aUserId;
	}

	/**
	 * Obtains the user id of the current user.
	 * 
	 * @return The user id of the current user.
	 * 
	 */
	public int getUserId() {
		// A positive id wins over userId. For example, id 0 and userId 42 give 42, and id 7 and
		// userId 42 give 7. getId() applies the same rule, so both getters always agree.
		return id > 0 ? id : userId;
	}

	/**
	 * Initializes the user name of the current user.
	 * 
	 * @param aUserName
	 *            The user name of the current user.
	 * 
	 */
	public void setUserName(String aUserName) {
		userName = aUserName;
	}

	/**
	 * Obtains the user name of the current user.
	 * 
	 * @return The user name of the current user.
	 * 
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Initializes the first name of the current user.
	 * 
	 * @param aFirstName
	 *            The first name of the current user.
	 * 
	 */
	public void setFirstName(String aFirstName) {
		firstName = aFirstName;
	}

	/**
	 * Obtains the first name of the current user.
	 * 
	 * @return The first name of the current user.
	 * 
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Initializes the last name of the current user.
	 * 
	 * @param aLastName
	 *            The last name of the current user.
	 * 
	 */
	public void setLastName(String aLastName) {
		lastName = aLastName;
	}

	/**
	 * Obtains the last name of the current user.
	 * 
	 * @return The last name of the current user.
	 * 
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Initializes the state of the current user.
	 * 
	 * @param aIsDisabled
	 *            The state of the current user.
	 * 
	 */
	public void setDisabled(boolean aIsDisabled) {
		isDisabled = aIsDisabled;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Obtains the state of the current user.
	 * 
	 * @return The state of the current user.
	 * 
	 */
	public boolean isDisabled() {
		return isDisabled;
	}

	/**
	 * Initializes the image url of the current user.
	 * 
	 * @param aImageUrl
	 *            The image url of the current user.
	 * 
	 */
	public void setImageUrl(String aImageUrl) {
		imageUrl = aImageUrl;
	}

	/**
	 * Obtains the image url of the current user.
	 * 
	 * @return The image url of the current user.
	 * 
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Initializes the email address of the current user.
	 * 
	 * @param aEmailAddress
	 *            The email address of the current user.
	 * 
	 */
	public void setEmailAddress(String aEmailAddress) {
		emailAddress = aEmailAddress;
	}

	/**
	 * Obtains the email address of the current user.
	 * 
	 * @return The email address of the current user.
	 * 
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Initializes the title of the current user.
	 * 
	 * @param aTitle
	 *            The title of the current user.
	 * 
	 */
	public void setTitle(String aTitle) {
		title = aTitle;
	}

	/**
	 * Obtains the title of the current user.
	 * 
	 * @return The title of the current user.
	 * 
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Initializes the company of the current user.
	 * 
	 * @param aCompany
	 *            The company of the current user.
	 * 
	 */
	public void setCompany(String aCompany) {
		company = aCompany;
	}

	/**
	 * Obtains the company of the current user.
	 * 
	 * @return The company of the current user.
	 * 
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * Initializes the phone of the current user.
	 * 
	 * @param aPhone
	 *            The phone of the current user.
	 * 
	 */
	public void setPhone(String aPhone) {
		phone = aPhone;
	}

	/**
	 * Obtains the phone of the current user.
	 * 
	 * @return The phone of the current user.
	 * 
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Initializes the facebook user id of the current user.
	 * 
	 * @param aFacebookUserId
	 *            The facebook user id of the current user.
	 * 
	 */
	public void setFacebookUserId(String aFacebookUserId) {
		facebookUserId = aFacebookUserId;
	}

	/**
	 * Obtains the facebook user id of the current user.
	 * 
	 * @return The facebook user id of the current user.
	 * 
	 */
	public String getFacebookUserId() {
		return facebookUserId;
	}

	/**
	 * Initializes the twitter user name of the current user.
	 * 
	 * @param aTwitterUserName
	 *            The twitter user name of the current user.
	 * 
	 */
	public void setTwitterUserName(String aTwitterUserName) {
		twitterUserName = aTwitterUserName;
	}

	/**
	 * Obtains the twitter user name of the current user.
	 * 
	 * @return The twitter user name of the current user.
	 * 
	 */
	public String getTwitterUserName() {
		return twitterUserName;
	}

	/**
	 * Initializes the wants message of the current user.
	 * 
	 * @param aIsWantsMessage
	 *            The wants message of the current user.
	 * 
	 */
	public void setWantsMessage(boolean aIsWantsMessage) {
		wantsMessage = aIsWantsMessage;
	}

	/**
	 * Obtains the wants message of the current user.
	 * 
	 * @return True if the current user wants message, false otherwise.
	 * 
	 */
	public boolean isWantsMessage() {
		return wantsMessage;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}

		if (!(obj instanceof User)) {
			return false;
		}

		User aObj = (User) obj;

		return (userId == aObj.userId)
				&& ObjectUtils.isEqual(userName, aObj.userName)
				&& ObjectUtils.isEqual(firstName, aObj.firstName)
				&& ObjectUtils.isEqual(lastName, aObj.lastName)
				&& ObjectUtils.isEqual(
						Boolean.valueOf(isDisabled), Boolean.valueOf(aObj.isDisabled))
				&& ObjectUtils.isEqual(imageUrl, aObj.imageUrl)
				&& ObjectUtils.isEqual(emailAddress, aObj.emailAddress)
				&& ObjectUtils.isEqual(title, aObj.title)
				&& ObjectUtils.isEqual(company, aObj.company)
				&& ObjectUtils.isEqual(phone, aObj.phone)
				&& ObjectUtils.isEqual(city, aObj.city)
				&& ObjectUtils.isEqual(facebookUserId, aObj.facebookUserId)
				&& ObjectUtils.isEqual(twitterUserName, aObj.twitterUserName)
				&& ObjectUtils.isEqual(linkedInId, aObj.linkedInId)
				&& ObjectUtils.isEqual(
						Boolean.valueOf(wantsMessage), Boolean.valueOf(aObj.wantsMessage))
				&& ObjectUtils.isEqual(
						Boolean.valueOf(isOAuthConnectedToFacebook), Boolean.valueOf(aObj.isOAuthConnectedToFacebook))
				&& ObjectUtils.isEqual(
						Boolean.valueOf(isOAuthConnectedToTwitter), Boolean.valueOf(aObj.isOAuthConnectedToTwitter))
				&& ObjectUtils.isEqual(
						Boolean.valueOf(isOAuthConnectedToLinkedIn), Boolean.valueOf(aObj.isOAuthConnectedToLinkedIn))
				&& ObjectUtils.isEqual(bio, aObj.bio);
	}

	@Override
	public int hashCode() {
		return userId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("User [");
		sb.append(" userId='").append(userId).append("'");
		sb.append(" userName='").append(userName).append("'");
		sb.append(" firstName='").append(firstName).append("'");
		sb.append(" lastName='").append(lastName).append("'");
		sb.append(" isDisabled='").append(isDisabled).append("'");
		sb.append(" imageUrl='").append(imageUrl).append("'");
		sb.append(" emailAddress='").append(emailAddress).append("'");
		sb.append(" title='").append(title).append("'");
		sb.append(" company='").append(company).append("'");
		sb.append(" phone='").append(phone).append("'");
		sb.append(" city='").append(city).append("'");
		sb.append(" facebookUserId='").append(facebookUserId).append("'");
		sb.append(" twitterUserName='").append(twitterUserName).append("'");
		sb.append(" linkedInId='").append(linkedInId).append("'");
		sb.append(" wantsMessage='").append(wantsMessage).append("'");
		sb.append(" isOAuthConnectedToFacebook='")
				.append(isOAuthConnectedToFacebook).append("'");
		sb.append(" isOAuthConnectedToTwitter='")
				.append(isOAuthConnectedToTwitter).append("'");
		sb.append(" isOAuthConnectedToLinkedIn='")
				.append(isOAuthConnectedToLinkedIn).append("'");
		sb.append(" bio='").append(bio).append("'");
		sb.append(" isFollowingCurrentUser='").append(isFollowingCurrentUser)
				.append("'");
		sb.append(" isFOllowedByCurrentUser='").append(isFollowedByCurrentUser)
				.append("'");
		sb.append(" passwordToken='").append(passwordToken).append("'");
		sb.append(" isExhibitor='").append(isExhibitor).append("'");
		sb.append(" ]");
		return sb.toString();
	}

	/**
	 * @return the points
	 */
	public String getPoints() {
		return points;
	}

	/**
	 * @param points
	 *            the points to set
	 */
	public void setPoints(String points) {
		this.points = points;
	}

	/**
	 * @return the rank
	 */
	public String getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(String rank) {
		this.rank = rank;
	}

	/**
	 * @return the registrationId
	 */
	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * @param registrationId
	 *            the registrationId to set
	 */
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Returns just the initial of the last name if given (with a period)
	 * returning, in most cases, first name plus space plus last name initial.
	 * <br>
	 * If no first name, but has last name, use last name (character limited).
	 * <br>
	 * If no first or last name, just use userName.
	 * 
	 * @return User view name (character limited).
	 */
	public String createUserViewName() {
		return createUserViewName(true);
	}

	/**
	 * Returns just the initial of the last name if given returning in most
	 * cases first name plus space plus last name initial.<br>
	 * If no first name, but has last name, use last name (character limited).
	 * <br>
	 * If no first or last name, just use userName.
	 * 
	 * @param period
	 *            Define if a period will be added to the result.
	 * @return User view name (character limited).
	 */
	public String createUserViewName(boolean period) {
		String userViewName = "";
		// isBlank treats null, empty and whitespace-only names as missing.
		if (StringUtils.isBlank(firstName)) { // NO first name
			if (StringUtils.isBlank(lastName)) { // NO last name
				userViewName = userName;
			} else { // Has last name.
				userViewName = lastName;
			}
		} else { // Has first name.
			if (StringUtils.isNotBlank(lastName)) { // Has last name.
				// For example, first name "Ann" and last name "Lee" give "Ann L", plus a period
				// when period is true.
				userViewName = firstName + " " + lastName.substring(0, 1); // NOI18N
				if (period) {
					userViewName += "."; // NOI18N
				}
			} else { // Has just first name.
				userViewName = firstName;
			}
		}
		// Cap user view name.
		if ((userViewName != null) && (userViewName.length() > 12)) {
			userViewName = userViewName.substring(0, 12) + ".."; // NOI18N
		}
		// Ensure a non-null
		if (userViewName == null) {
			userViewName = "";
		}

		return userViewName;
	}

	/**
	 * Reads the cursor's current row by fixed column index, so the projection must list the
	 * columns in exactly this order. Column 0 is not read. Fields with no column here (id, points,
	 * rank, password token, exhibitor, guest) keep their defaults, and isProfileSetup stays true.
	 */
	public static User createUserFromCursor(Cursor data) {

		User user = new User();
		user.setBio(data.getString(3));
		user.setCity(data.getString(2));
		user.setCompany(data.getString(4));
		user.setDisabled(data.getInt(12) > 0);

		user.setEmailAddress(data.getString(5));
		user.setFacebookUserId(data.getString(6));
		user.setLinkedInId(data.getString(22));
		user.setFirstName(data.getString(7));

		user.setImageUrl(data.getString(8));
		user.setLastName(data.getString(13));
		// Integer columns count as true only when greater than 0, matching the 1 or 0 that
		// ContentValues booleans are stored as.
		user.setOAuthConnectedToFacebook(data.getInt(9) > 0);
		user.setOAuthConnectedToTwitter(data.getInt(10) > 0);
		user.setOAuthConnectedToLinkedIn(data.getInt(11) > 0);
		user.setPhone(data.getString(14));
		user.setRegistrationId(data.getString(15));
		user.setTitle(data.getString(16));
		user.setTwitterUserName(data.getString(17));
		// id is left at 0, so getUserId returns this column's value.
		user.setUserId(data.getInt(1));
		user.setUserName(data.getString(18));

		user.setWantsMessage(data.getInt(19) > 0);

		user.setFollowedByCurrentUser(data.getInt(20) > 0);
		user.setFollowingCurrentUser(data.getInt(21) > 0);

		return user;
	}

	/**
	 * Same columns as the single-argument overload, plus the is_complete flag.
	 */
	public static ContentValues getContentValuesForUser(User user,
			boolean isComplete) {
		ContentValues cv = getContentValuesForUser(user);
		cv.put("is_complete", isComplete);

		return cv;
	}

	/**
	 * Builds the row written for a user. Points, rank, id, password token and the exhibitor, guest
	 * and profile flags are not stored, so a user read back through createUserFromCursor lacks
	 * them.
	 */
	public static ContentValues getContentValuesForUser(User user) {
		ContentValues cv = new ContentValues();
		// Goes through getUserId, so a positive id is stored in user_id in place of userId.
		cv.put("user_id", user.getUserId());
		cv.put("user_name", user.getUserName());
		// Names, title and company are stripped of surrounding whitespace before storage, and
		// strip leaves null as null. The other text columns are stored as given.
		cv.put("first_name", StringUtils.strip(user.getFirstName()));
		cv.put("last_name", StringUtils.strip(user.getLastName()));
		cv.put("is_disabled", user.isDisabled());
		cv.put("image_url", user.getImageUrl());
		cv.put("email_address", user.getEmailAddress());
		cv.put("wants_message", user.isWantsMessage());
		cv.put("title", StringUtils.strip(user.getTitle()));
		cv.put("company", StringUtils.strip(user.getCompany()));
		cv.put("phone", user.getPhone());
		cv.put("city", user.getCity());
		cv.put("facebook_user_id", user.getFacebookUserId());
		cv.put("twitter_user_name", user.getTwitterUserName());
		cv.put("linked_in_id", user.getLinkedInId());
		cv.put("is_oauth_connected_to_facebook",
				user.isOAuthConnectedToFacebook());
		cv.put("is_oauth_connected_to_twitter",
				user.isOAuthConnectedToTwitter());
		cv.put("is_oauth_connected_to_linkedin",
				user.isOAuthConnectedToLinkedIn());
		cv.put("bio", user.getBio());
		cv.put("registration_id", user.getRegistrationId());

		cv.put("is_followed_by_current_user",
				user.isFollowedByCurrentUser());
		cv.put("is_following_current_user",
				user.isFollowingCurrentUser());

		return cv;
	}

	/**
	 * userId goes to connection_user_id and userFollowedById to following_user_id. Swapping the
	 * arguments reverses the relation.
	 */
	public static ContentValues getContentValuesForConnection(int userId,
			int userFollowedById) {
		ContentValues cv = new ContentValues();

		cv.put("connection_user_id", userId);
		cv.put("following_user_id", userFollowedById);

		return cv;
	}

	/** Id of the current user. */
	private int id;
	/** Password token of the current user. */
	private String passwordToken;
	/** Flag if user is exhibitor in the current event. */
	private boolean isExhibitor;

	/** Flag to identify if a profile is complete or if information is missing. */
	private boolean isProfileSetup = true;

	private boolean isGuest;

	public boolean isGuest() {
		return this.isGuest;
	}
	
	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	/**
	 * Initializes the id of the current user.
	 * 
	 * @param theId
	 *            The id of the current user.
	 * 
	 */
	public void setId(int theId) {
		// A positive value overrides userId in both getId and getUserId. Zero or a negative value
		// lets userId show through.
		id = theId;
	}

	public int getId() {
		return (id > 0) ? id : userId;
	}

	/**
	 * Obtains the password token of the current user.
	 * 
	 * @return The password token of the current user.
	 * 
	 */
	public String getPasswordToken() {
		return passwordToken;
	}

	/**
	 * Initializes the password token of the current user.
	 * 
	 * @param aPasswordToken
	 *            The password token of the current user.
	 * 
	 */
	public void setPasswordToken(String aPasswordToken) {
		passwordToken = aPasswordToken;
	}

	/**
	 * Obtains the status of the exhibitor of the current user.
	 * 
	 * @return The status of the exhibitor of the current user.
	 * 
	 */
	public boolean isExhibitor() {
		return isExhibitor;
	}

	/**
	 * Initializes the status of the exhibitor of the current user.
	 * 
	 * @param aIsExhibitor
	 *            The status of the exhibitor of the current user.
	 * 
	 */
	public void setExhibitor(boolean aIsExhibitor) {
		isExhibitor = aIsExhibitor;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public boolean isFollowedByCurrentUser() {
		return isFollowedByCurrentUser;
	}

	public void setFollowedByCurrentUser(boolean isFollowedByCurrentUser) {
		this.isFollowedByCurrentUser = isFollowedByCurrentUser;
	}

	public boolean isFollowingCurrentUser() {
		return isFollowingCurrentUser;
	}

	public void setFollowingCurrentUser(boolean isFollowingCurrentUser) {
		this.isFollowingCurrentUser = isFollowingCurrentUser;
	}

	public boolean isProfileSetup() {
		return isProfileSetup;
	}

	public void setProfileSetup(boolean isProfileSetup) {
		this.isProfileSetup = isProfileSetup;
	}

	/**
	 * @return the isOAuthConnectedToFacebook
	 */
	public boolean isOAuthConnectedToFacebook() {
		return isOAuthConnectedToFacebook;
	}

	/**
	 * @param isOAuthConnectedToFacebook
	 *            the isOAuthConnectedToFacebook to set
	 */
	public void setOAuthConnectedToFacebook(boolean isOAuthConnectedToFacebook) {
		this.isOAuthConnectedToFacebook = isOAuthConnectedToFacebook;
	}

	/**
	 * @return the isOAuthConnectedToTwitter
	 */
	public boolean isOAuthConnectedToTwitter() {
		return isOAuthConnectedToTwitter;
	}

	/**
	 * @param isOAuthConnectedToTwitter
	 *            the isOAuthConnectedToTwitter to set
	 */
	public void setOAuthConnectedToTwitter(boolean isOAuthConnectedToTwitter) {
		this.isOAuthConnectedToTwitter = isOAuthConnectedToTwitter;
	}

	/**
	 * @return the isOAuthConnectedToLinkedIn
	 */
	public boolean isOAuthConnectedToLinkedIn() {
		return isOAuthConnectedToLinkedIn;
	}

	/**
	 * @param isOAuthConnectedToLinkedIn
	 *            the isOAuthConnectedToLinkedIn to set
	 */
	public void setOAuthConnectedToLinkedIn(boolean isOAuthConnectedToLinkedIn) {
		this.isOAuthConnectedToLinkedIn = isOAuthConnectedToLinkedIn;
	}

	public String getLinkedInId() {
		return linkedInId;
	}

	public void setLinkedInId(String linkedInId) {
		this.linkedInId = linkedInId;
	}

}
