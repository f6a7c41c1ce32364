package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.agenda.AgendaViewFragment;

/**
 * The agenda of one list, opened from a tt://agenda/&lt;listId&gt; route. AgendaViewFragment reads the
 * list id from ARGS.
 */
public class AgendaListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String INTENT_ARGS = "ARGS";

	public static Intent createIntent(Context context, String listId) {
		Intent intent = new Intent(context, AgendaListFragmentActivity.class);
		intent.putExtra(INTENT_ARGS, listId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		return new AgendaViewFragment();
	}
}
