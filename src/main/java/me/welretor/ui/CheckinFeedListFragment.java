/*
 * Shows a paged list of check-ins read from the content provider, choosing one feed (all,
 * following, nearby, one user's or one business's) from the host activity's intent data or else
 * the ARGS argument. onCreate sorts the URI into one feed flag, onResume restarts the check-in
 * loader, and triggerDataSync asks DDService to fetch a page so the loader's cursor refreshes from
 * the provider. The scroll listener, onLoadFinished and onReceiveResult share pageNumber, hasMore
 * and isSyncing so only one next-page request is outstanding at a time. Service status comes back
 * through mReceiver and drives the refresh indicator, the network error frame and the empty view.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.c2dm.C2DMessaging;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import me.dd.cache.cursoradaptors.CheckinCursorAdaptor;
import me.dd.cache.cursoradaptors.NeverEndingCursorAdapter;
import me.dd.cache.service.CResultReceiver;
import me.dd.cache.service.DDService;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Business;
import me.welretor.api.model.Checkin;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LocalLocationListener;

/**
 * Serves two loaders through one set of callbacks and receives DDService status as the receiver
 * registered in onCreate.
 */
public class CheckinFeedListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver,Serializable {

	/**
	 * Key under which the feed URI string is read from the fragment arguments when the activity
	 * intent has no data URI.
	 */
	public static final String ARGS 									= "ARGS";
	private static final String IMAGE_CACHE_DIR							= "thumbs";
	/**
	 * onCreateLoader builds the check-in loader only for this id; any other id gets the business
	 * loader.
	 */
	private static final int CHECKIN_LOADER_ID 							= 0;
	private static final int BUSINESS_LOADER_ID							= 1;
	private CheckinCursorAdaptor 			mAdapter;
	private Uri 					   		loaderUri;
	private Business 						mBusiness;
	/**
	 * Page last requested from the service; the scroll listener adds one per request and
	 * triggerDataSync stores the page it was given.
	 */
	private int 							pageNumber 							= 1;
	/**
	 * True only when the last cursor held a nonzero multiple of 20 rows, which lets the scroll
	 * listener ask for another page.
	 */
	private boolean 						hasMore 							= false;
	/**
	 * Set while a next-page request is pending so further scroll events don't send more; cleared
	 * by onLoadFinished or STATUS_FINISHED.
	 */
	private boolean 						isSyncing 							= false;
	private boolean    						isFollowingFeed;
	private boolean			        		isLocalFeed;
	private boolean				       		isUserFeed;
	private boolean				       		isBusinessFeed;
	private Location						lastKnownLocation;
	/**
	 * Mirrors the service's running state and decides both the refresh indicator and whether the
	 * empty view shows a spinner or text.
	 */
	private boolean 						mSyncing 							= false;
	/**
	 * Set by error code 1000 and turned into the network error frame when the sync finishes.
	 */
	private boolean 						isNetworkSyncError 					= false;
	private CResultReceiver 				mReceiver;
	private ImageFetcher					mImageWorker;
	public Context 							mContext;
	View 									footerView;
	View 									view;
	NeverEndingCursorAdapter 				countinouesWrapper;

