/*
 * Asks for shout text in a dialog and sends it as an update to the check-in id stored by show. The
 * shout_added text appears twice on success: once from ApiCaller's after-message and again from
 * onShoutCallback.
 */
package me.welretor.action;

import android.content.Context;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;

public class Shouter extends TextCollector
{
	private String checkInId;

	public Shouter(Context context) {
		super(context);
	}

	public void show(String checkInId)
	{
		this.checkInId=checkInId;
		super.show(R.string.shout, R.string.shout_done, R.string.shout_cancel);
	}

	@Override
	protected void onTextCollected(String text) {
		super.onTextCollected(text);
		// Blank input sends nothing. For example, "   " trims to length 0.
		if(text!=null&&text.trim().length()>0){
			performShout(this.checkInId, text);
		}
	}

	protected void performShout(String checkInId,String shout) {
		ApiCaller<Boolean> caller = new ApiCaller<Boolean>(getContext(), "Shout", R.string.shout_adding, R.string.shout_added) {
			@Override
			protected Boolean callApi(Object... args) throws ResponseException {
				return ServerApi.updateCheckIn((String)args[0],(String)args[1]);
			}
			protected void onCallback(Boolean result, Object... args) {
				super.onCallback(result, args);
				// args[1] is the shout text, the second argument given to doCall.
				onShoutCallback((String)args[1]);
			}
		};
		caller.doCall(checkInId,shout);
	}

	protected void onShoutCallback(String shout)
	{
		Toast.makeText(getContext(), getContext().getString(R.string.shout_added), Toast.LENGTH_LONG).show();
	}

}
