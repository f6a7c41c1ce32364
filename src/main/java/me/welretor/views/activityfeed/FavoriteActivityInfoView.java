/*
 * Renders bookmark activity in the feed in three forms: one item with a single add/remove toggle,
 * one source's group of items as up to two target rows plus a more button, or several users'
 * bookmarks of one target as a thumbnail strip with the toggle. Tapping a toggle shows progress,
 * then an ApiCaller creates or deletes the favorite. On success the first CallToAction is flagged,
 * UpdateActivitiesAfterCallToActionTask updates the activity table, and the returned Business is
 * written to DDProvider in an AsyncTask. Protected getters for icons, texts, string resources and
 * the footer span let subclasses reuse this flow with other wording.
 */
package me.welretor.views.activityfeed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.provider.DDProvider;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.views.ButtonProgressBarView;
import me.welretor.views.HorizontalImageListLayout;

import org.apache.commons.lang.StringUtils;

public class FavoriteActivityInfoView extends ActivityInfoView {

    private static final Pattern USERS_PATTERN = Pattern.compile("\\d\\s\\w+?\\s");
    protected LinearLayout mBookmarkButton;
    protected ButtonProgressBarView mBookmarkIcon;
    protected TextView mBookmarkText;
    protected LinearLayout mTargetItemsLayout;
    protected Button mMoreButton;
    protected int mDarkGrayColor;
    protected HorizontalImageListLayout mHorizontalImageListLayout;

    public FavoriteActivityInfoView(Context context) {
        super(context);
        init();
    }

    public FavoriteActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Looks up child views by id; both constructors call it after super(...). The bookmark icon
     * and text are searched only inside mBookmarkButton.
     */
    private void init() {
        mTargetItemsLayout = (LinearLayout)findViewById(R.id.activity_info_target_layout);
        mHorizontalImageListLayout = (HorizontalImageListLayout) findViewById(R.id.user_thumbnail_horizontal_list);
        mMoreButton = (Button) findViewById(R.id.activity_more_button);
        mBookmarkButton = (LinearLayout) findViewById(R.id.favorite_bookmark_button);
        mBookmarkIcon = (ButtonProgressBarView) mBookmarkButton.findViewById(R.id.favorite_bookmark_icon);
        mBookmarkText = (TextView) mBookmarkButton.findViewById(R.id.favorite_bookmark_text);
        mDarkGrayColor = mContext.getResources().getColor(R.color.grey_color);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.favorite_activity_info;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem, ImageResizer imageResizer) {
        loadThumbnailImage(feedItem, imageResizer);

        CharSequence favoriteSpan = createSourceText(feedItem);

        mActivityItemTitleTextView.setText(favoriteSpan);
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        showBookmarkButton(feedItem);

        mTargetItemsLayout.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.GONE);
        mHorizontalImageListLayout.setVisibility(View.GONE);

