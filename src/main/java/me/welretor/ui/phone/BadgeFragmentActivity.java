package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.api.model.Sticker;
import me.welretor.ui.BadgeDetailsFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Shows a single badge. Not to be confused with BadgesFragmentActivity, the list of a user's
 * badges. The Sticker extra is keyed getString(R.string.badges).
 */
public class BadgeFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		Sticker sticker = (Sticker) getIntent().getSerializableExtra(getString(R.string.badges));
		return BadgeDetailsFragment.createFragment(this, sticker);
	}
}
