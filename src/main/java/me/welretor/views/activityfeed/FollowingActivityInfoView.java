/*
 * Supplies the follow-specific text, icons, labels and server calls for an activity-feed card that
 * extends FavoriteActivityInfoView. The follower count is read as a number from the target's fact
 * and only shown when it exceeds one. The add and remove handlers call the follow or unfollow
 * endpoint through an ApiCaller. On success they flip the item's first call-to-action flag and
 * hand the item to UpdateActivitiesAfterCallToActionTask, which stores it in the local activity
 * table.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.CallToAction;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.SpannableUtils;

/**
 * Each override below returns one of the values this feed type plugs into the
 * FavoriteActivityInfoView hooks it overrides.
 */
public class FollowingActivityInfoView extends FavoriteActivityInfoView {

    public FollowingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence createSourceText(ActivityFeedItem activityFeedItem) {
        // The base sentence comes from the is_now_following template, filled with the item's
        // source and target.
        CharSequence createActivityFeedSpan = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.is_now_following, activityFeedItem.getSource(), activityFeedItem.getTarget());
        // The target's fact holds the follower count as text, for example "3". A non-numeric or
        // null fact makes parseInt throw, so this method relies on the server always sending
        // digits.
        int count = Integer.parseInt(activityFeedItem.getTarget().getFact());
        // A count of 0 or 1 adds nothing. With "3", the formatted num_followers string is styled
        // black and appended after a single space.
        if (count > 1) {
            String extra = mContext.getString(R.string.num_followers, count);
            SpannableString followerSpan = SpannableUtils.createBlackSpannableString(extra);
            createActivityFeedSpan = TextUtils.concat(createActivityFeedSpan, " ", followerSpan);
        }
        return createActivityFeedSpan;
    }

    @Override
    protected int getActivityInfoIconResourceId() {
        return R.drawable.activity_feed_icon_following;
    }

    @Override
    protected String getAddButtonText() {
        return mContext.getString(R.string.follow);
    }

    @Override
    protected String getRemoveButtonText() {
        return mContext.getString(R.string.following);
    }

    @Override
    protected int getAddButtonActivityIcon() {
        return R.drawable.following_gray;
    }

    @Override
    protected int getRemoveButtonActivityIcon() {
        return R.drawable.following_white;
    }

    @Override
    protected int getSourceGroupStringResource() {
        return R.string.is_now_following_attendees;
    }

    @Override
    protected int getTargetGroupStringResource() {
        return R.string.users_are_now_following;
    }

    @Override
    protected SpannableString createTargetFooterSpan(ActivityFeedGroup activityGroup) {
        SpannableString span;
        // Only the first activity of the group is read for the count, so the footer reflects that
        // item's target fact alone.
        ActivityFeedItem activityFeedItem = activityGroup.getActivities().get(0);
        int count = Integer.parseInt(activityFeedItem.getTarget().getFact());
        if (count > 1) {
            String extra = getContext().getString(R.string.num_followers, count);
            span = SpannableUtils.createBlackSpannableString(extra);
        }
        else {
            // An empty span is returned instead of null when the count is 1 or less, so callers
            // always get a span they can append.
            span = new SpannableString("");
        }
        return span;
    }

    @Override
    protected void handleAddTargetItem(ActivityFeedItem activityFeedItem) {
        // The anonymous ApiCaller wraps the follow request for the item's target id. Its success
        // and failure paths are defined in the overrides that follow.
        ApiCaller<User> followCaller = new ApiCaller<User>(mContext, getContext().getString(R.string.following)) {

            @Override
            protected User callApi(Object... params) throws ResponseException {
                // Sends the target's id to the follow endpoint. The returned User is not read by
                // the callback.
                return ServerApi.followUser(activityFeedItem.getTarget().getId());
            }

            @Override
            protected void onCallback(User returnValue, Object... params) {
                // The item's first call-to-action is reused when one exists. Otherwise a new one
                // is appended, so the flag set next always lands somewhere.
                CallToAction fpAction = activityFeedItem.getCallToAction().isEmpty() ? null : activityFeedItem.getCallToAction().get(0);
                // create callToAction if not already exist
                if (fpAction == null) {
                    fpAction = new CallToAction();
                    activityFeedItem.getCallToAction().add(fpAction);
                }
                // Marks the item as followed by the current user. The copy saved by the task then
                // carries this state.
                fpAction.setHasCurrentUserPerformedAction(true);
                // Persists the changed item in the background. This uses the outer view's context,
                // not the ApiCaller's.
                new UpdateActivitiesAfterCallToActionTask(FollowingActivityInfoView.this.mContext).execute(activityFeedItem);
            }

            @Override
            protected void onError(ResponseException e) {
                // Defers entirely to ApiCaller's own error handling. The item is left unchanged
                // when the call fails.
                super.onError(e);
            }
        };
        followCaller.doCall();
    }

    @Override
    protected void handleRemoveTargetItem(ActivityFeedItem activityFeedItem) {
        ApiCaller<String> followCaller = new ApiCaller<String>(mContext, getContext().getString(R.string.following)) {

            @Override
            protected String callApi(Object... params) throws ResponseException {
                // Sends the target's id to the unfollow endpoint. The returned string is ignored.
                return ServerApi.unfollowUser(activityFeedItem.getTarget().getId());
            }

            @Override
            protected void onCallback(String returnValue, Object... params) {
                // Same find-or-create step as in the follow path, so unfollowing an item with no
                // call-to-action still records state.
                CallToAction fpAction = activityFeedItem.getCallToAction().isEmpty() ? null : activityFeedItem.getCallToAction().get(0);
                // create callToAction if not already exist
                if (fpAction == null) {
                    fpAction = new CallToAction();
                    activityFeedItem.getCallToAction().add(fpAction);
                }
                // Clears the performed flag, the opposite of the follow path, before the same
                // background save.
                fpAction.setHasCurrentUserPerformedAction(false);
                new UpdateActivitiesAfterCallToActionTask(FollowingActivityInfoView.this.mContext).execute(activityFeedItem);
            }

            @Override
            protected void onError(ResponseException e) {
                super.onError(e);
            }
        };
        followCaller.doCall();
    }

    @Override
    public void launchExpandedView(ActivityFeedGroup activityFeedItem) {
        // Opens the expanded list of the group, with each row drawn from the
        // following_activity_list_item layout.
        Intent intent = ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityFeedItem, R.layout.following_activity_list_item);
        mContext.startActivity(intent);
    }
}
