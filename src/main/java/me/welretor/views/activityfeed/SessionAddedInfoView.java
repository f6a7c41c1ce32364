/*
 * Configures the agenda version of the FavoriteActivityInfoView card by overriding its hooks. It
 * supplies the sentence for a user adding an item to their agenda, the add and remove labels and
 * icons, the string ids for source and target groups, and the layout for the expanded view. It
 * adds no count suffix and no server calls of its own.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.SpannableUtils;

public class SessionAddedInfoView extends FavoriteActivityInfoView {

    public SessionAddedInfoView(Context context) {
        super(context);
    }

    public SessionAddedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence createSourceText(ActivityFeedItem activityFeedItem) {
        // The sentence comes from the added_items_to_agenda template with the source and target
        // filled in. Unlike the follow card, no count is appended.
        SpannableString userAddedSession = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.added_items_to_agenda, activityFeedItem.getSource(), activityFeedItem.getTarget());
        return userAddedSession;
    }

    @Override
    protected int getActivityInfoIconResourceId() {
        return R.drawable.activity_feed_icon_agenda;
    }

    @Override
    protected String getAddButtonText() {
        return mContext.getString(R.string.add_to_your_agenda);
    }

    @Override
    protected String getRemoveButtonText() {
        return mContext.getString(R.string.remove_from_your_agenda);
    }

    /**
     * A gray agenda icon goes with the add label, and a white one with the remove label.
     */
    @Override
    protected int getAddButtonActivityIcon() {
        return R.drawable.agenda_gray;
    }

    @Override
    protected int getRemoveButtonActivityIcon() {
        return R.drawable.agenda_white;
    }

    @Override
    protected int getSourceGroupStringResource() {
        return R.string.added_number_of_items_to_agenda;
    }

    @Override
    protected int getTargetGroupStringResource() {
        return R.string.users_added_to_session;
    }

    @Override
    public void launchExpandedView(ActivityFeedGroup activityFeedItem) {
        // Opens the expanded list of the group, with each row drawn from the
        // session_added_activity_list_item layout.
        Intent intent = ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityFeedItem, R.layout.session_added_activity_list_item);
        mContext.startActivity(intent);
    }
}
