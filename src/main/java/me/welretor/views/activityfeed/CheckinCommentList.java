/*
 * Renders the comments of one activity feed item as child rows inside an inflated container.
 * setInfo clears the container and builds one row for each non-blank comment. The expanded flag
 * picks the row style: a compact single-line row with the username link followed by the text, or a
 * fuller row with a profile photo. In compact mode at most four rows are built, and a trailing
 * link-coloured "and N more" line counts the rest. Expanded mode has no cap. Both row builders
 * share the link colour read once at construction.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.ImageResizer;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

import org.apache.commons.lang.StringUtils;

public class CheckinCommentList extends LinearLayout{
    /**
     * Row cap in compact mode, and also the base for the "more" count: 6 comments give 4 rows plus
     * a count of 2.
     */
    private static final int COMMENT_LIMIT = 4;
    private ViewGroup mCommentsList;
    private TextView mCommentsText;
    protected int mLinkTextColor;
    private Context mContext;

    public CheckinCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Read once here and reused for usernames and the "more" line.
        mLinkTextColor = UIUtils.getLinkTextColor(mContext);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.checkin_comment_list, this, true);
        mCommentsList = (ViewGroup)this.findViewById(R.id.checkin_comments);
        mCommentsText = (TextView)this.findViewById(R.id.checkin_comments_text);
    }

    public void setInfo(ActivityFeedItem activity, String activityId, ImageResizer imageResizer, boolean expanded) {
        // Clearing first means rebinding the same view replaces the previous item's rows instead
        // of appending to them.
        mCommentsList.removeAllViews();
        final List<CheckinComment> comments = activity.getComments();
        final int max;

        if (expanded) {
            max = Integer.MAX_VALUE;
        } else {
            max = COMMENT_LIMIT;
        }
        // Both bounds are needed. In compact mode max is 4, so with 10 comments only indices 0 to
        // 3 are visited. Blank comments among them are skipped, not replaced, so fewer than 4 rows
        // can appear.
        for (int i = 0; i < comments.size() && i < max; i++) {
            final CheckinComment comment = comments.get(i);
            if (StringUtils.isNotBlank(comment.getComments())) {
                ViewGroup commentLayout;
                if (expanded) {
                    commentLayout = setInfoExpanded(comment, imageResizer, activityId);
                    mCommentsText.setVisibility(VISIBLE);
                } else {
                    commentLayout = setInfoInLine(comment, activityId);
                    mCommentsText.setVisibility(GONE);
                }

                mCommentsList.addView(commentLayout);
            }
        }

        // The count uses the raw list size, not the number of rows added. 7 comments give diff 3,
        // and and_n_more is formatted with 3. With 4 or fewer comments diff is not positive and no
        // line is added.
        final int diff = comments.size() - COMMENT_LIMIT;
        if (diff > 0 && !expanded) {
            final TextView additionalCount = (TextView)LayoutInflater.from(mContext).inflate(R.layout.checkin_comment_additional, null);
            String text = mContext.getString(R.string.and_n_more, diff);
            additionalCount.setText(text);
            additionalCount.setTextColor(mLinkTextColor);
            mCommentsList.addView(additionalCount);
        }
    }

    private ViewGroup setInfoInLine(CheckinComment comment, String activityId) {
        ViewGroup commentLayout;
        commentLayout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.checkin_comment_inline, null);
        // The username span carries the link colour and the activity id. The movement method set
        // below is what lets its spans respond to touches.
        Spannable username = SpannableUtils.createSpannableUsernameString(mContext, comment.getUser(), activityId, mLinkTextColor);
        Spannable body = SpannableUtils.createBlackSpannableString(comment.getComments(), false);

        TextView commentBody = (TextView)commentLayout.findViewById(R.id.checkin_comment);
        commentBody.setText(TextUtils.concat(username, " ", body));
        commentBody.setMovementMethod(LinkMovementMethod.getInstance());

        return commentLayout;
    }

    private ViewGroup setInfoExpanded(CheckinComment comment, ImageResizer imageResizer, String activityId) {
        ViewGroup commentLayout;
        commentLayout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.checkin_comment, null);

        // Requires every comment to have a user. A blank URL sets the no_user_image drawable
        // instead of going through the resizer.
        String imageUrl= comment.getUser().getImageUrl();
        ImageView commentImageUser = (ImageView)commentLayout.findViewById(R.id.checkin_comment_profile_photo);

        if(!StringUtils.isBlank(imageUrl)){
            imageResizer.loadImage(imageUrl, commentImageUser);
        }else{
            commentImageUser.setImageResource(R.drawable.no_user_image);
        }

        TextView commentUsername = (TextView)commentLayout.findViewById(R.id.checkin_comment_username);
        Spannable username = SpannableUtils.createSpannableUsernameString(mContext, comment.getUser(), activityId, mLinkTextColor);
        commentUsername.setText(username);
        commentUsername.setMovementMethod(LinkMovementMethod.getInstance());

        TextView commentBody = (TextView)commentLayout.findViewById(R.id.checkin_comment);
        // Unlike the inline row, the body here is the plain comment string, and the username sits
        // in its own view.
        commentBody.setText(comment.getComments());
        commentBody.setClickable(true);
        commentBody.setLinksClickable(true);

        return commentLayout;
    }

}
