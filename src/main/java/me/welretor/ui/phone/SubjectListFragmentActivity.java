/*
 * Navigation-drawer activity whose onCreatePane returns a new CSubjectListFragment on each call,
 * without setting any arguments on it.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.CSubjectListFragment;

public class SubjectListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new CSubjectListFragment();
	}
}
