/*
 * Mirrors a follow change into the content provider off the main thread, using only the first User
 * passed. If that user is followed by the current user it inserts a connection row linking the two
 * ids; otherwise it deletes through the same followed-by URI.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.StateManager;
import me.welretor.api.model.User;
import me.welretor.provider.DDProvider;

public class ConnectionsUpdateProviderTask extends AsyncTask<User,Void,Void> {

	private Context context;
	
	ConnectionsUpdateProviderTask(Context pContext)
	{
		context=pContext;
	}
	
	@Override
	protected Void doInBackground(User... params) {
		if(params[0].isFollowedByCurrentUser()){
			context.getContentResolver().insert(DDProvider.UserTable.buildUserFollowedByUri(String.valueOf(params[0].getUserId())), User.getContentValuesForConnection(params[0].getUserId(), StateManager.getUser(context).getUserId()));
		}else{
			// No selection string is given; the two arguments, that user's id then the current
			// user's id, are left for the provider to apply.
			context.getContentResolver().delete(DDProvider.UserTable.buildUserFollowedByUri(String.valueOf(params[0].getUserId())), null, new String[]{String.valueOf(params[0].getUserId()),String.valueOf(StateManager.getUser(context).getUserId())});
		}
		return null;
	}
}
