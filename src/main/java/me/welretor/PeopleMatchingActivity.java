package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * The interest groups picker opened from a user-group feed item. As from the drawer, saving the
 * choice continues to the attendee list in the same screen.
 */
public class PeopleMatchingActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, PeopleMatchingActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		PeopleMatchingFragment fragment = PeopleMatchingFragment.createFragment(false);
		fragment.setContinueToFragment(CUsersListFragment.createFragment());
		return fragment;
	}
}
