/*
 * Shows the details of one item (a Business) whose numeric id is the last path segment of a URI
 * passed in the arguments. On create it shows a progress dialog, asks the sync service to fetch
 * the item, and starts a cursor loader on the local provider. When the loader delivers a row that
 * differs from the held one, a Handler message runs initialization: name, image, an action list
 * and an HTML description in a WebView, then a survey fetch. Action clicks call the server through
 * ApiCaller, update the in-memory Business, rebuild the action list and write the row back to the
 * provider off the main thread. Links in the description are routed by scheme to app routes,
 * email, external viewers or an in-app web screen.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.MalformendTTUrlException;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Business;
import me.welretor.api.model.ItemTiming;
import me.welretor.api.model.Lead;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.dialog.SendMessageDialog;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.ui.phone.VenueMapFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.offline.NetworkConnectivityManager;
import me.welretor.views.SubtitleTextConfig;
import me.welretor.views.SubtitleWithTextViews;

import org.apache.commons.lang.StringUtils;

public class ItemInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		UtilCursor.IItemsQuery {

	/**
	 * Argument key for a URI string; onCreate parses its last path segment as the item id.
	 */
	public static final String INTENT_ARG = "ARGS";
	public static final String INTENT_ITEM_ID = "ITEM_ID";

	/**
	 * Loader ids must differ so onCreateLoader and onLoadFinished can tell the item query from the
	 * survey query.
	 */
	private static final int ITEM_DETAILS_LOADER = 100;
	private static final int SURVEY_LOADER = 101;

	/**
	 * Last item read from the provider; null until the first load, and compared with each new row
	 * in onLoadFinished.
	 */
	private Business mBusiness;

	private boolean isBundledApp;

	private View root;

	private TextView mItemNameTextView, mItemSubtitleTextView;
	private LinearLayout mItemViewTextViewHolder;
	private InredisChromeClient chromeClient;
	private String mActivityId;

	private FragmentActivity mActivity;

	private boolean mGuestModeEnabled;
	private ProgressDialog mDialog;

	private ImageView imgBusiness;
	private WebView mInfoWebView;

	private String mWebViewHtml;

	private int businessId;

	private String mTimeZone;
	private int MSG_INITIALIZE_VIEW = 102;
	boolean isVideo = false;
	/**
	 * Starts true and is only narrowed in bundled apps, where the config flag and the bookmarks
	 * microapp must both be present.
	 */
	private boolean addToFavsVisible = true;

	/**
	 * Set once the survey cursor has at least one row; read when the action list is rebuilt.
	 */
	private boolean mSurveysVisible = false;
	/**
	 * Set by the sync error callback for error code 1000, cleared when a sync starts running, and
	 * read on success to choose whether the network error frame shows.
	 */
	private boolean isNetworkSyncError = false;

	/**
	 * Initialization goes through a message, so it runs on a later pass of this thread's queue
	 * rather than inside the loader callback; it is skipped when the activity is gone or
	 * finishing.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_INITIALIZE_VIEW){
				if(mActivity != null && !mActivity.isFinishing()){
					initializeWithBusiness(mBusiness);
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an event config mTimeZone stays null and is passed as null when the timing
		// period is formatted.
		Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
		if (admin != null) {
			mTimeZone = admin.getTimeZone();
		}

		Uri data = Uri.parse(getArguments().getString(INTENT_ARG));
		if (data == null) {
			data = Uri.parse(getArguments().getString(INTENT_ARG));
		}

		mActivity = getActivity();
		mActivityId = getArguments().getString("activity_id");

		mGuestModeEnabled = StateManager.isGuestMode(mActivity);
		setHasOptionsMenu(true);

		// Integer.parseInt throws NumberFormatException unless the last segment is a decimal
		// integer, e.g. a URI ending in "/items/42" gives id 42.
		businessId = Integer.parseInt(data.getLastPathSegment());

		// The dialog is dismissed on the first distinct load, on a sync error, or in onDestroy;
		// cancelling it finishes the activity.
		showProgressDialog();
		SyncStatusUpdaterFragment updaterFragment = SyncStatusUpdaterFragment
				.getInstance(CheckinCommentsFragment.class.getSimpleName(),
						getFragmentManager());

		// The callback only toggles the host's network error frame, and only when the host is a
		// BaseNavigationDrawerFragmentActivity.
		updaterFragment
				.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {

					@Override
					public void onRunning() {
						isNetworkSyncError = false;
						if (getActivity() != null
								&& getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
							((BaseNavigationDrawerFragmentActivity) getActivity())
									.hideNetworkErrorFrame();
						}
					}

					@Override
					public void onSuccess(Bundle resultData) {
						if (getActivity() != null
								&& getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
							if (isNetworkSyncError) {
								((BaseNavigationDrawerFragmentActivity) getActivity())
										.showNetworkErrorFrame();
							} else {
								((BaseNavigationDrawerFragmentActivity) getActivity())
										.hideNetworkErrorFrame();
							}
						}
					}

					@Override
					public void onError(Bundle resultData) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// Code 1000 only marks the error so the frame shows later. Any other error
						// shows the not-found dialog only when the device is connected, so an
						// offline failure leaves whatever the local provider holds on screen.
						if (resultData.getInt(DDService.ERROR_CODE) == 1000) {
							isNetworkSyncError = true;
						} else {
							NetworkConnectivityManager manager = WelreTorApplication
									.getInstance().getConnectivityManager();
							if (manager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {
								displayNoItemFoundDialog();
							}
						}
					}

				});
		// The sync and the loader run side by side; the loader reads the local provider, so it can
		// deliver stored data before the sync finishes.
		triggerDataSync(updaterFragment);
		getLoaderManager().restartLoader(ITEM_DETAILS_LOADER, null, this);

		isBundledApp = StateManager.isBundledApp(getActivity());

		// Only bundled apps check the favorites setting; in other apps the favorite toggle stays
		// enabled.
		if (isBundledApp) {
			addToFavsVisible = CloudConfigFileManager
					.isSettingEnabled(mActivity, CloudConfigSetting.FAVORITES_ENABLED);
			if (addToFavsVisible) {
				addToFavsVisible = Utils.isBookmarksMicroappsPresent(mActivity);
			}
		}

	}

	/**
	 * Back cancels the dialog, but a touch outside it does not.
	 */
	private void showProgressDialog() {
		mDialog = ProgressDialog.show(getActivity(), getSherlockActivity()
				.getString(R.string.loading_), getActivity().getString(
				R.string.loading_));
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

	}

	/**
	 * Restarts the local survey query, then asks the sync service to fetch surveys for this item
	 * by id.
	 */
	private void getSurveysForItem() {
		getLoaderManager().restartLoader(SURVEY_LOADER, null, this);
		Intent launchIntent = new Intent(Intent.ACTION_SYNC, null,
				getActivity(), DDService.class);
		launchIntent.putExtra(DDService.METHOD_NAME, "getSurveysForItem");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(businessId);
		launchIntent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(launchIntent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.item_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the check-in entry is handled here; every other item goes to the superclass, and
		// its result is returned.
		boolean handled = true;
		if (item.getItemId() == R.id.checkin_menu_item) {
			launchUpdateActivity(mBusiness);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The service receives one parameter (the item id), or two when an activity id was passed in
	 * the arguments; results go to the updater fragment's receiver.
	 */
	private void triggerDataSync(SyncStatusUpdaterFragment syncUpdaterFragment) {
		Intent syncIntent = new Intent(Intent.ACTION_SYNC, null,
				getActivity(), DDService.class);
		syncIntent.putExtra(DDService.METHOD_NAME, "getBusinessById");
		syncIntent.putExtra(
				DDService.STATUS_RECEIVER,
				syncUpdaterFragment.getReceiver());

		ArrayList<Object> params = new ArrayList<Object>();
		params.add(businessId);
		if (mActivityId != null) {
			params.add(mActivityId);
		}
		syncIntent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(syncIntent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.item_information, container, false);
		imgBusiness = (ImageView) root
				.findViewById(R.id.item_details_imageView);
		mItemNameTextView = (TextView) root
				.findViewById(R.id.name_item_details_textView);
		mItemViewTextViewHolder = (LinearLayout) root
				.findViewById(R.id.item_textViewsHolder_linearLayout);
		mItemSubtitleTextView = (TextView) root
				.findViewById(R.id.sub_title_item_details_textView);

		// The link colour is applied to the separator and the section title, so they match link
		// text.
		int linkColor = UIUtils.getLinkTextColor(mActivity);
		root.findViewById(R.id.info_seperator).setBackgroundDrawable(
				new ColorDrawable(linkColor));
		((TextView) root.findViewById(R.id.list_section_separator_text))
				.setTextColor(linkColor);

		mInfoWebView = (WebView) root.findViewById(R.id.item_details_webText);
		mInfoWebView.getSettings().setJavaScriptEnabled(true);

		return root;
	}

	protected void initializeWithBusiness(Business business) {
		// Cleared first because this runs again whenever a changed row arrives, and actions must
		// not pile up.
		mItemViewTextViewHolder.removeAllViews();

		setFlockActionBarTitle(business.getName());

		// The name is parsed as HTML, so entities and tags in it are rendered, not shown raw.
		mItemNameTextView.setText(Html.fromHtml(business.getName()));
		/* set image */
		String imageUrl = business.getImageUrl();
		// With no image URL the image view is hidden and takes no space.
		if (!StringUtils.isEmpty(imageUrl)) {
			ImageFetcher mFetcher = WelreTorApplication
					.getFullImageFetcher(getActivity());
			ImageLoader.loadImage(mActivity, imgBusiness, mFetcher, imageUrl,
					R.dimen.item_detail_image_size,
					ImageLoader.PicassoScaleOptions.CENTER_INSIDE);
		} else {
			imgBusiness.setVisibility(View.GONE);
		}
		updateActionView(business);

		init(mInfoWebView, business);

		// Surveys are requested after each initialization, so the survey action can be added once
		// rows exist.
		getSurveysForItem();

	}

	/**
	 * Opens the check-in screen with the item and the SUBJECT_ID from the hosting activity's
	 * intent (0 if absent). A null item, e.g. when the menu is used before the first load, shows a
	 * generic error toast instead.
	 */
	protected void launchUpdateActivity(Business business) {
		if (mActivity != null) {
			if (business != null) {
				Intent intent = new Intent(mActivity,
						HyveFragmentActivity.class);
				intent.putExtra(HyveFragment.TOPIC_ARGS,
						business);
				intent.putExtra("SUBJECT_ID",
						mActivity.getIntent().getIntExtra(
								"SUBJECT_ID", 0));
				startActivity(intent);
			} else {
				Toast.makeText(mActivity, R.string.generic_error_message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The map screen gets the item id under "ARGS" and keeps no history entry. The cast requires
	 * the host to be a BaseNavigationDrawerFragmentActivity.
	 */
	private void performViewOnMapsOperation(int itemId) {
		Intent venueMapsIntent = new Intent(getActivity(),
				VenueMapFragmentActivity.class);
		venueMapsIntent.putExtra("ARGS",
				itemId);
		venueMapsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		((BaseNavigationDrawerFragmentActivity) getActivity())
		.openActivityOrFragment(venueMapsIntent);
	}

	/**
	 * The one favorite flag drives both the favorite and the schedule toggles, so one click
	 * removes a favorited item or adds an unfavorited one.
	 */
	protected void performScheduleAction(Business business) {
		if (business.isCurrentUserFavorite()) {
			removeFromMySchedule(business);
		} else {
			addToMySchedule(business);
		}
	}

	/**
	 * The progress text depends on whether the item has timings. The call sends the user id and
	 * businessId as args[0] and args[1]. On success the item is marked favorite, the actions are
	 * rebuilt, the row is saved, and timed items get an agenda alarm.
	 */
	protected void addToMySchedule(final Business business) {

		int messageRes;

		if (business.hasItemTimings()) {
			messageRes = R.string.details_adding_to_schedule;
		} else {
			messageRes = R.string.details_adding_to_fav;
		}

		ApiCaller<List<UserFavorite>> caller = new ApiCaller<List<UserFavorite>>(
				getActivity(),
				getActivity().getString(R.string.create_favorite), messageRes) {

			@Override
			protected List<UserFavorite> callApi(Object... args)
					throws ResponseException {
				return ServerApi.createFavorite((Integer) args[0],
						(Integer) args[1], null);
			}

			@Override
			protected void onCallback(List<UserFavorite> result,
					Object... args) {
				business.setCurrentUserFavorite(true);
				updateActionView(business);
				// Saving the row notifies the favorites and agenda URIs, so other lists showing
				// this item can refresh.
				updateBusiness(business);
				if (business.hasItemTimings()) {

					Intent scheduleIntent = new Intent(getActivity(),
							AgendaAlarmService.class);
					scheduleIntent.setAction("CREATESINGLE");
					scheduleIntent.putExtra("BUSINESS",
							business);
					getActivity().startService(scheduleIntent);
				}
			}

			@Override
			protected void onError(ResponseException exception) {
				super.onError(exception);
			}
		};

		caller.doCall(StateManager.getUserId(getActivity()), businessId);
	}

	/**
	 * Mirrors addToMySchedule: it deletes the favorite, clears the flag, saves the row, and for
	 * timed items asks the alarm service to cancel the single alarm.
	 */
	protected void removeFromMySchedule(final Business business) {

		int messageRes;

		if (business.hasItemTimings()) {
			messageRes = R.string.details_removing_from_schedule;
		} else {
			messageRes = R.string.details_removing_from_fav;
		}

		ApiCaller<List<UserFavorite>> caller = new ApiCaller<List<UserFavorite>>(
				getActivity(),
				getActivity().getString(R.string.create_favorite), messageRes) {

			@Override
			protected List<UserFavorite> callApi(Object... args)
					throws ResponseException {
				return ServerApi.deleteFavorite((Integer) args[0],
						(Integer) args[1], null);
			}

			@Override
			protected void onCallback(List<UserFavorite> result,
					Object... args) {
				business.setCurrentUserFavorite(false);
				updateActionView(business);
				updateBusiness(business);
				if (business.hasItemTimings()) {

					Intent canceIntent = new Intent(getActivity(),
							AgendaAlarmService.class);
					canceIntent.setAction("CANCELSINGLE");
					canceIntent.putExtra("BUSINESS",
							business);
					getActivity().startService(canceIntent);
				}
			}

			@Override
			protected void onError(ResponseException exception) {
				super.onError(exception);
			}
		};

		caller.doCall(StateManager.getUserId(getActivity()), businessId);
	}

	/**
	 * Provider writes run in an AsyncTask so they stay off the main thread.
	 */
	private void updateBusiness(Business business) {
		new ContentProviderTask().execute(business);
	}

	/**
	 * A new chrome client is made for each item. A null description becomes empty, so the page is
	 * just the wrapper, which is then passed through formatDesc before loading.
	 */
	void init(WebView wv, Business business) {

		chromeClient = new InredisChromeClient(getActivity(), business);
		wv.setWebViewClient(new WebSiteWebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(chromeClient);
		wv.getSettings().setDomStorageEnabled(true);

		String description = business.getDescription();
		if (description == null) {
			description = "";
		}

		String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body>";
		mWebViewHtml = html + description + "</body></html>";
		mWebViewHtml = formatDesc(mWebViewHtml);
        // loadData takes the markup as page content with an explicit UTF-8 charset, so non-ASCII
        // text in the description renders correctly.
        wv.loadData(mWebViewHtml, "text/html; charset=utf-8", "UTF-8");
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		if (isVideo) {
			chromeClient.onHideCustomView();
		}
		// Pausing the WebView with the fragment stops its page work while it is off screen;
		// onResume restarts it.
		mInfoWebView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		mInfoWebView.onResume();
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed here so it does not outlive the fragment if no load or
		// error closed it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * When the page enters full-screen video, reads the VideoView's URI by reflection and opens it
	 * in VideoViewActivity. The media listener methods are empty.
	 */
	public class InredisChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
		private Activity activity;
		private Business business;
		private FrameLayout mCustomViewContainer;
		private CustomViewCallback mCustomViewCallback;
		final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private VideoView mCustomVideoView;

		public InredisChromeClient(Activity activity, Business business) {
			super();
			this.activity = activity;
			this.business = business;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			// In the MediaPlayer contract, returning false means the error is reported as not
			// handled by this listener.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
		}

		@Override
		public void onShowCustomView(View view,CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof ViewGroup) {
				ViewGroup customViewGroup = (ViewGroup) view;
				if (customViewGroup.getFocusedChild() instanceof VideoView) {

					VideoView videoView = (VideoView) customViewGroup
							.getFocusedChild();

					// The video URI is only reachable through VideoView's private field
					try {
						// If the field is absent or cannot be read, the exception goes to crash
						// reporting and no video activity starts.
						Field declaredField = VideoView.class.getDeclaredField("mUri");

						declaredField.setAccessible(true);
						Uri object = (Uri) declaredField.get(videoView);
						// A null URI starts nothing.
						if (object != null) {
							Intent intent = VideoViewActivity.createIntent(
									mActivity, object);
							startActivity(intent);
						}
					} catch (NoSuchFieldException e) {
						CrashReportUtils.reportException(e);
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						CrashReportUtils.reportException(e);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						CrashReportUtils.reportException(e);
						e.printStackTrace();
					}
				
				}
			}
		}

	}

	/**
	 * PDF links in double-quoted href attributes get an online document viewer prefix so they open
	 * in the viewer. The group (?i:pdf) matches any case, e.g. href="docs/Guide.PDF" becomes
	 * href="<prefix>docs/Guide.PDF". The "&amp;" replacement runs whether or not a PDF was found.
	 */
	private static  String formatDesc(String desc) {
		if (desc.toLowerCase(Locale.US).contains(".pdf")) {
			String googleDocLink = "http://docs.google.com/gview?embedded=true&url=";
			desc = desc.replaceAll("href=\"([^\"]*\\.(?i:pdf)[^\"]*)\"",
					"href=\"" + googleDocLink + "$1\"");
			Log.d("DD", desc);
		}
		return desc.replaceAll("&amp;", " &");

	}

	private class WebSiteWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is case-insensitive and can be anywhere in the URL. A route RouteHelper
			// cannot parse shows a toast instead of starting anything.
			if (url.toLowerCase(Locale.US).contains("tt://")) {
				try {
					Intent intent = RouteHelper.getIntentFromRoute(url, getActivity(), null);
					startActivity(intent);
				} catch (MalformendTTUrlException e) {
					Toast.makeText(getActivity(),
							getString(R.string.cannot_handle_link),
							Toast.LENGTH_SHORT).show();
				}
			} else if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
				Intent i = newEmailIntent(getActivity(), mt.getTo(),
						mt.getSubject(), mt.getBody(), mt.getCc());
				startActivity(i);
				view.reload();
			} else if (url.toLowerCase(Locale.US).contains(".pdf")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			} else {
				// Other URLs open in the in-app website screen, skipped when the fragment is
				// detached.
				if(getActivity() != null){
					Intent intent = new Intent(getActivity(), WebsiteFragmentActivity.class);
					intent.putExtra("ARGS", url);
					startActivity(intent);
				}
			}
			return true;
		}
	}

	/**
	 * EXTRA_EMAIL and EXTRA_CC take string arrays. A null cc leaves the CC extra null, and the
	 * rfc822 type limits the chooser to email handlers.
	 */
	public static Intent newEmailIntent(Context context, String address,
			String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Rebuilds the action section in place. An existing section is found by its tag; its index is
	 * recorded and the section removed. The new one goes back at that index, or is appended when
	 * the index is 0, which is also the case on first build. LinkedHashMap keeps insertion order,
	 * so check-in is always first. Nothing happens when the fragment is detached.
	 */
	protected void updateActionView(final Business business) {
		if (getActivity() != null) {
			int actionIndex = 0;

			SubtitleWithTextViews actionView = (SubtitleWithTextViews) mItemViewTextViewHolder
					.findViewWithTag(R.string.actions);
			if (actionView != null) {
				actionIndex = mItemViewTextViewHolder.indexOfChild(actionView);
				mItemViewTextViewHolder.removeView(actionView);
			}

			actionView = new SubtitleWithTextViews(mActivity);
			actionView.setTitle(getSherlockActivity().getString(R.string.actions));
			actionView.setTag(R.string.actions);

			LinkedHashMap<SubtitleTextConfig, View.OnClickListener> actionTextConfig = new LinkedHashMap<SubtitleTextConfig, View.OnClickListener>();

			// Check in
			SubtitleTextConfig updateText = new SubtitleTextConfig(
					getString(R.string.check_in), R.drawable.check, mActivity);
			actionTextConfig.put(updateText, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchUpdateActivity(business);
				}
			});

			// Favorite toggle, only for items without timings
			if (addToFavsVisible && !business.hasItemTimings()) {

				int scheduleStringResID;
				int scheduleDrawableID;

				if (business.isCurrentUserFavorite()) {
					scheduleStringResID = R.string.remove_from_my_favorite;
					scheduleDrawableID = R.drawable.fav_remove;
				} else {
					scheduleStringResID = R.string.add_to_my_favorite;
					scheduleDrawableID = R.drawable.fav_add;
				}

				SubtitleTextConfig addToFav = new SubtitleTextConfig(
						scheduleStringResID, scheduleDrawableID, mActivity);
				actionTextConfig.put(addToFav, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						performScheduleAction(business);
					}
				});
			}

			// Only the first timing is used, both for the subtitle period in mTimeZone and for the
			// calendar event.
			if (business.hasItemTimings()) {

				List<ItemTiming> listTimings = business.getItemTimings();
				mItemSubtitleTextView.setText(DateUtils.getPeriod(listTimings
						.get(0).getStartUTCDate(), listTimings.get(0)
						.getEndUTCDate(), mTimeZone));
				mItemSubtitleTextView.setVisibility(View.VISIBLE);

				// Add to calendar
				List<ItemTiming> itemTimings = business.getItemTimings();
				// Begin and end are passed as epoch milliseconds. The calendar action is added
				// only when some installed app can handle this intent.
				final Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
				calendarIntent.setType("vnd.android.cursor.item/event");
				calendarIntent.putExtra("beginTime", itemTimings.get(0)
						.getStartUTCDate().getTime());
				calendarIntent.putExtra("endTime", itemTimings.get(0)
						.getEndUTCDate().getTime());
				calendarIntent.putExtra("title", business.getName());
				calendarIntent.putExtra("description",
						business.getDescription());
				if (Utils.canIntentBeHandled(mActivity, calendarIntent)) {
					SubtitleTextConfig addToCalendar = new SubtitleTextConfig(
							R.string.details_add_to_calendar, R.drawable.cal,
							mActivity);
					actionTextConfig.put(addToCalendar, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(calendarIntent);
						}
					});
				}

				if (isMyAgendaEnabled()) {
					int scheduleStringResID;
					int scheduleDrawableID;

					if (business.isCurrentUserFavorite()) {
						scheduleStringResID = R.string.details_remove_from_my_schedule;
						scheduleDrawableID = R.drawable.sched_remove;
					} else {
						scheduleStringResID = R.string.details_add_to_my_schedule;
						scheduleDrawableID = R.drawable.sched_add;
					}

					SubtitleTextConfig addToFav = new SubtitleTextConfig(
							scheduleStringResID, scheduleDrawableID, mActivity);
					actionTextConfig.put(addToFav, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							performScheduleAction(business);
						}
					});
				}
			}

			if (business.hasBoothIdentifier()) {
				SubtitleTextConfig viewOnMap = new SubtitleTextConfig(
						R.string.view_on_map, R.drawable.message, mActivity);
				actionTextConfig.put(viewOnMap, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						performViewOnMapsOperation(business.getItemId());
					}
				});
			}

			TypedArray ratingsVisible = getResources().obtainTypedArray(
					R.array.ratings_visible);

			if (ratingsVisible.getBoolean(0, true)) {
				SubtitleWithTextViews sb = new SubtitleWithTextViews(
						mActivity);
				sb.setTitle(getString(R.string.info));
			}
			ratingsVisible.recycle();

			if (CloudConfigFileManager.isSettingEnabled(mActivity,
					CloudConfigSetting.ENABLE_RATINGS, true)) {
				SubtitleTextConfig addReview = new SubtitleTextConfig(
						R.string.rate_and_review, R.drawable.rate, mActivity);
				actionTextConfig.put(addReview, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = ItemReviewListActivity.createIntent(
								mActivity, mBusiness);
						startActivity(intent);
					}
				});
			}

			// Appears only after the survey loader has returned rows, which triggers another
			// rebuild.
			if (mSurveysVisible) {
				SubtitleTextConfig viewSurveys = new SubtitleTextConfig(
						R.string.view_surveys, R.drawable.ic_surveys,
						mActivity);
				actionTextConfig.put(viewSurveys, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = SurveyListFragmentActivity.createIntent(mActivity, businessId);
						startActivity(intent);
					}
				});
			}

			// Messaging needs the config flag, the item's own permission, and a user not in guest
			// mode; the same three gates apply to information requests.
			if (CloudConfigFileManager.isSettingEnabled(mActivity,
					CloudConfigSetting.EXHIBITOR_MESSAGING_ENABLED)
					&& business.isCanMessage() && !mGuestModeEnabled) {
				SubtitleTextConfig viewSurveys = new SubtitleTextConfig(
						R.string.request_meeting, R.drawable.ic_cal_check,
						mActivity);
				actionTextConfig.put(viewSurveys, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SendMessageDialog dialog = SendMessageDialog.createInstance(business);
						dialog.show(getFragmentManager(), "send_message_dialog");
					}
				});
			}
			
			if (CloudConfigFileManager.isSettingEnabled(mActivity,
					CloudConfigSetting.EXHIBITOR_REQUEST_INFORMATION_ENABLED)
					&& business.isCanRequestInformation() && !mGuestModeEnabled) {
				
				// The item's flag picks request or cancel, and each call flips that flag and
				// rebuilds, so the label switches after success.
				if (!business.isHasRequestedInformation()) {
					SubtitleTextConfig viewMessaging = new SubtitleTextConfig(
							R.string.request_information, R.drawable.ic_info,
							mActivity);
					actionTextConfig.put(viewMessaging, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sendInformationRequest(business);
						}
					});
				} else {
					SubtitleTextConfig viewMessaging = new SubtitleTextConfig(
							R.string.cancel_request, R.drawable.ic_info,
							mActivity);
					actionTextConfig.put(viewMessaging, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cancelInformationRequest(business);
						}
					});
				}
			}

			actionView.configureTextViews(actionTextConfig);
			if (actionIndex == 0) {
				mItemViewTextViewHolder.addView(actionView);
			} else {
				mItemViewTextViewHolder.addView(actionView, actionIndex);
			}
		}
	}

	private boolean isMyAgendaEnabled() {
		return CloudConfigFileManager.isSettingEnabled(mActivity,
				CloudConfigSetting.ENABLE_MY_AGENDA, true);
	}

	/**
	 * An unknown id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Loader<Cursor> loader = null;
		switch (id) {
		case ITEM_DETAILS_LOADER:
			loader = new CursorLoader(getActivity(),
					DDProvider.BusinessTable.buildItemCompleteUri(String
							.valueOf(businessId)), PROJECTION, null, null,
					"name COLLATE NOCASE");
			break;

		case SURVEY_LOADER:
			Uri uri = DDProvider.SurveyTable.buildSurveysForItemIdUri("" + businessId);
			// Surveys are ordered by completed_by_user ascending, then by name.
			loader = new CursorLoader(getActivity(), uri, UtilCursor.ISurveysQuery.PROJECTION, null, null,
					"surveys.completed_by_user ASC, surveys.name");
			break;

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		switch (loader.getId()) {
		case ITEM_DETAILS_LOADER:
			// Only a row that differs by equals replaces mBusiness and schedules initialization,
			// so repeat deliveries of the same data do not rebuild the screen.
			if (data != null && data.moveToFirst()) {
				Business business = Business.createBusinessFromCursor(data);

				if (mBusiness == null || !mBusiness.equals(business)) {
					mBusiness = business;
					handler.sendEmptyMessage(MSG_INITIALIZE_VIEW);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}
			break;
		case SURVEY_LOADER:
			// Any survey row makes the survey action visible and rebuilds the actions for the
			// current item.
			if (data != null && data.moveToFirst()) {
				mSurveysVisible = true;
				updateActionView(mBusiness);
			}
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Writes the item through an insert on its URI, then notifies the item, user favorites, user
	 * agenda and agenda URIs (the last two by topic id), so loaders on those URIs reload.
	 */
	private class ContentProviderTask extends AsyncTask<Business, Void, Void> {
		@Override
		protected Void doInBackground(Business... params) {
			Business business = params[0];
			Uri uri = DDProvider.BusinessTable.buildItemUri("" + business.getItemId());
			ContentResolver contentResolver = mActivity.getContentResolver();
			contentResolver.insert(uri,
					DDProvider.getContentValuesForBusiness(business, true));
			contentResolver.notifyChange(uri, null);
			contentResolver.notifyChange(
					DDProvider.BusinessTable.buildUserFavorites(), null);
			Uri myAgendaUri = DDProvider.BusinessTable.buildUserAgendaUri(""
					+ business.getTopicId());
			contentResolver.notifyChange(myAgendaUri, null);
			Uri agendaUri = DDProvider.BusinessTable.buildAgendaUri(
					"" + business.getTopicId(), null, null);
			contentResolver.notifyChange(agendaUri, null);
			return null;
		}

	}

	/**
	 * OK returns to the main activity; no negative button is set.
	 */
	private void displayNoItemFoundDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setMessage(R.string.unable_to_find_item);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.startMainActivity(mActivity);
			}
		});

		builder.show();
	}
	
	/**
	 * doCall passes no arguments; callApi sends the item id as a string. Success marks the request
	 * as sent, rebuilds the actions so the cancel option appears, and saves the row.
	 */
	private void sendInformationRequest(final Business business) {
		ApiCaller<List<Lead>> caller = new ApiCaller<List<Lead>>(
				getActivity(),
				getSherlockActivity().getString(R.string.request_information),
				R.string.sending_information_request_,
				R.string.request_sent) {

			@Override
			protected List<Lead> callApi(Object... args) throws ResponseException {
				List<Lead> response = ServerApi.sendInformationRequest("" + business.getItemId());
				return response;
			}

			@Override
			protected void onCallback(List<Lead> result, Object... args) {
				business.setHasRequestedInformation(true);
				updateActionView(business);
				updateBusiness(business);
			}
		};

		caller.doCall();
	}
	
	/**
	 * Mirrors sendInformationRequest: success clears the flag so the request action shows again,
	 * then the row is saved.
	 */
	private void cancelInformationRequest(final Business business) {
		ApiCaller<List<Lead>> caller = new ApiCaller<List<Lead>>(
				getActivity(),
				getSherlockActivity().getString(R.string.cancel_request),
				R.string.cancelling_information_request_,
				R.string.request_cancelled) {

			@Override
			protected List<Lead> callApi(Object... args) throws ResponseException {
				List<Lead> response = ServerApi.cancelInformationRequest("" + business.getItemId());
				return response;
			}

			@Override
			protected void onCallback(List<Lead> result, Object... args) {
				business.setHasRequestedInformation(false);
				updateActionView(business);
				updateBusiness(business);
			}
		};

		caller.doCall();
	}
}
