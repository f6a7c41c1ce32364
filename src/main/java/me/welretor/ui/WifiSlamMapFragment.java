/*
 * Hosts an indoor map view and keeps the application's localizer active for the fragment's life.
 * onCreate turns the localizer on and gets the indoor location wrapper, and onDestroy turns it off
 * again. onCreateView inflates the container and adds mapView to it only when mapView has been
 * set.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.util.IndoorLocationManagerWrapper;

public class WifiSlamMapFragment extends BaseFragment {

	View mapView;
	Intent intent;
	private View mView;
	private WelreTorApplication mWelreTorApplication;
	private IndoorLocationManagerWrapper mIndoorLocationManagerWrapper;
	LinearLayout mapContainer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWelreTorApplication = (WelreTorApplication)getActivity().getApplication();
		mWelreTorApplication.activateLocalizer();	
		mIndoorLocationManagerWrapper = mWelreTorApplication.getIndoorLocationWrapper();
		intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.wifislam_map_container, 
				container, false);
		// The item id defaults to 0 when no "ARGS" extra exists and is only logged.
		int id = intent.getIntExtra("ARGS", 0);
		Log.d("DD", "item id " + id);
		
		mapContainer = (LinearLayout)mView.findViewById(R.id.mapcontainer);
		if (mapView != null) {
			mapContainer.addView(mapView);
		}
		return mView;
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		WelreTorApplication welreTorApplication = (WelreTorApplication)getActivity().getApplication();
		// Pairs with activateLocalizer in onCreate, so the localizer stays on only while this
		// fragment exists.
		welreTorApplication.deactivateLocalizer();
	}
}
