package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.VenueMapFragment;

/**
 * The venue map; an int ARGS extra centres it on that item.
 */
public class VenueMapFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new VenueMapFragment();
	}
}
