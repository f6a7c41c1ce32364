/*
 * Hosts CUsersListFragment in a navigation-drawer activity and builds the intent that opens it for
 * a list of user ids.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.CUsersListFragment;

public class UsersFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createUserListIntent(Context context, List<Integer> ids) {
        Uri uri = DDProvider.UserTable.buildUserListApi(ids);
        Intent userListIntent = new Intent(context, UsersFragmentActivity.class);
        // Unlike the profile intent, the URI built from the ids is carried as intent data, not as
        // an "ARGS" extra.
        userListIntent.setData(uri);
        return userListIntent;

    }

    @Override
    protected Fragment onCreatePane() {
        return new CUsersListFragment();
    }

}
