/*
 * Persists the app's state in Android SharedPreferences, split across two files. One is the global
 * "STATE" file, which holds the email, developer-mode location, install id, selected event JSON,
 * bundle id and global user. The other is a per-event file whose name is the current event config
 * id from EventConfigManager; it holds the logged-in user, tokens, flags, colors, check-in, sync
 * times, survey and menu state. Each accessor opens the relevant file, reads or writes a few keys
 * and commits synchronously. Check-in expiry is enforced lazily whenever check-in or sync-time
 * values are read.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.api.model.Admin;
import me.welretor.api.model.Colors;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.User;
import me.welretor.api.model.UserGroup;
import me.welretor.image.Utils;
import me.welretor.ui.OnboardingFlowActivity;

/**
 * Every synchronized member is static, so they all lock on StateManager.class; updateUser,
 * getUser, setColors, getSelectedEvent and formatSurveyWithItemIdKey take no lock.
 */
public class StateManager {

    /**
     * Name of the global preferences file; clearSharedPref leaves its contents alone except for
     * the email key.
     */
    public static final String PREFS_NAME = "STATE";
    /**
     * Lives in the per-event file, so each event keeps its own config-downloaded flag.
     */
    private static final String KEY_IS_CONFIG_DOWNLOADED = "isConfigDownloaded";

    /**
     * These keys are shared by both files; which file a key lands in depends on the method using
     * it (for example KEY_EMAIL goes to STATE and KEY_USER_ID to the per-event file).
     */
    public static final String KEY_AGENDA_NOTIFICATION = "agendaNotification";
    public static final String KEY_ASSETS_URL = "assetsUrl";
    public static final String KEY_BUNDLE_ID = "bundleId";
    public static final String KEY_BUSINESS_CHECKED_IN_ID = "businessCheckedInId";
    public static final String KEY_BUSINESS_CHECKED_IN_TS = "businessCheckedInTs";
    public static final String KEY_BUSINESS_CHECK_IN_ID = "businessCheckInId";
    public static final String KEY_EMAIL = "userEmail";
    public static final String KEY_GLOBAL_USER_EMAIL_ADDRESS = "globalUserEmailAddress";
    public static final String KEY_GLOBAL_USER_ID = "globalUserId";
    public static final String KEY_GLOBAL_USER_PASSWORD_TOKEN = "globalUserPasswordToken";
    public static final String KEY_GLOBAL_USER_TITLE = "globalUserTitle";
    public static final String KEY_GLOBAL_USER_UPDATED = "globalUserUpdated";
    public static final String KEY_GROUP_SELECTED = "groupSelected";
    public static final String KEY_IS_ASSET_DOWNLOADED = "isAssetsDownloaded";
    public static final String KEY_IS_EXHIBITOR = "isExhibitor";
    public static final String KEY_IS_IN_DEVELOPER_MODE = "isInDeveloperMode";
    public static final String KEY_IS_NEW_ACTIVITY_FEED = "isActivityFeed";
    public static final String KEY_LATITUDE = "latitude";
    /**
     * The stored key string is "kListTextColor". setColors matches incoming entries named
     * "kLinkTextColor" and writes them under this key, and getLinkTextColor reads it back, so the
     * constant and that literal must stay paired.
     */
    public static final String KEY_LINK_TEXT_COLOR = "kListTextColor";
    public static final String KEY_LOGGED_IN_FLAG = "loggedIn";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_MENU_SCROLL_POSITION = "scrollposition";
    public static final String KEY_MENU_SCROLL_POSITION_OFFSET = "scrollpositionoffset";
    public static final String KEY_MENU_SELECTED_ITEM = "selecteditem";
    public static final String KEY_NAV_DRAWER_OPENED = "navdraweropened";
    public static final String KEY_PASSWORD_TOKEN = "password_token";
    /**
     * This serves both as the name setColors matches (case-insensitively) and as the storage key;
     * keepPrimaryColor writes a formatted hex string to the same key.
     */
    public static final String KEY_PRIMARY_COLOR = "kPrimaryColor";
    public static final String KEY_PROFILE_UPDATED = "kProfileUpdated";
    public static final String KEY_PUSH_TO_FACEBOOK = "pushToFacebook";
    public static final String KEY_PUSH_TO_LINKEDIN = "pushToLinkedIn";
    public static final String KEY_PUSH_TO_TWITTER = "pushToTwitter";
    public static final String KEY_SAVE_SELECTED_GROUP = "selectedGroup";
    public static final String KEY_SECONDARY_COLOR = "kSecondaryColor";
    public static final String KEY_SOCIAL_SIGNUP_COMPLETE = "kSocialSignupComplete";
    public static final String KEY_SURVEY_STARTED = "surveyStarted";
    public static final String KEY_UPDATED_DATE = "updatedDate";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_WANTS_MESSAGES = "wantsMessages";

    /**
     * The file name is the current event config id, looked up on every call, so each per-event
     * accessor uses whichever event is current at that moment.
     */
    private static synchronized String getCurrentPrefName(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig().getId();
    }

