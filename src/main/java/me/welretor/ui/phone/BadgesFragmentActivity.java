/*
 * Hosts BadgesFragment as the drawer activity's pane: createBadgesFragmentIntent stores the user
 * id under USER_ID, and onCreatePane reads it back, using 0 when the extra is missing, and passes
 * false as the second argument.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BadgesFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

public class BadgesFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    private static final String USER_ID = "USER_ID";

    public static Intent createBadgesFragmentIntent(int userId, Context context) {
        final Intent intent = new Intent(context, BadgesFragmentActivity.class);
        intent.putExtra(USER_ID, userId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return BadgesFragment.createFragment(getIntent().getIntExtra(USER_ID, 0), false);
    }

}
