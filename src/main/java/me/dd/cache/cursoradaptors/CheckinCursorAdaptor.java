/*
 * Binds rows of a checkin cursor to list items and picks one of two layouts for each row from a
 * flag stored in that row. getItemViewType reads the flag at the row's position, and newView
 * inflates the matching layout. bindView rebuilds a Checkin from the cursor with a shared Gson,
 * then fills either the promoted widgets or a CheckinInfoView. An inner AsyncTask writes a checkin
 * to the content provider under several keys and refreshes the adapter afterwards on the main
 * thread.
 */
package me.dd.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.ImageFetcher;
import me.welretor.provider.DDProvider;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ActivityCommentsLikesView;
import me.welretor.views.activityfeed.CheckinInfoView;

public class CheckinCursorAdaptor extends CursorAdapter{

	private LayoutInflater inflater;
	protected int mLinkTextColor;
	
	private int mNormalResourceId;
	private int mPromotedResourceId;
	private Context context;
	
	/**
	 * The two type values must stay 0 and 1 because getViewTypeCount reports 2, and Android
	 * expects every type to be below that count.
	 */
	private static int VIEW_TYPE_NORMAL = 0;
	private static int VIEW_TYPE_PROMOTED = 1;
	
	private Gson gson;
	
	private ImageFetcher mImageWorker;
	
	public CheckinCursorAdaptor(Context context, int normalResourceId, int promotedResourceId) {
		// The adapter starts with no cursor and flags 0, so a cursor has to be supplied later (for
		// example through swapCursor) before any row is shown.
		super(context, null, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
		mNormalResourceId = normalResourceId;
		mPromotedResourceId = promotedResourceId;
		
		// With UPPER_CAMEL_CASE, a field named userId matches the JSON key UserId. Nulls are
		// written out as well. This instance is passed to Checkin.createCheckinObject for every
		// bound row.
		gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
		// mContext is the CursorAdapter field that the super call has already set.
		mLinkTextColor = UIUtils.getLinkTextColor(mContext);
		
	}
	
	/**
	 * When the three-argument constructor is used, mImageWorker stays null, and bindView hands
	 * that null on to CheckinInfoView.
	 */
	public CheckinCursorAdaptor(Context context, int normalResourceId, int promotedResourceId, ImageFetcher mImageFetcher) {
		this(context, normalResourceId, promotedResourceId);
		mImageWorker = mImageFetcher;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		// column 18 holds the promoted flag
		int isPromoted = cursor.getInt(18);
		
		// Any nonzero flag counts as promoted, so 1 or 5 both give VIEW_TYPE_PROMOTED.
		return isPromoted == 0 ? VIEW_TYPE_NORMAL : VIEW_TYPE_PROMOTED;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int viewType = getItemViewType(cursor.getPosition());
		View view = null;
		// getItemViewType only returns these two values, so one branch always runs and view is not
		// left null.
		if(viewType == VIEW_TYPE_NORMAL) {
			view = inflater.inflate(mNormalResourceId, parent, false);
		}else if(viewType == VIEW_TYPE_PROMOTED) {
			view = inflater.inflate(mPromotedResourceId, parent, false);
		}
		return view;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// If this returns null, the recycled view keeps whatever content it showed before.
		Checkin checkin = Checkin.createCheckinObject(cursor, gson);

		if (null != checkin) {
			if (checkin.isPromoted()) {
				// The strip background and the icon tint both come from the same getCustomColor
				// call. That call gets this stored color string and action_bar_background as
				// inputs.
				String primaryTextColor = StateManager.getPrimaryColor(mContext);
				
				TextView promotedText = (TextView)view.findViewById(R.id.promoted_text);
				promotedText.setText(checkin.getNotes());
				promotedText.setTextColor(mLinkTextColor);
				
				View brandColorStrip = view.findViewById(R.id.promoted_strip);
				brandColorStrip.setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(primaryTextColor, R.color.action_bar_background, mContext)));
				
				ImageView promotedIconView = (ImageView)view.findViewById(R.id.promoted_icon);
				Drawable promotedIcon = UIUtils.colorImageDrawables(R.drawable.ic_promoted_post, mContext, UIUtils.getCustomColor(primaryTextColor, R.color.action_bar_background, mContext));
				promotedIconView.setImageDrawable(promotedIcon);
			} else {
				CheckinInfoView infoView = (CheckinInfoView)view.findViewById(R.id.activity_list_item_info);
				infoView.setInfo(checkin, mImageWorker, false, null);
			}
		}
	}
	
	/**
	 * Wraps the checkin in an ActivityFeedItem with a null second argument and feeds that one item
	 * to both views. Only the last flag differs: false for the info view and true for the comments
	 * and likes view.
	 */
	protected void updateInfo(View listItemView, CheckinInfoView infoView, ActivityCommentsLikesView infoCommentsLikes, Checkin checkin, ImageFetcher imageFetcher) {
		ActivityFeedItem activity = new ActivityFeedItem(checkin, null);

		infoView.setInfo(activity, imageFetcher, false);
		infoCommentsLikes.setInfo(activity, imageFetcher, true);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	protected Context getContext() {
		return context;
	}
	
	/**
	 * Because this is an inner, non-static class, it uses the adapter's context and calls the
	 * adapter's notifyDataSetChanged. The adapter therefore stays reachable until the task ends.
	 */
	class ContentProviderTask extends AsyncTask<Checkin, Void, Void> {
		Gson gson;
		
		public ContentProviderTask() {
			gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
		}

		@Override
		protected Void doInBackground(Checkin... params) {
			// Only the first argument is used. getUser and getBusiness must return non-null here,
			// or building the id strings throws.
			Checkin checkin = params[0];
			String userId = ""+checkin.getUser().getUserId();
			String itemId = ""+checkin.getBusiness().getItemId();
			
			Uri uri = DDProvider.CheckinsTable.buildbyCheckinId(params[0].getCheckInId());
			// The same checkin is written four times under different keys. "global" and "friend"
			// both go to the checkin-id URI, while the user id and the item id each go to a URI
			// built from that id.
			context.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(checkin, "global", gson));
			
			context.getContentResolver().insert(DDProvider.CheckinsTable.buildCheckinsByUserId(userId), Checkin.getContentValueForCheckin(checkin, userId, gson));
			context.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(checkin, "friend", gson));
			context.getContentResolver().insert(DDProvider.CheckinsTable.buildCheckinsByItemId(itemId), Checkin.getContentValueForCheckin(checkin, itemId, gson));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, which is where adapter changes have to be
			// made.
			super.onPostExecute(result);
			
			// Notify the adapter observer so that it now load the new items
			notifyDataSetChanged();
		}
	}
}
