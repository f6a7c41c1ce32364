/*
 * Binds rows of an activity-feed cursor to list item views, choosing one layout per ActivityType
 * read from the row. Each row becomes an ActivityFeedGroup whose items come from a second cursor
 * set through setItemCursor, and processed groups are kept in an LRU cache keyed by group id. The
 * cache is invalidated through EventBus: group-modified events record ids, and the next
 * item-cursor-changed event drops either those ids or, after a page sync, every entry. Promoted
 * posts get their own binding, with an optional image and a call to action that logs engagement
 * and opens a route.
 */
package me.dd.cache.cursoradaptors;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.MalformendTTUrlException;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.Image;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;
import me.welretor.views.activityfeed.CheckinInfoView;

import org.apache.commons.lang.StringUtils;

public class ActivityCursorAdapter extends CursorAdapter {

	/**
	 * Group ids reported as modified since the last item-cursor change. They are drained and
	 * cleared by onEvent(ActivityItemCursorDataChangedEvent).
	 */
	private ArrayList<String> changedGroupIdList = new ArrayList<String>();
    private ImageFetcher mImageFetcher;
    private LayoutInflater mInflater;
    private Context mContext;
    private Gson mGson;
    
    /**
     * Separate cursor of feed items that bindView passes to getFeedItemList. It is null until
     * setItemCursor is called.
     */
    private Cursor mItemCursor;

    protected int mLinkTextColor, mPressedColor;
    private int mPrimaryColor;
    
    private static final int LRU_CACHE_SIZE = 400;
    
    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this holds up to 400
     * groups before evicting the least recently used one.
     */
    private final LruCache<String, ActivityFeedGroup> activityGroupCache = new LruCache<String, ActivityFeedGroup>(LRU_CACHE_SIZE);

    public ActivityCursorAdapter(Context context, ImageFetcher imageFetcher) {

        // Starts with no cursor and flag 0, so the base adapter neither requeries nor observes
        // content changes; the cursor is supplied later.
        super(context, null, 0);
        mContext = context;
        mImageFetcher = imageFetcher;
        mInflater = LayoutInflater.from(context);
        // Null fields are serialized and names are mapped to upper camel case, so the JSON keys
        // read by getFeedItemList must use that casing.
        mGson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        mPressedColor = mContext.getResources().getColor(R.color.pressed_flockv2);
        mPrimaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        mLinkTextColor = UIUtils.getLinkTextColor(mContext);
        // Registering here is what makes the two onEvent methods receive EventBus posts.
        EventBus.getDefault().register(this);
    }


    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so the list recycles a view only into rows with the
        // same layout.
        return ActivityType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        int view_type;
        if (!cursor.isClosed()) {
            // This moves the adapter's own cursor. newView and bindView pass the cursor's current
            // position, so the cursor ends on the same row they are reading.
            cursor.moveToPosition(position);
            // column 7 holds the activity type ordinal
            view_type = cursor.getInt(7);
        } else
            view_type = ActivityType.Unknown.ordinal();
        // Ordinals past the enum fall back to Unknown, also for the list's view recycling.
        if (view_type >= ActivityType.values().length)
            view_type = ActivityType.Unknown.ordinal();
        return view_type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // get the view layout
        int position = cursor.getPosition();
        // The ordinal is already clamped by getItemViewType, so the index into values() stays in
        // range.
        int ordinal = getItemViewType(position);
        if (ordinal >= ActivityType.values().length)
            ordinal = ActivityType.Unknown.ordinal();
        ActivityType type = ActivityType.values()[ordinal];
        View result;
        // Each listed type has its own layout. Unknown and every other type share the generic
        // activity_list_item.
        switch (type) {
            case ItemCheckedIn:
                result = mInflater.inflate(R.layout.checkin_list_item, parent, false);
                break;
            case ItemFavorited:
                result = mInflater.inflate(R.layout.favorite_activity_list_item, parent, false);
                break;
            case UserFollowed:
                result = mInflater.inflate(R.layout.following_activity_list_item, parent, false);
                break;
            case ItemRated:
                result = mInflater.inflate(R.layout.rating_activity_list_item, parent, false);
                break;
            case UsedGroupJoined:
                result = mInflater.inflate(R.layout.user_group_activity_list_item, parent, false);
                break;
            case SessionAddedToAgenda:
            	result = mInflater.inflate(R.layout.session_added_activity_list_item, parent, false);
            	break;
            case PromotedPost:
            	result = mInflater.inflate(R.layout.promoted_activity_list_item, parent, false);
            	break;
            default:
                result = mInflater.inflate(R.layout.activity_list_item, parent, false);
        }
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    	final View listItemView = view;
    	// The start time is used only for the debug timing log at the end of the method.
    	long startLayoutTime = System.currentTimeMillis();
        int position = cursor.getPosition();
        // viewtype matches the layout newView inflated for this view. The group is first built
        // from the row, then replaced by the cached copy under the same group id if one exists.
        // Only non-empty item lists are cached, so a group whose items are not yet in the item
        // cursor is looked up again on the next bind.
        int viewtype = getItemViewType(position);

