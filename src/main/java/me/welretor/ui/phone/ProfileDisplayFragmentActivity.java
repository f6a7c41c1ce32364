/*
 * Shows a user profile through ProfileFragment and offers two factory methods that build the
 * intent opening this activity for a given user id.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ProfileFragment;

public class ProfileDisplayFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createProfileActivityIntent(int userId, Context context){
		Intent profileIntent = new Intent(context, ProfileDisplayFragmentActivity.class);
		// The user id becomes a provider URI whose string form goes in the "ARGS" extra, not in
		// the intent data.
		profileIntent.putExtra("ARGS", DDProvider.UserTable.buildGetByUserId(String.valueOf(userId)).toString());
		return profileIntent;
	}

	public static Intent createProfileActivityIntent(int userId, Context context, String activityId){
		Intent profileIntent = new Intent(context, ProfileDisplayFragmentActivity.class);
		profileIntent.putExtra("ARGS", DDProvider.UserTable.buildGetByUserId(String.valueOf(userId)).toString());
		// Same intent as the two-argument form, with the given activity id added under
		// "ACTIVITY_ID".
		profileIntent.putExtra("ACTIVITY_ID", activityId);
		return profileIntent;
	}

	@Override
	protected Fragment onCreatePane() {
		return new ProfileFragment();
	}
}
