/*
 * Opens the leaderboard: createIntent adds no extras, and onCreatePane builds the pane through
 * LeaderBoardFragment.createFragment with no arguments.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts LeaderBoardFragment; opened from the check-in confirmation.
 */
public class LeaderboardActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Activity activity) {
		return new Intent(activity, LeaderboardActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		return LeaderBoardFragment.createFragment();
	}
}