	/**
	 * Builds the global, following and local feed entries in that order, each a new fragment
	 * paired with its feed URI string and a title.
	 */
	public static ArrayList<HashMap<String, Fragment>> createFeedFragmentListNavigationMap(Context pContext)
	{
		ArrayList<HashMap<String, Fragment>> fragmentList=new ArrayList<HashMap<String,Fragment>>();
		
		fragmentList.add(UIUtils.getFragmentMap(new CheckinFeedListFragment(), DDProvider.CheckinsTable.CONTENT_URI.toString(), pContext.getString(R.string.global)));
		fragmentList.add(UIUtils.getFragmentMap(new CheckinFeedListFragment(), DDProvider.CheckinsTable.buildCheckinByFriends().toString(), pContext.getString(R.string.following)));
		fragmentList.add(UIUtils.getFragmentMap(new CheckinFeedListFragment(), DDProvider.CheckinsTable.buildCheckinByLocal().toString(), pContext.getString(R.string.local)));
		return fragmentList;
	}
	
	
	public ArrayList<HashMap<String, Fragment>> createFragmentListNavigationMap(
			Context pContext) {
		return createFeedFragmentListNavigationMap(pContext);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReceiver=new CResultReceiver(new Handler());
		mReceiver.setReceiver(CheckinFeedListFragment.this);
		
		// A data URI on the activity intent takes priority, so the ARGS argument is read only when
		// the intent has none.
		Uri uri=getActivity().getIntent().getData();
		if(uri==null)
			uri=Uri.parse(getArguments().getString(ARGS));
		loaderUri=uri;
		mContext=getActivity();
		if(loaderUri==null)
		{
			getActivity().finish();
		}
		
		
		// Only the first matching test sets a flag; the base check-ins URI sets none and is
		// recognised later in triggerDataSync by comparing strings.
		if(DDProvider.UserTable.isUserUri(loaderUri))
		{
			isUserFeed=true;
		}
		else if(DDProvider.BusinessTable.isBusinessUri(loaderUri))
		{
			isBusinessFeed=true;
			// Loads the business row so mBusiness can be handed to the check-in screen from the
			// menu.
			getLoaderManager().restartLoader(BUSINESS_LOADER_ID, null,CheckinFeedListFragment.this);
		}
		else if(DDProvider.CheckinsTable.isFriendFeed(loaderUri))
		{
			isFollowingFeed=true;
		}
		else if(DDProvider.CheckinsTable.isLocalFeed(loaderUri))
		{
			isLocalFeed=true;
			// The local feed cannot request data until a location is known, so its first page is
			// requested from getLocation instead of onActivityCreated.
			getLocation();
		}
		setHasOptionsMenu(true);

		
		colorFeedImages();
		// Set up the image fetcher for loading of images
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		mImageWorker=WelreTorApplication.getFullImageFetcher(getActivity());
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
	}


	private void colorFeedImages()
	{
		UIUtils.colorImageDrawables(getResources().getDrawable(R.drawable.checkmark), getActivity());
	}
	
