package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.dd.cache.cursoradaptors.ActivityCursorAdapter;
import me.dd.cache.service.CResultReceiver;
import me.dd.cache.service.DDService;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

/**
 * Paged activity feed. Group rows come from the provider through one loader and their items
 * through a second. Sync requests go to DDService, and its status comes back through
 * CResultReceiver.
 */
public class ActivityFeedFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver {

	

	@Override
	public ArrayList<HashMap<String, Fragment>> createFragmentListNavigationMap(
			Context context) {
		return null;
	}

	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * The group and item loaders are told apart only by these IDs, so the two values must differ.
	 */
	private static final int GLOBAL_LOADER_ID = 0;
	private static final int FEED_ITEMS_LOADER = 1;
	/**
	 * This is the last page requested, counted from 1.
	 */
	private int mPageNumber = 1;
	private Cursor mGroupFeedCursor;
	private ActivityCursorAdapter mAdapter;
	private CResultReceiver mReceiver;
	private Context context;
	private View loadingView;
	/**
	 * Stops the scroll listener from requesting another page until the item loader has delivered.
	 * It is cleared in onLoadFinished, or when the sync finishes before any delivery.
	 */
	private boolean isSyncing = false;
	private boolean hasMore = false;
	private boolean isNetworkSyncError = false;
	private ImageFetcher mImageWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler binds to the thread running onCreate, so sync results are delivered on the
		// main thread.
		mReceiver = new CResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		// createAdapter reads this field, so it must be set before onActivityCreated runs.
		this.context = getActivity();
		setHasOptionsMenu(true);
		informActionBarModeChange(0);
		setFlockActionBarTitle(getString(R.string.activity_feed));

