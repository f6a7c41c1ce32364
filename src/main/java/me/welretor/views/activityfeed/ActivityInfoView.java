/*
 * Shows one activity-feed group as a sentence of linked source, black verb, linked target and a
 * period, next to a thumbnail. setInfo takes the group's first activity, makes the thumbnail open
 * that source's profile, and dispatches on group type to one of three render methods. Subclasses
 * can override the layout, the icon and each render method. updateActivity writes an item back
 * through the content provider on a background task, then notifies the group table's observers and
 * posts an ActivityGroupModifiedEvent.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityTarget;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

public class ActivityInfoView extends LinearLayout implements ActivityInfoClickListener {
	
	/**
	 * Runs off the main thread: updates stored activities sharing the item's target id, then
	 * announces the change by URI notification and by event bus.
	 */
	private class ContentProviderTask extends AsyncTask<ActivityFeedItem, Void, Void> {
		
		Gson gson;
		
		public ContentProviderTask() {
			super();
			
			// Nulls are serialized and field names use upper camel case in the JSON that
			// getContentValues builds from the item.
			gson = new GsonBuilder()
				.serializeNulls()
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.create();
		}
		
		@Override
		protected Void doInBackground(ActivityFeedItem... params) {
            // Only the first argument is used, so one task handles one item.
            final ActivityFeedItem activity = params[0];
			
			//"activity table" - update any existing activities for same target id with new one
			Uri uri = DDProvider.ActivityTable.CONTENT_URI;
			ContentValues cv = ActivityFeedItem.getContentValues(activity, gson);
			// The selection matches every row with this target id, so all stored activities for
			// that target receive the same values.
			String where = "target_id=" + activity.getTarget().getId();
			mContext.getContentResolver().update(uri, cv, where, null);
			
			//notify anyone listening to activity group table that it has been updated
            mContext.getContentResolver().notifyChange(DDProvider.ActivityGroupTable.CONTENT_URI, null);

			// With EventBus's default thread mode, subscribers receive this event on the
			// background thread that posts it.
			EventBus.getDefault().post(new ActivityGroupModifiedEvent(activity.getActivityGroupId()));
			return null;
		}
	}
	
	protected static final String TARGET_TYPE_USER = "user";
	protected static final String TARGET_TYPE_ITEM = "item";
	protected static final int INLINE_TARGET_LAYOUT_LIMIT = 2;
	
	protected LayoutInflater layoutInflater;
	protected Context mContext;
	
	protected ImageView mThumbnailImage;

	protected int mLinkTextColor;
    protected TextView mActivityItemTitleTextView;
    protected ImageView mActivityInfoIcon;

    protected int mPrimaryColor;
    protected int mPressedColor;
    protected int mButtonBackgroundColor;
    protected int mOneDpInPx;
    protected User mSourceUser;

    /**
     * Set by the three-argument setInfo before rendering, so the render methods see the value for
     * the current group.
     */
    protected boolean mExpanded = false;

    public ActivityInfoView(Context context) {
    	this(context, null);
    }
    
	public ActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
        mContext = context;
		layoutInflater = ((Activity)getContext()).getLayoutInflater();
		// The layout comes from getLayoutResourceId and must be inflated before the findViewById
		// calls below. Because this runs in the constructor, an override is called before the
		// subclass's own fields are initialized.
		layoutInflater.inflate(getLayoutResourceId(), this, true);
		
		mLinkTextColor = UIUtils.getLinkTextColor(mContext);
		
		mActivityItemTitleTextView = (TextView)findViewById(R.id.activity_info_user_name_Txt);
		mThumbnailImage = (ImageView)findViewById(R.id.activity_info_userImg);

        mPrimaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background , mContext);
        mPressedColor = mContext.getResources().getColor(R.color.pressed_flockv2);
        mButtonBackgroundColor = mContext.getResources().getColor(R.color.light_grey_background);;
        // One dp converted to pixels and truncated by the int cast: density 2.0 gives 2, and 1.5
        // gives 1.
        mOneDpInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());

        mActivityInfoIcon = (ImageView)findViewById(R.id.activity_info_icon);

        int iconResourceId = getActivityInfoIconResourceId();
        // A negative resource id hides the icon, and the base class returns -1, so by default no
        // icon is shown.
        if( iconResourceId < 0) {
            mActivityInfoIcon.setVisibility(View.GONE);
        } else {
            mActivityInfoIcon.setVisibility(View.VISIBLE);
            mActivityInfoIcon.setImageResource(iconResourceId);
        }
	}
	
	protected int getActivityInfoIconResourceId() {
		return -1;
	}
	
	protected int getLayoutResourceId() {
		return R.layout.activity_info;
	}
	
	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer, boolean isExpanded) {
        mExpanded = isExpanded;
        setInfo(activityGroup, imageResizer);
	}

	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        // The group must hold at least one activity, since get(0) on an empty list throws.
        ActivityFeedItem activity = activityGroup.getActivities().get(0);
        setUserImageOnClick(activity.getSource().getId(), activity.getActivityId());

		// Any other type renders nothing, so a recycled view keeps the text and image it had
		// before.
		switch(activityGroup.getType()) {
	    	case None:		//Single Item to show
	    		renderSingleItem(activity, imageResizer);
	    		break;
	    	case Source:	//Source group
	    		renderSourceGroup(activityGroup, imageResizer);
	    		break;
	    	case Target:	//Target group
                // Target groups are sorted once, only if not already sorted, and renderTargetGroup
                // reads the first activity again after this sort.
                if (!activityGroup.isFeedSorted()) {
                    activityGroup.prioritizeFeedList();
                }
	    		renderTargetGroup(activityGroup, imageResizer);
	    		break;
	    	default:
	    		break;
		}
	}

	protected void loadThumbnailImage(ActivityFeedItem activity, ImageResizer imageResizer) {
        loadThumbnailImage(activity.getSource().getImageUrl(), imageResizer);
	}

    /**
     * Thumbnails are scaled center-inside to the thumbnail dimension and show the no-user image as
     * placeholder.
     */
    protected void loadThumbnailImage(String imageUrl, ImageResizer imageResizer) {
        ImageLoader.loadImage(mContext, mThumbnailImage, imageResizer, imageUrl, R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);
    }

	protected void renderSingleItem(ActivityFeedItem activity, ImageResizer imageResizer) {
        // Builds e.g. "Ann liked Talk." The target is an item link when its data type equals
        // "item" ignoring case, and a username link for any other type. The verb gets a black span
        // padded with spaces.
        SpannableString sourceString = SpannableUtils.createSpannableUsernameString(mContext, activity.getSource(), activity.getActivityId(), mLinkTextColor);
        SpannableString verbString = new SpannableString(" " + activity.getVerb() + " ");
        verbString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, verbString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActivityTarget target = activity.getTarget();
        SpannableString targetString;
        if( target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            targetString = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        } else {
            targetString = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        }

        SpannableString periodString = SpannableUtils.createBlackSpannableString(".");

        mActivityItemTitleTextView.setText(TextUtils.concat(sourceString, verbString, targetString, periodString));
        // LinkMovementMethod makes the clickable spans in the concatenated text respond to taps.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

		ImageLoader.loadImage(mContext, mThumbnailImage, imageResizer, activity.getSource().getImageUrl(), R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);
	}
	
	/**
	 * Builds the same sentence and source thumbnail as renderSingleItem from the group's first
	 * activity. Subclasses override it for a different source-group display.
	 */
	protected void renderSourceGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        ActivityFeedItem activity = activityGroup.getActivities().get(0);
        SpannableString sourceString = SpannableUtils.createSpannableUsernameString(mContext, activity.getSource(), activity.getActivityId(), mLinkTextColor);
        SpannableString verbString = new SpannableString(" " + activity.getVerb() + " ");
        verbString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, verbString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActivityTarget target = activity.getTarget();
        SpannableString targetString;
        if( target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            targetString = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        } else {
            targetString = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        }

        SpannableString periodString = SpannableUtils.createBlackSpannableString(".");

        mActivityItemTitleTextView.setText(TextUtils.concat(sourceString, verbString, targetString, periodString));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageLoader.loadImage(mContext, mThumbnailImage, imageResizer, activity.getSource().getImageUrl(), R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);
	}
	
	protected void renderTargetGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        ActivityFeedItem activity = activityGroup.getActivities().get(0);
        SpannableString sourceString = SpannableUtils.createSpannableUsernameString(mContext, activity.getSource(), activity.getActivityId(), mLinkTextColor);
        SpannableString verbString = new SpannableString(" " + activity.getVerb() + " ");
        verbString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, verbString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActivityTarget target = activity.getTarget();
        SpannableString targetString;
        if( target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            targetString = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        } else {
            targetString = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), activity.getActivityId(), mLinkTextColor);
        }

        SpannableString periodString = SpannableUtils.createBlackSpannableString(".");

        mActivityItemTitleTextView.setText(TextUtils.concat(sourceString, verbString, targetString, periodString));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Target groups show the target's image rather than the source's, and pass no placeholder
        // drawable.
        ImageLoader.loadImage(mContext, mThumbnailImage, imageResizer, activity.getTarget().getImageUrl(), R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE);
	}

	/**
	 * Empty so subclasses can react to clicks.
	 */
	@Override
	public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
	}
    
    protected void updateActivity(ActivityFeedItem activity) {
    	// A fresh task is created per call because an AsyncTask instance can run only once.
    	new ContentProviderTask().execute(activity);
    }

    /**
     * The ids are captured as finals, so the thumbnail keeps opening this user's profile until
     * setInfo rebinds it.
     */
    private void setUserImageOnClick(final int userId, final String activityId) {
        mThumbnailImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, mContext, activityId);
                mContext.startActivity(i);
            }
        });
    }
}
