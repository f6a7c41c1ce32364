/*
 * Shows one activity group in expanded form, using a layout chosen by the caller. The group
 * arrives serialized in the fragment arguments, and onCreateView draws it at once from that copy.
 * A cursor loader keyed by the group's ID then reads that group's activity rows from the provider,
 * rebuilds the group's item list and redraws the view. The image fetcher is set up before the
 * first draw and reused for the redraw.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.activityfeed.ActivityInfoView;

public class ActivityInfoExpandedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final String ACTIVITY_GROUP = "activity_group";
	public static final String LAYOUT_RESOURCE_ID = "layout_resource_id";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private ActivityInfoView mInfoView;
	private ActivityFeedGroup mActivityGroup;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Arguments should be built here, since onCreateView reads both keys and uses the group
	 * without a null check.
	 */
	public static ActivityInfoExpandedFragment createFragment(ActivityFeedGroup activityGroup, int layout_resource_id) {
		ActivityInfoExpandedFragment fragment = new ActivityInfoExpandedFragment();
		Bundle args = new Bundle();
		args.putSerializable(ACTIVITY_GROUP, activityGroup);
		args.putInt(LAYOUT_RESOURCE_ID, layout_resource_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
			
		mActivityGroup = (ActivityFeedGroup) getArguments().getSerializable(ACTIVITY_GROUP);
		
		// Each group gets its own loader ID, taken from its group ID. Calling restartLoader drops
		// any earlier result for that ID, so the query runs again each time the view is created.
		getLoaderManager().restartLoader(Integer.valueOf(mActivityGroup.getActivityGroupId()), null, this);
		
		// The title comes from the source user of the first activity, so the group must hold at
		// least one activity.
		setFlockActionBarTitle(mActivityGroup.getActivities().get(0).getSource().createUserViewName());
		
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.activity_info_expanded, container, false);
		int layoutResourceId = getArguments().getInt(LAYOUT_RESOURCE_ID);
		// With attachToRoot true, inflate returns root, so the info view lookup below searches the
		// whole expanded layout.
		View activityInfoLayout = inflater.inflate(layoutResourceId, root, true);
		
		// initialize image cache for user and item image
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);		
		mImageFetcher = WelreTorApplication.getFullImageFetcher(getActivity());
		mImageFetcher.setImageCache(ImageCache.findOrCreateCache(getActivity(), params));
		
		mInfoView = (ActivityInfoView) activityInfoLayout.findViewById(R.id.activity_list_item_info);
		
		// The first draw uses the three-argument setInfo with the serialized group. The loader
		// result later redraws it with the two-argument form.
		mInfoView.setInfo(mActivityGroup, mImageFetcher, true);
		
		return root;
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows of this group are queried, newest created first.
		return new CursorLoader(getActivity(), DDProvider.ActivityTable.buildbyActivityGroupId(mActivityGroup.getActivityGroupId()), UtilCursor.IActivityQuery.PROJECTION , null, null, "created DESC" );
	}
    
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor leaves the view as it was first drawn from the arguments.
		if (data.moveToFirst()) {
			Log.d("DD", "inside Loadfinished");
			mActivityGroup.initFeedItemList(data, Utils.createGsonParser());			
			for (ActivityFeedItem activityFeedItem : mActivityGroup.getActivities()) {
				// This log reads the first call-to-action of each item, so each item must carry at
				// least one.
				Log.d("DD", "Loadfinished " + ((CallToAction) activityFeedItem.getCallToAction().get(0)).isHasCurrentUserPerformedAction());
			}			
           mInfoView.setInfo(mActivityGroup, mImageFetcher);
		}		
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		
	}	

}
