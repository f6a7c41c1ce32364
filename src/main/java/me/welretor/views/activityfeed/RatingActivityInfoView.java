/*
 * Draws a rating card for the activity feed in one of three forms, each set by one of the three
 * render overrides. The forms are a single rating, one user rating several items, or several users
 * rating one item. Each render method loads text and images, then shows or hides the shared child
 * views so that only its own widgets stay visible. showRatingButton and the per-row star icons
 * both open RatingDialogFragment through launchRatingDialog. The source-group form lists rows of
 * rated items, limited to two unless the view is expanded, with a "more" button that starts the
 * expanded activity.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.api.model.activityfeed.CurrentUserAction;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.views.HorizontalImageListLayout;

import org.apache.commons.lang.StringUtils;

public class RatingActivityInfoView extends ActivityInfoView {

    /**
     * Shows the item's notes under the rating. It is only visible for single items and target
     * groups.
     */
    protected TextView mRatingCommentsView;
    protected RatingBar mRatingBar;
    protected TextView mRatingLabel;
    protected LinearLayout mRatingLayout;
    /**
     * Holds one inflated row per rated item in the source-group form. It is rebuilt on each
     * render.
     */
    protected LinearLayout mTargetItemsLayout;
    /**
     * Row of user thumbnails, used only by the target-group form.
     */
    protected HorizontalImageListLayout mHorizontalImageListLayout;
    /**
     * Shown only in the collapsed source-group form when more than two items exist.
     */
    protected Button mMoreButton;
    protected ImageView mRatingIcon;

    public RatingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingActivityInfoView(Context context) {
        super(context);
        init();
    }

    /**
     * Both constructors call this right after super, so every view field is set before any render
     * method uses it.
     */
    private void init() {
        mRatingCommentsView = (TextView) findViewById(R.id.activity_info_rating_comments);
        mRatingBar = (RatingBar) findViewById(R.id.activity_info_rating);
        mRatingLabel = (TextView) findViewById(R.id.activity_info_rating_text);
        mRatingLayout = (LinearLayout) findViewById(R.id.activity_info_user_rating_layout);
        mTargetItemsLayout = (LinearLayout) findViewById(R.id.activity_info_target_layout);
        mMoreButton = (Button) findViewById(R.id.activity_more_button);
        mHorizontalImageListLayout = (HorizontalImageListLayout) findViewById(R.id.user_thumbnail_horizontal_list);
        mRatingIcon = (ImageView) findViewById(R.id.activity_info_rating_icon);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.rating_activity_info;
    }

    @Override
    protected void renderSingleItem(final ActivityFeedItem activityFeedItem, ImageResizer imageResizer) {

        loadThumbnailImage(activityFeedItem, imageResizer);

        // The star value the source user gave, read from the item's activity context.
        int rating = activityFeedItem.getActivityContext().getRating().getRating();

        // Exactly 1 selects the singular wording. Any other value, including 0, uses the plural
        // string.
        int textId = (rating == 1) ? R.string.user_rated_singular : R.string.user_rated_plural;
        SpannableString fpSpan = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, textId, activityFeedItem.getSource(), activityFeedItem.getTarget(), rating);
        mActivityItemTitleTextView.setText(fpSpan);
        // LinkMovementMethod lets the clickable parts of the span respond to taps.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        showRatingButton(activityFeedItem);

        // Group-only widgets are hidden here and the thumbnail and icon are shown, because the
        // same view fields serve all three forms.
        mTargetItemsLayout.setVisibility(GONE);
        mHorizontalImageListLayout.setVisibility(GONE);
        mThumbnailImage.setVisibility(VISIBLE);
        mActivityInfoIcon.setVisibility(VISIBLE);
        mMoreButton.setVisibility(GONE);
    }

    /**
     * Builds the current user's rating control from the item's first call-to-action. It reads
     * index 0 without checking, so the item must carry at least one call-to-action.
     */
    protected void showRatingButton(final ActivityFeedItem activityFeedItem) {
        mRatingLayout.setVisibility(View.VISIBLE);
        CallToAction callToAction = activityFeedItem.getCallToAction().get(0);
        CurrentUserAction currentUserAction = callToAction.getCurrentUserAction();
        // A non-null current-user action means the user has already rated. The control then shows
        // "your rating" with the stars set to that value, a primary-colour pressed-state
        // background and white text, and the prompt icon is hidden.
        if (currentUserAction != null) {
            mRatingLabel.setText(R.string.your_rating_);
            mRatingBar.setVisibility(View.VISIBLE);
            mRatingBar.setRating(currentUserAction.getRating().getRating());
            mRatingLayout.setBackgroundDrawable(UIUtils.getStateListDrawable(mPressedColor, mPrimaryColor));
            mRatingLabel.setTextColor(mContext.getResources().getColor(android.R.color.white));
            mRatingIcon.setVisibility(GONE);
        } else {
            // With no rating yet, the control shows the rate_this prompt and icon on the
            // call-to-action background, in black text, and hides the stars.
            mRatingIcon.setVisibility(VISIBLE);
            mRatingLabel.setText(R.string.rate_this);
            mRatingBar.setVisibility(View.GONE);
            mRatingLayout.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
            mRatingLabel.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        String comment = activityFeedItem.getNotes();
        // Blank notes, meaning null, empty or whitespace-only, hide the comment view. Otherwise
        // the notes are shown with their surrounding whitespace stripped.
        if (!StringUtils.isBlank(comment)) {
            mRatingCommentsView.setVisibility(View.VISIBLE);
            mRatingCommentsView.setText(StringUtils.strip(comment));
        } else {
            mRatingCommentsView.setVisibility(GONE);
        }

        // Tapping anywhere in the rating row opens the dialog for this exact item.
        mRatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRatingDialog(activityFeedItem);
            }
        });
    }

    @Override
    protected void renderSourceGroup(final ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        final List<ActivityFeedItem> activities = activityGroup.getActivities();
        // The first activity supplies the thumbnail and the source user shown in the title.
        ActivityFeedItem activityFeedItem = activities.get(0);

        loadThumbnailImage(activityFeedItem, imageResizer);

        // The number of items in the group fills the title, for example 4 for "rated 4 items".
        int numFp = activities.size();

        SpannableString fpSpan = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.user_rated_multiple_items, activityFeedItem.getSource(), numFp);
        mActivityItemTitleTextView.setText(fpSpan);
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Builds the per-item rows before the visibility changes below run.
        addTargetLayouts(activityGroup, imageResizer);

        // The rating control and comments belong to a single rating, so they are hidden in the
        // source-group form.
        mRatingLayout.setVisibility(GONE);
        mRatingCommentsView.setVisibility(GONE);
        mHorizontalImageListLayout.setVisibility(GONE);
        mThumbnailImage.setVisibility(VISIBLE);
        mActivityInfoIcon.setVisibility(VISIBLE);

    }

    /**
     * Inflates one row per rated item into mTargetItemsLayout. Each row shows a thumbnail, a
     * clickable name and a star button. When collapsed and more than two items exist, the
     * remaining count goes on the more button.
     */
    private void addTargetLayouts(final ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Clearing first stops rows from a previous render of this view from piling up.
        mTargetItemsLayout.removeAllViews();
        mTargetItemsLayout.setVisibility(View.VISIBLE);

        // Both margins are one dp converted to pixels, so rows are spaced evenly at any screen
        // density.
        int topBottomMargin = mOneDpInPx;
        int leftRightMargin = mOneDpInPx;

        // The collapsed view shows two rows. Only an expanded view with more than two activities
        // shows all of them, for example all 5 of 5.
        int numItems = 2;

        if (mExpanded && (activities.size() > 2)) {
            numItems = activities.size();
        }
        for (int i = 0; i < numItems; i++) {
            final ActivityFeedItem activity = activities.get(i);
            ViewGroup targetLayout = (ViewGroup) inflater.inflate(R.layout.rating_activity_info_target_item, null);

            // set indexed background and margins
            ImageView starIcon = (ImageView) targetLayout.findViewById(R.id.activity_rating_icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) starIcon.getLayoutParams();
            // Row 0 gets the top background and a top margin. The last row gets the bottom
            // background. Any row between gets the middle background. Rows after the first have no
            // top margin, so their edges meet. With two rows, row 0 is the top and row 1 is the
            // bottom.
            if (i == 0) {
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_top_background);
                layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
            } else if (i == (numItems - 1)) {
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_bottom_background);
                layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, topBottomMargin);
            } else {
                targetLayout.setBackgroundResource(R.drawable.favorite_target_row_middle_background);
                layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, topBottomMargin);
            }
            starIcon.setLayoutParams(layoutParams);

            // add imageView image
            ImageView imageView = (ImageView) targetLayout.findViewById(R.id.activity_info_target_image);
            String imageUrl = activity.getTarget().getImageUrl();
            // A blank image URL shows no_user_image straight away. Otherwise the loader gets the
            // same image as its fallback and centre-inside scaling.
            if (!StringUtils.isBlank(imageUrl)) {
                ImageLoader.loadImage(mContext, imageView, imageResizer, imageUrl, R.dimen.activity_info_item_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE,
                        R.drawable.no_user_image);
            } else {
                imageView.setImageResource(R.drawable.no_user_image);
            }

            // add target name
            TextView textView = (TextView) targetLayout.findViewById(R.id.activity_info_target_name);
            textView.setText(activity.getTarget().getName());
            textView.setTextColor(mLinkTextColor);
            // Tapping the name opens the detail screen for the target's id.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(activity.getTarget().getId(), mContext);
                    mContext.startActivity(intent);
                }
            });

            // setup rating icon action
            CallToAction fpAction = activity.getCallToAction().get(0);
            // A white star on the primary-colour background marks items the current user has
            // already rated. Other items get a gray star on the plain call-to-action background.
            if (fpAction != null && fpAction.isHasCurrentUserPerformedAction()) {
                starIcon.setImageResource(R.drawable.star_white);
                starIcon.setBackgroundDrawable(UIUtils.getStateListDrawable(mPressedColor, mPrimaryColor));
            } else {
                starIcon.setImageResource(R.drawable.star_gray);
                starIcon.setBackgroundResource(R.drawable.feed_call_to_action_background);
            }
            // The star opens the rating dialog for this row's item, not the group's first item.
            starIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchRatingDialog(activity);
                }
            });

            mTargetItemsLayout.addView(targetLayout);
        }
        // For example, 5 activities give 3 remaining, shown as "and 3 more" only while collapsed.
        // A group of two or fewer, or an expanded view, hides the button.
        int remainingFavorites = activities.size() - 2;
        if (remainingFavorites > 0 && !mExpanded) {
            mMoreButton.setVisibility(VISIBLE);
            mMoreButton.setText(mContext.getString(R.string._and_x_more, remainingFavorites));
            mMoreButton.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button opens the full group in its own activity instead of expanding
                    // this view in place.
                    launchExpandedView(activityGroup);
                }
            });
        } else {
            mMoreButton.setVisibility(GONE);
        }

    }

    @Override
    protected void renderTargetGroup(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
        // Shows every rating user as a thumbnail row. The title reads "popular now", then the
        // users who rated the item, then the star text built from the first item's target fact.
        List<ActivityFeedItem> activities = activityGroup.getActivities();

        ActivityFeedItem activityFeedItem = activities.get(0);
        mHorizontalImageListLayout.setVisibility(VISIBLE);
        mHorizontalImageListLayout.renderUserImageRow(activities, imageResizer, getActivityInfoIconResourceId());
        String imageUrl = activityFeedItem.getTarget().getImageUrl();
        // The thumbnail is loaded from the target's image URL, even though the thumbnail view is
        // hidden further down.
        loadThumbnailImage(imageUrl, imageResizer);
        SpannableString popularNowSpannable = SpannableUtils.createBlackSpannableString(getContext().getString(R.string.popular_now_), true);
        SpannableString popularSessionSpan = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.multiple_users_rated_item, activities, activityFeedItem.getTarget());
        SpannableString starsTextSpannable = SpannableUtils.createBlackSpannableString(mContext.getString(R.string.stars_plural, activityFeedItem.getTarget().getFact()));

        mActivityItemTitleTextView.setText(TextUtils.concat(popularNowSpannable, " ", popularSessionSpan, " ", starsTextSpannable));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The rating control follows the first item's call-to-action, so the current user can rate
        // the shared target.
        showRatingButton(activityFeedItem);

        mTargetItemsLayout.setVisibility(GONE);
        mRatingCommentsView.setVisibility(GONE);
        mMoreButton.setVisibility(GONE);
        // The thumbnail is removed from the layout. The icon is set INVISIBLE, which keeps its
        // space so the layout around it does not shift.
        mThumbnailImage.setVisibility(GONE);
        mActivityInfoIcon.setVisibility(INVISIBLE);
    }

    @Override
    protected int getActivityInfoIconResourceId() {
        return R.drawable.activity_feed_icon_rating;
    }

    public void launchExpandedView(ActivityFeedGroup activityFeedItem) {
        // Starts the expanded list of the group, with each row drawn from the
        // rating_activity_list_item layout.
        Intent intent = ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityFeedItem, R.layout.rating_activity_list_item);
        mContext.startActivity(intent);
    }

    private void launchRatingDialog(ActivityFeedItem activityFeedItem) {
        // The view's context must be a FragmentActivity. Any other context makes this cast throw
        // ClassCastException.
        FragmentActivity fragmentActivity = (FragmentActivity) mContext;
        RatingDialogFragment ratingDialogFragment = RatingDialogFragment.createInstance(activityFeedItem);
        // Shows the dialog under a fixed tag in the activity's support fragment manager.
        ratingDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "RatingDialogFragment");
    }
}
