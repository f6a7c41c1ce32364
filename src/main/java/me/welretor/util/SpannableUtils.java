/*
 * Builds styled and clickable SpannableStrings for feed and profile text, with each span covering
 * a whole string or one argument inside a formatted resource string. Clickable spans draw in a
 * caller-given link color and bold, and on click they start an activity through the Context
 * captured when the span was made. Names are shortened by getUserDisplayName before they become
 * link text. createActivityFeedSpan formats a string resource with one value per argument, then
 * walks the result left to right, giving each argument its own span and the text between arguments
 * a BlackSpan.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.User;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityTarget;
import me.welretor.text.BlackSpan;
import me.welretor.text.ClickableItemSpan;
import me.welretor.text.ClickableUserListSpan;
import me.welretor.text.ClickableUsernameSpan;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

public class SpannableUtils
{
    private static final String TAG = LogUtils.getTag(SpannableUtils.class);

    /**
     * Keeps the first word and the first letter of the second, after trimming and splitting on any
     * run of whitespace; words after the second are dropped. For example, "  Jane   Doe Smith "
     * gives "Jane D.", and "Jane" stays "Jane". Null gives an empty string.
     */
    public static String getUserDisplayName(String userName)
    {
        String userNameToReturn = "";
        if (userName != null)
        {
            userNameToReturn = userName.trim();
            String[] userNameSplit = userNameToReturn.split("\\s+");
            if (userNameSplit != null && userNameSplit.length > 1)
            {
                userNameToReturn = userNameSplit[0] + " " + userNameSplit[1].charAt(0) + ".";
            }
            else if (userNameSplit != null && userNameSplit.length == 1)
            {
                userNameToReturn = userNameSplit[0];
            }

        }

        return userNameToReturn;
    }

    public static SpannableString createBlackSpannableString(String inString, final boolean bold)
    {
        SpannableString spannableString = new SpannableString(inString);
        // The anonymous subclass overrides updateDrawState, so the span sets both the black color
        // and the typeface, not the color alone.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK)
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(Color.BLACK);
                if (bold)
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                else
                    ds.setTypeface(Typeface.DEFAULT);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString createBlackSpannableString(String inString)
    {
        return createBlackSpannableString(inString, false);
    }

    public static SpannableString createUserListSpan(final Context context, final List<ActivityFeedItem> activities, final int linkColor)
    {
        // The label is the activity count followed by the localized attendees text, and the whole
        // label is one link.
        SpannableString spannableString = new SpannableString(activities.size() + " " + context.getString(R.string.attendees));
        spannableString.setSpan(new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onClick(View widget)
            {

                // create user ids
                List<Integer> userIds = new ArrayList<Integer>();
                // Collects the source user id of each activity in list order, so duplicates and
                // order pass straight to the user list screen.
                for(ActivityFeedItem feedItem: activities)
                {
                    userIds.add(feedItem.getSource().getUserId());
                }

                Intent intent = UsersFragmentActivity.createUserListIntent(context, userIds);

                context.startActivity(intent);

            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createSpannableItemString(final Context context, final String messageContents, final int itemId, final String logMessageId, final int linkColor)
    {
        SpannableString spannableString = new SpannableString(messageContents);
        spannableString.setSpan(new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onClick(View widget)
            {
                // Both itemId and logMessageId are captured when the span is made, so every click
                // opens the same item details.
                Intent itemIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, context, logMessageId);
                context.startActivity(itemIntent);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createSpannableUsernameString(final Context context, final String userNameText, final int userId, final String logMessageId, final int linkColor)
    {
        // The link text is the shortened display name, not the raw name that was passed in.
        String userName = getUserDisplayName(userNameText);
        SpannableString spannableString = new SpannableString(userName);
        spannableString.setSpan(new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onClick(View widget)
            {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, context, logMessageId);
                context.startActivity(profileIntent);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString createSpannableUsernameString(final Context context, final User user, final String logMessageId, final int linkColor)
    {
        // The user's view name is shortened again by getUserDisplayName in the delegate, and the
        // user's id becomes the profile to open.
        String userText = user.createUserViewName();
        return SpannableUtils.createSpannableUsernameString(context, userText, user.getUserId(), logMessageId, linkColor);
    }


    /**
     * Each vararg is turned into its text and span by type: a User becomes a username link, an
     * ActivityTarget becomes an item link when its data type is "item" (ignoring case) and a
     * username link otherwise, a List becomes a users-count link, and anything else becomes black
     * text from toString().
     */
    public static SpannableString createActivityFeedSpan(final Context context, ActivityFeedItem activity, int stringResource, Object... strings)
    {

        String[] args = new String[strings.length];
        CharacterStyle[] spans = new CharacterStyle[strings.length];
        for (int i = 0; i < strings.length; i++)
        {
            Object obj = strings[i];
            if (obj instanceof User)
            {
                User user = (User) obj;
                args[i] = user.createUserViewName();
                spans[i] = new ClickableUsernameSpan(context, user.getId(), activity.getActivityId());
            }
            else if (obj instanceof ActivityTarget)
            {
                ActivityTarget target = (ActivityTarget) obj;
                args[i] = target.getName();
                if (target.getDataType().equalsIgnoreCase("item"))
                    spans[i] = new ClickableItemSpan(context, target.getId(), activity.getActivityId());
                else
                    spans[i] = new ClickableUsernameSpan(context, target.getId(), activity.getActivityId());
            }
            else if (obj instanceof List)
            {
                // The cast is unchecked, so any List argument is treated as a list of
                // ActivityFeedItem.
                List<ActivityFeedItem> activities = (List<ActivityFeedItem>) obj;
                args[i] = context.getString(R.string.num_users, activities.size());
                spans[i] = new ClickableUserListSpan(context, activities);
            }
            else
            {
                args[i] = obj.toString();
                spans[i] = new BlackSpan();
            }
        }

        // Casting to Object[] passes args as the format arguments themselves instead of as one
        // argument.
        String activityText = context.getString(stringResource, (Object[]) args);
        SpannableString activitySpan = new SpannableString(activityText);
        // Arguments must appear in the formatted text in argument order, because each search
        // starts where the previous argument ended. For "Ann B. liked Lamp", the user span covers
        // 0..6, the BlackSpan covers " liked " at 6..13, and the item span covers 13..17. If
        // setSpan throws, for example because an argument is not found and indexOf returns -1, or
        // because there are no arguments, the exception is logged and the string is returned with
        // the spans set so far.
        try
        {

            // Attach text that precedes the first arg
            activitySpan.setSpan(new BlackSpan(), 0, activityText.indexOf(args[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startIndex = activityText.indexOf(args[0]);
            int endIndex = 0;
            for (int i = 0; i < args.length; i++)
            {
                String s = args[i];
                endIndex = startIndex + s.length();
                activitySpan.setSpan(spans[i], startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex;
                // Only the gap before the next argument is styled here; the text after the last
                // argument gets its BlackSpan after the loop.
                if (i < args.length - 1)
                {
                    endIndex = activityText.indexOf(args[i + 1], startIndex);
                    activitySpan.setSpan(new BlackSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = endIndex;
                }
            }

            // attach span to remaining text
            String endString = args[args.length - 1];
            int remainingTextStart = endIndex;
            activitySpan.setSpan(new BlackSpan(), remainingTextStart, activityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error creating spannable for activity feed string: " + activityText, ex);
        }


        return activitySpan;
    }
}
