package me.welretor.api;

import me.welretor.api.impl.base.ActivityFeedBaseService;
import me.welretor.api.impl.base.AdminBaseService;
import me.welretor.api.impl.base.CheckinsBaseService;
import me.welretor.api.impl.base.ItemRatingsBaseService;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.services.IItemRatingsCommentService;
import me.welretor.api.services.IItemsService;
import me.welretor.api.services.ISubjectsService;
import me.welretor.api.services.ISurveyService;
import me.welretor.api.services.ITopicsService;
import me.welretor.api.services.IUsersService;

/**
 * {@link IServiceProvider} defines all the methods that WelreTor supports.
 */
public interface IServiceProvider {
	/**
	 * Pass in the user id and password token to sign all requests.
	 * 
	 * @param userId
	 * @param passwordToken
	 */
	public void setCredentials(String userId, String passwordToken);

	/**
	 * @param bundleId
	 *            bundleID when talking to WelreTor.
	 * @param bundleKey
	 *            bundleKey when talking to WelreTor.
	 */
	public void setBundleCredentials(String bundleId, String bundleKey);

	/**
	 * Returns signedUrl using sign with oauth method
	 * 
	 * @param strUrl
	 * @return
	 */
	public String signWithOauth(String strUrl);

	/**
	 * Set this to true to SignRequest using bundle key.
	 * 
	 */
	public void setSignWithBundle(boolean isSignWithBundleKey);

	/**
	 * Clear current userId and password.
	 */
	public void clearCredentials();

	/**
	 * Service class for all Topics API methods.
	 * 
	 * @return Object to interface with the Topics Api.
	 */
	public ITopicsService getTopicsService();

	/**
	 * Service class for the Users API methods.
	 * 
	 * @return Object to interface with the Users Api.
	 */
	public IUsersService getUsersService();

	/**
	 * Service class for the Items API methods.
	 * 
	 * @return Object to interface with the Items Api.
	 */
	public IItemsService getItemsService();

	/**
	 * Service class for the Subjects API methods.
	 * 
	 * @return Object to interface with the Subjects Api.
	 */
	public ISubjectsService getSubjectsService();

	/**
	 * Service class for the Client API methods.
	 * 
	 * @return AdminService
	 */
	public AdminBaseService getAdminService();

	/**
	 * Service class for the Surveys API methods.
	 */
	public ISurveyService getSurveyService();

	/**
	 * Service class for WelreTor Admin API methods.
	 */
	public AdminV2Service getAdminV2Service();

	/**
	 * Returns the concrete ItemRatingsBaseService rather than an interface, so callers and
	 * implementations are tied to that class.
	 */
	public ItemRatingsBaseService getItemRatingsService();

	/**
	 * Unlike the getters just above and below, this one returns an interface, so implementations
	 * may supply any IItemRatingsCommentService.
	 */
	public IItemRatingsCommentService getItemRatingsCommentService();

	/**
	 * Returns the concrete ActivityFeedBaseService. Changing this return type changes the contract
	 * for every implementation of IServiceProvider.
	 */
	public ActivityFeedBaseService getActivityFeedService();
	
	/**
	 * Service class for WelreTor Lead API methods.
	 */
	public LeadBaseService getLeadBaseService();

	/**
	 * Service class for WelreTor Checkins API methods.
	 */
	public CheckinsBaseService getCheckinsService();

	/**
	 * Returns the url for the JavaScript SDK built from the given url.
	 */
	public String createJavaScriptSDKUrl(String url);

}
