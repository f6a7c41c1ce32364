/*
 * Lists businesses near a location for a topic, with keyword search, a refresh button and an
 * add-place action. `onCreate` reads optional keywords and location from the fragment arguments.
 * `initializeOnCreate` then either runs that preset search at once or waits for one location fix
 * from the application's locator before fetching. Every fetch goes through
 * `performGetNearbyBusiness`, whose `ApiCaller` is tagged with the `get_places` action name. The
 * refresh icon spins until an `ApiCallCompletedEvent` with that same name reports completion. The
 * action bar title is saved on pause and restored on resume.
 */
package me.welretor.ui.itemlists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.NewPlaceActivity;
import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiCallCompletedEvent;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.BusinessHelper;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.ImageDownloader;
import me.welretor.util.LocalLocationListener;

public class PlacesFragment extends ItemsBaseFragment {

	public static final String KEYWORDS_KEY = "keywords";
	public static final String LOCATION_KEY = "location";
	private static final String INTENT_ARGS = "ARGS";

	private String mKeywords;
	private Location mLocation;
	private MenuItem mRefreshItem;
	private String mOriginalTitle;
	/**
	 * Starts at 0 and is replaced by the numeric `ARGS` intent extra when it parses. It is sent as
	 * the topic filter with every nearby-business request.
	 */
	int topicId;
	{
		topicId = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		displayTitleText(R.string.places_near_by);
		// Either value may be null. `initializeOnCreate` treats the fragment as a preset search
		// only when both are set.
		mKeywords = getArguments().getString(KEYWORDS_KEY);
		mLocation = getArguments().getParcelable(LOCATION_KEY);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Saves the current title, such as "searched for 'pizza'", so `onResume` can put it back
		// after another screen changed it.
		mOriginalTitle = getFlockActionBar().getTitle().toString();
		super.onPause();

	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu_items, menu);
		if (hasSearch) {
			inflater.inflate(R.menu.search_menu_items, menu);
		}
		inflater.inflate(R.menu.add_places_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		mRefreshItem = menu.findItem(R.id.menu_refresh);
		// The sticky event holds the latest call state. So a menu rebuilt while a call is still
		// running shows the progress view straight away.
		ApiCallCompletedEvent event = (ApiCallCompletedEvent) EventBus.getDefault().getStickyEvent(ApiCallCompletedEvent.class);
		spinRefreshIcon(!event.completed);
	}

