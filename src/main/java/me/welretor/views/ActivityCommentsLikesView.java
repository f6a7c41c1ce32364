/*
 * Renders the comments and likes of an activity feed item into an inner container inflated from
 * activity_comment_like. setInfo clears and refills that container on each call: a header with the
 * comment count, one row per comment (at most two in feed mode), then either a text summary panel
 * (feed mode) or a row of liker avatars (non-feed mode). Tapping an avatar or a commenter's name
 * replaces root_container with a ProfileFragment through the host's support fragment manager. The
 * context must therefore be a FragmentActivity.
 */
package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Image;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.util.UIUtils;

public class ActivityCommentsLikesView extends LinearLayout {
    private static final String USER_COMMENT = "user_comment";
    private Context mContext;
    private LinearLayout mLikeCommentsContainer;
    private ImageResizer mImageResizer;
    private int mLinkTextColor;
    /**
     * This field initializer runs right after super(), before the constructor body, and casts
     * getContext() to Activity. A non-Activity context throws ClassCastException here.
     */
    private LayoutInflater layoutInflater=( (Activity) getContext()).getLayoutInflater();
    public ActivityCommentsLikesView(Context context) {
        this(context, null);
    }
    public ActivityCommentsLikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater
                .inflate(R.layout.activity_comment_like, this, true);
        // setInfo fills this container, not the outer layout directly.
        mLikeCommentsContainer = (LinearLayout) findViewById(R.id.activity_comments_like_container);
        mContext=context;
        mLinkTextColor = UIUtils.getLinkTextColor(mContext);
    }

    public void setInfo(ActivityFeedItem activity, ImageResizer imageResizer, boolean isFeed) {

        // Kept in a field so createLikeImagePanelview can load avatars with it.
        mImageResizer = imageResizer;
        if (activity.hasCommentsOrLikes()) {
            mLikeCommentsContainer.setVisibility(VISIBLE);
            // Clearing first stops views from piling up when setInfo is called again on the same
            // view.
            mLikeCommentsContainer.removeAllViews();
            // Stays false until the first comment row is added, so the first row hides its
            // separator and every later row shows one.
            boolean seperatorFlag = false;
            this.setVisibility(VISIBLE);

            // Counts comment rows. In feed mode the second row hits index >= 2 and the loop
            // breaks, e.g. 5 comments show 2 rows, but the header still says 5.
            int index=1;
            /*----- Populate comment view ------*/
            if (activity.getComments() != null && activity.getComments().size() > 0) {
                View  commenHeader = layoutInflater.inflate(R.layout.sub_title_feed,this,false);
                // Inflated with this view as the parent for layout params only; the header is
                // added to the container below.
                commenHeader.findViewById(R.id.subtitlt_feed_seperator).setBackgroundDrawable(new ColorDrawable(mLinkTextColor));
                TextView mCommentHeader  =(TextView) commenHeader.findViewById(R.id.list_section_separator_text);
                String headerText;
                // The singular string is used for exactly one comment, e.g. 1 with
                // R.string.comment versus 3 with R.string.comments.
                if (activity.getComments().size()>1)
                    headerText=getContext().getString(R.string.comments);
                else
                    headerText=getContext().getString(R.string.comment);
                mCommentHeader.setText(  activity.getComments().size()+" "+ headerText);
                mCommentHeader.setTextColor( mLinkTextColor);
                mLikeCommentsContainer.addView(commenHeader);
                for (final CheckinComment comment : activity.getComments()) {

                    View newCommentView = layoutInflater.inflate(R.layout.comment_list_item, mLikeCommentsContainer, false);
                    newCommentView.setVisibility(VISIBLE);
                    newCommentView.setTag(USER_COMMENT);
                    View seperator = newCommentView.findViewById(R.id.seperator);
                    TextView commentText = (TextView) newCommentView.findViewById(R.id.comment_textView);
                    ImageView userImage = (ImageView) newCommentView.findViewById(R.id.comment_userImg);
                    TextView commentDescText = (TextView) newCommentView.findViewById(R.id.comment_desc_textView);

                   // The entities are decoded by Html.fromHtml into curly quotes, and toString
                   // drops any styling. Any HTML inside the comment is parsed the same way and
                   // reduced to plain text.
                   String quotedComment = "&#8220;" + comment.getComments() + "&#8221;";
                   commentText.setText(Html.fromHtml(quotedComment).toString());
                    setCommentDesc(comment, commentDescText);
                    mImageResizer.loadImage(comment.getUser().getImageUrl(), userImage);
                    userImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadProfileFragment(comment.getUser());
                        }
                    });

                    if (seperatorFlag)
                        seperator.setVisibility(View.VISIBLE);
                    else
                        seperator.setVisibility(View.GONE);
                    mLikeCommentsContainer.addView(newCommentView);
                    seperatorFlag = true;
                    if (isFeed&&index>=2)
                        break;
                    else
                        index++;
                }
            }

            /*------ Like comment panel for feed ------*/
            if (activity.isLikesAndCommentPanelVisible() && isFeed) {
                View newPanel = layoutInflater.inflate(R.layout.comments_likes_text_panel, this, false);
                newPanel.setVisibility(VISIBLE);
                View panelSeperator = newPanel.findViewById(R.id.seperator);
                TextView panelTextView = (TextView) newPanel.findViewById(R.id.comment_like_panel_textView);
                panelTextView.setText(activity.getLikesandCommentDisplayText());
                panelSeperator.setVisibility(VISIBLE);
                mLikeCommentsContainer.addView(newPanel);

            }
            /*----- Like image panel for non-feed view -------*/

            if (!isFeed && (activity.getLikes() != null && activity.getLikes().size() != 0)) {
                createLikeImagePanelview(activity, seperatorFlag);
            }

        } else
            mLikeCommentsContainer.setVisibility(GONE);
    }

    /**
     * Reuses a panel stored earlier in this view's tag under R.id.like_image_panel, but only if
     * that panel carries its own tag. Otherwise it inflates likes_image_panel, adds it to the
     * container and stores it in the tag. It then adds one clickable avatar per like and sets the
     * summary text.
     */
    void createLikeImagePanelview(ActivityFeedItem activity, boolean seperatorFlag) {
        View imageLikePanel = null;

        /*----- Check is similar type of panel view is present in the view, if so use that panel -----*/
        View view = (View) getTag(R.id.like_image_panel);
        if (view != null && view.getTag() != null)
            imageLikePanel = view;
        View likeImagePanelSeperator;
        TextView remainLikeTextView;
        LinearLayout likeImageContainer;

        /*----- Create a new panel if panel is not present -----*/
        if (imageLikePanel == null) {
            View newPanel = layoutInflater.inflate(R.layout.likes_image_panel, this, false);
            mLikeCommentsContainer.addView(newPanel);
            newPanel.setVisibility(VISIBLE);
            // Stored so a later call can look the panel up again instead of inflating a new one.
            setTag(R.id.like_image_panel, newPanel);
            likeImagePanelSeperator = newPanel.findViewById(R.id.seperator);
            remainLikeTextView = (TextView) newPanel.findViewById(R.id.like_textView);
            likeImageContainer = (LinearLayout) newPanel.findViewById(R.id.like_image_container);
        } else {
            imageLikePanel.setVisibility(VISIBLE);
            likeImagePanelSeperator = imageLikePanel.findViewById(R.id.seperator);
            remainLikeTextView = (TextView) imageLikePanel.findViewById(R.id.comment_like_panel_textView);
            likeImageContainer = (LinearLayout) imageLikePanel.findViewById(R.id.like_image_container);
        }
        likeImageContainer.setVisibility(VISIBLE);
        int i = 0;
        // Each avatar opens the liker's profile on tap and shows their name in a toast on long
        // press. Pictures are loaded only while i is below 3, so at most three are fetched.
        for (final LikeCheckIn like : activity.getLikes()) {

            ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.like_panel_image, likeImageContainer,
                    false);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadProfileFragment(like.getUser());
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, like.getUser().createUserViewName(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            likeImageContainer.addView(imageView);
            if (i < 3) {

                ImageLoader.loadImage(mContext, imageView, mImageResizer, like.getUser().getImageUrl(),
                        ImageLoader.PicassoScaleOptions.FIT, R.drawable.no_user_image);

                i++;
            } else

                break;
        }
        remainLikeTextView.setVisibility(VISIBLE);
        // Above five likes the text counts size minus 4, e.g. 8 likes gives the and string, then
        // 4, then the users_like_this string; five or fewer shows only the like_this string.
        if (activity.getLikes().size() > 5)
            remainLikeTextView.setText(" " + getContext().getString(R.string.and) + " " + (activity.getLikes().size() - 4)
                    + " " + getContext().getString(R.string.users_like_this));
        else
            remainLikeTextView.setText(" "+ getContext().getString(R.string.like_this));
        likeImagePanelSeperator.setVisibility(VISIBLE);
    }

    /**
     * Builds " by " in the dark text color followed by the commenter's name as a bold,
     * link-colored clickable span.
     */
    private void setCommentDesc(final CheckinComment comment, TextView activityItemTitle) {
        SpannableString strBy = new SpannableString(" " + getContext().getString(R.string.by) + " ");
        strBy.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dark_text_color)), 0, strBy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userName = new SpannableString(comment.getUser().createUserViewName());
        userName.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mLinkTextColor); // set clickable text color
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(View widget) {
                loadProfileFragment(comment.getUser());
            }

        }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        activityItemTitle.setText(TextUtils.concat(strBy, userName));
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the name
        // is styled but inert.
        activityItemTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adding to the back stack lets Back return to the screen that was showing before the profile.
     */
    private void loadProfileFragment(User user) {
        Fragment profileFragment = ProfileFragment.createProfileFragmentInstance(user.getUserId());
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_container, profileFragment, null);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    class ImageClickListner implements OnClickListener {
        ArrayList<Image> mImages;
        int mIndex;

        public ImageClickListner(List<Image> images, int index) {
            mIndex = index;
            mImages = new ArrayList<Image>(images);
        }

        @Override
        public void onClick(View v) {
        }

    }

}
