package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.CHyveListFragment;

/**
 * Item picker for an update: lists the items of the topic in ARGS (with their timings when the
 * topic has them), and a tap returns the chosen item as the "item" extra with RESULT_OK. Callers
 * start it for a result and may also pass TITLE, ICON, icon and isUpdate.
 */
public class HyveItemsWithTimingsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new CHyveListFragment();
	}
}
