/*
 * Abstract base for paged lists backed by an in-memory list of items. A subclass fetches a page in
 * performGetItems and hands the result to updateList, which replaces or extends the stored items,
 * rebuilds the adapter inside a wrapper offering "more" and "add" rows, and restores the scroll
 * position. Reaching the "more" row requests the next page, which comes back through updateList
 * again. API completion events from the event bus switch the empty view between a spinner and a
 * text; the subscription is opened in the two-argument onCreate and closed in onDestroy.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.NewItemActivity;
import me.welretor.NewPlaceActivity;
import me.welretor.R;
import me.welretor.events.ApiCallCompletedEvent;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.ImageDownloader;
import me.welretor.views.ContinuousAdapter;
import me.welretor.views.SectionAdapter;

public abstract class ListSearchFragment<T> extends BaseFragment {
	public static final String SEARCH_TEXT = "SEARCH_TEXT";
	protected static final String INTENT_TITLE = "TITLE";
	private View emptyView;
	private ListView listView;
	private String topBarTitle;
	private Intent intent;
	private static final String INTENT_ARGS = "ARGS";
	/**
	 * Page last shown. It starts at 1, and updateList compares incoming page numbers against it to
	 * decide between replacing and appending.
	 */
	protected int pageNumber = 1;
	/**
	 * Page size. A page that returns exactly this many items is taken to mean more exist: 15 items
	 * shows the "more" row, 7 does not. A final page of exactly 15 still shows it, and the next
	 * fetch then returns fewer.
	 */
	private int count = 15;
	private List<T> listItems;
	private ListAdapter adapter;
	private FragmentActivity fActivity;
	protected boolean hasSearch = false;
	private boolean allowAdd = false;
	private boolean allowAddItem = false;

	public int getCount() {
		return count;
	}

	public void setAllowAdd(boolean allowAdd) {
		this.allowAdd = allowAdd;
	}

	public void setAllowAddItem(boolean allowAddItem) {
		this.allowAddItem = allowAddItem;
	}

	public boolean hasItemList() {
		return listItems != null;
	}

	protected abstract void performGetItems(String search, int pageNumber);

	protected abstract void performPlaceSelection(Object place);

	/**
	 * Not a framework override, so subclasses must call it from their own onCreate. It reads the
	 * intent, sets the title and registers for bus events, and onDestroy unregisters without
	 * checking.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean hasSearch) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.hasSearch = hasSearch;

		// Fragment arguments take precedence. The activity's intent is used only when the
		// arguments give no intent.
		intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
		if (intent == null){
			intent = getActivity().getIntent();
		}
		topBarTitle = intent.getStringExtra(INTENT_TITLE);
		((BaseNavigationDrawerFragmentActivity) getActivity()).setTitle(topBarTitle);
		fActivity = getActivity();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		fActivity = getActivity();
		    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.places, container, false);
		listView = (ListView) root.findViewById(R.id.places_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(getClass().getName(), "Selected position=" + position);
				performPlaceSelection(adapter.getItem(position));
			}
		});

		emptyView = root.findViewById(R.id.empty);
		listView.setEmptyView(emptyView);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeOnCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void displayTitleText(int title) {

	}

	public void displayTitleText(String requestCategory) {

	}

	/**
	 * Reloads with an empty search from the first page. It runs on first display and on refresh.
	 */
	protected void initializeOnCreate() {
		// Reloads with an empty search from the first page. It runs on first display and on
		// refresh.
		performGetItems("", 1);
	}



	/**
	 * Fetches the page currently shown, not the next one.
	 */
	protected void performGetItems(String search){
		performGetItems(search,pageNumber);
	}

	/**
	 * Needs a loaded list (see hasItemList). With the same page number neither branch of
	 * updateList runs unless it is page 1, so the stored items are redisplayed as they are.
	 */
	protected void refreshList() {
		updateList(listItems, pageNumber);
	}

	public void onEventMainThread(ApiCallCompletedEvent apiCallCompletedEvent) {
		changeEmptyListView(apiCallCompletedEvent);
	}

	protected void changeEmptyListView(ApiCallCompletedEvent apiCallCompletedEvent) {
		// Completed hides the spinner and shows the empty-list text; otherwise the spinner shows
		// while the call is pending.
		if(apiCallCompletedEvent.completed){
			emptyView.findViewById(R.id.empty_list_progress_bar).setVisibility(View.GONE);
			emptyView.findViewById(R.id.empty_list_textview).setVisibility(View.VISIBLE);
		} else {
			emptyView.findViewById(R.id.empty_list_progress_bar).setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.empty_list_textview).setVisibility(View.GONE);
		}
	}

	protected void updateList(List<T> listBusiness, int newPageNumber) {
		// The first visible position and its pixel offset are taken before the adapter is
		// replaced, so a new page does not jump the list back to the top.
		int previousScrollIndex = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int topOffset = (v == null) ? 0 : v.getTop();

		boolean hasMore = listBusiness.size() == count;
		// Page 1 replaces the stored list with the given one. For a higher page, the new items are
		// appended to the stored list and the given list is refilled with everything: 15 stored
		// plus 15 new gives 30 in both. Any other page number leaves the stored list unchanged and
		// builds the adapter from the given list alone.
		if (newPageNumber == 1) {
			System.out.println("ListSearchActivity.updateList() NEW or SAME!");
			listItems = listBusiness;
		} else if (newPageNumber > pageNumber) {
			System.out.println("ListSearchActivity.updateList() " + newPageNumber);
			listItems.addAll(listBusiness);
			listBusiness.clear();
			listBusiness.addAll(listItems);
		}

		pageNumber = newPageNumber;

		listBusiness = filter(listBusiness);
		ListAdapter sourceAdapter = createAdapter(getBaseActivity(), listBusiness);
		ContinuousAdapter wrapper = new ContinuousAdapter(sourceAdapter, R.layout.places_list_more, R.layout.places_list_add) {
			@Override
			protected void appendData() {
				// The next page is always requested with an empty search string.
				performGetItems("",pageNumber+1);
			}

			@Override
			protected void addNew() {
				Intent intent = new Intent(fActivity, NewPlaceActivity.class);
				startActivity(intent);
			}

			@Override
			protected void addNewItem() {
				String topicId = getIntent().getStringExtra(INTENT_ARGS);
				// Without a topic id in the intent's args extra, the activity is closed instead of
				// opening the new-item screen.
				if (topicId == null){
					fActivity.finish();
					return;
				}
				Intent intent = new Intent(fActivity, NewItemActivity.class);
				intent.putExtra("topicId", topicId);
				startActivity(intent);
			}
		};

		wrapper.setHasMore(hasMore);
		// The add rows appear only when the flag is set and a signed-in user exists.
		wrapper.setAllowsAdd(allowAdd && WelreTorApplication.getUser(fActivity) != null);
		wrapper.setAllowsAddItem(allowAddItem && WelreTorApplication.getUser(fActivity) != null);
		adapter = wrapper;
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(previousScrollIndex, topOffset);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * The default returns the list unchanged; subclasses may override.
	 */
	protected List<T> filterBySearch(List<T> listBusiness, String search) {
		return listBusiness;
	}

	/**
	 * Hook applied to each list in updateList just before the adapter is built. The default
	 * returns the list unchanged.
	 */
	protected List<T> filter(List<T> listBusiness) {
		return listBusiness;
	}

	protected ListAdapter createAdapter(Context context, List<T> listBusiness) {
		return new ItemAdapter(context, R.layout.generic_list_item, listBusiness);
	}

	protected View getViewImpl(T business, int position, View convertView, BaseAdapter adapter, ImageDownloader imageDownloader) {
		ViewCache viewCache;
		View view=convertView;
		// A fresh row gets a ViewCache as its tag. A recycled row reuses its tag, so every row
		// passed here must come from this method's layout.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.generic_list_item, null);
			viewCache = new ViewCache(view);
			view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}
		fillViewCache(viewCache, business, adapter, position, imageDownloader);
		return view;
	}

	protected abstract void fillViewCache(ViewCache viewCache, T business, BaseAdapter adapter, int position, ImageDownloader imageDownloader);

	public Intent getIntent() {
		return intent;
	}

	public class ItemAdapter extends ArrayAdapter<T> {
		/**
		 * One downloader per adapter instance, shared by all of its rows.
		 */
		ImageDownloader imageDownloader = new ImageDownloader();

		public ItemAdapter(Context context, int resourceid, List<T> listBusiness) {
			super(context, resourceid, listBusiness);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T business = getItem(position);
			return getViewImpl(business, position, convertView, this, imageDownloader);
		}
	}

	/**
	 * Section-list counterpart of ItemAdapter. It draws rows through the same getViewImpl as the
	 * plain adapter.
	 */
	public class ItemSectionAdapter extends SectionAdapter<T> {
		ImageDownloader imageDownloader = new ImageDownloader();

		@Override
		protected View getViewImpl(T business, int position, View convertView) {
			return ListSearchFragment.this.getViewImpl(business, position, convertView, this, imageDownloader);
		}

		public ItemSectionAdapter(Context context, List<T> listBusiness) {
			super(context, listBusiness);
		}
	}

	/**
	 * Looks up each child view on first use and keeps it, so a recycled row does not repeat the
	 * lookups.
	 */
	public static class ViewCache {
		private TextView infoView;
		private TextView textView;
		private ImageView imageView;
		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) baseView.findViewById(R.id.generic_list_item_text);
			}
			return textView;
		}

		public TextView getInfoView() {
			if (infoView == null) {
				infoView = (TextView) baseView.findViewById(R.id.generic_list_item_description);
			}
			return infoView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.generic_list_item_icon);
			}
			return imageView;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads from page 1 with an empty search and consumes the menu item.
		if (item.getItemId() == R.id.menu_refresh) {
			initializeOnCreate();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	protected FragmentActivity getBaseActivity() {
		return fActivity;
	}

	public ListView getListView() {
		return listView;
	}

}
