package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.provider.DDProvider;

public class ItemsDetailsTabFragment extends BaseTabsFragment {
	
	/**
	 * Returns an instance of ItemsDetailsTabFragment which is made up of one {@link me.welretor.ui.ItemInfoFragment} and one {@link me.welretor.ui.CheckinFeedListFragment}
	 * @param itemId The {@link Item} id corresponding to the details this fragment should display
	 * @param activitId The activity id passed on to the tabs.
	 * @return An instance of this fragment
	 */
	public static ItemsDetailsTabFragment createInstance(String itemId, String activitId) {
		ItemsDetailsTabFragment itemsDetailsTabFragment = new ItemsDetailsTabFragment();
		Bundle bundle = new Bundle();
		// The item id is passed to the tabs as a content URI string under "ARGS".
		bundle.putString("ARGS", DDProvider.BusinessTable.buildItemUri(itemId).toString());
		bundle.putString("activity_id", activitId);
		itemsDetailsTabFragment.setArguments(bundle);
		return itemsDetailsTabFragment;
	}
	
	/**
	 * Two tabs, info first, then activity. Both receive the same ARGS and activity_id.
	 */
	public List<Pair<Class<?>, Bundle>> getTabsForPager() {

		List<Pair<Class<?>, Bundle>> lTabHashMap = new ArrayList<Pair<Class<?>,Bundle>>();
		Bundle activityBundle = new Bundle();
		activityBundle.putString("ARGS", getArguments().getString("ARGS"));
		activityBundle.putString("activity_id", getArguments().getString("activity_id"));
		
		// Copied before any TITLE is set, so adding the activity title to activityBundle later
		// does not change the info tab's title.
		Bundle infoBundle = new Bundle(activityBundle);
		infoBundle.putString("TITLE", getString(R.string.info));
		lTabHashMap.add(new Pair<Class<?>, Bundle>(ItemInfoFragment.class, infoBundle));
		
		activityBundle.putString("TITLE", getString(R.string.activity));
		lTabHashMap.add(new Pair<Class<?>, Bundle>(CheckinFeedListFragment.class, activityBundle));
	
		return lTabHashMap;
	}
}
