package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * The main screen: the drawer shell with the event's start-up fragment.
 */
public class MainFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return Utils.getStartUpFragment(this);
	}
}
