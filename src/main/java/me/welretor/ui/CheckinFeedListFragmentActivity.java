/*
 * Hosts one CheckinFeedListFragment inside the navigation-drawer activity; createIntent stores the
 * global check-ins URI under the fragment's ARGS key.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.provider.DDProvider;

public class CheckinFeedListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	
	public static Intent createIntent(Context pContext)
	{
		Intent intent=new Intent(pContext,CheckinFeedListFragmentActivity.class);
		intent.putExtra(CheckinFeedListFragment.ARGS, DDProvider.CheckinsTable.CONTENT_URI.toString());
		return intent;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment onCreatePane() {
		// The pane is created with no arguments set here.
		Fragment fragment=new CheckinFeedListFragment();
		return fragment;
	}

}
