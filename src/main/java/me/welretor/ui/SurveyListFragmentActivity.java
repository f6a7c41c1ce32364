/*
 * Starts an activity whose single pane is a SurveyListFragment, passing along the item id it was
 * started with.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class SurveyListFragmentActivity extends BaseNavigationDrawerFragmentActivity {
	public static final String ITEM_ID = "itemId";
	
	public static Intent createIntent(Context context, int itemId) {
        Intent intent = new Intent(context, SurveyListFragmentActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        return intent;
    }
	
	@Override
    protected Fragment onCreatePane() {
		// Without the extra the id is -1, and the fragment receives that value.
		int itemId = getIntent().getIntExtra(ITEM_ID, -1);
        return SurveyListFragment.createFragment(itemId);
	}
}
