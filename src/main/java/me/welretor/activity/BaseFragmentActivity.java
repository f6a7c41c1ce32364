/*
 * Base activity that colours the action bar from a stored colour, reports when the app moves
 * between foreground and background, and lets a broadcast close instances that are paused. The
 * suicide receiver is registered in onPause and removed in onResume, so a SUICIDE_ACTION broadcast
 * finishes only instances that are not in the foreground. Two static helpers convert between an
 * Intent and a fragment argument Bundle, carrying the data Uri under the "_uri" key. The menu
 * captured in onCreateOptionsMenu is what updateRefreshStatus later changes, and the back key is
 * first offered to the fragment in root_container.
 */
package me.welretor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

/**
 * Base activity with common methods and fields. Provides support for
 * {@link Fragment} and Action bar.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {
	
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	/**
	 * Every registered instance finishes when a broadcast with exactly this action arrives.
	 */
	public static final String SUICIDE_ACTION = "me.welretor.suicide";
	
	/**
	 * Created and registered in each onPause; onResume and onDestroy unregister it when it is set.
	 */
	protected BroadcastReceiver mSuicideReceiver;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, and until then updateRefreshStatus does nothing.
	 */
	protected Menu mOptionsMenu;

	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		
		String primaryTextColor = StateManager.getPrimaryColor(this);				
		// Passes the stored colour string and the default action bar colour resource to
		// UIUtils.getCustomColor, then fills the action bar with the colour it returns.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(primaryTextColor,R.color.action_bar_background,this)));
	}

	public void setFlockActionBarTitle(int titleFromResource) {
		getSupportActionBar().setTitle(titleFromResource);
	}

	public void setFlockActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResId) {
		// Inflating with no parent drops the root's own layout params, so the View overload
		// supplies full-size ones.
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}
	
	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Removing the receiver here keeps an activity in the foreground from being finished by
		// another instance's broadcast.
		if (mSuicideReceiver != null) unregisterReceiver(mSuicideReceiver);
		WelreTorApplication.onAppReturnedToForeground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Background is reported only when Utils.isApplicationBroughtToBackground returns true,
		// not on every pause.
		if (Utils.isApplicationBroughtToBackground(this)) WelreTorApplication.onAppInBackground();
		//register suicide receiver, so we can respond to a suicide message by other instances of this activity
		mSuicideReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(SUICIDE_ACTION)) {
					Log.d(TAG,"Received suicide broadcast. Killing activity.");
					BaseFragmentActivity.this.finish();
				}
				
			}
		};
		IntentFilter filter = new IntentFilter(SUICIDE_ACTION);
		registerReceiver(mSuicideReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSuicideReceiver != null) unregisterReceiver(mSuicideReceiver);
	}
	
	/**
	 * A null intent gives an empty bundle. For an intent with data Uri U and extra id=5, the
	 * result is {"_uri": U, "id": 5}.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}

		Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(intent.getExtras());
		}

		return arguments;
	}

	/**
	 * Inverse of intentToFragmentArguments: "_uri" goes back to the intent's data and every other
	 * key becomes an extra. A null bundle gives an empty Intent.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}

		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}

		intent.putExtras(arguments);
		// putExtras copied "_uri" along with everything else, so it is removed here to keep the
		// Uri only in the data field.
		intent.removeExtra("_uri");
		return intent;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * While syncing, the refresh item shows the indeterminate progress layout; clearing the action
	 * view brings back the normal item. The method does nothing if the menu or the item is absent.
	 */
	public void updateRefreshStatus(boolean mSyncing) {
		if (mOptionsMenu != null) {
			final MenuItem refreshItem = mOptionsMenu
					.findItem(R.id.menu_refresh);
			if (refreshItem != null) {
				if (mSyncing) {
					refreshItem
							.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			} else {
				Log.d("DD", "refresh menu item is null");
			}
		}
	}
	
	public void showNetworkErrorFrame() {
		NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager()
				.findFragmentById(R.id.no_network_connection_fragment);
		// Does nothing in layouts that have no no_network_connection_fragment.
		if (errorFragment != null) errorFragment.showNoNetworkErrorFrame();
	}

	public void hideNetworkErrorFrame() {
		NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager()
				.findFragmentById(R.id.no_network_connection_fragment);
		if (errorFragment != null) errorFragment.hideNoNetworkErrorFrame();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// A back press is offered first to the root_container fragment when it is a BaseFragment
		// or a BaseListFragment; a true result consumes the key.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.root_container);
		if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					handled = baseFragment.onBackButtonPressed(keyCode);
				} else if (fragment instanceof BaseListFragment) {
					BaseListFragment baseListFragment = (BaseListFragment) fragment;
					handled = baseListFragment.onBackButtonPressed(keyCode);
				}
			} catch (Exception e) {
				// The exception is reported and handled stays false, so the default back handling
				// still runs.
				CrashReportUtils.reportException(e);
			}
		}
		
		if (!handled) {
			
			// Backing out of the only running activity leaves the app, so the background state is
			// recorded before the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && Utils.getRunningActivities(this) == 1) {
				WelreTorApplication.onAppInBackground();
			}
			
			return super.onKeyDown(keyCode, event);
		} else
			return true;
	}


}
