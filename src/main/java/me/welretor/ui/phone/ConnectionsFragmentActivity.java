/*
 * Builds the intent that opens one user's connections screen and turns its extras back into the
 * tab fragment. The factory and onCreatePane share the ARGS and PAGE_INDEX keys from
 * ConnectionsTabFragment, so a change to either side must keep them matched.
 */
package me.welretor.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ConnectionsTabFragment;

/**
 * Followers and following of one user, in ConnectionsTabFragment's tabs.
 */
public class ConnectionsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	/**
	 * Opens on the followers page.
	 */
	public static Intent createConnectionsActivityIntent(String userId, Activity activity) {
		return createConnectionsActivityIntent(userId, activity, ConnectionsTabFragment.FOLLOWERS_PAGE_ID);
	}

	/**
	 * pageIndex is ConnectionsTabFragment.FOLLOWERS_PAGE_ID or FOLLOWING_PAGE_ID.
	 */
	public static Intent createConnectionsActivityIntent(String userId, Activity activity, int pageIndex) {
		Intent intent = new Intent(activity, ConnectionsFragmentActivity.class);
		intent.putExtra(ConnectionsTabFragment.ARGS, userId);
		intent.putExtra(ConnectionsTabFragment.PAGE_INDEX, pageIndex);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		// An intent without a page extra falls back to the followers page, like the shorter
		// factory. A missing user id is passed on as null.
		return ConnectionsTabFragment.createInstance(getIntent().getStringExtra(ConnectionsTabFragment.ARGS),
				getIntent().getIntExtra(ConnectionsTabFragment.PAGE_INDEX, ConnectionsTabFragment.FOLLOWERS_PAGE_ID));
	}
}
