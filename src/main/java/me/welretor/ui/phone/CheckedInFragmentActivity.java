/*
 * Shows a new CheckedInFragment, created without arguments, as the single pane of the navigation
 * drawer activity.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckedInFragment;

public class CheckedInFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CheckedInFragment();
    }
}
