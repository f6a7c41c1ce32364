/*
 * Navigation-drawer activity whose onCreatePane returns a fresh PlacesFragment on every call, with
 * no arguments set on it.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.PlacesFragment;

public class PlacesFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new PlacesFragment();
	}
}
