/*
 * Shows a new MicroAppErrorFragment, created without arguments, as the single pane of the
 * navigation drawer activity.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.MicroAppErrorFragment;

public class MicroAppErrorFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new MicroAppErrorFragment();
    }

}