    /**
     * Sets the flag one way only; the local literal equals KEY_PROFILE_UPDATED, so
     * isProfileUpdated sees it, and in this code only clearSharedPref's wipe of the per-event file
     * resets it.
     */
    public static synchronized void setProfileUpdated(Context context) {
        final String PREFS_PROFILE_UPDATED = "kProfileUpdated";

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_PROFILE_UPDATED, true);
        editor.commit();
    }

    public static synchronized boolean isProfileUpdated(Context context) {
        final String PREFS_PROFILE_UPDATED = KEY_PROFILE_UPDATED;
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_PROFILE_UPDATED, false);
    }

    /**
     * Reads the guest flag that ContextUser.save writes during setLoggedIn and ContextUser.clear
     * resets to false; it defaults to false when no user was ever saved.
     */
    public static synchronized boolean isGuestMode(Context context) {
        final String PREFS_PROFILE_UPDATED = ContextUser.KEY_IS_GUEST;
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return  settings.getBoolean(PREFS_PROFILE_UPDATED, false);
    }

    /**
     * Like setProfileUpdated, this only ever sets true; isSocialSignupCompleted reads the same key
     * with a false default.
     */
    public static synchronized void setSocialSignupComplete(Context context) {
        final String PREF_SOCIAL_CONNECT_SIGNUP = KEY_SOCIAL_SIGNUP_COMPLETE;

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SOCIAL_CONNECT_SIGNUP, true);
        editor.commit();
    }

    public static synchronized boolean isSocialSignupCompleted(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        final String PREF_SOCIAL_CONNECT_SIGNUP = KEY_SOCIAL_SIGNUP_COMPLETE;
        return settings.getBoolean(PREF_SOCIAL_CONNECT_SIGNUP, false);
    }

    /**
     * The flag and the URL are written in one commit, so a reader never sees one updated without
     * the other.
     */
    public static synchronized void setAssetsDownloaded(Context context, boolean isAssetDownloaded, String assetsUrl) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        final String PREF_ASSETS_DOWNLOADED = KEY_IS_ASSET_DOWNLOADED;
        editor.putBoolean(PREF_ASSETS_DOWNLOADED, isAssetDownloaded);
        editor.putString(KEY_ASSETS_URL, assetsUrl);

        editor.commit();
    }

    public static synchronized boolean isAssetsDownloaded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        final String PREF_ASSETS_DOWNLOADED = KEY_IS_ASSET_DOWNLOADED;
        return settings.getBoolean(PREF_ASSETS_DOWNLOADED, false);
    }

    /**
     * Returns "" until setAssetsDownloaded has stored a URL for the current event.
     */
    public static synchronized String getAssetsUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_ASSETS_URL, "");
    }

    public static synchronized void setConfigDownloaded(Context context, boolean isConfigDownloaded) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_IS_CONFIG_DOWNLOADED, isConfigDownloaded);
        editor.commit();
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte before formatting: 0xFF3366CC becomes "#3366CC",
     * and opaque black 0xFF000000 becomes "#000000". Unlike setColors, which stores values as
     * given, the value is always a six-digit uppercase hex string.
     */
    public static synchronized void keepPrimaryColor(Context context, int color) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(KEY_PRIMARY_COLOR, String.format(Locale.US, "#%06X", 0xFFFFFF & color));
        editor.commit();
    }

    public static synchronized boolean isConfigDownloaded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_CONFIG_DOWNLOADED, false);
    }

    /**
     * The email is read from STATE before anything is cleared, so the persist branch can write
     * back the same value.
     */
    public static synchronized void clearSharedPref(Context context, boolean shouldPersistEmail) {
        String userEmail = getUserEmailAddress(context);
        // We need a Editor object to make preference changes.
        SharedPreferences appSettings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor appEditor = appSettings.edit();
        // This wipes every key in the current event's file: user fields, tokens, colors, check-in,
        // sync times, survey and menu state. Other events' files are untouched.
        appEditor.clear();
        appEditor.commit();

        // Only the email key of the global file is touched; install id, developer mode, selected
        // event, bundle id and global user all survive.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (shouldPersistEmail) {
            final String PREFS_EMAIL_ADDRESS = KEY_EMAIL;
            editor.putString(PREFS_EMAIL_ADDRESS, userEmail);
            editor.commit();
        } else {
            final String PREFS_EMAIL_ADDRESS = KEY_EMAIL;
            // Putting null removes the key, so getUserEmailAddress afterwards returns its ""
            // default.
            editor.putString(PREFS_EMAIL_ADDRESS, null);
            editor.commit();
        }
    }

    /**
     * A null email is ignored and leaves any earlier value in place; the email lives in STATE, so
     * it is shared across events.
     */
    public static synchronized void keepUserEmailAddress(Context context, String email) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (email != null) {
            final String PREFS_EMAIL_ADDRESS = KEY_EMAIL;
            editor.putString(PREFS_EMAIL_ADDRESS, email);
            editor.commit();
        }
    }

    public static synchronized String getUserEmailAddress(Context context) {
        final String PREFS_EMAIL_ADDRESS = KEY_EMAIL;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(PREFS_EMAIL_ADDRESS, "");
    }

    /**
     * setLoggedIn writes the same per-event key, so a later login or logout overwrites what is
     * stored here.
     */
    public static synchronized void keepPasswordToken(Context context, String passwordToken) {
        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(KEY_PASSWORD_TOKEN, passwordToken);
        editor.commit();
    }

    /**
     * Returns null when no token is stored, including after logout, because setLoggedIn(null)
     * removes the key.
     */
    public static synchronized String getPasswordToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_PASSWORD_TOKEN, null);
    }

    /**
     * Reads the flag that setLoggedIn copies from user.isExhibitor(), separate from ContextUser's
     * own User_IsExhibitor key; both are written together on login and logout.
     */
    public static synchronized boolean isCurrentUserAnExhibitor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_EXHIBITOR, false);
    }

    public static synchronized void setIsCurrentUserExhibitor(Context context, boolean isExhibitor) {

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_IS_EXHIBITOR, isExhibitor);
        editor.commit();
    }

    /**
     * This is a generic string slot in the per-event file. The caller's key shares the namespace
     * with every constant here, so a colliding key overwrites that value.
     */
    public static synchronized void keepString(Context context, String key, String value){
        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent. SharedPreferences throws ClassCastException if the key
     * holds a non-string value, such as one of the boolean flags.
     */
    public static synchronized String getPersistedString(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Developer mode is global, so it stays on across events and clearSharedPref.
     */
    public static synchronized boolean isInDeveloperMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_IN_DEVELOPER_MODE, false);
    }

    /**
     * These default coordinates are the same literals resetDeveloperMode writes, so the two must
     * change together to keep reads consistent.
     */
    public static synchronized float getLatitude(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(KEY_LATITUDE, 37.811954f);
    }

    public static synchronized float getLongitude(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(KEY_LONGITUDE, -122.419279f);
    }

    /**
     * Returns null until keepInstallId has run; the "UUID" key lives in STATE and no method here
     * removes it.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String KEY_UUID = "UUID";
        return settings.getString(KEY_UUID, null);
    }

    public static synchronized void keepInstallId(Context context, String installId) {

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        final String KEY_UUID = "UUID";
        editor.putString(KEY_UUID, installId);
        editor.commit();
    }

    /**
     * The mode flag and both coordinates go out in a single commit.
     */
    public static synchronized void keepDeveloperMode(Context context, float latitude, float longitude) {

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_IS_IN_DEVELOPER_MODE, true);

        editor.putFloat(KEY_LATITUDE, latitude);

        editor.putFloat(KEY_LONGITUDE, longitude);

        editor.commit();
    }

    /**
     * The defaults are written back explicitly rather than removing the keys; either way the
     * getters return the same values.
     */
    public static synchronized void resetDeveloperMode(Context context) {

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_IS_IN_DEVELOPER_MODE, false);

        editor.putFloat(KEY_LATITUDE, 37.811954f);

        editor.putFloat(KEY_LONGITUDE, -122.419279f);

        editor.commit();
    }

    /**
     * Despite extending Admin, this type is used only through its static helpers. They store an
     * event as Gson JSON under one key of the editor or preferences passed in, which is the STATE
     * file in the shown callers.
     */
    protected static class ContextEvent extends Admin {
        private static final String KEY_CONFIG_EVENT = "Event_Config";

        protected static Admin load(SharedPreferences settings) {
            // The empty default gives Gson no JSON to parse, so no object comes back;
            // getSelectedEvent replaces that result with a new Admin.
            String jsonAdminEvent = settings.getString(KEY_CONFIG_EVENT, "");
            Gson gson = Utils.createGsonParser();

            Admin event = gson.fromJson(jsonAdminEvent, new TypeToken<Admin>() {
            }.getType());
            return event;
        }

        /**
         * Putting null removes the key, so a later load finds the empty default again.
         */
        protected static void clear(SharedPreferences.Editor editor) {
            editor.putString(KEY_CONFIG_EVENT, null);
        }

        /**
         * Uses the same Utils.createGsonParser configuration as load, so any custom type handling
         * is the same in both directions.
         */
        protected static void save(SharedPreferences.Editor editor, Admin event) {
            Gson gson = Utils.createGsonParser();
            String jsonAdminEvent = gson.toJson(event);
            editor.putString(KEY_CONFIG_EVENT, jsonAdminEvent);
        }
    }

    /**
     * load is an instance method that fills this User from preferences through its setters, while
     * clear and save are static and act on an editor. All three must cover the same keys, or a
     * saved field would not round-trip.
     */
    protected static class ContextUser extends User {

        public final static String KEY_IS_CURRENT_USER_AN_EXHIBITOR = "User_IsExhibitor";
        private static final String KEY_USER_FIRST_NAME = "User_FirstName";
        private static final String KEY_USER_LAST_NAME = "User_LastName";
        private static final String KEY_USER_COMPANY = "User_Company";
        private static final String KEY_USER_TITLE = "User_Title";
        private static final String KEY_USER_PHONE = "User_Phone";
        private static final String KEY_USER_CITY = "User_City";
        private static final String KEY_USER_TWITTER_USER_NAME = "User_TwitterUserName";
        private static final String KEY_USER_FACEBOOK_USER_ID = "User_FacebookUserId";
        private static final String KEY_USER_IS_AUTH_FACEBOOK = "User_IsAuthFacebook";
        private static final String KEY_USER_IS_AUTH_TWITTER = "User_IsAuthTwitter";
        private static final String KEY_USER_IS_AUTH_LINKEDIN = "User_IsAuthLinkedIn";
        private static final String KEY_USER_IMAGE_URL = "User_ImageUrl";

		/**
		 * Unlike its neighbours, this key has no "User_" prefix; it is written and read only
		 * through save, load and clear.
		 */
		public static final String KEY_BIO = "bio";
        public static final String KEY_IS_PROFILE_SETUP = "User_IsProfileSetup";
        public static final String KEY_IS_GUEST = "User_IsGuest";
        private static final String KEY_LINKED_IN_ID = "User_LinkedInId";

        protected void load(SharedPreferences settings) {
            // The -1 default means "no user", matching isLoggedIn and ContextUser.clear.
            int userId = settings.getInt(StateManager.KEY_USER_ID, -1);
            String userName = settings.getString(StateManager.KEY_USER_NAME, null);
            String firstName = settings.getString(KEY_USER_FIRST_NAME, null);
            String lastName = settings.getString(KEY_USER_LAST_NAME, null);
            String city = settings.getString(KEY_USER_CITY, null);
            String company = settings.getString(KEY_USER_COMPANY, null);
            String title = settings.getString(KEY_USER_TITLE, null);
            String phone = settings.getString(KEY_USER_PHONE, null);

            String twitterUserName = settings.getString(KEY_USER_TWITTER_USER_NAME, null);
            String facebookUserId = settings.getString(KEY_USER_FACEBOOK_USER_ID, null);
            String linkedInId = settings.getString(KEY_LINKED_IN_ID, null);
            boolean isAuthFacebook = settings.getBoolean(KEY_USER_IS_AUTH_FACEBOOK, false);
            boolean isAuthTwitter = settings.getBoolean(KEY_USER_IS_AUTH_TWITTER, false);
            boolean isAuthLinkedIn = settings.getBoolean(KEY_USER_IS_AUTH_LINKEDIN, false);
            String imageUrl = settings.getString(KEY_USER_IMAGE_URL, null);
            boolean wantsMessage = settings.getBoolean(KEY_WANTS_MESSAGES, false);
            String bio = settings.getString(KEY_BIO, null);
            // The default is true when the key has never been written, but clear stores false. A
            // fresh event file therefore reads true while a logged-out one reads false.
            boolean isProfileSetup = settings.getBoolean(KEY_IS_PROFILE_SETUP, true);
            boolean isCurrentUserExhibitor = settings.getBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, false);
            boolean isGuest = settings.getBoolean(KEY_IS_GUEST, false);

            setUserId(userId);
            setUserName(userName);
            setFirstName(firstName);
            setLastName(lastName);
            setCompany(company);
            setCity(city);
            setTitle(title);
            setPhone(phone);
            setBio(bio);
            setTwitterUserName(twitterUserName);
            setFacebookUserId(facebookUserId);
            setLinkedInId(linkedInId);
            setOAuthConnectedToFacebook(isAuthFacebook);
            setOAuthConnectedToTwitter(isAuthTwitter);
            setOAuthConnectedToLinkedIn(isAuthLinkedIn);
            setImageUrl(imageUrl);
            setWantsMessage(wantsMessage);
            setProfileSetup(isProfileSetup);
            setExhibitor(isCurrentUserExhibitor);
            setGuest(isGuest);
        }

        /**
         * Writes explicit empty values rather than removing the file. Setting the user id to -1 is
         * what makes isLoggedIn return false afterwards; null strings remove their keys.
         */
        protected static void clear(SharedPreferences.Editor editor) {
            editor.putInt(KEY_USER_ID, -1);
            editor.putString(KEY_USER_NAME, null);
            editor.putString(KEY_USER_FIRST_NAME, null);
            editor.putString(KEY_USER_LAST_NAME, null);
            editor.putString(KEY_USER_COMPANY, null);
            editor.putString(KEY_USER_TITLE, null);
            editor.putString(KEY_USER_CITY, null);
            editor.putString(KEY_USER_PHONE, null);
            editor.putString(KEY_USER_FACEBOOK_USER_ID, null);
            editor.putString(KEY_USER_TWITTER_USER_NAME, null);
            editor.putString(KEY_LINKED_IN_ID, null);
            editor.putBoolean(KEY_USER_IS_AUTH_FACEBOOK, false);
            editor.putBoolean(KEY_USER_IS_AUTH_TWITTER, false);
            editor.putBoolean(KEY_USER_IS_AUTH_LINKEDIN, false);
            editor.putString(KEY_USER_IMAGE_URL, null);
            editor.putBoolean(KEY_WANTS_MESSAGES, false);
            editor.putString(KEY_BIO, null);
            editor.putBoolean(KEY_IS_PROFILE_SETUP, false);
            editor.putBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, false);
            editor.putBoolean(KEY_IS_GUEST, false);
        }

        /**
         * Mirrors load key for key. User, name and wants-messages use outer-class keys, so
         * getUserId, getUserName and the load above all read the same entries.
         */
        protected static void save(SharedPreferences.Editor editor, User user) {
            editor.putInt(StateManager.KEY_USER_ID, user.getUserId());
            editor.putString(StateManager.KEY_USER_NAME, user.getUserName());
            editor.putString(KEY_USER_FIRST_NAME, user.getFirstName());
            editor.putString(KEY_USER_LAST_NAME, user.getLastName());
            editor.putString(KEY_USER_COMPANY, user.getCompany());
            editor.putString(KEY_USER_TITLE, user.getTitle());
            editor.putString(KEY_USER_CITY, user.getCity());
            editor.putString(KEY_USER_PHONE, user.getPhone());
            editor.putString(KEY_USER_FACEBOOK_USER_ID, user.getFacebookUserId());
            editor.putString(KEY_LINKED_IN_ID, user.getLinkedInId());
            editor.putString(KEY_USER_TWITTER_USER_NAME, user.getTwitterUserName());
            editor.putBoolean(KEY_USER_IS_AUTH_FACEBOOK, user.isOAuthConnectedToFacebook());
            editor.putBoolean(KEY_USER_IS_AUTH_TWITTER, user.isOAuthConnectedToTwitter());
            editor.putBoolean(KEY_USER_IS_AUTH_LINKEDIN, user.isOAuthConnectedToLinkedIn());
            editor.putString(KEY_USER_IMAGE_URL, user.getImageUrl());
            editor.putBoolean(KEY_WANTS_MESSAGES, user.isWantsMessage());
            editor.putString(KEY_BIO, user.getBio());
            editor.putBoolean(KEY_IS_PROFILE_SETUP, user.isProfileSetup());
            editor.putBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, user.isExhibitor());
            editor.putBoolean(KEY_IS_GUEST, user.isGuest());
        }
    }

    /**
     * Returns a boxed Integer; isLoggedIn and setLoggedIn compare it against ints, which unboxes
     * it, and -1 means no user.
     */
    public static synchronized Integer getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getInt(KEY_USER_ID, -1);
    }

    public static synchronized String getUserName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_USER_NAME, null);
    }

    /**
     * Login state is derived only from the stored user id; no separate flag is consulted.
     */
    public static synchronized boolean isLoggedIn(Context context) {
        return getUserId(context) != -1;
    }

    /**
     * Returns true only when the current event config has a non-null id, which is also the name
     * the per-event file would use.
     */
    public static synchronized boolean isEventSelected(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig().getId() != null;
    }

    /**
     * The previous id must be read before the editor writes the new user, because the comparison
     * below decides whether check-in state is dropped.
     */
    public static synchronized void setLoggedIn(Context context, User user, String passwordToken) {
        final String PREF_PASSWORD_TOKEN = KEY_PASSWORD_TOKEN;
        int prevUserId = getUserId(context);

        // Example: a stored id of 12 and an incoming user with id 15 trigger clearCheckInAt;
        // re-saving user 12 keeps the check-in. A null user skips this step, and ContextUser.clear
        // does not touch check-in keys, so logout leaves any check-in in place.
        if (user != null && prevUserId != user.getUserId()) {
            // clearCheckInAt commits on its own before this method's editor commits, so the two
            // changes land as two separate writes.
            clearCheckInAt(context);
        }

        // We need a Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The logout branch removes the token and resets the outer exhibitor flag alongside the
        // ContextUser fields.
        if (user == null) {
            ContextUser.clear(editor);
            editor.putString(PREF_PASSWORD_TOKEN, null);
            editor.putBoolean(KEY_IS_EXHIBITOR, false);
        } else {
            // On login the outer KEY_IS_EXHIBITOR flag is written from the same user.isExhibitor()
            // as ContextUser's key, keeping both exhibitor flags equal.
            ContextUser.save(editor, user);
            editor.putString(PREF_PASSWORD_TOKEN, passwordToken);
            editor.putBoolean(KEY_IS_EXHIBITOR, user.isExhibitor());
        }
        editor.commit();
    }

    /**
     * Only re-saves the logged-in user. A null user or a different id throws
     * IllegalArgumentException before anything is written, and because the id matches, setLoggedIn
     * never clears the check-in here.
     */
    public static void updateUser(Context context, User user, String passworToken) {
        int prevUserId = getUserId(context);

        if (user == null) {
            throw new IllegalArgumentException("Must pass user!");
        }
        if (prevUserId != user.getUserId()) {
            throw new IllegalArgumentException("Must be same user!");
        }

        setLoggedIn(context, user, passworToken);
    }

    /**
     * Returns null when no user id is stored; otherwise it builds a new ContextUser on each call
     * from the current event's file.
     */
    public static User getUser(Context context) {
        ContextUser user = null;

        if (isLoggedIn(context)) {
            SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
            user = new ContextUser();
            user.load(settings);
        }
        return user;
    }

    /**
     * A null or empty list returns before any file is opened, leaving existing colors untouched.
     */
    public static void setColors(List<Colors> mColors, Context context) {
        if (mColors == null || mColors.size() == 0) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Names are matched case-insensitively, and unmatched or null names are ignored. If the
        // list repeats a name, the later entry's value wins because the same editor key is
        // overwritten before the single commit.
        for (Colors colors : mColors) {
            if (colors.getName() != null) {
                if (colors.getName().equalsIgnoreCase(KEY_PRIMARY_COLOR)) {
                    editor.putString(KEY_PRIMARY_COLOR, colors.getValue());
                } else if (colors.getName().equalsIgnoreCase(KEY_SECONDARY_COLOR)) {
                    editor.putString(KEY_SECONDARY_COLOR, colors.getValue());
                } else if (colors.getName().equalsIgnoreCase("kLinkTextColor")) {
                    editor.putString(KEY_LINK_TEXT_COLOR, colors.getValue());
                }
            }
        }
        editor.commit();
    }

    /**
     * Returns null until setColors or keepPrimaryColor has stored a value for the current event.
     */
    public static synchronized String getPrimaryColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_PRIMARY_COLOR, null);
    }

    public static synchronized String getSecondaryColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_SECONDARY_COLOR, null);
    }

    public static synchronized String getLinkTextColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_LINK_TEXT_COLOR, null);
    }

    /**
     * Reads the event JSON from STATE and never returns null: with nothing stored it returns a
     * new, empty Admin.
     */
    protected static Admin getSelectedEvent(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Admin admin = ContextEvent.load(settings);
        if (admin == null)
            admin = new Admin();
        return admin;
    }

    /**
     * A null event removes the stored JSON, while any other event replaces it; either way the
     * result lives in the global file.
     */
    public static synchronized void setCurrentEvent(Context context, Admin event) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (event == null) {
            ContextEvent.clear(editor);
        } else {
            ContextEvent.save(editor, event);
        }
        editor.commit();
        // Called after the commit, so the new event JSON is already written when the cached event
        // config is invalidated.
        EventConfigManager.getInstance(context).invalidateCurrentEventConfig();
    }

    /**
     * Passing null for the user goes through the clear branch of setLoggedIn, which also removes
     * the password token.
     */
    public static synchronized void setLoggedOut(Context context) {
        setLoggedIn(context,null,null);
    }

    /**
     * Keep flags for whether the user has chosen to push his data to social networks.
     */
    public static synchronized void setPushToFacebook(Context context, boolean isToPushToFacebook) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PUSH_TO_FACEBOOK, isToPushToFacebook);
        editor.commit();
    }

    /**
     * Each push flag defaults to true, so pushing counts as on until the user turns it off for
     * this event.
     */
    public static synchronized boolean isToPushToFacebook(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_PUSH_TO_FACEBOOK, true);
    }

    public static synchronized void setPushToTwitter(Context context, boolean isToPushToTwitter) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        final String PREF_PUSH_TO_TWITTER = KEY_PUSH_TO_TWITTER;
        editor.putBoolean(PREF_PUSH_TO_TWITTER, isToPushToTwitter);
        editor.commit();
    }

    public static synchronized boolean isToPushToTwitter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        final String PREF_PUSH_TO_TWITTER = KEY_PUSH_TO_TWITTER;
        return settings.getBoolean(PREF_PUSH_TO_TWITTER, true);
    }

    public static synchronized void setPushToLinkedIn(Context context, boolean isPushToLinkedIn) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PUSH_TO_LINKEDIN, isPushToLinkedIn);
        editor.commit();
    }

    public static synchronized boolean isToPushToLinkedIn(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_PUSH_TO_LINKEDIN, true);
    }

    public static synchronized void setAgendaNotification(Context context, boolean isAgendaNotificationEnabled) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_AGENDA_NOTIFICATION, isAgendaNotificationEnabled);
        editor.commit();
    }

    /**
     * Defaults to true when never set for the current event.
     */
    public static synchronized boolean isAgendaNotificationEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_AGENDA_NOTIFICATION, true);
    }

    /**
     * The check-in id is a business id. -1 is the "not checked in" sentinel, and a timestamp of -1
     * is what checkCheckedInState treats as nothing to expire.
     */
    public static synchronized void setCheckedInAt(Context context, int businessId, String checkInId) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(KEY_BUSINESS_CHECKED_IN_ID, businessId);
        // A null check-in id removes the key, which is how clearCheckInAt empties it.
        editor.putString(KEY_BUSINESS_CHECK_IN_ID, checkInId);

        if (businessId == -1) {
            editor.putLong(KEY_BUSINESS_CHECKED_IN_TS, -1);
        } else {
            editor.putLong(KEY_BUSINESS_CHECKED_IN_TS, System.currentTimeMillis());
        }
        editor.commit();
    }

    /**
     * A null key skips the write but still commits an empty edit. The time is stored as epoch
     * milliseconds.
     */
    public static synchronized void setSyncTime(Context context, String key, Date value) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (key != null)
            editor.putLong(key, value.getTime());
        editor.commit();
    }


    public static synchronized void setSyncTime(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (key != null)
            editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Runs the check-in expiry before reading, so fetching any sync time can also clear an expired
     * check-in; returns -1 when the key was never set.
     */
    public static synchronized long getSyncTime(Context context, String key) {
        checkCheckedInState(context);
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getLong(key, -1);
    }


    /**
     * The key is the simple class name plus the event id. For example, an id of 42 gives
     * "OnboardingFlowActivity42", stored through setSyncTime with the current time.
     */
    public static synchronized void setConfigDownloadedAt(Context context, Admin event) {
        setSyncTime(context, OnboardingFlowActivity.class.getSimpleName() + event.getId());
    }

    public static synchronized long getConfigDownloadedAt(Context context, Admin event) {
        return getSyncTime(context, OnboardingFlowActivity.class.getSimpleName() + event.getId());
    }


    /**
     * The bundle id is global; isBundledApp depends only on whether it is non-null.
     */
    public static synchronized void setBundledApp(Context context, String bundleId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(KEY_BUNDLE_ID, bundleId);
        editor.commit();
    }

    public static synchronized void setUpdatedConfigDate(Context context, Date updatedDate){

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(KEY_UPDATED_DATE, updatedDate.getTime());
        editor.commit();

    }

    /**
     * Returns the epoch Date (0 ms) when no update date has been stored for this event.
     */
    public static synchronized Date getUpdatedConfigDate(Context context){

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return new Date(settings.getLong(KEY_UPDATED_DATE, 0));
    }

    public static synchronized String getBundleId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(KEY_BUNDLE_ID, null);
    }

    public static synchronized boolean isBundledApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String bundleId = settings.getString(KEY_BUNDLE_ID, null);
        return bundleId != null;
    }

    /**
     * Routes through setCheckedInAt with -1 and null, so the id is set to -1, the check-in id key
     * is removed and the timestamp is set to -1.
     */
    public static synchronized void clearCheckInAt(Context context) {
        setCheckedInAt(context, -1, null);
    }

    /**
     * Each check-in getter runs the expiry check first, so a stale check-in reads as -1 or null
     * instead of its stored value.
     */
    public static synchronized int getCheckedInId(Context context) {
        checkCheckedInState(context);
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getInt(KEY_BUSINESS_CHECKED_IN_ID, -1);
    }

    public static synchronized String getCheckInId(Context context) {
        checkCheckedInState(context);
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getString(KEY_BUSINESS_CHECK_IN_ID, null);
    }

    public static synchronized long getCheckedInTimestamp(Context context) {
        checkCheckedInState(context);
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getLong(KEY_BUSINESS_CHECKED_IN_TS, -1);
    }

    /**
     * 1800000 ms is 30 minutes. Example: checked in at t=0, read at t=1,860,000 (31 min); the
     * difference is at least the timeout, so the check-in is cleared and getCheckedInId returns
     * -1.
     */
    protected static synchronized void checkCheckedInState(Context context) {
        int CHECKIN_TIMEOUT = 1800000;
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        long ts = settings.getLong(KEY_BUSINESS_CHECKED_IN_TS, -1);

        if (ts != -1) {
            long now = System.currentTimeMillis();
            // Using >= means a read exactly 30 minutes later already expires. If the clock moves
            // back before the stored time, the difference is negative and nothing is cleared.
            if (now - ts >= CHECKIN_TIMEOUT) {
                clearCheckInAt(context);
            }
        }
    }

    public static synchronized boolean hasUserSelectedGroup(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_GROUP_SELECTED, false);
    }

    public static synchronized void setHasUserSelectedGroup(Context context, boolean hasSelectedGroup) {

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_GROUP_SELECTED, hasSelectedGroup);
        editor.commit();
    }

    /**
     * Stores group ids as comma-separated text with no trailing comma: groups 3, 7 and 12 become
     * "3,7,12", and an empty list becomes "".
     */
    public static synchronized void keepUserSelectedGroups(Context context, ArrayList<UserGroup> userGroupList) {

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < userGroupList.size(); i++) {
            sb.append(userGroupList.get(i).getUserGroupId());
            if (i < userGroupList.size() - 1) {
                sb.append(",");
            }
        }

        String selectedGroupsCsv = sb.toString();

        editor.putString(KEY_SAVE_SELECTED_GROUP, selectedGroupsCsv);
        editor.commit();
    }

    /**
     * Returns null when nothing was ever saved and an empty list when an empty selection was
     * saved, so callers can tell the two apart.
     */
    public static synchronized ArrayList<Integer> getUserSelectedGroups(Context context){

        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        ArrayList<Integer> intValues = null;

        String csGroupId = settings.getString(KEY_SAVE_SELECTED_GROUP, null);

        if (csGroupId != null) {
            // "".split(",") yields a single empty element, which the check below skips; "3,7,12"
            // yields three parts that parse to 3, 7 and 12.
            List<String> values = Arrays.asList(csGroupId.split(","));
            intValues = new ArrayList<>();
            for (String groupid : values) {
                // an empty selection is stored as an empty string
                if (!groupid.isEmpty()) {
                    intValues.add(Integer.parseInt(groupid));
                }
            }
        }
        return intValues;
    }

    /**
     * Builds item-level survey keys. Survey 5 with item 9 gives "surveyStarted5_9"; Locale.US
     * keeps the digits ASCII.
     */
    private static String formatSurveyWithItemIdKey(int surveyId, int itemId) {
        return String.format(Locale.US, "surveyStarted%d_%d", surveyId, itemId);
    }


    /**
     * The global key is the prefix plus the id, e.g. "surveyStarted5". Item keys always contain an
     * underscore, so they cannot collide with any global key such as "surveyStarted59".
     */
    public static synchronized void setGlobalSurveyStarted(Context context, int surveyId, boolean started) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("surveyStarted" + surveyId, started);
        editor.commit();
    }

    public static synchronized void setItemSurveyStarted(Context context, int surveyId, int itemId, boolean started) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        final String key = formatSurveyWithItemIdKey(surveyId, itemId);
        editor.putBoolean(key, started);
        editor.commit();
    }

    public static synchronized boolean isGlobalSurveyStarted(Context context, int surveyId) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean("surveyStarted" + surveyId, false);
    }

    public static synchronized boolean isItemSurveyStarted(Context context, int surveyId, int itemId) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        final String key = formatSurveyWithItemIdKey(surveyId, itemId);
        return settings.getBoolean(key, false);
    }

    /**
     * Defaults to false when never set for the current event.
     */
    public static synchronized void setIsNewActivityFeed(Context context, boolean isActivityFeed) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_IS_NEW_ACTIVITY_FEED, isActivityFeed);
        editor.commit();
    }

    public static synchronized boolean isNewActivityFeed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_NEW_ACTIVITY_FEED, false);
    }

    /**
     * Written to STATE, so the global user survives event switches and clearSharedPref. The
     * updated date is stored as epoch milliseconds.
     */
    public static synchronized void setGlobalUser(Context context, GlobalUser user) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_GLOBAL_USER_EMAIL_ADDRESS, user.getEmailAddress());
        editor.putString(KEY_GLOBAL_USER_ID, user.getId());
        editor.putString(KEY_GLOBAL_USER_PASSWORD_TOKEN, user.getPasswordToken());
        editor.putString(KEY_GLOBAL_USER_TITLE, user.getTitle());
        editor.putLong(KEY_GLOBAL_USER_UPDATED, user.getUpdated().getTime());

        editor.commit();
    }

    /**
     * Returns null only when all four string fields are absent; any one of them present produces a
     * user with the others left null.
     */
    public static synchronized GlobalUser getGlobalUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String emailAddress = prefs.getString(KEY_GLOBAL_USER_EMAIL_ADDRESS, null);
        String id = prefs.getString(KEY_GLOBAL_USER_ID, null);
        String passwordToken = prefs.getString(KEY_GLOBAL_USER_PASSWORD_TOKEN, null);
        String title = prefs.getString(KEY_GLOBAL_USER_TITLE, null);

        GlobalUser user = null;

        if (emailAddress != null || id != null || passwordToken != null || title != null) {
            user = new GlobalUser();
            user.setEmailAddress(emailAddress);
            user.setId(id);
            user.setPasswordToken(passwordToken);
            user.setTitle(title);

            // Only a positive timestamp is applied, so a missing value leaves GlobalUser's own
            // default for the updated date.
            long updated = prefs.getLong(KEY_GLOBAL_USER_UPDATED, 0);
            if (updated > 0) {
                user.setUpdated(new Date(updated));
            }
        }

        return user;
    }

    /**
     * Removing all five keys makes getGlobalUser return null afterwards.
     */
    public static synchronized void clearGlobalUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(KEY_GLOBAL_USER_EMAIL_ADDRESS);
        editor.remove(KEY_GLOBAL_USER_ID);
        editor.remove(KEY_GLOBAL_USER_PASSWORD_TOKEN);
        editor.remove(KEY_GLOBAL_USER_TITLE);
        editor.remove(KEY_GLOBAL_USER_UPDATED);

        editor.commit();
    }

    /**
     * Menu state is kept per event. Scroll position and offset default to 0, and the selected item
     * defaults to -1.
     */
    public static synchronized void setMenuScrollPosition(Context context, int scrollPosition) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_MENU_SCROLL_POSITION, scrollPosition);
        editor.commit();
    }


    public static synchronized int getMenuScrollPosition(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getInt(KEY_MENU_SCROLL_POSITION, 0);
    }

    public static synchronized void setMenuScrollPositionOffset(Context context, int scrollPositionOffset) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_MENU_SCROLL_POSITION_OFFSET, scrollPositionOffset);
        editor.commit();
    }


    public static synchronized int getMenuScrollPositionOffset(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getInt(KEY_MENU_SCROLL_POSITION_OFFSET, 0);
    }

    public static synchronized void setMenuSelectedItem(Context context, int selectedItem) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_MENU_SELECTED_ITEM, selectedItem);
        editor.commit();
    }

    public static synchronized int getMenuSelectedItem(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getInt(KEY_MENU_SELECTED_ITEM, -1);
    }

    /**
     * Defaults to false, so the drawer counts as never opened for a new event.
     */
    public static synchronized void setNavDrawerHasOpened(Context context, boolean hasOpened) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NAV_DRAWER_OPENED, hasOpened);
        editor.commit();
    }

    public static synchronized boolean hasNavDrawerOpened(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_NAV_DRAWER_OPENED, false);
    }
}
