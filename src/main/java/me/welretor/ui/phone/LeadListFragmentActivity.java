package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.LeadListFragment;

/**
 * The scanned leads. It is opened as an activity from the drawer and from the export
 * notification. While LeadListFragment is shown, the action bar subtitle holds the number of
 * leads; when another micro app is picked in the drawer, clearLeadActivityUI removes it.
 */
public class LeadListFragmentActivity extends BaseNavigationDrawerFragmentActivity implements LeadListFragment.LeadCountListner {

	private boolean mShowLeadCount = true;

	@Override
	protected Fragment onCreatePane() {
		return new LeadListFragment();
	}

	@Override
	public void onLeadCount(int count) {
		if (mShowLeadCount) {
			getFlockActionBar().setSubtitle(String.valueOf(count));
		}
	}

	/**
	 * The drawer is about to put another screen in this activity, so the lead-only parts of the
	 * action bar go away.
	 */
	public void clearLeadActivityUI() {
		mShowLeadCount = false;
		getFlockActionBar().setSubtitle(null);
	}
}