        mThumbnailImage.setVisibility(View.VISIBLE);
        mActivityInfoIcon.setVisibility(View.VISIBLE);
    }

    /**
     * If the user already performed the action, the toggle is drawn as a remove button: white icon
     * and text on mPrimaryColor, with mPressedColor while pressed. Otherwise it is an add button:
     * gray icon and black text on the call-to-action gradient. The listener receives
     * mBookmarkIcon, so the spinner appears on this button while the request runs.
     */
    protected void showBookmarkButton(ActivityFeedItem feedItem) {
        mBookmarkButton.setVisibility(View.VISIBLE);
        mTargetItemsLayout.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.GONE);

        if (feedItem.isHasUserPerformedAction()) { //render remove bookmark button

            mBookmarkIcon.createImageViewButton(getRemoveButtonActivityIcon(), null);
            mBookmarkButton.setBackgroundDrawable(UIUtils.getStateListDrawable(mPressedColor, mPrimaryColor));
            mBookmarkIcon.showButton();
            mBookmarkText.setTextColor(mContext.getResources().getColor(android.R.color.white));
            mBookmarkText.setText(getRemoveButtonText());
            mBookmarkButton.setOnClickListener(new TargetRemoveButtonClickListener(feedItem, mBookmarkIcon));

        } else { // render add to bookmarks button
            mBookmarkIcon.createImageViewButton(getAddButtonActivityIcon(), null);
            mBookmarkButton.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
            mBookmarkIcon.showButton();
            mBookmarkText.setText(getAddButtonText());
            mBookmarkText.setTextColor(mContext.getResources().getColor(android.R.color.black));
            mBookmarkButton.setOnClickListener(new TargetAddButtonClickListener(feedItem, mBookmarkIcon));
        }
    }

    /**
     * Subclass hook; the default builds the bookmarked_item sentence from the item's source and
     * target.
     */
    protected CharSequence createSourceText(ActivityFeedItem feedItem) {
        SpannableString bookmarkedSpannable = SpannableUtils.createActivityFeedSpan(mContext, feedItem, R.string.bookmarked_item, feedItem.getSource(), feedItem.getTarget());
        return bookmarkedSpannable;
    }

    protected int getAddButtonActivityIcon() {
        return R.drawable.bookmark_gray;
    }

    protected int getRemoveButtonActivityIcon() {
        return R.drawable.bookmark_white;
    }

    protected String getAddButtonText() {
        return mContext.getString(R.string.add_to_bookmarks);
    }

    protected String getRemoveButtonText() {
        return mContext.getString(R.string.remove_bookmark);
    }

    @Override
    protected void renderSourceGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        List<ActivityFeedItem> activities= activityGroup.getActivities();
        ActivityFeedItem feedItem = activities.get(0);

        loadThumbnailImage(feedItem, imageResizer);

        SpannableString bookmarkedSpannable = SpannableUtils.createActivityFeedSpan(mContext, feedItem, getSourceGroupStringResource(), feedItem.getSource(), activities.size());
        mActivityItemTitleTextView.setText(bookmarkedSpannable);
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        addTargetLayouts(activityGroup, imageResizer);
        mBookmarkButton.setVisibility(View.GONE);

        mThumbnailImage.setVisibility(View.VISIBLE);
        mHorizontalImageListLayout.setVisibility(View.GONE);

        mActivityInfoIcon.setVisibility(View.VISIBLE);
    }

    protected int getSourceGroupStringResource() {
        return R.string.bookmarked_items;
    }

    protected int getTargetGroupStringResource() {
        return R.string.users_bookmarked_items;
    }

    @Override
    protected void renderTargetGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        ActivityFeedItem feedItem = activities.get(0);

        mHorizontalImageListLayout.setVisibility(View.VISIBLE);
        mHorizontalImageListLayout.renderUserImageRow(activities, imageResizer, getActivityInfoIconResourceId());

        loadThumbnailImage(feedItem.getTarget().getImageUrl(), imageResizer);

        SpannableString favoriteSpannable  = SpannableUtils.createActivityFeedSpan(mContext, feedItem, getTargetGroupStringResource(), activities, feedItem.getTarget());
        SpannableString blurbSpan = SpannableUtils.createBlackSpannableString(getContext().getString(R.string.popular_now_), true);

        SpannableString footerSpan = createTargetFooterSpan(activityGroup);

        String imageUrl = feedItem.getTarget().getImageUrl();
        ImageLoader.loadImage(mContext, mThumbnailImage, imageResizer, imageUrl, R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_CROP, R.drawable.no_user_image);

        mActivityItemTitleTextView.setText(TextUtils.concat(blurbSpan, " ", favoriteSpannable, " ", footerSpan));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mTargetItemsLayout.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.GONE);
        showBookmarkButton(feedItem);

        mThumbnailImage.setVisibility(View.GONE);
        mActivityInfoIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The default footer is an empty span, so the title ends with a trailing space; subclasses
     * override this to add text.
     */
    protected SpannableString createTargetFooterSpan(ActivityFeedGroup activityGroup) {
        return SpannableUtils.createBlackSpannableString("");
    }

    //TODO Break into two functions: 1 - render preview; 2 - render expanded list
    private void addTargetLayouts(final ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        // Clears mTargetItemsLayout first, so repeated renders don't stack rows, then adds one row
        // per shown activity. Collapsed, it shows min(2, size) rows; when mExpanded is set and
        // there are more than two activities, every activity gets a row.
        final List<ActivityFeedItem> activities = activityGroup.getActivities();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        mTargetItemsLayout.removeAllViews();
        mTargetItemsLayout.setVisibility(View.VISIBLE);
        int DEFAULT_LIMIT = 2;
        // Example: 1 activity gives 1 row, 5 collapsed give 2 rows, and 5 expanded give 5 rows.
        int loopLimit = Math.min(DEFAULT_LIMIT, activities.size());

        if (mExpanded) {
            if (activities.size() > 2) {
                loopLimit = activities.size();
            }
        }

        for (int i = 0; i < loopLimit; i++) {
            final ActivityFeedItem activity = activities.get(i);

            // Each row is inflated without a parent and added at the end. The icon's parent inside
            // the row must be a LinearLayout, because its params are cast to
            // LinearLayout.LayoutParams.
            ViewGroup targetLayout = (ViewGroup) inflater.inflate(R.layout.favorite_activity_info_target_item, null);

            ButtonProgressBarView favoriteIcon = (ButtonProgressBarView)targetLayout.findViewById(R.id.activity_favorite_icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)favoriteIcon.getLayoutParams();
            // Row position picks the background. The first row is top, with a 1dp margin on all
            // sides of the icon. The last row is bottom, and rows between are middle; both have no
            // top margin. With loopLimit 1 only the top style is used; with 2 it is top then
            // bottom.
            if(i == 0){
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_top_background);
                layoutParams.setMargins(mOneDpInPx, mOneDpInPx, mOneDpInPx, mOneDpInPx);
            }else if(i == loopLimit-1){
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_bottom_background);
                layoutParams.setMargins(mOneDpInPx, 0, mOneDpInPx, mOneDpInPx);
            }else{
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_middle_background);
                layoutParams.setMargins(mOneDpInPx, 0, mOneDpInPx, mOneDpInPx);
            }
            favoriteIcon.setLayoutParams(layoutParams);

            //image
            ImageView targetImage = (ImageView) targetLayout.findViewById(R.id.activity_info_target_image);

            String imageUrl = activity.getTarget().getImageUrl();
            // A blank or missing URL falls back to the placeholder drawable instead of calling the
            // loader.
            if (!StringUtils.isBlank(imageUrl)) {
                ImageLoader.loadImage(mContext, targetImage, imageResizer, imageUrl, R.dimen.activity_info_item_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_CROP, R.drawable.no_user_image);
            } else {
                targetImage.setImageResource(R.drawable.no_user_image);
            }

            TextView targetName = (TextView) targetLayout.findViewById(R.id.activity_info_target_name);
            targetName.setText(activity.getTarget().getName());
            targetName.setTextColor(mLinkTextColor);
            targetName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A target whose data type is "item" (in any case) opens item details; every
                    // other type opens a profile and passes the activity id along.
                    if(activity.getTarget().getDataType().equalsIgnoreCase("item")){
                        intent = ItemDetailsFragmentActivity.createItemDetailsIntent(activity.getTarget().getId(), mContext );
                    }else{
                        intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(activity.getTarget().getId(), mContext, activity.getActivityId());
                    }
                    mContext.startActivity(intent);
                }
            });

            // if user has performed action, show the remove button
            if (!activity.isHasUserPerformedAction()) {  // show add button
                favoriteIcon.createImageViewButton(getAddButtonActivityIcon(), new TargetAddButtonClickListener(activity, favoriteIcon));
                favoriteIcon.setBackgroundResource(R.drawable.feed_call_to_action_background);

            }else{ //show remove button
                favoriteIcon.createImageViewButton(getRemoveButtonActivityIcon(), new TargetRemoveButtonClickListener(activity, favoriteIcon));
                favoriteIcon.setBackgroundColor(mPrimaryColor);

            }

            mTargetItemsLayout.addView(targetLayout);
        }

        // The count is taken from the full list, not from the rows drawn. Example: 5 activities
        // collapsed show 2 rows and a button with _and_x_more formatted with 3. When expanded, or
        // with 2 or fewer activities, the button is hidden. Tapping it opens the expanded screen
        // for the whole group.
        int remainingItems = (activities.size() - 2);

        if(remainingItems > 0 && mExpanded == false){
            mMoreButton.setVisibility(View.VISIBLE);
            mMoreButton.setText(mContext.getString(R.string._and_x_more,remainingItems));
            mMoreButton.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
            mMoreButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    launchExpandedView(activityGroup);
                }
            });
        }else{
            mMoreButton.setVisibility(View.GONE);
        }
}

    /**
     * Creates the favorite for the current user on this activity's target through ApiCaller. On
     * success the item is marked as acted on, both in memory and in the activity table, and the
     * first returned favorite's Business is stored. onCallback reads index 0, so it expects a
     * non-empty list.
     */
    protected void handleAddTargetItem(final ActivityFeedItem activityFeedItem) {
        ApiCaller<List<UserFavorite>> apiCaller = new ApiCaller<List<UserFavorite>>(mContext, mContext.getString(R.string.my_favorites)) {
            @Override
            protected List<UserFavorite> callApi(Object... params) throws ResponseException  {
                return ServerApi.createFavorite(StateManager.getUserId(mContext), activityFeedItem.getTarget().getId(), activityFeedItem.getActivityId());
            }

            @Override
            protected void onCallback(List<UserFavorite> favoritesList, Object... params) {
                // Works on the first call-to-action slot, created below when the list is empty.
                CallToAction callToAction = activityFeedItem.getCallToAction().isEmpty() ? null : activityFeedItem.getCallToAction().get(0);
                // Reuses the first call-to-action or creates one, so the flag set next is always
                // stored on the item, even when it had none.
                if (callToAction == null) {
                    callToAction= new CallToAction();
                    activityFeedItem.getCallToAction().add(callToAction);
                }
                callToAction.setHasCurrentUserPerformedAction(true);

                //Updated activity table with user action
                UpdateActivitiesAfterCallToActionTask updateActivitiesAfterCallToActionTask = new UpdateActivitiesAfterCallToActionTask(mContext);
                // A new task instance is made for each call, because an AsyncTask can be executed
                // only once.
                updateActivitiesAfterCallToActionTask.execute(activityFeedItem);

                //update business
                updateBusiness(favoritesList.get(0).getBusiness());
            }

            @Override
            protected void onError(ResponseException exception) {
                super.onError(exception);
            }
        };
        apiCaller.doCall();
    }

    /**
     * Works like handleAddTargetItem but deletes the favorite and clears the performed-action
     * flag. Here the Business is stored only when the returned list is non-null and non-empty.
     */
    protected void handleRemoveTargetItem(final ActivityFeedItem activityFeedItem) {
        ApiCaller<List<UserFavorite>> apiCaller = new ApiCaller<List<UserFavorite>>(mContext, mContext.getString(R.string.my_favorites)) {
            @Override
            protected List<UserFavorite> callApi(Object... params) throws ResponseException  {
                return ServerApi.deleteFavorite(StateManager.getUserId(mContext), activityFeedItem.getTarget().getId(), activityFeedItem.getActivityId());
            }

            @Override
            protected void onCallback(List<UserFavorite> favoritesList, Object... params) {
                CallToAction callToAction = activityFeedItem.getCallToAction().isEmpty() ? null : activityFeedItem.getCallToAction().get(0);
                if (callToAction == null) {
                    callToAction= new CallToAction();
                    activityFeedItem.getCallToAction().add(callToAction);
                }
                callToAction.setHasCurrentUserPerformedAction(false);

                //Updated activity table with user action
                UpdateActivitiesAfterCallToActionTask updateActivitiesAfterCallToActionTask = new UpdateActivitiesAfterCallToActionTask(mContext);
                updateActivitiesAfterCallToActionTask.execute(activityFeedItem);

                if(favoritesList != null && favoritesList.size() > 0){
                    updateBusiness(favoritesList.get(0).getBusiness());
                }
            }

            @Override
            protected void onError(ResponseException exception) {
                super.onError(exception);
            }
        };
        apiCaller.doCall();


    }

    /**
     * Hands the business to a fresh UpdateBusinessTask, so the provider write runs in
     * doInBackground instead of on the UI thread.
     */
    private void updateBusiness(Business business){

        UpdateBusinessTask mUpdateBusinessTask = new UpdateBusinessTask();
        mUpdateBusinessTask.execute(business);

    }

    /**
     * Only params[0] is used. The business row is inserted at a URI built from its item id.
     * Observers of that URI, and of the agenda URI built from its topic id, are then notified so
     * either can reload.
     */
    private class UpdateBusinessTask extends AsyncTask<Business, Void, Void> {
        @Override
        protected Void doInBackground(Business... params) {

            Business business = params[0];

            ContentResolver contentResolver = mContext.getContentResolver();

            //Add/update business in provider
            Uri businessUri = DDProvider.BusinessTable.buildItemUri(business.getItemId()+"");

            contentResolver.insert(businessUri, DDProvider.getContentValuesForBusiness(business));
            contentResolver.notifyChange(businessUri, null);

            //Notify agenda
            Uri agendaUri = DDProvider.BusinessTable.buildUserAgendaUri(business.getTopicId() + "");
            contentResolver.notifyChange(agendaUri, null);

            return null;
        }
    }

    @Override
    protected int getActivityInfoIconResourceId() {
        return R.drawable.activity_feed_icon_bookmark;
    }

    /**
     * Shows the spinner on the given button before starting the request. Instances are attached
     * both to the single toggle in showBookmarkButton and to each row's icon in addTargetLayouts.
     */
    class TargetAddButtonClickListener implements View.OnClickListener{
        private ActivityFeedItem mActivityFeedItem;
        private ButtonProgressBarView mProgressButton;
        public TargetAddButtonClickListener(ActivityFeedItem activityFeedItem, ButtonProgressBarView progressButton){
            mActivityFeedItem = activityFeedItem;
            mProgressButton = progressButton;
        }
        @Override
        public void onClick(View v){
            mProgressButton.showProgress();
            handleAddTargetItem(mActivityFeedItem);
        }
    }

    /**
     * Same shape as the add listener, but starts handleRemoveTargetItem.
     */
    class  TargetRemoveButtonClickListener implements View.OnClickListener {
        private ActivityFeedItem mActivityFeedItem;
        private ButtonProgressBarView mProgressButton;
        public TargetRemoveButtonClickListener(ActivityFeedItem activityFeedItem, ButtonProgressBarView progressButton){
            mActivityFeedItem = activityFeedItem;
            mProgressButton = progressButton;
        }
        @Override
        public void onClick(View v){
            mProgressButton.showProgress();
            handleRemoveTargetItem(mActivityFeedItem);
        }
    }

    /**
     * Opens the expanded activity screen for the whole group and passes
     * favorite_activity_list_item as the layout for each entry.
     */
    public void launchExpandedView( ActivityFeedGroup activityFeedItem) {
        Intent intent = ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityFeedItem, R.layout.favorite_activity_list_item);
        mContext.startActivity(intent);
    }

    interface FavoriteCompleteCallback{
        public void onSuccess(Business business);
    }
}
