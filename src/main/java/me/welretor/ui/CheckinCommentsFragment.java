/*
 * Shows one checkin with its likes and comments, and lets the user comment on it or, when they own
 * it, delete it. The checkin object passed in the arguments is drawn at once, while a cursor
 * loader watches the provider row for the checkin id and redraws the view each time that local
 * copy changes. A service sync request for the same id refreshes that row in the background. Like,
 * comment and delete calls share one ApiCaller field, and like and comment results replace
 * mCheckin, redraw the info view and start a task that writes the new checkin into the activity
 * feed.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Checkin;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageResizer;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.offline.NetworkConnectivityManager;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.LikeListener;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Reads its checkin id, optional checkin object, activity ids, notification id and go-to-comment
 * flag from the fragment arguments in onCreate, so the arguments must be set before the fragment
 * is created.
 */
public class CheckinCommentsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * The id to pass into this {@link android.support.v4.app.Fragment} for displaying a specific {@link Checkin}.
     */
    public static final String INTENT_ARG_CHECK_IN_ID = "CHECK_IN_ID";
    /**
     * Keys for the other arguments; the activity and activity group ids go to the info view and
     * the feed update task, and neither factory below sets them.
     */
    public static final String INTENT_ARG_CHECK_IN_OBJECT = "CHECK_IN_OBJECT";
    public static final String INTENT_ARG_CHECK_IN_ACTIVITY_ID = "ACTIVITY_ID";
    public static final String INTENT_ARG_CHECK_IN_ACTIVITY_GROUP_ID = "ACTIVITY_GROUP_ID";
    public static final String INTENT_ARG_GO_TO_COMMENT = "GO_TO_COMMENT";
    public static final String INTENT_ARG_NOTIFICATION_ID = "NOTIFICATION_ID";


    /**
     * Opens the screen without jumping to the comment box; a notification id of -1 means nothing
     * is cancelled, because onCreate only cancels ids above zero.
     */
    public static Intent createIntent(Context context, String checkinId,Checkin checkin) {
        return createIntent(context, checkinId, checkin, false, -1);
    }

    /**
     * Builds the intent for the host activity; onCreate later reads the checkin back with
     * getSerializable.
     */
    public static Intent createIntent(Context context, String checkinId,Checkin checkin, boolean goToCommentDirectly, int notificationId) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra(INTENT_ARG_CHECK_IN_ID, checkinId);
        intent.putExtra(INTENT_ARG_CHECK_IN_OBJECT, checkin);
        intent.putExtra(INTENT_ARG_GO_TO_COMMENT, goToCommentDirectly);
        intent.putExtra(INTENT_ARG_NOTIFICATION_ID, notificationId);
        return intent;
    }

    /**
     * Unlike createIntent, this sets no go-to-comment flag and no notification id, so the fragment
     * opens without the keyboard and cancels no notification.
     */
    public static Fragment newCheckinCommentsFragmentInstance(String checkinId, Checkin checkin) {
        Bundle b = new Bundle();
        b.putString(INTENT_ARG_CHECK_IN_ID, checkinId);
        b.putSerializable(INTENT_ARG_CHECK_IN_OBJECT, checkin);
        Fragment chckinCommentFragment = new CheckinCommentsFragment();
        chckinCommentFragment.setArguments(b);
        return chckinCommentFragment;
    }

    /**
     * The only loader id this fragment starts; onLoadFinished throws for any other id.
     */
    private static final int ACTIVITY_DETAILS_LOADER_IDENTIFIER = 703;
    private String mCheckInId;
    private Checkin mCheckin;
    private CheckinInfoView mActivityInfoView;
    private EditText mCommentText;
    private ImageButton mSendButton;
    private View mLoading;
    private View mContentContainer;
    private ImageResizer mImageWorker;
    private View mSendLoading;
    private String mActivityId;
    private String mActivityGroupId;
    /**
     * Holds the most recently started call of any kind; each like, comment or delete replaces it,
     * so onDestroy can only reach the dialog of the last one.
     */
    private ApiCaller<Checkin> apiCaller;



    /**
     * Fragments are recreated through a public no-argument constructor, with their state coming
     * back through the arguments bundle.
     */
    public CheckinCommentsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to be non-null here, and both factories set them. The checkin
        // object may be null, in which case the first drawing comes from the loader.
        Bundle args = getArguments();

        mCheckin = (Checkin) args.getSerializable(INTENT_ARG_CHECK_IN_OBJECT);
        mCheckInId = args.getString(INTENT_ARG_CHECK_IN_ID);
        mActivityId = args.getString(INTENT_ARG_CHECK_IN_ACTIVITY_ID);
        mActivityGroupId = args.getString(INTENT_ARG_CHECK_IN_ACTIVITY_GROUP_ID);

        // The -1 default and the greater-than-zero test mean that zero or negative ids are never
        // cancelled; the short createIntent form passes -1 and skips this.
        if (args.getInt(INTENT_ARG_NOTIFICATION_ID, -1) > 0) {
            NotificationManager nm = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(args.getInt(INTENT_ARG_NOTIFICATION_ID));
        }

        setHasOptionsMenu(true);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int imageSize = 0;
        // Uses the longer screen side as the fetcher's image size, e.g. 1280 on a 720x1280
        // portrait screen, so the same size serves both orientations.
        if (metrics.heightPixels > metrics.widthPixels) {
            imageSize = metrics.heightPixels;
        } else {
            imageSize = metrics.widthPixels;
        }

        mImageWorker = new ImageFetcher(getActivity(), imageSize);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
        getFlockActionBar().setDisplayHomeAsUpEnabled(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.comments, container, false);
        mActivityInfoView = (CheckinInfoView) root.findViewById(R.id.checkin_comment_view);
        mSendButton = (ImageButton) root.findViewById(R.id.comments_send_button);
        mLoading = root.findViewById(R.id.empty_progress_bar);
        mContentContainer = root.findViewById(R.id.comments_scroll_view);
        mSendLoading = root.findViewById(R.id.comments_send_loading);
        mCommentText = (EditText) root.findViewById(R.id.comments_editText);

        // A missing id shows a message and asks the host activity to finish.
        if (mCheckInId == null) {
            Toast.makeText(getActivity(), R.string.bad_configuration_of_view_id_expected, Toast.LENGTH_SHORT).show();

            getActivity().finish();
        }

        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performComment(mCheckInId);
            }
        });
        // Stays disabled until the watcher below sees non-blank text; typing only spaces trims to
        // length 0 and keeps it disabled.
        mSendButton.setEnabled(false);

        mCommentText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mSendButton.setEnabled(s.toString().trim().length() > 0);
            }
        });



        // Starts the cursor loader for this checkin id, or reconnects to an existing one;
        // onLoadFinished redraws each time the provider row changes.
        getLoaderManager().initLoader(ACTIVITY_DETAILS_LOADER_IDENTIFIER, null, this);

        // Draws the passed-in checkin straight away so content can appear before the loader
        // delivers.
        if (mCheckin != null) {
            mActivityInfoView.setInfo(mCheckin, mActivityId, mActivityGroupId, mImageWorker, true, new CheckinLikeButtonListener());
        }


        // Asks the service to fetch this checkin; the fresh data reaches the screen through the
        // provider and the loader, not through the sync callback.
        triggerDataSync(mCheckInId);
        
        // Tapping the comment control inside the info view moves focus to the text box and raises
        // the keyboard.
        mActivityInfoView.setCommentOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentTextInput();
			}
		});


        return root;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume while the flag stays in the arguments, so coming back to this
    	// screen opens the keyboard again.
    	Bundle args = getArguments();
    	if(args != null){
    		if(getArguments().getBoolean(INTENT_ARG_GO_TO_COMMENT, false)){
    			// The window has no focus yet in onResume, so showSoftInput alone is ignored here.
    			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			showCommentTextInput();
    		}
    	}
    }
    
    /**
     * Does nothing until onCreateView has found the text field.
     */
    private void showCommentTextInput(){
        if(mCommentText!=null){
        	mCommentText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            
            // showSoftInput only shows the keyboard, so an already visible keyboard stays visible.
            imm.showSoftInput(mCommentText, InputMethodManager.SHOW_FORCED);
            
        }
    }

    /**
     * id is the checkin id; doCall receives it with the user id, and callApi reads them back as
     * args[0] and args[1].
     */
    protected void performLike(final String id) {

        final int progressId;

        // Both messages follow the like state at the moment of the tap: a liked checkin gets the
        // deleting/deleted pair, otherwise the posting/posted pair.
        if (mCheckin.getCurrentUserLikesThis()) {
            progressId = R.string.comments_deleting_like;
        } else {
            progressId = R.string.comments_posting_like;
        }

        final int postId;

        if (mCheckin.getCurrentUserLikesThis()) {
            postId = R.string.comments_deleted_like;
        } else {
            postId = R.string.comments_posted_like;
        }
        
        // The application context is captured here and used by the feed update task in the
        // callback instead of the activity.
        final Context appContext = getActivity().getApplicationContext();

        apiCaller = new ApiCaller<Checkin>(getActivity(), getActivity().getString(R.string.like), progressId, postId) {

            @Override
            protected Checkin callApi(Object... args) throws ResponseException {


                Checkin checkin ;


                // Toggles the like: if the current user already likes the checkin its like is
                // deleted, otherwise one is created, and both calls return the updated checkin.
                if (mCheckin.getCurrentUserLikesThis()) {
                     checkin = ServerApi.deleteLike((String) args[0], (Integer) args[1],null);
                } else {
                     checkin = ServerApi.createLike((String) args[0], (Integer) args[1],null);
                }


                return checkin;
            }


            @Override
            protected void onCallback(Checkin result, Object... args) {

                super.onCallback(result, args);


                // The server's checkin replaces the local one, so the next tap toggles from the
                // new like state.
                mCheckin = result;

                //On like refreshing the checkinData on demand in the background
                updateCheckin(result,appContext);
               

                // Redraws with the returned counts and a new like listener.
                if(mActivityInfoView!=null) {
                    mActivityInfoView.setInfo(result, mActivityId, mActivityGroupId, mImageWorker, true, new CheckinLikeButtonListener());
                }
            }
        };


        // StateManager.getUserId supplies the value that callApi casts to Integer as args[1].
        apiCaller.doCall(id, StateManager.getUserId(getActivity()));

    }
    
    private void updateCheckin(Checkin checkin,Context appContext) {
    	UpdateActivityFeedItemTask updateActivityFeedItemTask = new UpdateActivityFeedItemTask(appContext, mActivityId, mActivityGroupId);
    	updateActivityFeedItemTask.execute(checkin);
    }

    /**
     * Trims the text first, so leading and trailing spaces are never sent and input made only of
     * spaces sends nothing.
     */
    private void performComment(final String id) {
        final String comment = mCommentText.getText().toString().trim();
        final Context appContext = getActivity().getApplicationContext();

        if (comment.length() > 0) {
            // Uses the constructor without status messages; progress is shown by swapping the send
            // button for mSendLoading further down.
            apiCaller = new ApiCaller<Checkin>(getActivity(), getActivity().getString(R.string.comment_activity)) {

                @Override
                protected Checkin callApi(Object... args) throws ResponseException {


                    // args[2] is the trimmed comment, and the activity id is sent along with it.
                    Checkin checkin = ServerApi.createComment((String) args[0], (Integer) args[1], (String) args[2],mActivityId);


                    return checkin;
                }


                @Override
                protected void onCallback(Checkin result, Object... args) {

                    super.onCallback(result, args);


                    mCheckin = result;

                    //On comment refreshing the checkinData on demand in the background
                    updateCheckin(result,appContext);

                    if(mActivityInfoView!=null) {
                        mActivityInfoView.setInfo(result, mActivityId, mActivityGroupId, mImageWorker, true, new CheckinLikeButtonListener());
                    }

                    // Brings the send button back once the server has answered.
                    if (mSendButton != null && mSendLoading != null) {
                        mSendButton.setVisibility(View.VISIBLE);
                        mSendLoading.setVisibility(View.GONE);
                    }
                }


            };



            // The send button is hidden before the call starts, so it cannot be tapped again while
            // the comment is being sent.
            mSendButton.setVisibility(View.GONE);
            mSendLoading.setVisibility(View.VISIBLE);

            apiCaller.doCall(id, StateManager.getUserId(getActivity()), comment);

            //Clearing the comment editText
            mCommentText.setText(null);
            // The comment string was captured before doCall, so emptying the field does not change
            // what is sent; the empty text also disables the send button through the watcher.
            mCommentText.clearFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);

        }

    }

    /**
     * Deletes by the captured id rather than by doCall arguments, which is why doCall is given
     * none; callApi returns null and the callback ends the host activity.
     */
    private void performDelete(final String id) {
        apiCaller = new ApiCaller<Checkin>(getActivity(), getActivity().getString(R.string.delete), getActivity().getString(R.string.deleting_checkin_), getActivity().getString(R.string.checkin_deleted_)) {

            @Override
            protected Checkin callApi(Object... args) throws ResponseException {


                ServerApi.deleteCheckin(id);


                return null;
            }


            @Override
            protected void onCallback(Checkin result, Object... args) {

                super.onCallback(result, args);


                //Close detailed view as the checkin was deleted
                getActivity().finish();
            }



        };


        apiCaller.doCall();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.checkin_comments_menu, menu);
    }

    /**
     * The delete item is made visible only when a checkin is loaded and its user id matches the
     * signed-in user; otherwise it keeps the visibility set in the menu resource.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);

        if (deleteMenuItem != null && mCheckin != null && mCheckin.getUser().getUserId() == StateManager.getUserId(getActivity())) {
            deleteMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletion always targets the id from the arguments, not the id of the loaded checkin
        // object.
        if (item.getItemId() == R.id.menu_delete) {
            performDelete(mCheckInId);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onDestroy() {


        // Dismiss failures are reported and logged, never rethrown, so destroying always continues
        // to super.onDestroy(). A comment call has no progress dialog.
        if (apiCaller != null && apiCaller.getDialog() != null) {

            try {
                apiCaller.getDialog().dismiss();
            } catch (Exception e) {
                CrashReportUtils.reportException(e);
                Log.d("DD", this.getClass().getSimpleName() + " exception in ondestroy");
            }
        }

        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Filters the provider to this one checkin id; the newest-first order means moveToFirst in
        // onLoadFinished picks the latest row if several match.
        Uri activityFilterUri = DDProvider.CheckinsTable.buildbyCheckinId(mCheckInId);
        CursorLoader mCursorLoader = new CursorLoader(this.getActivity(), activityFilterUri,
                UtilCursor.ICheckinQuery.PROJECTION, null, null,
                "created DESC");

        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case (ACTIVITY_DETAILS_LOADER_IDENTIFIER):
                // An empty cursor, e.g. before the sync has stored the checkin, leaves the loading
                // view showing and the passed-in object on screen.
                if (data.moveToFirst()) {
                    // A new Gson that serializes nulls and uses upper camel case field names is
                    // built for each delivery and handed to createCheckinObject along with the
                    // row.
                    Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                            .create();

                    mCheckin = Checkin.createCheckinObject(data, gson);


                    mActivityInfoView.setInfo(mCheckin, mActivityId, mActivityGroupId, mImageWorker, true, new CheckinLikeButtonListener());
                    mLoading.setVisibility(View.GONE);
                    // Content replaces the progress bar only once a row has been read.
                    mContentContainer.setVisibility(View.VISIBLE);

                    mCommentText.setEnabled(true);
                    mSendLoading.setEnabled(true);

                }

                break;
            default:
                throw new UnsupportedOperationException("Unsupported Loader");
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the checkin when the cursor is released; the view keeps whatever it last drew.
        mCheckin = null;

    }



    /**
     * When opening the Activity Detail screen this will send an Intent to DDService to start the syncing process
     */
    private void triggerDataSync(String s) {

        // Gets the status fragment under this class's simple name and gives it a callback in which
        // only errors do anything.
        SyncStatusUpdaterFragment updaterFragment = SyncStatusUpdaterFragment.getInstance(CheckinCommentsFragment.class.getSimpleName(), getFragmentManager());
        updaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {

            @Override
            public void onSuccess(Bundle resultData) {

            }

            @Override
            public void onError(Bundle resultData) {


                // An error shows the not-found dialog only while the device is connected; offline
                // failures stay silent and any cached row stays on screen.
                NetworkConnectivityManager networkConnectivityManager=WelreTorApplication.getInstance().getConnectivityManager();

                if(networkConnectivityManager.getNetworkState()== NetworkConnectivityManager.State.CONNECTED){
                    displayNoCheckinFoundDialog();
                }

            }

            @Override
            public void onRunning() {

            }
        });

        // The service is told which method to run by name and receives the checkin id as the only
        // item of its parameter list; status comes back through the updater's receiver.
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        serviceIntent.putExtra(DDService.METHOD_NAME, "getCheckin");
        serviceIntent.putExtra(DDService.STATUS_RECEIVER, updaterFragment.getReceiver());
        ArrayList<Object> paramList = new ArrayList<Object>();
        paramList.add(s);
        serviceIntent.putExtra(DDService.METHOD_PARAM, paramList);

        getActivity().startService(serviceIntent);
    }
    
    /**
     * Pressing OK ends the host activity, because there is no checkin to show.
     */
    private void displayNoCheckinFoundDialog() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(R.string.cant_find_checkin);
		
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		alertDialog.show();
    }
    
    /**
     * Passed to every setInfo call, so a like made inside the view also replaces mCheckin and
     * keeps it in step with what the view shows.
     */
    class CheckinLikeButtonListener implements LikeListener{
        @Override
        public void onLike(Checkin result) {
        	mCheckin = result;
        }
    }



}
