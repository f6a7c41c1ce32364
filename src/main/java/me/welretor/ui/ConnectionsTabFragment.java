/*
 * Shows a user's followers and following lists as two pager tabs, both ConnectionsListFragmnet
 * instances. createInstance stores the user id and starting page in the arguments, getTabsForPager
 * turns the id into one provider URI per tab, and onCreateView opens the requested page after the
 * base class builds the view.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;

public class ConnectionsTabFragment extends BaseTabsFragment {

	public static final String ARGS 				= "ARGS";
	public static final String PAGE_INDEX 			= "index";
	/**
	 * Match the tab order in getTabsForPager: followers at index 0, following at index 1.
	 */
	public static final int FOLLOWERS_PAGE_ID 		= 0;
	public static final int FOLLOWING_PAGE_ID		= 1;
	
	
	public static ConnectionsTabFragment createInstance(String userId,int pageIndex){
		ConnectionsTabFragment connectionsTabFragment=new ConnectionsTabFragment();
		Bundle bundle=new Bundle();
		bundle.putString(ARGS, userId);
		bundle.putInt(PAGE_INDEX, pageIndex);
		connectionsTabFragment.setArguments(bundle);
		
		return connectionsTabFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=super.onCreateView(inflater, container, savedInstanceState);
		
		if(getArguments()!=null)
		{
			// A missing page index falls back to 0, the followers tab.
			switchToPage(getArguments().getInt(PAGE_INDEX, 0));
		}
		return view;
	}
	
	@Override
	public List<Pair<Class<?>, Bundle>> getTabsForPager() {
		List<Pair<Class<?>, Bundle>> lTabHashMap = new ArrayList<Pair<Class<?>,Bundle>>();

		
		Bundle followedByBundle=new Bundle();
		// Each tab's ARGS holds a provider URI built from the user id instead of the raw id, with
		// a TITLE for the tab; the arguments must be set here or getArguments throws.
		followedByBundle.putString(ARGS, DDProvider.UserTable.buildUserFollowedByUri(getArguments().getString(ARGS)).toString());
		followedByBundle.putString("TITLE", getString(R.string.followers));
		lTabHashMap.add(new Pair<Class<?>,Bundle>(ConnectionsListFragmnet.class,followedByBundle));

		Bundle followingBundle=new Bundle();
		followingBundle.putString(ARGS, DDProvider.UserTable.buildUserFollowingUri(getArguments().getString(ARGS)).toString());
		followingBundle.putString("TITLE", getString(R.string.following));
		lTabHashMap.add(new Pair<Class<?>,Bundle>(ConnectionsListFragmnet.class,followingBundle));

		return lTabHashMap;
	}
	
	
	
}
