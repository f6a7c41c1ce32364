/*
 * Shows a new HyveFragment, created without arguments, as the single pane; unlike
 * HyveFragmentActivity it has no intent builder.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.HyveFragment;

public class ItemsScheduleFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new HyveFragment();
    }

}
