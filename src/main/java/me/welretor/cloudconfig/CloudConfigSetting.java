/*
 * Enumerates named settings, each bound to a fixed string key that getConfigKey returns.
 */
package me.welretor.cloudconfig;

public enum CloudConfigSetting {
	ENABLE_SEARCH_ALL_USERS("EnableSearchAllUsers"),
	DISABLE_ITEM_ADDITIONS("DisableItemAdditions"),
	PRIVACY_POLICY_URL("PrivacyPolicyURL"),
	SHOW_USER_BADGES("ShowUserBadges"),
	START_APP_URL("StartAppUrl"),
	FAVORITES_ENABLED("FavoritesEnabled"),
	ENABLE_QR_CODE_SCANNER("EnableScannerInLauncher"),
	REGISTER_WITH_SOCIAL_NETWORKS("RegisterWithSocialNetworks"),
	REGISTRATION_ENABLED("RegistrationEnabled"),
	ENABLE_PEOPLE_MATCHING("EnablePeopleMatching"),
	EMAIL_INVITE_BODY("EmailInviteBody"),
	EMAIL_INVITE_TITLE("EmailInviteTitle"),
	SOCIAL_NETWORKS("SocialNetworks"),
	SUPPORT_EMAIL("SupportEmail"),
	ENABLE_RATINGS("EnableRatings"),
	ENABLE_MY_AGENDA("EnableMyAgenda"),
	REQUIRED_FIELDS_FOR_REGISTRATION("RequiredFieldsForRegistration"),
	REQUIRED_FIELDS_FOR_SETTINGS("RequiredFieldsForSettings"),
	MESSAGING_ENABLED("MessagingEnabled"),
	SHOW_CHECKIN_LEADERBOARD("ShowCheckInLeaderboard"),
	EXHIBITOR_REQUEST_INFORMATION_ENABLED("ExhibitorRequestInformationEnabled"),
	EXHIBITOR_MESSAGING_ENABLED("ExhibitorMessagingEnabled"),
	BADGE_SCAN_PARSE_EXPRESSION("BadgeScanParseExpression"),
	BADGE_SCAN_PARSE_GROUPS("BadgeScanParseGroups");
	
	/**
	 * The key does not always follow the constant's name. For example, ENABLE_QR_CODE_SCANNER maps
	 * to EnableScannerInLauncher, and SHOW_CHECKIN_LEADERBOARD maps to ShowCheckInLeaderboard, so
	 * name() cannot stand in for the key.
	 */
	private final String configKey;
	
	private CloudConfigSetting(String configKey) {
		this.configKey = configKey;
	}
	
	public String getConfigKey() {
		return configKey;
	}
}
