package me.welretor.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.services.ResponseException;

/**
 * Check-in call. Its args must be, in order: userId, itemId, shout, Facebook, Twitter and LinkedIn
 * flags, association list, photo count.
 */
public class CheckIner extends ApiCaller<Checkin>
{

	public CheckIner(Context context) {
		super(context, "Checkin", R.string.checkin_checkingin, R.string.checked_in_successful);
	}

	@Override
	protected Checkin callApi(Object... args) throws ResponseException {
		// The casts depend on that exact order and on boxed types. A mismatch throws
		// ClassCastException on the worker thread.
		return ServerApi.checkin((Integer)args[0], (Integer)args[1], (String)args[2], (Boolean)args[3], (Boolean)args[4], (Boolean)args[5],(ArrayList<CheckInAssociation>) args[6], (Integer)args[7]);
	}

	/**
	 * Realiza el llamado de checkin
	 * @param userId UserId CheckedInAt
	 * @param itemId El itemId de la sesi&oacute;n o feria a la que se va a hacer checkin
	 * @param shoutMessage El texto del shout
	 * @param isPostToFacebook Se debe publicar en facebook el checkin
	 * @param isPostToTwitter Se debe publicar en twitter el checkin
     * @param isPostToLinkedIn Se debe publicar en linkedIn el checkin
	 * @param numPhotos El n&uacute;mero de fotos
	 */
	public void performCheckin(int userId, int itemId, String shoutMessage, boolean isPostToFacebook, boolean isPostToTwitter, boolean isPostToLinkedIn, int numPhotos)
	{
		// Passes an empty association list rather than null.
		doCall(userId, itemId, shoutMessage, isPostToFacebook, isPostToTwitter, isPostToLinkedIn, new ArrayList<CheckInAssociation>(), numPhotos);
	}
	
	/**
	 * Realiza el llamado de checkin
	 * @param userId UserId CheckedInAt
	 * @param itemId El itemId de la sesi&oacute;n o feria a la que se va a hacer checkin
	 * @param shoutMessage El texto del shout
	 * @param isPostToFacebook Se debe publicar en facebook el checkin
	 * @param isPostToTwitter Se debe publicar en twitter el checkin
	 * @param numPhotos El n&uacute;mero de fotos
	 */
	public void performCheckin(int userId, int itemId, String shoutMessage, boolean isPostToFacebook, boolean isPostToTwitter,boolean isPostToLInkedIn, ArrayList<CheckInAssociation> checkInAssociations, int numPhotos)
	{
		Log.d("DD", "performCheckin");
		doCall(userId, itemId, shoutMessage, isPostToFacebook, isPostToTwitter, isPostToLInkedIn, checkInAssociations, numPhotos);
	}
	
	protected void onCallback(Checkin checkin, Object... args) {
		super.onCallback(checkin, args);
		
		// args[1] is the itemId, so the check-in id returned by the server is recorded against
		// that item. This runs after the base success toast.
		StateManager.setCheckedInAt(getContext(), (Integer)args[1], checkin.getCheckInId());
	}
	
}
