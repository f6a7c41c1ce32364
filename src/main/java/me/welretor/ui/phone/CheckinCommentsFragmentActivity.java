/*
 * Hosts CheckinCommentsFragment and hands it every extra of the launching intent as its arguments.
 * Each of the two intent builders stores the check-in id and the Checkin object, and the longer
 * one also stores an activity id and a group id.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.api.model.Checkin;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;

public class CheckinCommentsFragmentActivity extends BaseNavigationDrawerFragmentActivity {
    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new CheckinCommentsFragment();
        // Copying the extras means the fragment reads exactly the keys that createIntent wrote,
        // such as CHECK_IN_ID and CHECK_IN_OBJECT.
        Bundle bundle = new Bundle(getIntent().getExtras());
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Intent createIntent(Context context, String checkInId, Checkin checkIn) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra("CHECK_IN_ID", checkInId);
        // This putExtra call only compiles if Checkin is Serializable or Parcelable.
        intent.putExtra("CHECK_IN_OBJECT", checkIn);

        return intent;
    }

    public static Intent createIntent(Context context, String checkInId, Checkin checkIn, String flag, String groupId) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra("CHECK_IN_ID", checkInId);
        intent.putExtra("CHECK_IN_OBJECT", checkIn);
        intent.putExtra("ACTIVITY_ID", flag);
        intent.putExtra("ACTIVITY_GROUP_ID", groupId);
        return intent;
    }
}
