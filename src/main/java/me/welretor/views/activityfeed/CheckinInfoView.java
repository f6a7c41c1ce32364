/*
 * Binds one check-in or activity feed item into a card: a linked title, an optional HTML note,
 * tappable associated items, up to three photos, like and comment counts, a like toggle, a date,
 * and nested like and comment lists. The Checkin overloads wrap the checkin in an
 * ActivityFeedItem, record the like listener and mark the view as a check-in. They then fall into
 * the ActivityFeedItem setInfo, which does all the binding. The like button runs performLike.
 * performLike calls the server through ApiCaller, writes the returned likes and comments back into
 * the feed item, stores it with UpdateActivityFeedItemTask and redraws the button.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Image;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.image.Utils;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ImageDetailsActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.views.ButtonProgressBarView;

public class CheckinInfoView extends LinearLayout implements ActivityInfoClickListener {
    private Context mContext;
    private TextView mActivityItemTitleTextView;
    private TextView mUserNoteTextView;
    private ImageView mUserImage;
    private LinearLayout mCheckinAssociationsLayout;
    private LinearLayout mSingleImageLayout;
    private LinearLayout mMultipleImageLayout;
    private TextView mLikeCount;
    private TextView mCommentCount;
    private ButtonProgressBarView mLikeButton;
    private View mLikeButtonClickableArea;
    private View mCommentButtonClickableArea;
    private User mUser;
    private TextView mDateText;
    private ImageResizer mImageResizer;
    private LayoutInflater mLayoutInflater;
    private CheckinLikeList mLikeList;
    private CheckinCommentList mCommentList;
    private Drawable mLikeButtonInactive;
    private Drawable mLikeButtonActive;
    /**
     * Set true by both Checkin overloads, and nothing in this class sets it back to false. Once
     * set, every later bind of this view takes the timezone-corrected date path.
     */
    protected boolean mIsCheckin = false;
    protected LikeListener mLikeListener;
    protected int mLinkTextColor;

    public CheckinInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The cast requires the view to be created with an Activity context; any other Context
        // throws ClassCastException here.
        mLayoutInflater = ((Activity) getContext()).getLayoutInflater();
        mLayoutInflater.inflate(R.layout.checkin_info, this, true);
        mLinkTextColor = UIUtils.getLinkTextColor(mContext);
        mActivityItemTitleTextView = (TextView) this.findViewById(R.id.activity_info_user_name_Txt);
        mUserNoteTextView = (TextView) this.findViewById(R.id.activity_info_userNote);
        mUserImage = (ImageView) this.findViewById(R.id.activity_info_userImg);
        mCheckinAssociationsLayout = (LinearLayout) this.findViewById(R.id.activity_info_measurementLayout);
        mSingleImageLayout = (LinearLayout) this.findViewById(R.id.activity_info_single_image);
        mMultipleImageLayout = (LinearLayout) this.findViewById(R.id.activity_info_multiple_image);
        mLikeCount = (TextView) this.findViewById(R.id.checkin_like_count);
        mCommentCount = (TextView) this.findViewById(R.id.checkin_comment_count);
        mLikeButton = (ButtonProgressBarView) this.findViewById(R.id.like_button_progress);
        mLikeButtonClickableArea = this.findViewById(R.id.like_button_container);
        mCommentButtonClickableArea = this.findViewById(R.id.comment_button_container);

        mDateText = (TextView) this.findViewById(R.id.activity_date_Txt);
        mLikeList = (CheckinLikeList) this.findViewById(R.id.checkin_like_list);
        mCommentList = (CheckinCommentList) this.findViewById(R.id.checkin_comment_list);
        // This colour is used only to tint the drawable stored as mLikeButtonActive.
        int primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        mLikeButtonInactive = mContext.getResources().getDrawable(R.drawable.like);
        // mutate gives the drawable its own state, so changes to it are not shared with other
        // drawables loaded from the same resource.
        mLikeButtonInactive.mutate();
        mLikeButtonActive = UIUtils.colorImageDrawablesAndMutate(R.drawable.like_inactive, mContext, primaryColor);
        mLikeButtonActive.mutate();

    }

    public CheckinInfoView(Context context) {
        this(context, null);
    }

    /**
     * Builds the item with a null activity id, so the like list, the comment list and the like
     * calls receive null for it.
     */
    public void setInfo(Checkin checkin, ImageResizer imageResizer, boolean isDetailsView, LikeListener listener) {
        mIsCheckin = true;
        ActivityFeedItem activty = new ActivityFeedItem(checkin,null);
        mLikeListener = listener;
        setInfo(activty, imageResizer, isDetailsView);
    }

    /**
     * The activity and group ids travel with the item into the lists, the like calls and the
     * update task.
     */
    public void setInfo(Checkin checkin, String activityId, String activityGroupId,  ImageResizer imageResizer, boolean isDetailsView, LikeListener listener) {
        mIsCheckin = true;
        ActivityFeedItem activity = new ActivityFeedItem(checkin, activityId);
        activity.setActivityGroupId(activityGroupId);
        mLikeListener = listener;
        setInfo(activity, imageResizer, isDetailsView);
    }

    /**
     * isDetailsView switches to a white, unpadded container and is also passed on as the expanded
     * flag of the comment list, so details show every comment. The like and comment lists appear
     * only when their lists are non-empty.
     */
    public void setInfo(final ActivityFeedItem activity, ImageResizer imageResizer, boolean isDetailsView) {

        mUser = activity.getSource();
        setactivityItemTitle(activity, mActivityItemTitleTextView);
        mImageResizer = imageResizer;

        String note = activity.getNotes();
        if (isDetailsView) {
            View container = findViewById(R.id.activity_info_container);
            container.setBackgroundColor(this.getResources().getColor(android.R.color.white));
            container.setPadding(0,0,0,0);
        }
        // Only a null note hides the view. The note is parsed as HTML so its links become spans,
        // and the movement method makes them tappable.
        if(note == null){
            mUserNoteTextView.setVisibility(GONE);
        }else{
            mUserNoteTextView.setVisibility(VISIBLE);
            Spanned htmlNote = Html.fromHtml(note);
            SpannableString noteSpannable = new SpannableString(htmlNote);
            mUserNoteTextView.setText(noteSpannable);
            mUserNoteTextView.setMovementMethod(new LinkMovementMethod());
        }

        if(activity.isCheckinAssociationsVisible()){
            mCheckinAssociationsLayout.setVisibility(VISIBLE);
            // Removing old rows before adding keeps repeated binds from duplicating association
            // rows.
            mCheckinAssociationsLayout.removeAllViews();
            List<CheckInAssociation> checkinAssociationsList = activity.getAssociations();
            for (final CheckInAssociation CheckInAssociation : checkinAssociationsList) {
                View associationLayout = mLayoutInflater.inflate(R.layout.activity_info_associations, mCheckinAssociationsLayout, false);
                TextView nameTextView = (TextView)associationLayout.findViewById(R.id.associaition_name);
                nameTextView.setText(CheckInAssociation.getName());
                nameTextView.setTextColor(mLinkTextColor);
                ImageView associationTypeimageView =  (ImageView)associationLayout.findViewById(R.id.assciation_type_image);
                ImageLoader.loadImage(mContext, associationTypeimageView, imageResizer, CheckInAssociation.getTypeImageUrl(), R.dimen.feed_associaition_type_image, ImageLoader.PicassoScaleOptions.CENTER_INSIDE);
                // Each row opens the item details screen for its association's item id. The loop
                // variable is final so the listener can capture it.
                associationLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(CheckInAssociation.getItemId(), mContext);
                        mContext.startActivity(intent);
                    }
                });
                mCheckinAssociationsLayout.addView(associationLayout);
            }
        }else{
            mCheckinAssociationsLayout.setVisibility(GONE);
        }
        final List<Image> listImage = activity.getImages();
        // Null and empty image lists both hide both image layouts.
        if(listImage != null && listImage.size() != 0){
            mSingleImageLayout.setVisibility(VISIBLE);
            mMultipleImageLayout.setVisibility(VISIBLE);
            ImageView iv =  (ImageView)mSingleImageLayout.findViewById(R.id.imageView1);

            // For one image, the formatted URL is written back into the Image itself. The list
            // copied by ImageClickListner holds the same Image objects, so the details screen sees
            // the formatted URL.
            if(listImage.size() == 1){
                Image image = listImage.get(0);
                String formatImageUrl = Utils.formatFullScaleImageSizeUrl(image.getUrl(), mContext);
                image.setUrl(formatImageUrl);
                mSingleImageLayout.setVisibility(VISIBLE);
                mMultipleImageLayout.setVisibility(GONE);
                iv.setOnClickListener( new ImageClickListner(listImage,0));
                ImageLoader.loadImage(mContext,iv,imageResizer,formatImageUrl,getResources().getDimensionPixelSize(R.dimen.feed_image_height),Utils.getScreenWidthInPixels(mContext), ImageLoader.PicassoScaleOptions.CENTER_INSIDE,null);
            }else{
                mSingleImageLayout.setVisibility(GONE);   // Replacing Single Image layout with Multiple Image Layout
                mMultipleImageLayout.setVisibility(VISIBLE);
                int index =0;
                ImageView iv1 =  (ImageView)mMultipleImageLayout.findViewById(R.id.imageView1);
                ImageView iv2 =  (ImageView)mMultipleImageLayout.findViewById(R.id.imageView2);
                ImageView iv3 =  (ImageView)mMultipleImageLayout.findViewById(R.id.imageView3);
                // Shows at most three images: the first at the main feed height, the next two at
                // the secondary height. Each click listener passes the whole list, so with 5
                // images, tapping the third opens the details screen at index 2 with all 5
                // available. With 2 images, case 0 has already hidden the third view and nothing
                // shows it again.
                for(Image img:listImage){
                    String formatImageUrl = Utils.formatFullScaleImageSizeUrl(img.getUrl(), mContext);
                    mSingleImageLayout.setVisibility(GONE);
                    switch(index){
                        case 0 :
                            iv1.setVisibility(VISIBLE);
                            iv2.setVisibility(GONE);
                            iv3.setVisibility(GONE);
                            ImageLoader.loadImage(mContext,iv1,imageResizer,formatImageUrl,getResources().getDimensionPixelSize(R.dimen.feed_image_height),Utils.getScreenWidthInPixels(mContext), ImageLoader.PicassoScaleOptions.CENTER_INSIDE,null);
                            iv1.setOnClickListener(new ImageClickListner(listImage,0));
                            break;
                        case 1 :
                            iv2.setVisibility(VISIBLE);
                            iv3.setVisibility(GONE);
                            ImageLoader.loadImage(mContext,iv2,imageResizer,formatImageUrl,getResources().getDimensionPixelSize(R.dimen.feed_secondary_image_height),Utils.getScreenWidthInPixels(mContext), ImageLoader.PicassoScaleOptions.CENTER_INSIDE,null);
                            iv2.setOnClickListener( new  ImageClickListner(listImage,1));
                            break;
                        case 2 :
                            iv3.setVisibility(VISIBLE);
                            ImageLoader.loadImage(mContext,iv3,imageResizer,formatImageUrl,getResources().getDimensionPixelSize(R.dimen.feed_secondary_image_height),Utils.getScreenWidthInPixels(mContext), ImageLoader.PicassoScaleOptions.CENTER_INSIDE,null);
                            iv3.setOnClickListener( new  ImageClickListner(listImage,2));
                            break;
                    }
                    index++;
                    // Stops after the third image, since the switch has no case beyond index 2.
                    if(index >2){
                        break;
                    }
                }
            }
        }else{
            mSingleImageLayout.setVisibility(GONE);
            mMultipleImageLayout.setVisibility(GONE);
        }
        // A null likes or comments list is shown as 0.
        int likes = 0;
        if (activity.getLikes() != null) {
            likes = activity.getLikes().size();
        }
        mLikeCount.setText(likes + "");

        int comments = 0;
        if (activity.getComments() != null) {
            comments = activity.getComments().size();
        }
        mCommentCount.setText(comments + "");

        initLikeButton(activity);

        // Check-in dates go through fixDateTimezone first; other items pass their created date
        // straight to the formatter.
        if (mIsCheckin){
            Date utcDate = DateUtils.fixDateTimezone(activity.getCreated());
            mDateText.setText(DateUtils.getDisplayTimeForActivityFeed(utcDate));
        }else{
            mDateText.setText(DateUtils.getDisplayTimeForActivityFeed(activity.getCreated()));
        }

        final List<LikeCheckIn> likes1 = activity.getLikes();
        if(likes1 != null && likes1.size()> 0) {
            mLikeList.setVisibility(VISIBLE);
            mLikeList.setInfo(activity, activity.getActivityId());
        } else {
            mLikeList.setVisibility(GONE);
        }

        List<CheckinComment> comments1 = activity.getComments();
        if (comments1 != null && comments1.size() > 0) {
            mCommentList.setVisibility(VISIBLE);
            mCommentList.setInfo(activity, activity.getActivityId(), imageResizer, isDetailsView);
        } else {
            mCommentList.setVisibility(GONE);
        }

        // mUser was taken from activity.getSource() at the top of this method and must be non-null
        // here.
        ImageLoader.loadImage(mContext, mUserImage, imageResizer, mUser.getImageUrl(), R.dimen.activity_info_user_thumbnail, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);
    }

    /**
     * Picks the drawable from the item's current like state. setOnClickListener replaces any
     * earlier listener, so a click always acts on the item bound last.
     */
    private void initLikeButton(final ActivityFeedItem feedItem) {
        Drawable likeButtonDrawable;
        if (feedItem.isCurrentUserLikeThis()){
            likeButtonDrawable = mLikeButtonActive;
        } else {
            likeButtonDrawable = mLikeButtonInactive;
        }

        mLikeButtonClickableArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Progress is shown before the request and replaced by showButton in the callback.
                mLikeButton.showProgress();
                performLike(feedItem, mLikeButton);
            }
        });
        mLikeButton.createImageViewButton(likeButtonDrawable, null);
    }

    public void setImage(Drawable drawable){
        ImageView iv =  (ImageView)this.findViewById(R.id.activity_info_userImg);
        iv.setImageDrawable(drawable);
    }

    public ImageView getImageView(){
        return (ImageView)this.findViewById(R.id.activity_info_userImg);
    }

    /**
     * Builds the title span from the source and target with the checked_into string, and the
     * movement method makes its spans clickable. The profile photo click is bound here too,
     * opening the source user's profile with this activity id.
     */
    private  void setactivityItemTitle(final ActivityFeedItem activity, TextView activityItemTitle) {

        SpannableString checkinSpannable = SpannableUtils.createActivityFeedSpan(mContext, activity, R.string.checked_into, activity.getSource(),activity.getTarget());

        activityItemTitle.setText(checkinSpannable);
        activityItemTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mUserImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(activity.getSource().getId(), mContext, activity.getActivityId());
                mContext.startActivity(profileIntent);
            }
        });
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        // Only the first activity of the group is used, so the group must hold at least one. It is
        // converted to a Checkin so the comments screen gets the checkin and its ids.
        ActivityFeedItem activityFeedItem = activityGroup.getActivities().get(0);
        Checkin checkin = new Checkin(activityFeedItem);
        Intent intent = CheckinCommentsFragmentActivity.createIntent(mContext, checkin.getCheckInId(), checkin, activityFeedItem.getActivityId(), activityFeedItem.getActivityGroupId());
        mContext.startActivity(intent);
    }

    public void performLike(final ActivityFeedItem activityFeedItem, final ButtonProgressBarView likeButtonView) {
        // The like state is captured when the call is built, so the toggle direction comes from
        // the state at tap time: a liked item sends deleteLike, an unliked one sends createLike.
        // The mapping id serves as the check-in id.
        final String checkinId = activityFeedItem.getMappingId();
        final boolean currentUserLikesThis = activityFeedItem.isCurrentUserLikeThis();

        ApiCaller<Checkin> caller = new ApiCaller<Checkin>(mContext, "Like") {
            @Override
            protected Checkin callApi(Object... args) throws ResponseException {
                Checkin checkin;
                if (currentUserLikesThis) {
                    checkin = ServerApi.deleteLike(checkinId, StateManager.getUserId(mContext), activityFeedItem.getActivityId());
                } else {
                    checkin = ServerApi.createLike(checkinId, StateManager.getUserId(mContext), activityFeedItem.getActivityId());
                }
                return checkin;
            }

            @Override
            protected void onCallback(Checkin result, Object... args) {
                super.onCallback(result, args);

                // The server result, not the local toggle, decides the new state. Likes and
                // comments are copied too, and then the result is stored by
                // UpdateActivityFeedItemTask under this activity and group.
                activityFeedItem.setCurrentUserLikeThis(result.getCurrentUserLikesThis());
                activityFeedItem.setComments(result.getComments());
                activityFeedItem.setLikes(result.getLikes());

                UpdateActivityFeedItemTask updateActivityFeedItemTask = new UpdateActivityFeedItemTask(mContext, activityFeedItem.getActivityId(), activityFeedItem.getActivityGroupId());
                updateActivityFeedItemTask.execute(result);

                Drawable likeButtonDrawable;
                if (result.getCurrentUserLikesThis()){
                    likeButtonDrawable = mLikeButtonActive;
                } else {
                    likeButtonDrawable = mLikeButtonInactive;
                }
                // Redrawn from result.getCurrentUserLikesThis; showButton then replaces the
                // progress indicator shown at click time.
                likeButtonView.createImageViewButton(likeButtonDrawable, null);
                likeButtonView.showButton();

                // The listener is optional; only the Checkin overloads set it.
                if (mLikeListener != null) {
                    mLikeListener.onLike(result);
                }
            }
        };
        caller.doCall();
    }

    /**
     * The null check covers layouts without the comment button container.
     */
    public void setCommentOnClickListener(OnClickListener listener) {
        if (mCommentButtonClickableArea != null) {
            mCommentButtonClickableArea.setOnClickListener(listener);
        }
    }

    /**
     * Opens the image details screen at a fixed index. The images are copied into a new ArrayList,
     * which is what createImageIntent is given. The copy holds the same Image objects.
     */
    class ImageClickListner implements OnClickListener{
        int mIndex;
        ArrayList<Image> 	mImages;

        public ImageClickListner(List<Image> images,int i) {
            mIndex = i;
            mImages = new ArrayList<Image>(images);
        }
        @Override
        public void onClick(View v) {
            Intent intent = ImageDetailsActivity.createImageIntent(CheckinInfoView.this.getContext() , mIndex, mImages);
            getContext().startActivity(intent);
        }

    }
}
