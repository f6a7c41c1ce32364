package me.welretor.social;

import android.app.Activity;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;
import me.welretor.api.services.ResponseException;

/**
 * An abstract representation of the operations common to linking all social media accounts to the
 * user in the WelreTor backend.
 * 
 */
public abstract class BaseSocialProvider {
	/**
	 * Save off the user's oauth token for this social account in the WelreTor backend.
	 * 
	 * @param context
	 *            The activity that is calling this method. Used to call up some context about the
	 *            current state of things.
	 * @param partnerUserId
	 *            The linked account's user id.
	 * @param token
	 *            The linked account's oauth token for api access.
	 * @param secret
	 *            The linked account's token secret for api access.
	 * @param verifier
	 *            The verification token to pass back to the linked account's api so that it knows
	 *            the WelreTor backend is verified to access the user's account through the api.
	 * @param callback
	 *            The callback is called when the process of linking the social account is complete.
	 */
	public void updateToken(final Activity context, final String partnerUserId, final String token, final String secret, final String verifier,
			final UpdateUserCallback callback) {
		// The user is read once, before the call, and its id keys both the token update and the
		// reload.
		final User user = StateManager.getUser(context);
		ApiCaller<User> caller = new ApiCaller<User>(context, context.getString(R.string.login_with_partner), R.string.login_logging_in,
				R.string.login_successful) {
			@Override
			protected User callApi(Object... args) throws ResponseException {
				// The token is saved first and the user reloaded afterwards, so the returned User
				// already reflects the new link.
				ServerApi.updateUserOAuthToken(user.getUserId(), getPartner(), getMode(context), partnerUserId, token, secret, verifier);
				return ServerApi.getUserById(user.getUserId());
			}

			@Override
			protected void onCallback(User result, Object... args) {
				// super.onCallback runs before the application's user copy is replaced and before
				// the caller's callback is notified.
				super.onCallback(result, args);
				((WelreTorApplication) context.getApplication()).updateUser(result);
				// args are the doCall arguments in order: index 0 is the partner and index 2 the
				// partner user id. Reordering doCall breaks these casts.
				callback.userUpdated(result, (String) args[2], (IUsersService.Partner) args[0]);
			}
		};
		caller.doCall(getPartner(), getMode(context), partnerUserId, token, secret, verifier);
	}

	/**
	 * Remove a social account link.
	 * 
	 * @param partner
	 *            The partner service name.
	 * @param mode
	 *            The mode indicates whether this should be in production or staging mode against the
	 *            WelreTor method calls.
	 * @param context
	 *            The activity that is calling this method. Used to call up some context about the
	 *            current state of things.
	 * @param partnerUserId
	 *            The linked account's user id used as the key reference in the WelreTor backend.
	 * @param callback
	 *            The callback is called when the process of unlinking the social account is complete.
	 */
	public static void deleteToken(final IUsersService.Partner partner, final IUsersService.Mode mode, final Activity context,
			final String partnerUserId, final UpdateUserCallback callback) {
		ApiCaller<User> caller = new ApiCaller<User>(context, context.getString(R.string.disconnect), context.getString(R.string.disconnecting_),
				context.getString(R.string.disconnected_)) {
			// Captured when the caller is built, before doCall, so the id belongs to the user
			// signed in at that moment.
			final User user = StateManager.getUser(context);

			@Override
			protected User callApi(Object... args) throws ResponseException {
				// Casts rely on doCall passing partner, mode, partnerUserId in exactly that order.
				ServerApi.deleteUserOAuthToken(user.getUserId(), (IUsersService.Partner) args[0], (IUsersService.Mode) args[1], (String) args[2]);
				return ServerApi.getUserById(user.getUserId());
			}

			@Override
			protected void onCallback(User result, Object... args) {
				super.onCallback(result, args);
				((WelreTorApplication) context.getApplication()).updateUser(result);
				callback.userUpdated(result, (String) args[2], (IUsersService.Partner) args[0]);
			}
		};
		caller.doCall(partner, mode, partnerUserId);
	}

	/**
	 * @see #deleteToken(me.welretor.api.services.IUsersService.Partner,
	 *      me.welretor.api.services.IUsersService.Mode, android.app.Activity, String,
	 *      me.welretor.social.UpdateUserCallback)
	 */
	public void deleteToken(final Activity context, final String partnerUserId, final UpdateUserCallback callback) {
		// Unlinks using this provider's own partner and mode.
		deleteToken(getPartner(), getMode(context), context, partnerUserId, callback);
	}

	/**
	 * Indicates whether the api used by this social media account is in staging or production mode.
	 */
	protected abstract IUsersService.Mode getMode(final Activity context);

	/**
	 * Provides the class with a representation of to the underlying social service.
	 */
	protected abstract IUsersService.Partner getPartner();
}
