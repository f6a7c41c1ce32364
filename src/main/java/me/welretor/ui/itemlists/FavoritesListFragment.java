/*
 * Shows the current user's favourite businesses from the provider's user-favorites URI, sorted by
 * topic_name and split into sections by cursor column 12. Rows are inflated from generic_list_item
 * and filled from columns 3 (title), 4 (HTML description) and 5 (image URL). triggerDataSync asks
 * DDService for getFavorites with the stored user id, and tapping a row opens the details screen
 * for the business id in column 1.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.AdapterConfig;

import org.apache.commons.lang.StringUtils;

public class FavoritesListFragment extends AbstractListView {

	private static final int BUSINESS_FAVORITES_FRAGMENT_IDENTIFIER = 112;
	private Context mContext;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		super.onCreate(savedInstanceState);
		// Full header text and favourite mode are set only when the adapter implements
		// AdapterConfig.
		if(getAbstractAdapter() instanceof AdapterConfig){
	        ((AdapterConfig)getAbstractAdapter()).setIsFullHeaderText(true);
	        ((AdapterConfig)getAbstractAdapter()).setFavorite(true);
	    }
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void onItemSelection(ListView l, View v, int position, long id) {	
		startItemOnClickActivity(l, v, position, id);
	}

	@Override
	protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {
		Uri itemsUri = DDProvider.BusinessTable.buildUserFavorites();
		CursorLoader mCursorLoader = new CursorLoader(getActivity(), itemsUri,
				getProjections(), null, null, "topic_name");
		return mCursorLoader;
	}

	private String[] getProjections() {
		
		return UtilCursor.IItemsQuery.PROJECTION;
	}


	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		TextView descTextView;
		TextView titleTextView;
		descTextView = (TextView) view
				.findViewById(R.id.generic_list_item_description);
		titleTextView = (TextView) view.findViewById(R.id.generic_list_item_text);
		titleTextView.setText(cursor.getString(3));
		// When there is no description the view is set to GONE, so the row collapses instead of
		// leaving an empty line.
		if (UtilCursor.hasDescription(cursor)) {
			String business_description = cursor
					.getString(4);
			// Image tags are stripped before Html.fromHtml parses the remaining markup.
			descTextView.setText(Html.fromHtml(Utils.stripHtmlImageTags(business_description)));
			descTextView.setVisibility(View.VISIBLE);
		} else {
			descTextView.setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.generic_list_item_icon);
		String imageUrl = cursor.getString(5);
		// StringUtils.isEmpty is true for both null and "", and either case shows the error icon
		// instead of fetching an image.
		if (StringUtils.isEmpty(imageUrl)) {
			imageView.setImageDrawable(getErrorIcon());
		} else {
			getImageFetcher().loadImage(imageUrl, imageView);
		}
		
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list adds the returned row to the parent itself.
		return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false); 
	}

	

	@Override
	protected void getIntentArgs() {
		
	}

	@Override
	protected int getLoaderIndentifier() {
		return BUSINESS_FAVORITES_FRAGMENT_IDENTIFIER;
	}

	@Override
	protected void triggerDataSync() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null,
				mContext, DDService.class);
		intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
		intent.putExtra(DDService.METHOD_NAME, "getFavorites");

		ArrayList<Object> params = new ArrayList<Object>();
		params.add(StateManager.getUserId(mContext));
		intent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(intent);

		
	}

	@Override
	protected void goSearch() {
		
	}
	
	@Override
	protected int getGroupColumn() {
		return 12;
	}

	@Override
	protected int getHeaderLayout() {
		return R.layout.list_section_separator;
	}
	

	protected void startItemOnClickActivity(ListView l, View v, int position, long id) {
		// The row's position indexes the adapter's cursor, and column 1 of that row holds the
		// business id passed to the details intent.
		int businessId = ((Cursor) getAbstractAdapter().getItem(position)).getInt(1);
		Intent intent;
		intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, mContext);
		startActivity(intent);
	}
}
