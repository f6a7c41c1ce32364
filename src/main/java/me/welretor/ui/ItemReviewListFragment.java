/*
 * Lists the reviews of one item from the local content provider, newest first. A header above the
 * list shows the item's image, its name, the average rating and the review count. triggerDataSync
 * asks DDService to run getItemRatingWithComments for the item, reporting to the base class's
 * receiver, while the loader reads the item's rows from ItemRatingsTable. onLoadFinished
 * recomputes the header summary each time a cursor arrives, using the mHeaderView that addHeader
 * creates. Tapping a row opens the reviewer's profile, and tapping the stars or the menu action
 * opens AddReviewActivity.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.Item;
import me.welretor.api.model.ItemRating;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.ImageDownloader;

import org.apache.commons.lang.StringUtils;

public class ItemReviewListFragment  extends AbstractListView { 

	public static final String ITEM = "item"; 
	private Activity mActivity;
	private Item mItem;
	private ListView mListView;
	private View mHeaderView;

	public static ItemReviewListFragment createFragment(Item item) {
		Bundle args = new Bundle();
		args.putSerializable(ITEM, item);
		ItemReviewListFragment fragment = new ItemReviewListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The activity is already attached before onCreate, so the reference here is usable by the
		// menu and sync code.
		mActivity = getActivity();
		mItem = (Item)getArguments().getSerializable(ITEM);
		// Falls back to the item that onSaveInstanceState stored.
		if (mItem == null) {
			mItem = (Item)savedInstanceState.getSerializable(ITEM);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the item is saved. The list itself is rebuilt by the loader.
		outState.putSerializable(ITEM, mItem);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		// A cache color hint of 0 is transparent, and a divider height of 0 removes row
		// separators.
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setFlockActionBarTitle(R.string.review);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.item_review_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.menu_add_review) {
			Intent intent = AddReviewActivity.createIntent(mActivity, mItem);
			startActivity(intent);
		}
		// Returns true for every item, so no menu selection reaches the superclass.
		return true;
	}

	@Override
	protected void getIntentArgs() {

	}

	@Override
	public void addHeader(ListView listView){
		LayoutInflater inflater = LayoutInflater.from(getActivity());  
		mHeaderView = inflater.inflate(R.layout.item_review_list_header, null);
		ImageView itemImageView = (ImageView)mHeaderView.findViewById(R.id.item_review_header_photo);
		if (!StringUtils.isBlank(mItem.getImageUrl())) {
			ImageLoader.loadImage(getActivity(), itemImageView, WelreTorApplication.getFullImageFetcher(getActivity()), mItem.getImageUrl(), ImageLoader.PicassoScaleOptions.FIT, Utils.getErrorIcon(getActivity(), getArguments()));
		} else {
			itemImageView.setVisibility(View.GONE);
		}

		TextView itemTitle = (TextView)mHeaderView.findViewById(R.id.item_review_header_title);
		itemTitle.setText(mItem.getName());

		// The header is added as not selectable. It still takes list position 0, which shifts
		// every row down by one.
		listView.addHeaderView(mHeaderView,null,false);
	}


	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected int getLoaderIndentifier() {
		return 0;
	}

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	protected void triggerDataSync() {
		if (mActivity != null) {
			Intent intent = new Intent(Intent.ACTION_SYNC, null, mActivity, DDService.class);
			// Names the server method to run. The item id goes in a list under METHOD_PARAM, and
			// status comes back through getReceiver().
			intent.putExtra(DDService.METHOD_NAME, "getItemRatingWithComments");
			intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(mItem.getItemId());
			intent.putExtra(DDService.METHOD_PARAM, params);
			mActivity.startService(intent);
		}
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	} 

	@Override 
	protected void onItemSelection(ListView listView, View v, int position, long id) {			
		Cursor cursor = getAbstractAdapter().getCursor();
		// The list position counts the header, so list position 1 maps to cursor row 0.
		cursor.moveToPosition(position-1);
		ItemRating ir = new ItemRating(cursor);				
		startProfileActivity(ir.getUser().getUserId());
	}	

	private void startProfileActivity(int userId) {		
		Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, mActivity);

		startActivity(intent);
	}

	@Override
	protected void goSearch() {

	}

	@Override
	protected AbstractListView.CustomCursorAdapter createCursorAdapter() {
		// This adapter never reports itself empty, so the ListView never swaps to its empty view
		// and the header stays visible with zero reviews.
		return new EmptyListViewWithHeaderAdapter(getActivity(),getCursor(), getHeaderLayout(), getGroupColumn());
	}
	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		mItem = (Item)getArguments().getSerializable(ITEM);
		// Selects the ratings for this item's id, ordered by the created column descending, so the
		// newest come first.
		return new CursorLoader(getActivity(),DDProvider.ItemRatingsTable.buildRatingsForItemUri(""+mItem.getItemId()), UtilCursor.IItemRatingsQuery.PROJECTION, null, null,"created DESC");
	}


	@Override
	protected String getEmptyViewText() {
		return getString(R.string.no_reviews_yet_);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		super.onLoadFinished(cursorLoader,cursor);

		// The average uses integer division. Ratings of 5, 4 and 4 give 13 / 3 = 4. With no
		// ratings it stays 0, which avoids dividing by zero.
		int ratingTotal = 0;
		int numRatings = 0;
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {

				ItemRating rating = new ItemRating(cursor);
				ratingTotal+=rating.getRating();
				numRatings++;
				cursor.moveToNext();

			}
		}
		int averageReview = 0;
		if (numRatings!=0) {
			averageReview = ratingTotal/numRatings;
		}
		RatingBar averageRating = (RatingBar)mHeaderView.findViewById(R.id.item_review_header_avg_rating);
		averageRating.setRating(averageReview);
		// The listener consumes every touch event, so the bar cannot be changed by dragging. Only
		// ACTION_UP opens AddReviewActivity.
		averageRating.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = AddReviewActivity.createIntent(mActivity, mItem);
					startActivity(intent);
				}
				return true;
			}

		});
		TextView numReviews = (TextView)mHeaderView.findViewById(R.id.item_review_header_num_ratings);

		// Exactly 1 uses the singular string. Every other count, including 0, uses the plural, as
		// in "0 reviews".
		String numReviewsText = numRatings+" ";
		if (numRatings==1) {
			numReviewsText+=getActivity().getString(R.string.review);
		} else {
			numReviewsText+=getActivity().getString(R.string.reviews);
		}
		numReviews.setText(numReviewsText);
	}


	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		ItemRating rating = new ItemRating(cursor); 
		String imageUrl = rating.getUser().getImageUrl();
		ImageView imageView = (ImageView)view.findViewById(R.id.item_review_user_image);
		if (!StringUtils.isBlank(imageUrl)) {
			// A new ImageDownloader is created for each bound row.
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(imageUrl, imageView);
		} else {
			// The placeholder also replaces any image left in a reused row view.
			imageView.setImageResource(R.drawable.no_user_image);
		}
		TextView userNameView = (TextView)view.findViewById(R.id.item_review_user_name);
		// The name is shown as first name, a space, then last name.
		userNameView.setText(rating.getUser().getFirstName()+" "+rating.getUser().getLastName());
		RatingBar ratingBar = (RatingBar)view.findViewById(R.id.item_review_rating_bar);
		ratingBar.setRating(rating.getRating());
		TextView commentsView = (TextView)view.findViewById(R.id.item_review_comments);
		commentsView.setText(rating.getComments());
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// attachToRoot is false because the adapter returns the view and the list attaches it.
		final View v = inflater.inflate(R.layout.item_review_list_item, parent, false);
		return v;
	}

	private class EmptyListViewWithHeaderAdapter extends CustomCursorAdapter {


		public EmptyListViewWithHeaderAdapter(Context context, Cursor c, int layout, int groupLayout) {
			super(context, c, layout, groupLayout);
		}

		@Override
		public boolean isEmpty() {
			// Always returning false keeps the list and its header on screen even when the cursor
			// has no rows.
			return false;
		}

	}



}
