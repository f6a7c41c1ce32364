/*
 * Hosts the activity feed fragment in the navigation drawer base activity. The factory intent
 * carries the check-ins table URI as a string under "ARGS", which onCreatePane does not read.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.provider.DDProvider;

public class ActivityFeedFragmentActivity extends
		BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
		intent.putExtra("ARGS", DDProvider.CheckinsTable.CONTENT_URI.toString());
		return intent;
	}

	 @Override
		protected Fragment onCreatePane() {
			Fragment fragment = new ActivityFeedFragment();
			return fragment;
		}


}