        // get the feed group from the cursor
        ActivityFeedGroup activityItemGroup = new ActivityFeedGroup(cursor);
        
        // check lru cache if this activity group was already processed
        if (activityGroupCache.get(activityItemGroup.getActivityGroupId()) == null) {
        	// not in lru cache, need to process
	        List<ActivityFeedItem> items = activityItemGroup.getFeedItemList(getItemCursor(), mGson);
	
	        // set the items from the feed group
	        activityItemGroup.setActivities(items);
	        
	        // add the processed list of items to lru cache, once its items have arrived
	        if (!items.isEmpty())
	        	activityGroupCache.put(activityItemGroup.getActivityGroupId(), activityItemGroup);
        }
        
        else {
        	// fetch processed activityItemGroup from cache
        	activityItemGroup = activityGroupCache.get(activityItemGroup.getActivityGroupId());
        }

        // get all items from activity group
        List<ActivityFeedItem> activities = activityItemGroup.getActivities();

        // With no items nothing is set, so a recycled view keeps the content of the row it showed
        // before.
        if (activities != null && !activities.isEmpty()) {

            // Check-in and promoted rows use only the first item; the default branch receives the
            // whole group.
            final ActivityFeedItem activity = activities.get(0);
            switch(ActivityType.values()[viewtype]) {
                case ItemCheckedIn:
                    CheckinInfoView info = (CheckinInfoView) view.findViewById(R.id.activity_list_item_info);
                    // Goes through the protected updateInfo hook, so a subclass can change how
                    // check-in rows are filled.
                    updateInfo(listItemView, info, activity, mImageFetcher);
                    break;
                case PromotedPost:
                	TextView promotedText = (TextView) view.findViewById(R.id.promoted_text);
                	// The text and the strip both take the primary color computed once in the
                	// constructor.
                	promotedText.setText(activity.getNotes());
                	promotedText.setTextColor(mPrimaryColor);
                	
                	View brandColorStrip = view.findViewById(R.id.promoted_strip);
                	brandColorStrip.setBackgroundDrawable(new ColorDrawable(mPrimaryColor));
                	
                	List<Image> images = activity.getImages();
                	// The image is shown only when the first entry exists. Because views are
                	// recycled, the else branch must hide it again.
                	if ((images != null) && !images.isEmpty() && (images.get(0) != null)) {
                		makePromotedImageVisible(true, view);
                		ImageView promotedImage = (ImageView) view.findViewById(R.id.promoted_image);
                		
                		int width = view.getWidth();
                		
                		// Before the first layout pass getWidth() returns 0, so the dimension
                		// resource stands in for the width.
                		if (width == 0) {
                			// view width is not calculated yet
                			width = mContext.getResources().getDimensionPixelSize(R.dimen.promoted_post_image_width);
                		}
                		
                		// The height is always the fixed dimension; only the width depends on the
                		// view. The image is scaled to fit inside both.
                		ImageLoader.loadImage(mContext, promotedImage, mImageFetcher, images.get(0).getUrl(), mContext.getResources().getDimensionPixelSize(R.dimen.promoted_post_image_height), width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, null);
                	}
                	
                	else {
                		makePromotedImageVisible(false, view);
                	}
                	
                	final List<CallToAction> callToActions = activity.getCallToAction();
                	// StringUtils.isEmpty is true for both null and "", so a call to action
                	// without a title stays hidden.
                	if ((callToActions != null) && !callToActions.isEmpty() && (callToActions.get(0) != null) && (!StringUtils.isEmpty(callToActions.get(0).getTitle()))) {
                		View callToActionLayout = view.findViewById(R.id.promoted_call_to_action);
                        TextView callToActionText = (TextView) view.findViewById(R.id.promoted_call_to_action_text);
                        
                		makePromotedCallToActionVisible(true, view);
                		
                		// set the background selector color
                		callToActionLayout.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));                		
                		
                		// set the title
                		callToActionText.setText(callToActions.get(0).getTitle());
                		// The visibility, background, text and listener are set on every bind, so
                		// recycled rows do not keep another post's call to action.
                		callToActionText.setTextColor(mPrimaryColor);

                		// The listener captures this row's activity and callToActions, so a click
                		// acts on the post it was bound with.
                		callToActionLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// hit the log engagement api
		                		new ApiCaller<String>(mContext, "logengagement") {
		                            @Override
		                            protected String callApi(Object... params) throws ResponseException {
		                            	// The activity id passed to doCall below arrives as
		                            	// params[0]; with no parameter the id stays null.
		                            	String promotionId = null;
		                            	if (params.length > 0) {
		                            		promotionId = (String) params[0];
		                            	}
		                                String url = ServerApi.logEngagement(promotionId);
		                                return url;
		                            }

		                            // Empty, so an engagement-logging error shows nothing to the
		                            // user.
		                            @Override
		                            protected void onError(ResponseException re) {
		                            	
		                            }
		                        }.doCall(activity.getActivityId());
		                		
		                		// launch the intent with the route
		                		String route = callToActions.get(0).getRoute();
		                		Log.d("DD", "Starting route " + route + " activityid: " + activity.getActivityId());
		                		Intent intent;
		                		try {
			                		// The activity id and the call-to-action title go along with
			                		// the route. A route RouteHelper cannot parse raises
			                		// MalformendTTUrlException, which shows a toast instead of
			                		// starting anything.
			                		intent = RouteHelper.getIntentFromRoute(route, mContext, activity.getActivityId());
			                		intent.putExtra("title", callToActions.get(0).getTitle());
			                		mContext.startActivity(intent);
		                		} catch (MalformendTTUrlException e) {
		                			Toast.makeText(mContext, mContext.getString(R.string.cannot_handle_link), Toast.LENGTH_SHORT).show();
		                		}
							}
						});                		
                	}
                	
                	else {
                		// The call to action is hidden for posts without a titled entry, undoing
                		// any earlier bind.
                		makePromotedCallToActionVisible(false, view);
                	}
                	
                	break;
                default:
                    ActivityInfoView aInfo = (ActivityInfoView) view.findViewById(R.id.activity_list_item_info);
                    // Every other type, including Unknown, fills the generic info view from the
                    // whole group.
                    aInfo.setInfo(activityItemGroup, mImageFetcher);
            }
        }
        long endLayoutTime = System.currentTimeMillis();
        // The elapsed milliseconds cover cache lookup, item parsing and view binding for this row.
        Log.d("activity", "layout time for activity type " + ActivityType.values()[viewtype] + " is  " + (endLayoutTime - startLayoutTime));
    }
    
    private void makePromotedCallToActionVisible(boolean visible, View parentView) {
    	// GONE rather than INVISIBLE, so the hidden element takes no layout space. The element and
    	// its border always change together.
    	int visibility2Set = View.GONE;
    	if (visible) {
    		visibility2Set = View.VISIBLE;
    	}
    	
    	parentView.findViewById(R.id.promoted_call_to_action).setVisibility(visibility2Set);
    	parentView.findViewById(R.id.promoted_call_to_action_border).setVisibility(visibility2Set);
    }
    
    private void makePromotedImageVisible(boolean visible, View parentView) {
    	int visibility2Set = View.GONE;
    	if (visible) {
    		visibility2Set = View.VISIBLE;
    	}
    	
    	// Same pattern as above, for the promoted image and its border.
    	parentView.findViewById(R.id.promoted_image_border).setVisibility(visibility2Set);
    	parentView.findViewById(R.id.promoted_image).setVisibility(visibility2Set);
    	
    }

    /**
     * Overridable hook used by the check-in branch of bindView.
     */
    protected void updateInfo(View listItemView, CheckinInfoView info, ActivityFeedItem activity, ImageFetcher imageFetcher) {
    	info.setInfo(activity, imageFetcher, false);
    }

    public Cursor getItemCursor() {
        return mItemCursor;
    }

    /**
     * Should be set before rows are bound, because bindView reads this cursor for groups that are
     * not in the cache.
     */
    public void setItemCursor(Cursor itemCursor) {
        mItemCursor = itemCursor;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
    /**
     * Only records the id. The cached group stays in use until the next item-cursor-changed event
     * removes it.
     */
    public void onEvent(ActivityGroupModifiedEvent clear_view_event) {
    	changedGroupIdList.add(clear_view_event.activityGroupId);
    }
    
    public void onEvent(ActivityItemCursorDataChangedEvent clear_view_event) {
    	// A synced page (pageSynced == 1) makes every cached group stale. Otherwise only the
    	// recorded ids are evicted, and the list is cleared in both cases.
    	if (clear_view_event.pageSynced == 1) {
    		activityGroupCache.evictAll();
    	}
    	else {
        	for (String activityGroupId: changedGroupIdList) {
        		activityGroupCache.remove(activityGroupId);
        	}
    	}
    	
    	changedGroupIdList.clear();
    }
    
    /**
     * Writes one Checkin off the main thread through the content provider. Only params[0] is used.
     */
    class UpdateCheckinTask extends AsyncTask<Checkin, Void, Void> {

		@Override
		protected Void doInBackground(Checkin... params) {
			// update checkin in DB
	        Checkin checkin = params[0];
	        Gson parser = Utils.createGsonParser();

	        Uri baseUri = DDProvider.CheckinsTable.buildbyCheckinId(checkin.getCheckInId());

	        // The same check-in is inserted at one URI four times, keyed by "global", the user id,
	        // "friend" and the business item id.
	        mContext.getContentResolver().insert(baseUri, Checkin.getContentValueForCheckin(params[0], "global", parser));
	        mContext.getContentResolver().insert(baseUri, Checkin.getContentValueForCheckin(params[0], String.valueOf(params[0].getUser().getUserId()), parser));
	        mContext.getContentResolver().insert(baseUri, Checkin.getContentValueForCheckin(params[0], "friend",parser));
	        mContext.getContentResolver().insert(baseUri, Checkin.getContentValueForCheckin(params[0], String.valueOf(params[0].getBusiness().getItemId()), parser));
			return null;
		}
		
	}
    
    /**
     * Stores one ActivityFeedItem through the content provider off the main thread. Only params[0]
     * is used.
     */
    class UpdateActivityTask extends AsyncTask<ActivityFeedItem, Void, Void> {

		@Override
		protected Void doInBackground(ActivityFeedItem... params) {
	        ActivityFeedItem activity = params[0];
	        Gson parser = Utils.createGsonParser();

	        Uri activityFeedUri = DDProvider.ActivityTable.buildbyActivityId(activity.getActivityId());

	        mContext.getContentResolver().insert(activityFeedUri, ActivityFeedItem.getContentValues(activity, parser));

			return null;
		}
		
	}
}
