/*
 * Handles like and comment actions launched from notifications for one check-in. Each builder sets
 * an action string from resources plus the check-in id. onCreate sends a logged-out user to
 * onboarding and rejects a missing id; only the comment action starts further work. That work
 * shows a text dialog, posts the text through ApiCaller, and on the reply stores the returned
 * check-in in the content provider on an AsyncTask, then finishes the activity.
 */
package me.welretor.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.action.TextCollector;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Checkin;
import me.welretor.api.services.ResponseException;
import me.welretor.provider.DDProvider;
import me.welretor.ui.OnboardingFlowActivity;

public class LikeCommentNotificationActionActivity extends FragmentActivity {

    private static final String INTENT_ARG_CHECK_IN_ID = "CHECK_IN_ID";
    private Context mContext;
    private String mCheckinId;
    /**
     * An inner class, so it uses the outer activity's mContext for the content resolver.
     */
    class ContentProviderTask extends AsyncTask<Checkin, Void, Void> {
        /**
         * serializeNulls keeps null fields, and UPPER_CAMEL_CASE writes a field such as checkInId
         * under the name "CheckInId".
         */
        Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        public ContentProviderTask() {
        }

        @Override
        protected Void doInBackground(Checkin... params) {
            // params[0] is the check-in returned by the comment API, and its id builds the insert
            // URI.
            Uri uri = DDProvider.CheckinsTable.buildbyCheckinId(params[0].getCheckInId());
            // The same check-in is inserted four times, each time with a different second
            // argument: "global", the poster's user id, "friend" and the business item id.
            mContext.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(params[0], "global", gson));
            mContext.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(params[0], String.valueOf(params[0].getUser().getUserId()), gson));
            mContext.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(params[0], "friend", gson));
            mContext.getContentResolver().insert(uri, Checkin.getContentValueForCheckin(params[0], String.valueOf(params[0].getBusiness().getItemId()), gson));
            return null;
        }
    }

    public static Intent createCommentIntent(String checkInId, Context context) {
        Intent intent = new Intent(context, LikeCommentNotificationActionActivity.class);
        // onCreate compares against the same resource string, ignoring case, to choose the comment
        // path.
        intent.setAction(context.getString(R.string.comment_action_intent));
        intent.putExtra(INTENT_ARG_CHECK_IN_ID, checkInId);
        return intent;
    }

    public static Intent createLikeIntent(String checkInId, Context context) {
        Intent intent = new Intent(context, LikeCommentNotificationActionActivity.class);
        intent.setAction(context.getString(R.string.like_action_intent));
        intent.putExtra(INTENT_ARG_CHECK_IN_ID, checkInId);
        return intent;
    }

    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckinId = getIntent().getStringExtra(INTENT_ARG_CHECK_IN_ID);
        mContext = this;
        // finish() does not end onCreate, so onCreate returns right after the redirect to
        // onboarding.
        if(!StateManager.isLoggedIn(mContext)) {
            Toast.makeText(mContext, R.string.you_are_not_logged_in_please_login_, Toast.LENGTH_LONG).show();
            Intent intent = OnboardingFlowActivity.createIntent(this);
            startActivity(intent);
            finish();
            finish();
            return;
        }
        // A missing id shows a toast and finishes without contacting the server.
        if(mCheckinId == null) {
            Toast.makeText(mContext, R.string.invalid_checkin_id, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A like intent passes both checks above but starts no further work in onCreate.
            if (getIntent().getAction().equalsIgnoreCase(mContext.getString(R.string.comment_action_intent)))
                performComment(mCheckinId);
        }
    }

    private void performComment(final String checkInId) {

        // ApiCaller gets the context, a title and two string resources; callApi receives the
        // arguments given to doCall, and onCallback receives its result.
        final ApiCaller<Checkin> caller = new ApiCaller<Checkin>(mContext, getString(R.string.comment_activity), R.string.comments_posting_comment, R.string.comments_posted_comment) {

            @Override
            protected Checkin callApi(Object... args) throws ResponseException {
                // The casts expect the order used in doCall: a String check-in id, an Integer user
                // id and a String comment. Any other order fails with ClassCastException.
                return ServerApi.createComment((String) args[0], (Integer) args[1], (String) args[2], null);
            }

            @Override
            protected void onCallback(Checkin result, Object... args) {
                super.onCallback(result, args);
                // The save runs on a background thread while the activity finishes at once; the
                // task keeps a reference to mContext until it completes.
                new ContentProviderTask().execute(result);
                ((Activity)mContext).finish();
            }
        };

        // Once the user enters text, the call starts with the check-in id, the current user id and
        // that text.
        final TextCollector collector = new TextCollector(mContext) {

            @Override
            protected void onTextCollected(String text) {
                super.onTextCollected(text);
                caller.doCall(checkInId, StateManager.getUserId(mContext), text);
            }
        };

        // The activity stays open behind the dialog until the API callback finishes it.
        collector.show(R.string.comments_title, R.string.comments_done, R.string.comments_cancel);
    }

}