	public void onResume()
	{
		super.onResume();
		// Restarting on every resume drops the previous cursor and queries again with the current
		// feed URI.
		getLoaderManager().restartLoader(CHECKIN_LOADER_ID, null,CheckinFeedListFragment.this);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The footer spinner is added before setAdapter, since older ListView versions accept
		// footers only before an adapter is set.
		footerView= ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_more,null,false);
		getListView().addFooterView(footerView);
		mAdapter = createAdapter();
		getListView().setAdapter(mAdapter);
		float density=getResources().getDisplayMetrics().density;
		ColorDrawable transparentDrawable=new ColorDrawable(getResources().getColor(android.R.color.transparent));
		getListView().setDivider(transparentDrawable);
		getListView().setDividerHeight(30);
		// The list stays hidden until onLoadFinished first delivers a cursor.
		setListShown(false);
		createCustomEmptyView();
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the footer row, so with 21 items, first visible 15 and 6
				// visible, lastInScreen is 21 and the next page is requested if hasMore and not
				// already syncing; the nonzero test skips an empty list.
				int lastInScreen 								= firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !(isSyncing) && (hasMore) && (lastInScreen != 0))
				{
					footerView.setVisibility(View.VISIBLE);
					pageNumber 									=pageNumber+1;
					Log.d("DD", "-------Page Number syncing is  "+pageNumber);
					isSyncing 									=true;
					triggerDataSync(pageNumber);
				}
			}
		});

		// Local feeds wait for a location fix; every other feed fetches page 1 at once.
		if(!isLocalFeed)
			triggerDataSync(1);
		((BaseNavigationDrawerFragmentActivity)getActivity()).updateRefreshStatus(mSyncing);
		getListView().setSelector(android.R.color.transparent);
	}



	@SuppressLint("AlwaysShowAction")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// ProfileFragment instances add neither the check-in nor the refresh item.
		if(!(CheckinFeedListFragment.this instanceof ProfileFragment))
		{
			menu.add(0, R.id.checkin_menu_item, 1, R.string.check_in).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0,R.id.menu_refresh, 0, R.string.refresh).setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		if( item.getItemId() == R.id.menu_refresh )
		{
			// Refresh always restarts from page 1, which triggerDataSync also stores as the
			// current page.
			triggerDataSync(1);
			return true;
		}
		else if(item.getItemId() == R.id.checkin_menu_item)
		{
			launchUpdateActivity();
		}

		return super.onOptionsItemSelected(item);
	}
	private void launchUpdateActivity()
	{
		if(getActivity()!=null)
		{
			//Go to the update activity
			Intent intent = new Intent(getActivity(),HyveFragmentActivity.class);
			// With the business row loaded, it is passed as the topic along with the activity's
			// SUBJECT_ID extra, which defaults to 0.
			if(mBusiness!=null)
			{
				intent.putExtra(HyveFragment.TOPIC_ARGS, mBusiness);
				intent.putExtra("SUBJECT_ID", getActivity().getIntent().getIntExtra("SUBJECT_ID", 0));
			}
			startActivity(intent);
		}
	}


	public void setPageNumber (int pNumber)
	{
		pageNumber=pNumber;
	}
	/**
	 * Instantiates a new checkin adapter which dictates how the checkins are
	 * represented
	 */
	protected CheckinCursorAdaptor createAdapter() {

		return new CheckinCursorAdaptor(getActivity(), R.layout.checkin_list_item,R.layout.promoted_activity_list_item, mImageWorker);
	}

	/**
	 * Starts the comments screen with the given intent
	 */
	protected void startCommentsActivity(Intent intent){

		mContext.startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return( (id == CHECKIN_LOADER_ID) ?createCheckinLoader() : createBusinessLoader());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if(loader.getId()==CHECKIN_LOADER_ID)
		{
			mAdapter.swapCursor(data);
			isSyncing 					=false;
			setListShown(true);
			// The service returns 20 rows per page, so e.g. 40 rows give hasMore true, while 35 or
			// 0 rows give false.
			int count 	= data.getCount();
		
			if(count == 0)
			{
				hasMore 				= false;
			}else if((count % 20) == 0 && count != 0){
				hasMore 				= true;
			}else{
				hasMore 				= false;
			}


			// The footer is hidden whenever no further page is expected.
			if(data.getCount()==0 || hasMore==false)
				footerView.setVisibility(View.GONE);
		}else if(loader.getId()==BUSINESS_LOADER_ID){
			// Only the first row is used; an empty cursor leaves mBusiness as it was.
			if(data.moveToFirst())
				mBusiness= Business.createBusinessFromCursor(data);
		}
	}
	
	public void setFeedEmptyAction()
	{
		setEmptyText(getContext().getString(R.string.no_checkins_found_));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Drops the adapter's cursor so the list no longer reads from the reset loader.
		mAdapter.swapCursor(null);
	}



	/**
	 * User and business feeds are turned into check-in URIs keyed by the last path segment of
	 * loaderUri; other feeds query loaderUri itself, newest first.
	 */
	private Loader<Cursor> createCheckinLoader()
	{
		Uri uri;
		if(isUserFeed)
		{
			uri=DDProvider.CheckinsTable.buildCheckinsByUserId(loaderUri.getLastPathSegment());
		}
		else if(isBusinessFeed)
		{
			uri=DDProvider.CheckinsTable.buildCheckinsByItemId(loaderUri.getLastPathSegment());
		}
		else
		{
			uri=loaderUri;
		}
		CursorLoader mCursorLoader = new CursorLoader(getActivity(),  uri, UtilCursor.ICheckinQuery.PROJECTION, null, null,
				"created DESC");
		return mCursorLoader;
}

	private Loader<Cursor> createBusinessLoader()
	{
		// Queries loaderUri, which for a business feed points at the business row.
		CursorLoader mCursorLoader = new CursorLoader(getActivity(),  loaderUri, UtilCursor.IItemsQuery.PROJECTION, null, null,
				"name COLLATE NOCASE");
		return mCursorLoader;
	}

	/**
	 * Sends an ACTION_SYNC intent to DDService naming a remote method and an ordered parameter
	 * list, to which page size 20 and the page number are always appended last.
	 */
	protected void triggerDataSync(int pageNumber)
	{
		Intent intent = new Intent(Intent.ACTION_SYNC, null,getActivity(), DDService.class);
		ArrayList<Object>  params = new ArrayList<Object>();

		// The global feed is matched by a case-insensitive comparison with the base URI and is
		// checked before any feed flag.
		if(DDProvider.CheckinsTable.CONTENT_URI.toString().equalsIgnoreCase(loaderUri.toString()))
		{
			intent.putExtra(DDService.METHOD_NAME, "getCheckinsInApplication");
		}
		else if(isFollowingFeed)
		{
			intent.putExtra(DDService.METHOD_NAME, "getCheckinsByFriendsOfUserId");
			params.add(StateManager.getUserId(mContext));
		}
		else if(isLocalFeed)
		{
			// Without a fix nothing is sent; getLocation's listener calls this again once a
			// location arrives.
			if(lastKnownLocation==null)
				return;
			intent.putExtra(DDService.METHOD_NAME, "getCheckinsNearBy");
			params.add(lastKnownLocation.getLatitude());
			params.add(lastKnownLocation.getLongitude());
			params.add(WelreTorApplication.calcLocationRadius(lastKnownLocation));
			params.add("");
		}
		else if(isUserFeed)
		{
			intent.putExtra(DDService.METHOD_NAME,"getCheckinsByUser");
			// Integer.valueOf throws NumberFormatException if the last path segment is not
			// numeric.
			params.add(Integer.valueOf(loaderUri.getLastPathSegment()));
		}
		else if(isBusinessFeed)
		{
			intent.putExtra(DDService.METHOD_NAME,"getCheckinsByItem");
			params.add(Long.valueOf(loaderUri.getLastPathSegment()));
		}
		params.add(Integer.valueOf(20));
		params.add(Integer.valueOf(pageNumber));
		setPageNumber(pageNumber);
		// The receiver lets the service report running, error and finished states to
		// onReceiveResult.
		if(mReceiver!=null)
			intent.putExtra(DDService.STATUS_RECEIVER, mReceiver);

		setPageNumber(pageNumber);
		intent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(intent);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		BaseNavigationDrawerFragmentActivity activity=(BaseNavigationDrawerFragmentActivity)getActivity();
		if(activity!=null)
		{
			Fragment fragment;
			if(activity instanceof BaseFragmentTabsPagerActivity)
			{
				// In a tabs pager activity the page 1 fragment is looked up by tag, falling back
				// to the root container.
				fragment=((BaseFragmentTabsPagerActivity)activity).getSupportFragmentManager().findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
				if(fragment==null)
					fragment= activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
			}
			else if((fragment=activity.getSupportFragmentManager().findFragmentById(R.id.root_container)) instanceof BaseTabsFragment)
			{
				// When the root container holds a tabs fragment, page 1 is looked up through this
				// fragment's parent, which must not be null here.
				fragment=getParentFragment().getChildFragmentManager().findFragmentByTag(BaseTabsFragment.makeFragmentName(1));
			}
			if(fragment!=null&&fragment instanceof CheckinFeedListFragment)
			{
				CheckinFeedListFragment checkinFeedListFragment=((CheckinFeedListFragment)fragment);
				switch (resultCode) {
				case DDService.STATUS_RUNNING:
					mSyncing 									= true;
					isNetworkSyncError 							= false;
					activity.hideNetworkErrorFrame();
					break;
				case DDService.STATUS_ERROR:
					mSyncing 									= false;
					String error 								= resultData.getString(Intent.EXTRA_TEXT);
					int errorCode 								= resultData.getInt(DDService.ERROR_CODE, 0);
					// These error codes mark the app logged out, unregister C2DM messaging and
					// replace this activity with the onboarding flow.
					if(errorCode==115 || errorCode==117 || errorCode==1400)
					{

						((WelreTorApplication)activity.getApplication()).setLoggedOut(true);
						C2DMessaging.unregister(activity);
						Intent onboardingIntent								= OnboardingFlowActivity.createIntent(activity);
						onboardingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.finish();
						activity.startActivity(onboardingIntent);
						Toast.makeText(activity, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
					}
					else if(errorCode==1000)
					{
						// Code 1000 shows no toast. It is remembered, so the network error frame
						// appears when STATUS_FINISHED arrives.
						isNetworkSyncError 								= true;
					}
					else 
					{
						// Any other error shows the service's message text as a toast.
						Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
					}
	
					break;
				case DDService.STATUS_FINISHED:
					mSyncing 									= false;
					// A page that wrote no rows never reaches onLoadFinished, so the paging guard
					// is cleared here.
					if(isSyncing)
					{
						isSyncing 								= false;
						hasMore 								= false;
						footerView.setVisibility(View.GONE);
					}
					if(isNetworkSyncError)
						activity.showNetworkErrorFrame();
					else
						activity.hideNetworkErrorFrame();
					break;
				}
	
	
				// The refresh indicator and empty view are updated after every status, using the
				// spinner while syncing.
				activity.updateRefreshStatus(mSyncing);
				checkinFeedListFragment.updateCustomEmptyView(mSyncing);
			}
		}
	}
	/**
	 * Offers a dialog that opens the system location settings; nothing is shown if mContext is
	 * still null.
	 */
	protected void createLocationAlert()
	{
		if(mContext!=null)
		{
			AlertDialog.Builder alert 									= new AlertDialog.Builder(mContext);
			alert.setTitle(R.string.location);
			alert.setMessage(R.string.this_feature_requires_either_gps_location_or_network_location_to_be_enabled);  
			alert.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int whichButton) 
				{  
					Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					mContext.startActivity(myIntent);  
				}  
			});  
			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{  
				public void onClick(DialogInterface dialog, int whichButton) 
				{  
					dialog.cancel();  

				}  
			});
			AlertDialog alertCreate= alert.create();
			alertCreate.show();
		}
	}
	
	/**
	 * Returns null after showing the alert when location is off; otherwise registers a listener
	 * and returns whatever location is already known.
	 */
	protected Location getLocation()
	{
		if(!((WelreTorApplication)((Activity)getContext()).getApplication()).isLocationEnabled(getContext()))
		{
			createLocationAlert();
			return null;
		}
		else
		{
			((WelreTorApplication)getActivity().getApplication()).activateLocator(getContext(), new LocalLocationListener()
			{
				@Override
				public void onLocationChanged(Location newLocation)
				{
					// Only the first fix triggers a page 1 sync; later fixes just replace the
					// stored location.
					if(lastKnownLocation==null)
					{
						lastKnownLocation=newLocation;
						triggerDataSync(1);
					}
					lastKnownLocation=newLocation;
				}
			});
			Location pLocation	= ((WelreTorApplication)getActivity().getApplication()).getLastKnownLocation();
			// A cached application location is used at once when no fix has been stored yet, so
			// page 1 is requested without waiting for the listener.
			if(pLocation!=null&&lastKnownLocation==null)
			{
				lastKnownLocation=pLocation;
				triggerDataSync(1);
			}
			return lastKnownLocation;
		}
	}
	protected Context getContext()
	{
		return getActivity();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		((WelreTorApplication)getActivity().getApplication()).deactivateLocator();
	}
	
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor c 										= (Cursor)l.getItemAtPosition(position);

		// Rebuilds the check-in from the clicked row using Gson with upper camel case field names;
		// promoted check-ins open nothing.
		Checkin activity								= Checkin.createCheckinObject(c,new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create());
		if(!activity.isPromoted())
		{
			// Column 1 of the row is taken as the activity id for the comments screen.
			String activityId								= c.getString(1);
			Intent intent									= CheckinCommentsFragmentActivity.createIntent(mContext, activityId, activity);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a centred layout with a hidden text and a spinner, adds it beside the list and makes
	 * it the empty view; the view ids let updateCustomEmptyView find both children.
	 */
	protected void createCustomEmptyView() 
	{
			LinearLayout mLayout							= new LinearLayout(getActivity());
			mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mLayout.setGravity(Gravity.CENTER);
			TextView emptyViewText							= new TextView(getActivity());
			emptyViewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			emptyViewText.setId(R.id.empty_list_textview);
			emptyViewText.setText(R.string.no_activity_found_);
			emptyViewText.setVisibility(View.GONE);
			mLayout.addView(emptyViewText);
			View loadingView								= LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
			loadingView.setId(R.id.loading_spinner);
			mLayout.addView(loadingView);
			((ViewGroup)getListView().getParent()).addView(mLayout);
			getListView().setEmptyView(mLayout);
	}
	
	/**
	 * Shows either the spinner or the text; any failure, such as no empty view yet, is reported
	 * and logged instead of thrown.
	 */
	public void updateCustomEmptyView(boolean showLoading)
	{
		try
		{
			View emptyView										= getListView().getEmptyView();
			TextView mEmpty										= (TextView)emptyView.findViewById(R.id.empty_list_textview);
			View mLoading 										= emptyView.findViewById(R.id.loading_spinner);
			if(showLoading)
			{
				mLoading.setVisibility(View.VISIBLE);
				mEmpty.setVisibility(View.GONE);
			}
			else
			{
				mLoading.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			CrashReportUtils.reportException(e);
			Log.e("DD", "Empty view not found");
		}
	}
}
