/*
 * Shows who liked a feed activity as one line of clickable names in a TextView inflated from
 * checkin_like_list. setInfo moves the logged-in user to the front, turns at most LIKE_LIMIT likes
 * into username spans, and appends one count span for the rest that opens a list of those users.
 * The logged-in user is read once in the constructor, and setInfo compares every like against that
 * value.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

public class CheckinLikeList extends LinearLayout{

    private static final int LIKE_LIMIT = 2;
    private Context mContext;
    protected User mLoggedInUser;
    private TextView mUserList;
    protected int mLinkTextColor;

    /**
     * Inflates the layout into this view and caches the name TextView, the link color and the
     * logged-in user that setInfo relies on.
     */
    public CheckinLikeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLinkTextColor = UIUtils.getLinkTextColor(mContext);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.checkin_like_list, this, true);
        mUserList = (TextView) findViewById(R.id.checkin_like_list_users);
        mLoggedInUser = StateManager.getUser(mContext);
    }

    public void setInfo(ActivityFeedItem activity, String activityId){
        List<LikeCheckIn> likeList = activity.getLikes();
        Spannable userString;
        CharSequence likeString = "";
        if(activity.isCurrentUserLikeThis()){
            //move current user to the front
            int currentUserIndex = -1;
            int n = 0;
            for(LikeCheckIn l : likeList){
                if( l.getUser().getUserId() == mLoggedInUser.getUserId()){
                    currentUserIndex = n;
                    break;
                }
                n++;
            }
            // Index 0 means the user is already first and -1 means not found, so only a positive
            // index moves anything; [A, B, Me] becomes [Me, A, B]. The list from getLikes() is
            // reordered in place.
            if(currentUserIndex > 0){
                likeList.add(0, likeList.remove(currentUserIndex));
            }

        }


        for(int i=0; i < likeList.size() && i < LIKE_LIMIT; i++){
            LikeCheckIn like = likeList.get(i);
            // The logged-in user's entry shows the localized "you" string instead of a display
            // name, but still links to that user's id.
            if(like.getUser().getUserId() == mLoggedInUser.getUserId()){
                userString = SpannableUtils.createSpannableUsernameString(mContext, mContext.getString(R.string.you), like.getUser().getUserId(), activityId,mLinkTextColor);
            }else{
                userString = SpannableUtils.createSpannableUsernameString(mContext, like.getUser().createUserViewName(false), like.getUser().getUserId(), activityId, mLinkTextColor);
            }
            // The first name is added bare. A second name that is also the last one gets " & ", so
            // two likes give "A & B". Any other later name gets ", ". With three or more likes the
            // loop stops after two names, so the line reads "A, B" and the rest is appended below.
            if(likeList.size() > LIKE_LIMIT && i == (likeList.size()-1) && i > 0){
                likeString = TextUtils.concat(likeString, ", & ", userString);
            }else if(likeList.size() > 1 && i == (likeList.size()-1) && i == 1){
                likeString = TextUtils.concat(likeString, " & ", userString);
            }else if(i > 0){
                likeString = TextUtils.concat(likeString, ", ", userString);
            }else{
                likeString = TextUtils.concat(likeString, userString);
            }

        }
        // Example: five likes give moreLikes 3, so the ids at positions 2 to 4 go into the span
        // and the text becomes "A, B & " plus the count span. With two or fewer likes this is zero
        // or negative and nothing is appended.
        int moreLikes = likeList.size() - LIKE_LIMIT;
        if(moreLikes > 0){
            List<Integer> userIds = new ArrayList<>();
            for(LikeCheckIn like: likeList.subList(LIKE_LIMIT, likeList.size())){
                userIds.add(like.getUser().getUserId());
            }
            SpannableString moreSpan = createUserListSpan(userIds, mLinkTextColor);
            likeString = TextUtils.concat(likeString, " & ", moreSpan);
        }

        mUserList.setText(likeString);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the names are drawn
        // but do nothing.
        mUserList.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString createUserListSpan(final List<Integer> userIds, final int linkTextColor){
        // The whole and_d_more string, formatted with the id count, is one bold span in the link
        // color. Tapping it opens the users list for exactly the ids captured here.
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.and_d_more, userIds.size()));

        //add clickable spans
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkTextColor);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
            @Override
            public void onClick(View widget){
                Intent intent = UsersFragmentActivity.createUserListIntent(CheckinLikeList.this.getContext(), userIds);
                CheckinLikeList.this.getContext().startActivity(intent);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
