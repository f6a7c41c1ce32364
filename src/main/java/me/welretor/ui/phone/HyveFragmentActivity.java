/*
 * Hosts a HyveFragment. createIntent stores a boolean under the public ADD_PHOTO_KEY, but
 * onCreatePane creates the fragment without arguments, so the flag remains only on the activity's
 * own intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.HyveFragment;

public class HyveFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static final String ADD_PHOTO_KEY = "add_photo";

    public static Intent createIntent(Context context, boolean addPhoto) {
        Intent intent = new Intent(context, HyveFragmentActivity.class);
        intent.putExtra(ADD_PHOTO_KEY, addPhoto);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new HyveFragment();
    }

}
