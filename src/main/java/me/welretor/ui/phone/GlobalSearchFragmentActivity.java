/*
 * Shows a new GlobalItemsSearchFragment, created without arguments, as the single pane of the
 * navigation drawer activity.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.GlobalItemsSearchFragment;

public class GlobalSearchFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new GlobalItemsSearchFragment();
    }

}
