/*
 * Writes one user's values to the content provider off the UI thread, inserting the user's
 * ContentValues at a URI built from the user id.
 */
package me.welretor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.api.model.User;
import me.welretor.provider.DDProvider;

/**
 * An AsyncTask that updates the User definition into the Content Provider
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void>{
	private Context context;
	public UserUpdateContentProviderTask(Context context) {
		this.context = context;
	}
	protected Void doInBackground(User... params) {
		
		
		// Only params[0] is read, so further users are ignored and an empty call throws.
		Uri userUri = DDProvider.UserTable.buildGetByUserId(String.valueOf(params[0].getUserId()));
		
		ContentValues contentValues = User.getContentValuesForUser(params[0]);
		context.getContentResolver().insert(userUri, contentValues);
		
		return null;
	}
}
