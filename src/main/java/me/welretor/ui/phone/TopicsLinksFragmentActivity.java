/*
 * Navigation-drawer activity whose onCreatePane returns a fresh TopicLinksFragment on every call,
 * with no arguments set.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.TopicLinksFragment;

public class TopicsLinksFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new TopicLinksFragment();
	}

}
