/*
 * Shows a list of users from content-provider cursors in one of three modes, chosen by the hosting
 * intent's data URI: a plain user list, a search result, or a group-filtered list with an
 * action-bar drop-down of groups. In group mode a second loader fills the drop-down. Choosing an
 * entry asks DDService for a background sync and restarts the user-list loader with a bundle
 * holding a group id, which createCursorLoader turns into a provider URI. The last selection is
 * kept in mFilterDataBundle so that onResume reloads the same filter. A cloud-config flag, read
 * once in onCreate, decides whether the "All" view queries the whole user table or loads Uri.EMPTY
 * and shows a search prompt.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.List;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;
import me.welretor.views.MainNavigationCursorAdapter;

import org.apache.commons.lang.StringUtils;

public class CUsersListFragment extends BaseUserListFragment implements
		UtilCursor.IGroupsQuery 
{

	/**
	 * Pseudo group ids stored under "id" for the "Your Matches" and "All" entries; they are the
	 * same two values the groups query sorts ahead of real groups.
	 */
	private static final int YOUR_MATCHES_ID = 0;
	private static final int ALL_GROUP_ID = 1;
	private static final int USER_LIST_LOADER_ID = 205;
	private static final int USER_GROUPS_LOADER = 204;
	private ActionBar mActionBar;
	private Context mContext;
	private MainNavigationCursorAdapter mMainNavigationCursorAdapter;
	/**
	 * Last drop-down selection. It starts empty, and createCursorLoader treats an empty bundle the
	 * same way as "All".
	 */
	private Bundle mFilterDataBundle = new Bundle();
	
	
	/**
	 * Set before super.onCreate runs, so every later read in the loader, empty-view and icon hooks
	 * sees the configured value.
	 */
	private boolean isEnableSearchAllUsers = true;

	public CUsersListFragment() {
	}
	
	public static CUsersListFragment createFragment(){
		CUsersListFragment fragment = new CUsersListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		isEnableSearchAllUsers = isEnableSearchAllUsers(mContext);
		Log.d("DD", "isEnableSearchAllUsers " + isEnableSearchAllUsers);
		super.onCreate(savedInstanceState);
		
		// Only adapters implementing AdapterConfig are told they show users; other adapters are
		// left as they are.
		if(getAbstractAdapter() instanceof AdapterConfig){
	        ((AdapterConfig)getAbstractAdapter()).setIsUser(true);
	    }

		mActionBar = getFlockActionBar();
		// User-list URIs load at once with no filter. Other non-search intents get the group
		// drop-down and are reloaded when an entry is picked, and also by onResume. Search intents
		// set up nothing here.
		if (isUserList()) {
			restartListLoader(null);
			setFlockActionBarTitle(getString(R.string.users));
		} else {
			
			if (!isSearch()) {
				informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);

				startUserGroupLoader();
				// The navigation adapter is also its own selection listener. It reads the group id
				// from column 1 and the display name from column 2 of the groups cursor.
				mMainNavigationCursorAdapter = new MainNavigationCursorAdapter(
						mContext, null, 0, false) 
				{
					@Override
					public boolean onNavigationItemSelected(int itemPosition,
							long itemId) {
						Bundle bundle = new Bundle();
						Cursor cursor = (Cursor) getItem(itemPosition);
						long groupId = cursor.getLong(1);
						String groupName = cursor.getString(2);
						// The two special entries are recognised by their localized names,
						// compared case-insensitively, not by id. "All" stores ALL_GROUP_ID, "Your
						// Matches" stores YOUR_MATCHES_ID, and any other row stores its own group
						// id after a sync for that group is requested.
						if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext, "All"))){
							triggerGetUsersInApp();
							bundle.putLong("id", ALL_GROUP_ID);
						}else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext, "Your Matches"))){
							triggerUserMatchesInApp();
							bundle.putLong("id", YOUR_MATCHES_ID);
						}else{
							triggerGroupDataSync(groupId);
							bundle.putLong("id", cursor.getLong(1));
						}
						// Saved so that onResume restores this filter instead of falling back to
						// the unfiltered query.
						mFilterDataBundle = bundle;
						restartListLoader(bundle);
						return true;
					}

					@Override
					public int getCursorColumnToDisplayAsTitle() {
						return 2;
					}
				};

				mActionBar.setListNavigationCallbacks(
						mMainNavigationCursorAdapter,
						mMainNavigationCursorAdapter);
			}
		}

	}

	/**
	 * initLoader reuses an existing loader with this id, so repeated calls do not start a new
	 * groups query.
	 */
	protected void startUserGroupLoader() {
		getLoaderManager().initLoader(USER_GROUPS_LOADER, null, this);

	}

	@Override
	protected boolean isSearch() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// With no data URI the intent counts as neither a search nor a user list, so the
		// group-drop-down path is taken.
		if (uri == null) {
			return false;
		} else {
			return DDProvider.UserTable.isUserSearch(uri);
		}
	}

	protected void restartListLoader(Bundle bundle) {
		getLoaderManager().restartLoader(USER_LIST_LOADER_ID, bundle, this);
	}

	private boolean isUserList() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri == null) {
			return false;
		} else {
			return DDProvider.UserTable.isUserListUri(uri);
		}
	}

	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected int getLoaderIndentifier() {
		return USER_LIST_LOADER_ID;
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId,
			Bundle loaderArgBundle) {
		CursorLoader mCursorLoader = null;

		// Example traces for the group path: id 7 gives buildGetUserInGroup("7"); id 0 ("Your
		// Matches") gives buildGetUserInGroup("0"); id 1 gives CONTENT_URI when the flag is off
		// and Uri.EMPTY when it is on. An empty or null bundle follows the same rule as id 1.
		if (loaderId == USER_LIST_LOADER_ID) {
			if (!isSearch()) {

				Uri userUri;
				if (isUserList()) {
					Intent intent = getIntent();
					userUri = intent.getData();
				} else {
					if (loaderArgBundle != null && !loaderArgBundle.isEmpty()) {
						long groupid = loaderArgBundle.getLong("id");
						if (groupid == ALL_GROUP_ID)
						{
							if (!isEnableSearchAllUsers)
								userUri = DDProvider.UserTable.CONTENT_URI;
							else
								userUri = Uri.EMPTY;
						}
						else
							userUri = DDProvider.UserTable
									.buildGetUserInGroup(String.valueOf(groupid));
					}
					else 
					{
						if (!isEnableSearchAllUsers)
							userUri = DDProvider.UserTable.CONTENT_URI;
						else
							userUri = Uri.EMPTY;
					}
				}
				
				// Rows are sorted by last name, ignoring case, with user_id breaking ties.
				mCursorLoader = new CursorLoader(getActivity(), userUri,
						UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
						"last_name COLLATE NOCASE, user_id");

			} 
			else 
			{
				Intent intent = getIntent();
				Uri userUri = intent.getData();
				mCursorLoader = new CursorLoader(getActivity(), userUri,
						UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
						"last_name COLLATE NOCASE, user_id");

			}

		} else if (loaderId == USER_GROUPS_LOADER) {
			// The CASE expression places group_id 0 first and 1 second, then every other group by
			// name.
			mCursorLoader = new CursorLoader(getActivity(),
					DDProvider.GroupsTable.CONTENT_URI, UtilCursor.IGroupsQuery.PROJECTION,
					null, null, "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
		}
		// Any loader id other than the two handled above returns null.
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == USER_LIST_LOADER_ID) {
			getAbstractAdapter().swapCursor(cursor);
			setListShown(true);
		} else if (loader.getId() == USER_GROUPS_LOADER) {
			// An empty groups result switches the action bar back to standard mode and shows the
			// title; a non-empty one hides the title and feeds the drop-down.
			if (cursor.getCount() > 0) {
				informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
				mActionBar.setDisplayShowTitleEnabled(false);
				mMainNavigationCursorAdapter.swapCursor(cursor);
			} else {
				informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
				mActionBar.setDisplayShowTitleEnabled(true);
			}
		}
	}

	@Override
	protected void triggerDataSync()
	{
		// Fetch the groups for the navigation list
		getUserGroups();
		
		// Matches when a group is selected, otherwise all users unless search-all is enabled
		if (!isUserList() && StateManager.hasUserSelectedGroup(mContext))
			triggerUserMatchesInApp();
		else
		{
			if (!isEnableSearchAllUsers)
				triggerGetUsersInApp();
		}
	}
	
	/**
	 * Requests DDService's getUserGroups with an empty parameter list and no status receiver, so
	 * no progress is reported back to this fragment.
	 */
	protected void getUserGroups() 
	{
		Intent intent = new Intent(Intent.ACTION_SYNC,
				null, mContext, DDService.class);
		intent.putExtra(DDService.METHOD_NAME,
				"getUserGroups");

		ArrayList<Object> params = new ArrayList<Object>();

		intent.putExtra(DDService.METHOD_PARAM, params);
		mContext.startService(intent);
	}

	/**
	 * Make an API call to sync data
	 */
	private void triggerGetUsersInApp() {
		Intent intent = new Intent(Intent.ACTION_SYNC,
				null, mContext, DDService.class);
		intent.putExtra(DDService.METHOD_NAME,
				"getUsersInApplication");

		ArrayList<Object> params = new ArrayList<Object>();

		intent.putExtra(DDService.METHOD_PARAM, params);
		mContext.startService(intent);

	}

	@Override
	protected void goSearch() {
		Bundle bundle = new Bundle();
		bundle.putString("URI",
				DDProvider.UserTable.buildSearchUri(null).toString());
		getActivity().startSearch(null, false, bundle, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu_items, menu);
	}

	/**
	 * Sends the group id as the only parameter and attaches the status receiver. Unlike
	 * triggerUserMatchesInApp, it does not check the receiver for null.
	 */
	private void triggerGroupDataSync(long groupId) {
		Intent intent = new Intent(Intent.ACTION_SYNC,
				null, mContext, DDService.class);
		intent.putExtra(DDService.METHOD_NAME,
				"getUserInGroups");

		ArrayList<Object> params = new ArrayList<Object>();
		params.add(groupId);

		intent.putExtra(DDService.STATUS_RECEIVER,
				getReceiver());
		intent.putExtra(DDService.METHOD_PARAM, params);
		mContext.startService(intent);
	}

	private void triggerUserMatchesInApp() {
		Intent intent = new Intent(Intent.ACTION_SYNC,
				null, mContext, DDService.class);
		intent.putExtra(DDService.METHOD_NAME,
				"getUserMatches");

		if (getReceiver() != null)
			intent.putExtra(DDService.STATUS_RECEIVER,
					getReceiver());
		ArrayList<Object> params = new ArrayList<Object>();
		intent.putExtra(DDService.METHOD_PARAM, params);
		mContext.startService(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. With the initial empty bundle this gives the unfiltered query; in
		// search mode the bundle is ignored.
		restartListLoader(mFilterDataBundle);
	}

	@Override
	public void triggerServerSearch(Uri searchUri) {
		// The query is the third path segment. For example, " jo smith " becomes "jo%20smith". A
		// blank segment sends no request at all.
		List<String> paths = searchUri.getPathSegments();
		String searchQuery = paths.get(2);
		if (!StringUtils.isEmpty(searchQuery)) {
			Intent intent = new Intent(Intent.ACTION_SYNC,
					null, getActivity(), DDService.class);
			intent.putExtra(DDService.STATUS_RECEIVER,
					getReceiver());
			intent.putExtra(DDService.METHOD_NAME,
					"searchUser");

			ArrayList<Object> params = new ArrayList<Object>();
			// Trim surrounding whitespace and encode inner spaces
			searchQuery = searchQuery.trim().replace(" ", "%20");
			params.add(searchQuery);
			intent.putExtra(DDService.METHOD_PARAM, params);
			getActivity().startService(intent);
		}
	}
	
	/**
	 * Static so the same cloud-config check can be made without a fragment instance.
	 */
	public static boolean isEnableSearchAllUsers(Context context)
	{
		return CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_SEARCH_ALL_USERS, false);
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if (isEnableSearchAllUsers)
		{
			// Show the search message
			updateCustomEmptyView(false);
		}
	}
	
	@Override
	protected String getEmptyViewText() 
	{
		// With search-all enabled, an empty list reads as a prompt to search rather than a no-data
		// message.
		if (isEnableSearchAllUsers)
		{
			return getResources().getString(R.string.search_users);
		}
		else 
			return super.getEmptyViewText();
	}

	@Override
	public Drawable getErrorIcon()
	{
		// The search drawable replaces the base error icon only when search-all is enabled.
		if (!isEnableSearchAllUsers)
			return super.getErrorIcon();
		else 
			return getResources().getDrawable(R.drawable.search);
	}
	
	@Override
	protected CursorAdapter createCursorAdapter() 
	{
		// Plain user-list URIs get a CustomCursorAdapter built with this fragment's header layout
		// and group column; every other mode uses the base adapter.
		if(isUserList())
		{
			return new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn(), false);
		}
		else
			return super.createCursorAdapter();
	}
	
	public MainNavigationCursorAdapter getUserGroupNavigationCursorAdapter()
	{
		return mMainNavigationCursorAdapter;
	}
}
