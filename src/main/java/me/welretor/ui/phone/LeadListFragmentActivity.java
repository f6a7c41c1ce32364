package me.welretor.ui.phone;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.R;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.itemlists.LeadListFragment;

/**
 * The scanned leads. It is opened as an activity from the drawer and from the export
 * notification. While LeadListFragment is shown, the action bar subtitle holds the number of
 * leads and the scan item opens the badge scanner; when another micro app is picked in the drawer,
 * clearLeadActivityUI removes both.
 */
public class LeadListFragmentActivity extends BaseNavigationDrawerFragmentActivity implements LeadListFragment.LeadCountListner {

	private boolean mShowLeadCount = true;

	@Override
	protected Fragment onCreatePane() {
		return new LeadListFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mShowLeadCount) {
			menu.add(Menu.NONE, R.id.scan_lead, 0, R.string.scan_badge).setIcon(R.drawable.qrcode)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.scan_lead) {
			startActivity(new Intent(this, LeadScannerActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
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
		supportInvalidateOptionsMenu();
	}
}
