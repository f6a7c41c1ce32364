/*
 * Lists the users who follow, or are followed by, one user. The provider URI comes from the
 * fragment arguments under "ARGS". That URI picks the loader id, the DDService method asked for in
 * triggerDataSync and the empty-view text, and its last path segment is sent as the user id. An
 * EventBus subscription, held from onActivityCreated to onDestroyView, refreshes the empty view
 * when a DataSyncCompletedEvent arrives.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseUserListFragment;

public class ConnectionsListFragmnet extends BaseUserListFragment
{
	private static final String ARGS = "ARGS";
	private Context mContext;
	/**
	 * Stays null when the fragment was created without arguments.
	 */
	private Uri mLoaderUri;
	private final int USER_FOLLOWED_BY_LOADER = 206;
	private final int USER_FOLLOWING_LOADER = 207;
	boolean isUserFollwedBy = false;
	boolean isUserFollowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView, so a page whose list is gone (replaced,
		// still animating out) gets no sync-complete events; the two calls must stay paired.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle)
	{
		// Both loader ids build the same query, which is driven only by mLoaderUri.
		CursorLoader mCursorLoader = new CursorLoader(getActivity(),
				mLoaderUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
				"last_name COLLATE NOCASE, user_id");
		return mCursorLoader;
	}

	@Override
	protected void getIntentArgs() {
		mLoaderUri = getArguments()!=null ? Uri.parse(getArguments().getString(ARGS)):null;		
	}

	@Override
	protected int getLoaderIndentifier() {
		int identifer = -1;
		// A following URI maps to 207; any URI not recognised as following uses the followed-by id
		// 206.
		if(DDProvider.UserTable.isUserFollowing(mLoaderUri)){
			Log.d("DD","user following loader");
			identifer = USER_FOLLOWING_LOADER;
		}else{
			Log.d("DD","user followed by loader");
			identifer = USER_FOLLOWED_BY_LOADER;
		}
		return identifer;
	}

	@Override
	protected void triggerDataSync() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null,
				mContext, DDService.class);

		String method_name = null;
		
		if(DDProvider.UserTable.isUserFollowedBy(mLoaderUri)){
			method_name = "getUserFollowedBy";
		}else if (DDProvider.UserTable.isUserFollowing(mLoaderUri)){
			method_name = "getUserFollowing";
		}
		intent.putExtra(DDService.METHOD_NAME, method_name);
		intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());

		// Post the request
		int userId = Integer.valueOf(mLoaderUri.getLastPathSegment());
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(userId);		
		intent.putExtra(DDService.METHOD_PARAM, params);
		mContext.startService(intent);
	}
	
	/**
	 * greenrobot EventBus delivers onEventMainThread on the UI thread, so the view can be updated
	 * directly.
	 */
	public void onEventMainThread(DataSyncCompletedEvent dataSyncCompletedEvent)
	{
		updateCustomEmptyView(false);
	}
	
	@Override
	protected String getEmptyViewText() 
	{
		return DDProvider.UserTable.isUserFollowing(mLoaderUri) ? getString(R.string.no_following) : getString(R.string.no_followers);
	}

	@Override
	protected void goSearch()
	{
		//Not Implemented
	}

	@Override
	protected boolean isSearch() 
	{
		return false;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}
	
	@Override
	public void onDestroyView()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
