/*
 * Opens the app section named by a URL passed as an argument. The URL's type and optional id are
 * matched against the grid entries of the event configuration. The config map of the matching
 * entry goes to the hosting navigation-drawer activity, and any exception falls back to the
 * default start screen.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.welretor.api.model.Admin;
import me.welretor.api.model.Grid;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.MicroappsNavigationListView;

public class TTUrlFragment extends BaseFragment {
	public static TTUrlFragment createFragment(String startAppUrl) {
		TTUrlFragment fragment = new TTUrlFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ttUrl", startAppUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String ttUrl = getArguments().getString("ttUrl");

		try {
			Grid gridItem = getGridItem(ttUrl);
			HashMap<String, Object> map = MicroappsNavigationListView.getMicroAppConfig(gridItem, getActivity());

			// If the host is not a navigation-drawer activity, the map is built but nothing is
			// opened.
			if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
				BaseNavigationDrawerFragmentActivity.class.cast(getActivity())
						.onItemSelected(map, "StartApp");
			}

		} catch (Exception e) {
			// Any failure, such as a URL with fewer than three segments, is reported and replaced
			// by the default start screen.
			CrashReportUtils.reportException(e);
			Log.e(getClass().getSimpleName(), "Error while starting configured url " + e.getMessage());
			launchDefaultStartActivity();
		}
	}

	/**
	 * Returns the first grid entry whose Android URL has the same type, ignoring case, and either
	 * no id on one side or the same id; returns null when none matches.
	 */
	private Grid getGridItem(String ttUrl) {
		Admin eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
		List<Grid> gridItems = eventConfig.getConfiguration().getGrid();

		Grid gridItem = null;
		String[] ttTokens = ttUrl.split("/");

		String ttType = ttTokens[2];
		String ttId = null;
		String s;
		if (ttTokens.length > 3) {
			ttId = ttTokens[3];
		}

		// An agenda URL is matched against grid entries of type topic.
		if (ttType.equalsIgnoreCase("agenda")) {
			ttType = "topic";
		}

		for (Grid g : gridItems) {
			String[] gridUrlTokens = g.getUrl().getAndroid().split("/");
			String gridItemType = gridUrlTokens[2];
			s = null;
			if (gridUrlTokens.length > 3) {
				s = gridUrlTokens[3];
			}


			if (ttType.toLowerCase(Locale.US).equals(gridItemType.toLowerCase(Locale.US))) {
				if (ttId == null || s == null || ttId.equals(s)) {
					gridItem = g;
					// The matched entry's URL is overwritten with the requested one, so the
					// requested id carries into the config map built from it.
					gridItem.getUrl().setAndroid(ttUrl);
					break;
				}
			}

		}

		return gridItem;

	}

	/**
	 * Opens the check-in feed and finishes the host so that it is not left behind.
	 */
	void launchDefaultStartActivity() {
		Intent intent = CheckinFeedListFragmentActivity.createIntent(getActivity());
		startActivity(intent);
		getActivity().finish();
	}
}
