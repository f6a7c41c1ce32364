package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.WebSiteFragment;

/**
 * A web page in the drawer shell. WebSiteFragment reads the URL from ARGS and an optional "title".
 */
public class WebsiteFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String INTENT_ARGS = "ARGS";

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, WebsiteFragmentActivity.class);
		intent.putExtra(INTENT_ARGS, url);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		return new WebSiteFragment();
	}
}
