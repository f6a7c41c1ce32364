/*
 * Hosts a CItemBaseListFragment. createIntent stores the list id, an order flag, a title and a
 * subject id as extras, but onCreatePane gives the fragment no arguments, so these values stay on
 * the activity's intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.CItemBaseListFragment;

public class ItemsWithDescriptionFragmentActivity extends BaseNavigationDrawerFragmentActivity {
    
    private static final String INTENT_ARGS = "ARGS";
    private static final String INTENT_ARG_HAS_ORDER = "HAS_ORDER";
    private static final String INTENT_ARG_LIST_TITLE = "LIST_TITLE";
    private static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";
    
    @Override
    protected Fragment onCreatePane() {
        return new CItemBaseListFragment();
    }
    
    public static Intent createIntent(Context context, int id, boolean hasOrder, String title, int subjectID) {
        Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
        // The int id is stored as a String, so 12 becomes "12" and must be read with
        // getStringExtra. The subject id below stays an int.
        intent.putExtra(INTENT_ARGS, String.valueOf(id));
        intent.putExtra(INTENT_ARG_HAS_ORDER, hasOrder);
        intent.putExtra(INTENT_ARG_LIST_TITLE, title);
        intent.putExtra(INTENT_ARG_SUBJECT_ID, subjectID);
        return intent;
    }

}