		// initialize image cache for user and themes image
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		mImageWorker = WelreTorApplication
				.getFullImageFetcher(getActivity());
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(),
				params));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.loading_more, null, false);
		// The footer is added before setAdapter, as older Android versions require.
		getListView().addFooterView(loadingView);

		mAdapter = createAdapter();

		getListView().setAdapter(mAdapter);
		ColorDrawable transparentDrawable = new ColorDrawable(
				getResources().getColor(android.R.color.transparent));
		getListView().setDivider(transparentDrawable);
		getListView().setDividerHeight(30);

		getListView().setBackgroundColor(
				getResources().getColor(R.color.card_background_color));

		// to make header items align with list item view
		getListView().setClipToPadding(false);
		int listPadding = getResources().getDimensionPixelSize(
				R.dimen.feed_list_padding);
		getListView().setPadding(listPadding, listPadding, listPadding,
				listPadding);
		// The list stays hidden until the first item load finishes and onLoadFinished shows it.
		setListShown(false);
		createCustomEmptyView();
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: first visible 10 plus 5 visible gives 15. If the total is 15, the last
				// row (the footer) is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// The lastInScreen != 0 check skips the calls made while the list is still empty.
				if ((lastInScreen == totalItemCount) && !isSyncing && hasMore
						&& lastInScreen != 0) {
					loadingView.setVisibility(View.VISIBLE);
					// The page is advanced before the request. triggerDataSync then stores the
					// same value again.
					mPageNumber++;
					Log.d("DD", "-------Page Number syncing is  " + mPageNumber);
					isSyncing = true;
					triggerDataSync(mPageNumber);
				}
			}
		});
		// Requests the first page here. The group loader itself starts in onResume.
		triggerDataSync(1);
		
		
		getListView().setSelector(android.R.color.transparent);
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader with this ID and redelivers its last data instead
		// of creating a new one.
		getLoaderManager().initLoader(GLOBAL_LOADER_ID, null, this);
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Refresh has order 0 and check-in has order 1, so refresh is placed first.
		menu.add(Menu.NONE, R.id.checkin_menu_item, 1, R.string.check_in)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.menu_refresh, 0, R.string.refresh)
				.setIcon(R.drawable.ic_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		if (item.getItemId() == R.id.menu_refresh) {
			// Reloading page 1 also resets the page counter, so scroll paging resumes from page 2.
			triggerDataSync(1);
		} else {
			if (item.getItemId() == R.id.checkin_menu_item) {
				Intent hyveIntent = new Intent(getActivity(), HyveFragmentActivity.class);
				startActivity(hyveIntent);
			}
			// After starting the check-in screen the item still goes to super, and super's result
			// decides whether the item counts as consumed.
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Helper function so that derived classes can use their own adapter.
	 * 
	 * @return an adapter for our list view.
	 */
	protected ActivityCursorAdapter createAdapter() {
		return new ActivityCursorAdapter(context, mImageWorker);
	}

	/**
	 * Asks DDService to run getActivityFeedGroups with a page size and page number. Status is
	 * reported to mReceiver, and the page number is recorded.
	 */
	protected void triggerDataSync(int pageNumber) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(),
				DDService.class);
		ArrayList<Object> params = new ArrayList<Object>();
		intent.putExtra(DDService.METHOD_NAME, "getActivityFeedGroups");
		// Page size 20 groups. The remainder check in onLoadFinished counts groups by the same 20.
		params.add(20);
		params.add(pageNumber);
		setPageNumber(pageNumber);
		intent.putExtra(DDService.STATUS_RECEIVER, mReceiver);
		intent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(intent);
	}

	/**
	 * The empty view is a centered layout holding a hidden "no activity" text and a spinner.
	 * updateCustomEmptyView finds both by these IDs, so the IDs must stay.
	 */
	protected void createCustomEmptyView() {
		LinearLayout mLayout = new LinearLayout(getActivity());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setGravity(Gravity.CENTER);

		// create text empty view
		TextView empty_view_text = new TextView(getActivity());
		empty_view_text.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		empty_view_text.setId(R.id.empty_list_textview);
		empty_view_text.setText(R.string.no_activity_found_);
		empty_view_text.setVisibility(View.GONE);
		mLayout.addView(empty_view_text);

		// progress empty view
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		View loadingView = inflate.inflate(R.layout.loading_more, null);
		loadingView.setId(R.id.loading_spinner);
		mLayout.addView(loadingView);

		((ViewGroup) getListView().getParent()).addView(mLayout);
		// setEmptyView only toggles visibility, so the layout was first added to the list's parent
		// to be shown.
		getListView().setEmptyView(mLayout);
	}

	/**
	 * While syncing the spinner is shown, otherwise the "no activity" text. Any failure, such as
	 * views not being found, is reported and logged instead of thrown.
	 */
	public void updateCustomEmptyView(boolean isSynching) {
		try {

			View emptyView = getListView().getEmptyView();
			TextView mEmpty = (TextView) emptyView
					.findViewById(R.id.empty_list_textview);
			View mLoading = emptyView.findViewById(R.id.loading_spinner);
			if (isSynching) {
				mLoading.setVisibility(View.VISIBLE);
				mEmpty.setVisibility(View.GONE);
			} else {
				mLoading.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			Log.e("DD", "Empty view not found");
		}
	}

	/**
	 * Callback for creating a new Cursor Loader: the activity group loader
	 * for the global loader ID, otherwise the activity item loader.
	 * 
	 * @param id
	 *            The ID of the loader to create.
	 * @param args
	 *            The loader arguments.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Groups are sorted newest first by timestamp and items by created. Any ID other than the
		// global one gets the item loader.
		if (id == GLOBAL_LOADER_ID)
			return new CursorLoader(getActivity(),
					DDProvider.ActivityGroupTable.CONTENT_URI,
					UtilCursor.IActivityGroupsQuery.PROJECTION, null, null,
					"timestamp DESC");
		else
			return new CursorLoader(getActivity(), DDProvider.ActivityTable.CONTENT_URI,
					UtilCursor.IActivityQuery.PROJECTION, null, null,
					"created DESC");

	}

	/**
	 * Callback for group and item loader updates. Once the groups are
	 * loaded the item loader is restarted; once the items are loaded the
	 * adapter is refreshed.
	 * 
	 * @param loader
	 *            The loader that has finished.
	 * @param data
	 *            The data just loaded.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == GLOBAL_LOADER_ID) {
			// On an empty group result the adapter keeps its previous cursor and the item loader is
			// not restarted; only the list is shown.
			if (data.getCount() > 0) {
				mGroupFeedCursor = data;
				// Items are reloaded on every group change so they match the current groups. The
				// groups are shown at once.
				getLoaderManager().restartLoader(FEED_ITEMS_LOADER, null, this);
				mAdapter.swapCursor(mGroupFeedCursor);
			} else {
				setListShown(true);
			}
		} else if (loader.getId() == FEED_ITEMS_LOADER
				&& !mGroupFeedCursor.isClosed()) {
			Log.d("activity", "activity feed item requeried");
			// The item cursor is set before the group cursor is swapped back in, so groups bind
			// with the current items.
			mAdapter.setItemCursor(data);
			EventBus.getDefault().post(
					new ActivityItemCursorDataChangedEvent(mPageNumber));
			mAdapter.swapCursor(mGroupFeedCursor);

			mAdapter.notifyDataSetChanged();
			// Clears the paging guard so the next scroll to the end can request another page.
			isSyncing = false;
			setListShown(true);
			// Pages hold 20 groups: a full one means more may follow, a short one was the last.
			int count = mGroupFeedCursor.getCount();
			if (count != 0
					&& (count % 20) == 0)
				hasMore = true;
			else
				hasMore = false;
			// The footer spinner is hidden when no items were loaded or no further page is expected.
			if (data.getCount() == 0 || !hasMore)
				loadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * Called when a previously created loader is being reset
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == GLOBAL_LOADER_ID) {
			// On a group reset both cursors are dropped from the adapter, since the loader no
			// longer guarantees the group cursor.
			mAdapter.setItemCursor(null);
			mGroupFeedCursor = null;
			mAdapter.swapCursor(null);
		}
	}

	public int getPageNumber() {

		return mPageNumber;
	}

	public void setPageNumber(int pageNumber) {
		mPageNumber = pageNumber;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Cursor cursor = mAdapter.getCursor();
		// Positions at or past the group count, such as the footer row, are ignored.
		if (position < cursor.getCount()) {
			ActivityInfoClickListener infoView = (ActivityInfoClickListener) v
					.findViewById(R.id.activity_list_item_info);
			if (infoView != null) {
				cursor.moveToPosition(position);
				ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor,
						Utils.createGsonParser());
				// The group is built from the clicked row, and its items are filled from the
				// adapter's item cursor before being handed to the info view.
				activityGroup.initFeedItemList(mAdapter.getItemCursor(),
						Utils.createGsonParser());
				infoView.onActivityItemClicked(activityGroup);
			}
		}

	}

	@Override
	public void onReceiveResult(int resultCode, Bundle data) {
		// Refreshing is true only for the pending code. Every other code hides the refresh state
		// and shows the empty text.
		boolean isRefreshing = false;
		// The host must be a BaseNavigationDrawerFragmentActivity, or this cast throws.
		BaseNavigationDrawerFragmentActivity activity = (BaseNavigationDrawerFragmentActivity) getActivity();

		// return on no activity found
		if (activity == null)
			return;

		// look up the feed fragment
		Fragment feedFragment = null;
		// In the tab pager the feed is looked up by the tag of page 1, falling back to the root
		// container. Status goes to the fragment found, which may not be this instance.
		if (activity instanceof BaseFragmentTabsPagerActivity) {
			feedFragment = ((BaseFragmentTabsPagerActivity) activity)
					.getSupportFragmentManager().findFragmentByTag(
							BaseFragmentTabsPagerActivity
									.makeFragmentName(1));
			if (feedFragment == null)
				feedFragment = activity.getSupportFragmentManager()
						.findFragmentById(R.id.root_container);
		} else
			feedFragment = activity.getSupportFragmentManager()
					.findFragmentById(R.id.root_container);

		// return on no feed fragment found
		if (feedFragment == null || !(feedFragment instanceof ActivityFeedFragment)) {
			return;
		}
		ActivityFeedFragment fragment = (ActivityFeedFragment) feedFragment;

		switch (resultCode) {
		// in case of pending sync
		case DDService.STATUS_RUNNING:
			isNetworkSyncError = false;
			isRefreshing = true;
			activity.hideNetworkErrorFrame();
			break;
		// on error; 1000 marks an unknown host
		case DDService.STATUS_ERROR:
			if (data.getInt(DDService.ERROR_CODE, 0) == 1000) {
				// The error flag is kept until the finish code decides whether to show the error
				// frame. The next pending code clears it.
				isNetworkSyncError = true;
			}
			break;
		// on finish
		case DDService.STATUS_FINISHED:
			if (isSyncing) {
				isSyncing = false;
				hasMore = false;
				loadingView.setVisibility(View.GONE);
			}
			if (isNetworkSyncError) {
				activity.showNetworkErrorFrame();
			} else {
				activity.hideNetworkErrorFrame();
			}
			break;

		}
		activity.updateRefreshStatus(isRefreshing);
		fragment.updateCustomEmptyView(isRefreshing);
	}
}
