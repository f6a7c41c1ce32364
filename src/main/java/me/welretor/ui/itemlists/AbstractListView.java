/*
 * A base list fragment that shows rows from a cursor loader in a sectioned CursorAdapter;
 * subclasses supply the loader, the row views, the grouping column and the data sync.
 * reloadFromFragment turns the fragment arguments into an intent, reads the title and icon, and
 * restarts the loader with a new adapter. It runs from onCreate and can be called again to reuse
 * the fragment. Sync status reaches onReceiveResult through a CResultReceiver, which updates the
 * hosting activity's error frame and refresh indicator and the empty view of whichever list is on
 * screen. Search lists run a server search instead of a data sync.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.c2dm.C2DMessaging;

import java.util.Locale;

import me.dd.cache.service.CResultReceiver;
import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.AdapterConfig;
import me.welretor.views.CursorSectionAdapter;

public abstract class AbstractListView extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver {

	/**
	 * Assigned from the list's empty view by updateCustomEmptyView. It is separate from the local
	 * TextView of the same name in createCustomEmptyView.
	 */
	View emptyView;
	protected boolean canAdd = false;
	protected boolean isSyncing = false;
	/**
	 * Set when error code 1000 arrives during a sync, and read at STATUS_FINISHED to keep the
	 * error frame. Cleared at STATUS_RUNNING.
	 */
	private boolean isNetworkErrorInSync = false;
	/**
	 * Delivers DDService status results through the Handler created in onCreate. Other code
	 * obtains it through getReceiver.
	 */
	private CResultReceiver mReceiver;
	private CursorAdapter mAdapter;
	/**
	 * Comes from the intent's TITLE extra. When it is null, createCustomEmptyView falls back to
	 * getEmptyViewText.
	 */
	String topBarTitle;
	protected static final String ICON = "ICON";
	private Drawable errorIcon;
	private Intent intent;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final int IMAGE_THUMBNAIL_SIZE = 140;
	private ImageFetcher mImageWorker;
	private static final int LIST_PADDING = 12;

	public static final String INTENT_TITLE = "TITLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before reloadFromFragment, because that method may start a server search that
		// uses getReceiver.
		mReceiver = new CResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		reloadFromFragment(getArguments());

		setHasOptionsMenu(true);
	}

	public void reloadFromFragment(Bundle arguments) {
		// The arguments become the intent first, and every later read in this method goes through
		// getIntent.
		setIntent(BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(arguments));

		// A named icon is loaded from the zipped assets. Otherwise setErrorIcon() tries the bitmap
		// in the ICON extra.
		if (getIntent().getStringExtra("icon") != null) {
			this.setErrorIcon(arguments.getString("icon"));
		} else {
			this.setErrorIcon();
		}

		getIntentArgs();

		topBarTitle = getIntent().getStringExtra(INTENT_TITLE);

		// On a repeat call, the old adapter is detached and its loader destroyed, so restartLoader
		// builds a new loader after getIntentArgs has read the new arguments.
		if(mAdapter != null) {
			setListAdapter(null);
			getLoaderManager().destroyLoader(getLoaderIndentifier());
		}
		getLoaderManager().restartLoader(getLoaderIndentifier(), null, this);
		// The adapter starts with getCursor(), which returns null by default, until onLoadFinished
		// swaps in the loaded cursor.
		mAdapter = createCursorAdapter();
		// If the view does not exist yet, onActivityCreated attaches the adapter instead.
		if (getView() != null) {
			setListAdapter(mAdapter);
		}

		canAdd = getCanAdd();

		// In search mode this starts the server search, clears the list navigation callbacks and
		// shows the title.
		if (isSearch()) {
			triggerServerSearch(getIntent().getData());
			informActionBarModeChange(0);
			getFlockActionBar().setListNavigationCallbacks(null, null);
			setFlockActionBarTitle(topBarTitle);
		}
	}

	public void addHeader(ListView list) {

	}

	protected CursorAdapter createCursorAdapter() {
		return new CustomCursorAdapter(getActivity(), getCursor(),
				getHeaderLayout(), getGroupColumn());
	}

	protected boolean getCanAdd() {
		return false;
	}

	protected Cursor getCursor() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Non-search lists sync here. Search lists already searched in reloadFromFragment and
		// search again in onStart.
		if (!isSearch()) {
			triggerDataSync();
		}

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setFastScrollEnabled(true);
		int listPadding = this.getListViewPadding();
		getListView().setPadding(listPadding, 0, listPadding, 0);
		// addHeader runs before setListAdapter because older ListView versions accept header views
		// only before an adapter is set.
		this.addHeader(getListView());

		setListAdapter(mAdapter);
		createCustomEmptyView();

		getListView().setFastScrollEnabled(true);
	}

	/**
	 * Converts LIST_PADDING from dp to pixels, rounded to the nearest pixel. At density 1.5, 12 *
	 * 1.5 + 0.5 = 18.5, which truncates to 18.
	 */
	public int getListViewPadding() {
		final float scale = getResources().getDisplayMetrics().density;
		// convert the dp from LIST_PADDING to pixels
		int listPadding = (int) (LIST_PADDING * scale + 0.5f);
		return listPadding;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Search lists rerun the search every time the fragment starts, using the intent's data
		// URI.
		if (isSearch()) {
			triggerServerSearch(getIntent().getData());
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		onItemSelection(l, v, position, id);
	}

	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createCursorLoader(id, args);
	}

	
	/**
	 * getAutoScrollInderx returns 0 unless the adapter is an AdapterConfig, so only those adapters
	 * jump to a position after loading.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data); // sets the returned data in the adapter

		if (getAutoScrollInderx() != 0) {
			getListView().setSelection(getAutoScrollInderx());
		}
	}

	
	/**
	 * Drops the adapter's cursor when the loader resets, so the adapter no longer reads from it.
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null); // sets the returned data in the adapter to
									// null
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Refresh reruns the subclass sync and search calls goSearch; both return true. Every
		// other item goes to the superclass.
		if (item.getItemId() == R.id.menu_refresh) {
			triggerDataSync();
		} else if (item.getItemId() == R.id.menu_search) {
			goSearch();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_menu_items, menu);
		// Search items are inflated only in search mode, after the refresh items.
		if (isSearch()) {
			inflater.inflate(R.menu.search_menu_items, menu);
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {


		// The cast requires the host to be a BaseNavigationDrawerFragmentActivity. A null activity
		// means the fragment is detached, and the result is dropped.
		BaseNavigationDrawerFragmentActivity activity = (BaseNavigationDrawerFragmentActivity) getActivity();
		if (activity == null) {
			return;
		}

		// Finds the list that is actually on screen, which may not be this fragment. It is either
		// the root container's fragment or, for tabs, the selected tab's child fragment looked up
		// through this fragment's parent. Any other root fragment ends handling here.
		Fragment frag = activity.getSupportFragmentManager()
				.findFragmentById(R.id.root_container);
		AbstractListView shownList = null;

		if (frag instanceof AbstractListView) {
			shownList = (AbstractListView) frag;
		} else if (frag instanceof BaseTabsFragment) {
			int position = ((BaseTabsFragment) frag).getSelectedFragmentPosition();
			Fragment fragment = this.getParentFragment().getChildFragmentManager()
					.findFragmentByTag(BaseTabsFragment.makeFragmentName(position));
			// Null when no fragment has that tag. In that case only the activity's refresh state
			// is updated below.
			shownList = (AbstractListView) fragment;
		} else {
			return;
		}
		boolean syncing = false;
		switch (resultCode) {
		// STATUS_ERROR shows the error frame. Error codes 115, 117 and 1400 send the user to login.
		// Code 1000 only marks a network error for the later STATUS_FINISHED. Any other message is
		// toasted unless it contains "peer" in any case.
		case DDService.STATUS_ERROR:
			activity.showNetworkErrorFrame();
			syncing = false;
			String message = resultData.getString(Intent.EXTRA_TEXT);
			int errorCode = resultData.getInt(DDService.ERROR_CODE, 0);
			Log.d("DD", "Error code is  " + errorCode);

			//Logic for downstream errors. Some of these are associated with login so we handle them here
			//rather than handling lower.
			if(errorCode == 115 || errorCode == 117 || errorCode == 1400) {
				//Logout and then redirect to login since we lost our session.
				((WelreTorApplication)activity.getApplication()).setLoggedOut(true);
				
				C2DMessaging.unregister(activity);

				Intent loginIntent = OnboardingFlowActivity.createIntent(activity);

				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// This activity finishes and then starts the login flow; the session-expired toast
				// is shown using this activity's context.
				activity.finish();
				activity.startActivity(loginIntent);
				Toast.makeText(activity, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
				
				// Breaking here skips the code-1000 and message handling below, and syncing stays
				// false.
				break;
			} 

			if (errorCode == 1000) {
				isNetworkErrorInSync = true;
			} else if(!message.toLowerCase(Locale.US).contains("peer")) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}

			break;
		// STATUS_RUNNING marks syncing and clears any earlier network error. STATUS_FINISHED ends
		// syncing and keeps the error frame only if code 1000 came during this sync. Other codes
		// leave syncing false.
		case DDService.STATUS_RUNNING:
			syncing = true;
			isNetworkErrorInSync = false;
			activity.hideNetworkErrorFrame();
			break;
		case DDService.STATUS_FINISHED:
			syncing = false;
			if (isNetworkErrorInSync) {
				activity.showNetworkErrorFrame();
			} else {
				activity.hideNetworkErrorFrame();
			}

			break;
		}

		// The list on screen, not necessarily this fragment, switches between spinner and empty
		// text. The activity's refresh indicator follows the same syncing flag.
		if (shownList != null) {
			Log.d("DD", "shownList is not null ");
			shownList.updateCustomEmptyView(syncing);
		}
		activity.updateRefreshStatus(syncing);

	}

	/**
	 * Requires the empty view built by createCustomEmptyView, because it looks up both children by
	 * id. Syncing shows the spinner; otherwise the empty text is shown.
	 */
	public void updateCustomEmptyView(boolean syncing) {
		emptyView = getListView().getEmptyView();
		TextView mEmpty = (TextView) emptyView
				.findViewById(R.id.empty_list_textview);
		View mLoading = emptyView.findViewById(R.id.loading_spinner);

		if (syncing) {
			mLoading.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * With an action bar title T, the text is the "no" string, a space and T. Without a title, it
	 * is nothing_here_.
	 */
	protected String getEmptyViewText() {
		return this.getFlockActionBar().getTitle() != null ? getString(R.string.no)
				+ " "
				+ this.getFlockActionBar().getTitle()
				: getString(R.string.nothing_here_);
	}

	/**
	 * Builds a centered layout that holds the empty text and a loading spinner, adds it to the
	 * list's parent, and sets it as the list's empty view. The list therefore shows it whenever
	 * the adapter has no rows.
	 */
	protected void createCustomEmptyView() {

		LinearLayout mLayout = new LinearLayout(getActivity());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mLayout.setGravity(Gravity.CENTER);

		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyView.setId(R.id.empty_list_textview);

		
		// With no title, the text comes from getEmptyViewText. With a title, non-search lists show
		// the title and search lists show no_results_found_.
		if (topBarTitle != null)
		{
			if(!isSearch())
				emptyView.setText(topBarTitle);
			else
				emptyView.setText(R.string.no_results_found_);
		}
		else
			emptyView.setText(getEmptyViewText());

		// Starts hidden, so only the spinner is visible until updateCustomEmptyView runs.
		emptyView.setVisibility(View.GONE);
		mLayout.addView(emptyView);

		View loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_more, null);
		loadingView.setId(R.id.loading_spinner);
		mLayout.addView(loadingView);

		((ViewGroup) getListView().getParent()).addView(mLayout);
		getListView().setEmptyView(mLayout);

	}

	/**
	 * Supplies the loader for the id that reloadFromFragment passes to restartLoader.
	 */
	protected abstract CursorLoader createCursorLoader(int id, Bundle args);

	/**
	 * Called from reloadFromFragment after the intent is set, so implementations can read
	 * getIntent.
	 */
	protected abstract void getIntentArgs();

	protected void addNewItem() {

	}

	protected abstract int getLoaderIndentifier();

	protected abstract int getHeaderLayout();

	/**
	 * Called by CustomCursorAdapter.bindView to fill a recycled or new row.
	 */
	protected abstract void getViewImpl(View v, Context context, Cursor cursor);

	/**
	 * Called by CustomCursorAdapter.newView to create a row view.
	 */
	protected abstract View newViewImpl(Context context, Cursor cursor,
			ViewGroup parent);

	protected abstract int getGroupColumn();

	public CursorAdapter getAbstractAdapter() {
		return mAdapter;
	}

	protected abstract void onItemSelection(ListView l, View v, int position,
			long id);

	protected abstract void triggerDataSync();

	protected abstract boolean isSearch();

	protected abstract void goSearch();

	/**
	 * Forwards row creation and binding to the fragment's newViewImpl and getViewImpl. The
	 * four-argument constructor takes its sectioning flag from isSectionEnabled.
	 */
	public class CustomCursorAdapter extends CursorSectionAdapter {

		public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout,
				int groupColumn) {
			super(context, cursor, headerLayout, groupColumn, isSectionEnabled());
		}

		public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout,
				int groupColumn, boolean isSectionEnabled) {
			super(context, cursor, headerLayout, groupColumn, isSectionEnabled);

		}

		
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			return newViewImpl(context, cursor, parent);

		}

		
		public void bindView(View view, Context context, Cursor cursor) {

			getViewImpl(view, context, cursor);
		}
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	protected int getAutoScrollInderx() {
		return (getAbstractAdapter() instanceof AdapterConfig) ? ((AdapterConfig) getAbstractAdapter())
				.getTimeScrollIndex() : 0;
	}


	public Drawable getErrorIcon() {
		// Falls back to R.drawable.icon when no icon has been set.
		return this.errorIcon == null ? getResources().getDrawable(
				R.drawable.icon) : errorIcon;
	}

	/**
	 * Uses the ICON extra as a bitmap. When the extra is absent, the icon becomes null and
	 * getErrorIcon supplies the default. If the extra is not a Bitmap, the exception is reported
	 * and the default icon is used.
	 */
	public void setErrorIcon() {
		try {

			Parcelable p = getIntent().getParcelableExtra(ICON);
			this.errorIcon = p != null ? new BitmapDrawable((Bitmap) p) : null;
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			this.errorIcon = getResources().getDrawable(R.drawable.icon);
		}
	}

	/**
	 * Loads the named image from the asset zip. On any failure, it reports the error and falls
	 * back to the ICON extra.
	 */
	public void setErrorIcon(String iconName) {
		try {
			errorIcon = CloudConfigFileManager.readImageFromAssetsZip(iconName,
					getActivity(), CloudConfigFileManager.ImageType.GRID);

		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			setErrorIcon();
		}
	}



	/**
	 * Built lazily on first use and then reused, with its cache in the thumbs directory and
	 * IMAGE_THUMBNAIL_SIZE, 140, passed to ImageFetcher.
	 */
	public ImageFetcher getImageFetcher() {
		if (mImageWorker == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);

			// Initialize the thumbnail image fetcher
			mImageWorker = new ImageFetcher(getActivity(),
					IMAGE_THUMBNAIL_SIZE);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(
					getActivity(), cacheParams));
		}

		return mImageWorker;
	}

	/**
	 * Returns true, so CustomCursorAdapter groups rows into sections unless a subclass overrides
	 * this.
	 */
	public boolean isSectionEnabled() {
		return true;
	}
	/**
	 * Called by reloadFromFragment and onStart for search lists, with the intent's data URI.
	 */
	public void triggerServerSearch(Uri uri) {
		// default noop
	}
	
	public CResultReceiver getReceiver() {
		return mReceiver;
	}

}