	public void onResume() {
		super.onResume();
		if (mOriginalTitle != null) {
			((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(mOriginalTitle);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the search item, so that selection is consumed here without reaching the
		// base class.
		boolean b = true;
		if (item.getItemId() == R.id.menu_search) {

			String uri = getString(R.string.provider_places_mimeType_dir);
			goSearch(uri);

		} else if (item.getItemId() == R.id.menu_add_places) {
			Intent intent = new Intent(getActivity(), NewPlaceActivity.class);
			startActivity(intent);
			b = super.onOptionsItemSelected(item);
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Starts the progress view at once. It stops only when `onEventMainThread` sees the
			// `get_places` call complete.
			spinRefreshIcon(true);
			b = super.onOptionsItemSelected(item);
		} else
			b = super.onOptionsItemSelected(item);

		return b;
	}

	/**
	 * Passed as app search data, so the search screen receives both the provider URI and the
	 * location the list was built for.
	 */
	protected void goSearch(String uri) {
		Bundle bundle = new Bundle();
		bundle.putString("URI", uri);
		bundle.putParcelable(LOCATION_KEY, mLocation);
		getActivity().startSearch(null, false, bundle, false);
	}

	public void initializeOnCreate() {
		// The topic id arrives as a string. For example, "12" sets topicId to 12, while "abc" is
		// reported and leaves topicId at 0.
		String intentTopicId = getIntent().getStringExtra(INTENT_ARGS);
		if (intentTopicId != null) {
			try {
				topicId = Integer.parseInt(intentTopicId);
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
			}
		}
		// Both search parameters must be present; otherwise the list is built from a fresh
		// location fix with no keywords.
		if (mKeywords != null && mLocation != null) {
			// The fragment has been initialized with the search parameters
			((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(getString(R.string.searched_for) + " '" + mKeywords + "'");
			performGetItems(mKeywords, mLocation);

		} else {
			// With location services off, only the dialog is shown and no request is made.
			if (!((WelreTorApplication) getActivity().getApplication()).isLocationEnabled(getActivity())) {
				createLocationAlert();

			} else {

				((WelreTorApplication) getActivity().getApplication()).activateLocator(getActivity(), new LocalLocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						((WelreTorApplication) PlacesFragment.this.getActivity().getApplication()).deactivateLocator();
						mLocation = location;
						performGetItems(mLocation);
					}
				});
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		((WelreTorApplication) getActivity().getApplication()).deactivateLocator();
	};

	public void onEventMainThread(ApiCallCompletedEvent event) {
		super.onEventMainThread(event);
		// Matches on the action name, so other API calls do not toggle the icon. The null check
		// covers events that arrive before the menu exists.
		if (mRefreshItem != null && event.actionName.equals(getBaseActivity().getString(R.string.get_places))) {
			spinRefreshIcon(!event.completed);

		}
	}

	/**
	 * Swaps the refresh icon for an indeterminate progress layout; null restores the plain icon.
	 */
	private void spinRefreshIcon(boolean spin) {
		if (spin) {
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			mRefreshItem.setActionView(null);
		}
	}

	@Override
	protected void performGetItems(final String keywords, final int pageNumber) {
		// Paging and refresh use the application's last known location rather than `mLocation`. If
		// none is known, nothing is requested and the list is left as is.
		Location bstLocation = ((WelreTorApplication) getActivity().getApplication()).getLastKnownLocation();
		if (bstLocation == null) {
			return;
		}
		performGetNearbyBusiness(bstLocation, keywords, pageNumber);
	}

	/**
	 * First page with no keywords, as used after a fresh location fix.
	 */
	protected void performGetItems(Location lastKnownLocation) {
		performGetNearbyBusiness(lastKnownLocation, "", 1);
	}

	protected void performGetItems(String keywords, Location lastKnownLocation) {
		performGetNearbyBusiness(lastKnownLocation, keywords, 1);
	}

	protected void performGetNearbyBusiness(final Location lastKnownLocation, final String keywords, final int pageNumber) {
		// This action name is the one `onEventMainThread` filters on to drive the refresh icon.
		ApiCaller<List<Business>> caller = new ApiCaller<List<Business>>(getActivity(), getBaseActivity().getString(R.string.get_places)) {
			@Override
			protected List<Business> callApi(Object... o) throws ResponseException {
				// `doCall` passes the location, then the keywords twice. The radius comes from the
				// location, and the page size from `getCount`.
				Location location = (Location) o[0];
				return ServerApi.getNearByBusiness(location.getLatitude(), location.getLongitude(), WelreTorApplication.calcLocationRadius(location), (String) o[1],
						(String) o[2], "", getCount(), pageNumber,topicId);
			}

			@Override
			protected void onCallback(List<Business> result, Object... o) {
				// Hands the page number along, so the base list knows which page these results
				// belong to.
				updateList(result, pageNumber);
			}
		};
		caller.doCall(lastKnownLocation, keywords, keywords,topicId);
	}

	@Override
	protected void fillViewCache(ViewCache viewCache, Business business, BaseAdapter adapter, int pageNumber, ImageDownloader imageDownloader) {
		super.fillViewCache(viewCache, business, adapter, pageNumber, imageDownloader);
		TextView txtDistance = viewCache.getInfoView();
		// A negative distance marks an unknown distance, and the info line is hidden for that row.
		if (business.getDistance() >= 0) {
			txtDistance.setText(BusinessHelper.getDisplayDistance(getActivity(), business.getDistance()));
			txtDistance.setVisibility(View.VISIBLE);
		} else {
			txtDistance.setVisibility(View.GONE);
		}
	}

	private void createLocationAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.location);
		alert.setMessage(R.string.this_feature_requires_either_gps_location_or_network_location_to_be_enabled);

		alert.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Opens the system location settings screen.
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertCreate = alert.create();
		alertCreate.show();
	}

	/**
	 * Setters only store the value. Nothing is fetched until `initializeOnCreate` or a refresh
	 * reads it.
	 */
	public void setKeywords(String keywords) {
		mKeywords = keywords;

	}

	public String getKeywords() {
		return mKeywords;
	}

	public void setLocation(Location location) {
		mLocation = location;

	}

	public Location getLocation() {
		return mLocation;
	}

}
