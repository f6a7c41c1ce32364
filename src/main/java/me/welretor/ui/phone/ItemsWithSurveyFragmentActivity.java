/*
 * Hosts an ItemsWithSurveysFragment. createIntent stores the list id as a string, the order flag,
 * the title under LIST_TITLE and the int subject id. onCreatePane passes no arguments, so these
 * extras can be read only from the activity's own intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.ItemsWithSurveysFragment;

public class ItemsWithSurveyFragmentActivity extends BaseNavigationDrawerFragmentActivity {
    
    private static final String INTENT_ARGS = "ARGS";
    private static final String INTENT_ARG_HAS_ORDER = "HAS_ORDER";
    private static final String INTENT_ARG_LIST_TITLE = "LIST_TITLE";
    private static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";
    private static final String INTENT_TITLE = "TITLE";
 
    @Override
    protected Fragment onCreatePane() {
        return new ItemsWithSurveysFragment();
    }
    
    public static Intent createIntent(Context context, int id, boolean hasOrder, String title, int subjectID) {
        Intent intent = new Intent(context, ItemsWithSurveyFragmentActivity.class);
        // String.valueOf makes, for example, 12 into "12", so this extra has to be read as a
        // string.
        intent.putExtra(INTENT_ARGS, String.valueOf(id));
        intent.putExtra(INTENT_ARG_HAS_ORDER, hasOrder);
        intent.putExtra(INTENT_ARG_LIST_TITLE, title);
        intent.putExtra(INTENT_ARG_SUBJECT_ID, subjectID);
        return intent;
    }

}
