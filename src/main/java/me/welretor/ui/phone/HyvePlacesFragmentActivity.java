/*
 * Shows a new HyvePlacesFragment, created without any arguments, as the single pane of the
 * navigation drawer activity.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.HyvePlacesFragment;

public class HyvePlacesFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    private static final String FRAGMENT_TAG = "PlacesSearchTag";
    
    @Override
    protected Fragment onCreatePane() {
        return new HyvePlacesFragment();
    }

}
