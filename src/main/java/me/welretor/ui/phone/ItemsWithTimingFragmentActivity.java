/*
 * Hosts an AgendaViewFragment. createIntent stores the id as a string, the order flag, the title
 * under TITLE rather than LIST_TITLE, and the int subject id. The last argument is stored under
 * the public TOPIC_URL key. onCreatePane passes no arguments, so these extras remain on the
 * activity intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.agenda.AgendaViewFragment;

public class ItemsWithTimingFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    private static final String INTENT_ARGS = "ARGS";
    private static final String INTENT_ARG_HAS_ORDER = "HAS_ORDER";
    private static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";
    private static final String INTENT_TITLE = "TITLE";
    public static final String INTENT_ARG_TOPIC_URL = "TOPIC_URL";

    @Override
    protected Fragment onCreatePane() {
        return new AgendaViewFragment();
    }

    public static Intent createIntent(Context context, int id, boolean hasOrder, String title, int subjectID, String topicError) {
        Intent intent = new Intent(context, ItemsWithTimingFragmentActivity.class);
        intent.putExtra(INTENT_ARGS, String.valueOf(id));
        intent.putExtra(INTENT_ARG_HAS_ORDER, hasOrder);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_ARG_SUBJECT_ID, subjectID);
        // Skipped when null, so readers see the key as absent instead of holding a null value.
        if(topicError != null)
            intent.putExtra(INTENT_ARG_TOPIC_URL, topicError);
        return intent;
    }

}
