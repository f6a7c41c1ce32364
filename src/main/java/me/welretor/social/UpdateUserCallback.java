package me.welretor.social;

import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;

/**
 * As a callback, update the current user instance with the new information retrieved from accessing
 * our backend API.
 * 
 */
public interface UpdateUserCallback {
	/**
	 * Update the current user instance with the new information retrieved from accessing our backend
	 * API.
	 * 
	 * @param user
	 *            The latest version of the user account information.
	 * @param partnerUserId
	 *            The partner domain unique indentifier.
	 * @param partner
	 *            The partner service affected and providing the result.
	 */
	public void userUpdated(User user, String partnerUserId, IUsersService.Partner partner);
}
