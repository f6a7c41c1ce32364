package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;

/**
 * Opened by AboutFragment once the server has taken the user's interest; it confirms that the
 * request was sent. AboutFragment finishes the about screen, so Back leaves this one.
 */
public class AboutConfirmationFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(FragmentActivity activity) {
		return new Intent(activity, AboutConfirmationFragmentActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		return new AboutConfirmationFragment();
	}

	/**
	 * The confirmation text under the about title.
	 */
	public static class AboutConfirmationFragment extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setFlockActionBarTitle(R.string.about);
			TextView confirmation = new TextView(inflater.getContext());
			int padding = getResources().getDimensionPixelSize(R.dimen.v3_center_margin);
			confirmation.setPadding(padding, padding, padding, padding);
			confirmation.setGravity(Gravity.CENTER_HORIZONTAL);
			confirmation.setText(R.string.request_sent);
			return confirmation;
		}
	}
}
