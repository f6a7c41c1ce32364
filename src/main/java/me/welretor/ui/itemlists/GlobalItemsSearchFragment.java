/*
 * Runs one keyword search, taken from the "SEARCH" argument, as two server calls: one for items
 * and one for users. Both results go into one shared list, which is shown through a sectioned
 * adapter. Each row keeps the intent for its own detail screen in its view tag, and a click starts
 * that intent. The isItemSync and isUserSync flags mark calls still in progress, so the "no
 * results" text appears only once both calls have ended and nothing was added. The search starts
 * from onCreateView, after the list and empty-text views are found, because every callback touches
 * those views.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.Item;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.SectionAdapter;

import org.apache.commons.lang.StringUtils;

public class GlobalItemsSearchFragment extends BaseFragment {

	/**
	 * Number of results asked for on each page of the item search.
	 */
	private static final int COUNT = 500;
	private ImageFetcher mImageFetcher;
	private ListView mListView;
	private TextView mEmptyTextView;
	private GloblSearchAdapter mAdapter;
	public Context mContext;
	/**
	 * Holds businesses and users together, which is why its element type is Object. Each callback
	 * appends to it in whatever order the calls finish.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	private boolean isItemSync = false;
	private boolean isUserSync = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		getFlockActionBar().setHomeButtonEnabled(true);
		setHasOptionsMenu(true);

		mImageFetcher = WelreTorApplication.getThumNailImageFetcher(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_list, container, false);

		mListView = (ListView) view.findViewById(R.id.search_listView);
		mEmptyTextView = (TextView) view.findViewById(R.id.empty_search);
		// This must come after mListView and mEmptyTextView are assigned, because the callbacks
		// call updateList and checkForEmptyList, and both use these views.
		goSearch();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// getViewImpl sets this tag, and the intent inside it was built for the object the
				// row shows right now.
				ViewCache viewCache = (ViewCache) view.getTag();
				if (viewCache != null && viewCache.getIntent() != null) {
					Intent intent = viewCache.getIntent();
					mContext.startActivity(intent);
				}

			}
		});

		return view;
	}

	private void goSearch() {

		// getArguments() is used without a check, so the fragment has to be created with an
		// arguments bundle.
		String searchQuery = getArguments().getString("SEARCH");
		if (!StringUtils.isEmpty(searchQuery)) {
			performGetItems(searchQuery, 1);
			((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(getArguments().getString("TITLE"));
		}
		// This call is outside the check because performSearchUsers does its own null and empty
		// test.
		performSearchUsers(searchQuery);
	}

	/**
	 * Fetches one page of COUNT items for the keywords. On success it sorts the page by topic,
	 * appends it to the shared list and redraws. A user cancel finishes the host activity.
	 */
	protected void performGetItems(String keywords, final int pageNumber) {

		ApiCaller<List<Business>> caller = new ApiCaller<List<Business>>(getActivity(), getActivity().getString(R.string.get_items),
				getActivity().getString(R.string.getting_items_), "") {

			@Override
			protected List<Business> callApi(Object... args) throws ResponseException {

				// The flag is raised when callApi runs and cleared in onCallback or onError, so
				// checkForEmptyList holds off while this call is pending.
				isItemSync = true;
				List<Business> listBusiness = ServerApi.searchItems((String) args[0], COUNT, (Integer) args[1]);
				return listBusiness;
			}

			@Override
			protected void onCallback(List<Business> result, Object... args) {

				isItemSync = false;
				// Sorting happens before the append, so only this batch is grouped by topic. Users
				// already in the list keep their places.
				Business.sortByTopic(result);
				list.addAll(result);
				updateList();
				checkForEmptyList();
			}

			@Override
			protected void onError(ResponseException exception) {
				isItemSync = false;
				checkForEmptyList();
			}

			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
				getActivity().finish();
			}
		};
		caller.doCall(keywords, pageNumber);
	}

	/**
	 * The empty text needs all three conditions. For example, if the item call returns nothing
	 * while isUserSync is still true, nothing changes yet. When the user call then ends in error,
	 * both flags are false and the list is still empty, so the message shows.
	 */
	void checkForEmptyList() {
		if(list.isEmpty() && !isItemSync && !isUserSync){
			Log.d("DD", "mAdaptor is empty");
			mListView.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
			mEmptyTextView.setText(R.string.no_results_found_);
		}
	}

	/**
	 * Builds a new adapter over the whole list each time. The second callback to finish therefore
	 * shows both result sets.
	 */
	private void updateList() {
		mListView.setVisibility(View.VISIBLE);		
		mAdapter = new GloblSearchAdapter(mContext, R.layout.user_list_item, list);
		mListView.setAdapter(mAdapter);
	}

	protected void performSearchUsers(String keywords) {

		if (keywords == null || StringUtils.isEmpty(keywords)) {
			return;
		}

		// The keywords are trimmed, and then only spaces are encoded. For example, " john smith "
		// becomes "john%20smith".
		keywords = keywords.trim();

		final String _encodedKeywords = keywords.replace(" ", "%20");

		final ApiCaller<List<User>> caller = new ApiCaller<List<User>>(getActivity(), getActivity().getString(R.string.get_friends), R.string.loading) {

			@Override
			protected List<User> callApi(Object... args) throws ResponseException {

				isUserSync = true;
				return ServerApi.searchUsersByName((Integer) args[0], (String) args[1]);
			}

			@Override
			protected void onCallback(List<User> result, Object... args) {
				isUserSync = false;
				list.addAll(result);
				updateList();
				checkForEmptyList();
			}

			@Override
			protected void onError(ResponseException exception) {
				isUserSync = false;
				checkForEmptyList();
			}

			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
			}

		};

		// The argument order here, user id first and keywords second, must match the casts of
		// args[0] and args[1] in callApi.
		caller.doCall(StateManager.getUserId(mContext), _encodedKeywords);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("DD", "Inside onOptionsItemSelected");
		switch (item.getItemId()) {
		// The home button closes the host activity instead of going back within it.
		case android.R.id.home:
			Log.d("DD", "Inside home");
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	public class GloblSearchAdapter extends SectionAdapter<Object> {

		/**
		 * The resource argument is not passed on. Rows are always inflated from user_list_item in
		 * getViewImpl.
		 */
		public GloblSearchAdapter(Context context, int resource, List<Object> listEvents) {
			super(context, listEvents);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		protected String getObjectText(Object object) {
			// Section label for a row: every user falls under "User", and items fall under their
			// topic name. Any other object gets null.
			String objectText = null;

			if (object instanceof User) {
				objectText = "User";

			} else if (object instanceof Item) {
				Item item = Item.class.cast(object);
				objectText = item.getTopicName();
			}
			return objectText;
		}

		@Override
		protected View getViewImpl(Object object, int position, View convertView) {

			ViewCache viewCache;
			View view = convertView;
			// A new row view is inflated, and its ViewCache created, only when there is no
			// recycled view to reuse.
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.user_list_item, null);
				viewCache = new ViewCache(view);
				view.setTag(viewCache);

			} else {
				viewCache = (ViewCache) view.getTag();
			}

			// The intent is rebuilt on every bind, so a recycled row opens the object it shows now
			// and not the one it showed before.
			Intent intent = createListItemValues(object, viewCache);
			viewCache.setIntent(intent);
			return view;
		}

		private Intent createListItemValues(Object object, ViewCache viewCache) {

			Intent intent = null;
			String titleText = null;
			String imageUrl = null;

			if (object instanceof User) {

				User user = (User) object;
				titleText = user.createUserViewName();
				imageUrl = user.getImageUrl();
				if (!StringUtils.isEmpty(user.getTitle())) {
					viewCache.getDescTextView().setText(user.getTitle());
				} else {
					// The description is cleared explicitly so a recycled row does not keep the
					// previous user's title.
					viewCache.getDescTextView().setText(null);
				}
				intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getUserId(), mContext);

			} else if (object instanceof Item) {
				Item business = (Item) object;
				titleText = business.getName();
				imageUrl = business.getImageUrl();
				intent = ItemDetailsFragmentActivity.createItemDetailsIntent(business.getItemId(), mContext);
				viewCache.getDescTextView().setText(null);
			}

			viewCache.getTitleTextView().setText(titleText);

			// A row with no image URL gets the fixed placeholder, which also replaces any image
			// left from recycling.
			if (!StringUtils.isEmpty(imageUrl)) {
				ImageLoader.loadImage(mContext, viewCache.getImageView(), mImageFetcher, imageUrl, ImageLoader.PicassoScaleOptions.FIT);
			} else {
				viewCache.getImageView().setImageResource(R.drawable.no_user_image);
			}
			return intent;
		}

	}

	/**
	 * Looks up each child view of a row once, on first use, and keeps it. It also carries the
	 * intent that a click on the row should start.
	 */
	public class ViewCache {

		private View baseView;
		private TextView titleTextView;
		private TextView descTextView;
		private ImageView imageView;
		private Intent intent;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTitleTextView() {
			if (titleTextView == null) {
				titleTextView = (TextView) baseView.findViewById(R.id.places_list_item_text);
			}
			return titleTextView;
		}

		public TextView getDescTextView() {
			if (descTextView == null) {
				descTextView = (TextView) baseView.findViewById(R.id.user_list_item_description);
			}
			return descTextView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.places_list_item_icon);
			}
			return imageView;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}
	}

}
