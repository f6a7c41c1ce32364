/*
 * Shows one user's profile as a list header above the inherited check-in feed, and lets the viewer
 * follow, unfollow, message or open linked profiles. onCreate settles the user id: the host
 * activity's data Uri is used first, then the ARGS Uri string, then the signed-in user from
 * StateManager. It then opens a progress dialog and asks DDService to sync that user and both
 * follow lists. onActivityCreated builds the header views, and each onResume restarts three cursor
 * loaders whose results fill the header. Follow and unfollow go through ApiCaller, write the
 * changed user back to the provider on a background task, and rebuild the actions section.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.action.TextCollector;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.SyncStatusUpdaterFragment.OnFinishedCallback;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.UserHelper;
import me.welretor.views.SubtitleTextConfig;
import me.welretor.views.SubtitleWithTextViews;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Header views are created in onActivityCreated and only filled from loader callbacks, which start
 * in onResume, so the loader handlers can rely on headerView and the count views being set.
 */
public class ProfileFragment extends CheckinFeedListFragment {
	/**
	 * Argument key for an optional activity id; onCreate reads it, and triggerDataSync adds it as
	 * a second sync parameter when present.
	 */
	public static final String ACTIVITY_ID = "ACTIVITY_ID";
	/**
	 * Key shared by two kinds of value: a user Uri string in this fragment's arguments, and a web
	 * URL in the intents sent to WebsiteFragmentActivity.
	 */
	public static final String ARGS = "ARGS";
	private static final int ANIMATION_DURATION = 400;
	private static final String IMAGE_CACHE_DIR = "images";

	/**
	 * Loader ids this fragment handles itself; any other id is passed to the superclass's loader
	 * callbacks.
	 */
	private static final int USER_DETAILS_LOADER = 400;
	private static final int FOLLOWING_COUNT_LOADER = 600;
	private static final int FOLLOWERS_COUNT_LOADER = 700;

	private boolean isFriendInitialzed = false;
	private LayoutInflater viewInflater;
	private ImageView profileImage;
	private Intent intent;
	private View headerView;
	private View mProfileLayout;
	private LinearLayout mProfileTextViewsHolderLayout;

	private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;
	private ProgressDialog mDialog;

	/**
	 * Read once in onActivityCreated; it decides whether the info section gets a badges entry.
	 */
	private boolean btnBadgesVisible;

	private ViewGroup mExpandableView;
	private View mCollapseButton;
	private View mExpandButton;

	private View mFollowingMultilineCountView;
	private View mFollowersMultilineCountView;

	private String mActivityId;
	private Activity mActivity;

	/**
	 * Resolved in onCreate and used by every sync request, loader Uri, launch intent and the
	 * options menu check.
	 */
	private int userId;

	/**
	 * Holds the signed-in user when no Uri was supplied, and is replaced by updateUser each time
	 * user details load; getUser and unFollowUser read it.
	 */
	private User user;

	/**
	 * onCreate reads the id back from this Uri's last path segment with Integer.parseInt, so the
	 * built Uri must end in the numeric id. ACTIVITY_ID is not set here, so mActivityId stays null
	 * for instances made this way.
	 */
	public static Fragment createProfileFragmentInstance(int userId) {
		Fragment fragment = new ProfileFragment();

		Bundle bundle = new Bundle();
		bundle.putString(
				ARGS,
				DDProvider.UserTable.buildGetByUserId(String.valueOf(userId))
						.toString());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public ArrayList<HashMap<String, Fragment>> createFragmentListNavigationMap(
			Context context) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();

		// getArguments() must be non-null here, which createProfileFragmentInstance guarantees; if
		// the key is absent, mActivityId is null and the sync sends only the user id.
		mActivityId = getArguments().getString(ACTIVITY_ID);

		// This intent's data Uri, when present, also overrides the query Uri of all three loaders
		// in onCreateLoader.
		intent = BaseNavigationDrawerFragmentActivity
				.fragmentArgumentsToIntent(getArguments());

		setHasOptionsMenu(true);

		// The host activity's data Uri wins over the ARGS argument; ARGS is parsed only when the
		// activity carries no data.
		Uri uri = getActivity().getIntent().getData();

		if (uri == null) {
			String args = intent.getStringExtra(ARGS);
			if (args != null) {
				uri = Uri.parse(args);
			}
		}

		// Without any Uri the profile is the signed-in user's. Otherwise the last path segment
		// must be numeric, or parseInt throws NumberFormatException; for example, a Uri ending in
		// "42" gives userId 42.
		if (uri == null) {
			user = StateManager.getUser(getActivity());
			userId = user.getUserId();
		} else {
			userId = Integer.parseInt(uri.getLastPathSegment());
		}

		Log.d("DD", "userId " + userId);

		// The dialog is closed when the user row first loads, when the sync reports an error, or
		// in onDestroy. Cancelling it with back finishes the whole activity.
		showProgressDialog();

		// Start background fragment to updated userdata and handle sync
		// service callback
		if (mSyncStatusUpdaterFragment == null) {
			// A fragment with no UI (added with an empty tag) that relays the sync service's
			// status; only onError acts, by closing the progress dialog so a failed sync does not
			// leave it spinning.
			mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
			mSyncStatusUpdaterFragment
					.setCallback(new OnFinishedCallback() {

						@Override
						public void onSuccess(Bundle resultData) {

						}

						@Override
						public void onRunning() {

						}

						@Override
						public void onError(Bundle resultData) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					});
			getFragmentManager().beginTransaction()
					.add(mSyncStatusUpdaterFragment, "").commit();
			// Both branches start the same sync; the only difference is whether the status
			// fragment had to be created and added first.
			triggerDataSync(mSyncStatusUpdaterFragment);
		} else {
			triggerDataSync(mSyncStatusUpdaterFragment);
		}

		// Invalidate the options menu so the update item's visibility is
		// refreshed
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// restartLoader, not initLoader, so every return to the fragment queries the provider
		// again instead of reusing the last cursors.
		getLoaderManager().restartLoader(USER_DETAILS_LOADER, null, this);
		getLoaderManager().restartLoader(FOLLOWERS_COUNT_LOADER, null, this);
		getLoaderManager().restartLoader(FOLLOWING_COUNT_LOADER, null, this);
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the fragment, and clearing the field
		// stops any later callback from touching it.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Sends one "getUserById" request. Its parameter list is [userId] or [userId, mActivityId];
	 * for example, userId 42 with activity id "a1" gives [42, "a1"]. It then also queues the two
	 * follow-list syncs.
	 */
	private void triggerDataSync(
			SyncStatusUpdaterFragment syncStatusUpdaterFragment) {

		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(),
				DDService.class);
		intent.putExtra(DDService.METHOD_NAME, "getUserById");

		ArrayList<Object> params = new ArrayList<Object>();
		params.add(userId);

		if (mActivityId != null) {
			params.add(mActivityId);
		}

		intent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(intent);

		updateFollowCounts();
	}

	/**
	 * Both requests carry the same single-element list [userId], each tagged with its own method
	 * name for DDService.
	 */
	private void updateFollowCounts() {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(userId);

		Intent userFollowedByIntent = new Intent(Intent.ACTION_SYNC, null,
				getActivity(), DDService.class);
		userFollowedByIntent.putExtra(DDService.METHOD_NAME,
				"getUserFollowedBy");
		userFollowedByIntent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(userFollowedByIntent);

		Intent userFollowingIntent = new Intent(Intent.ACTION_SYNC, null,
				getActivity(), DDService.class);
		userFollowingIntent.putExtra(DDService.METHOD_NAME,
				"getUserFollowing");
		userFollowingIntent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(userFollowingIntent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		viewInflater = getActivity().getLayoutInflater();
		// The header is inflated without a parent and later attached to the list with
		// addHeaderView, so layout params come from the list rather than a container.
		headerView = viewInflater.inflate(
				R.layout.profile_details_listview_header, null);
		mProfileLayout = headerView.findViewById(R.id.profile_layout);

		int linkColor = UIUtils.getLinkTextColor(mActivity);
		headerView.findViewById(R.id.activity_seperator).setBackgroundDrawable(
				new ColorDrawable(linkColor));

		TextView activityTextView = (TextView) headerView
				.findViewById(R.id.activity_text);
		activityTextView.setTextColor(linkColor);

		mExpandableView = (ViewGroup) headerView
				.findViewById(R.id.expandable_view_profile_details_linearLayout);
		mExpandButton = headerView
				.findViewById(R.id.expand_button_profile_details_textView);
		mCollapseButton = headerView
				.findViewById(R.id.collapse_button_profile_details_textView);

		mFollowersMultilineCountView = headerView
				.findViewById(R.id.followers_profile_multiline_count_view);
		mFollowingMultilineCountView = headerView
				.findViewById(R.id.following_profile_multiline_count_view);

		// Page ids 0 (followers) and 1 (following) are passed to ConnectionsFragmentActivity so it
		// opens on the matching page.
		initMultilineCountView(mFollowersMultilineCountView, getContext()
				.getString(R.string.followers), 0);
		initMultilineCountView(mFollowingMultilineCountView, getContext()
				.getString(R.string.following), 1);

		// The expand and collapse buttons swap with INVISIBLE, which keeps their space, while the
		// expandable content uses GONE so it takes no space when collapsed.
		mExpandButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mExpandButton.setVisibility(View.INVISIBLE);
				mCollapseButton.setVisibility(View.VISIBLE);
				mExpandableView.setVisibility(View.VISIBLE);
			}
		});

		mCollapseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCollapseButton.setVisibility(View.INVISIBLE);
				mExpandButton.setVisibility(View.VISIBLE);

				mExpandableView.setVisibility(View.GONE);
			}
		});

		profileImage = (ImageView) headerView
				.findViewById(R.id.profile_details_imageView);

		btnBadgesVisible = CloudConfigFileManager.isSettingEnabled(mActivity,
				CloudConfigSetting.SHOW_USER_BADGES);
		mProfileTextViewsHolderLayout = (LinearLayout) headerView
				.findViewById(R.id.profile_textViewsHolder_linearLayout);

		SubtitleWithTextViews sb = new SubtitleWithTextViews(mActivity);
		sb.setTitle(getString(R.string.info));

		// A LinkedHashMap keeps insertion order, so badges, when enabled, are listed before
		// friends.
		LinkedHashMap<SubtitleTextConfig, OnClickListener> infoMap = new LinkedHashMap<SubtitleTextConfig, OnClickListener>();

		if (btnBadgesVisible) {

			SubtitleTextConfig sbTextConfig = new SubtitleTextConfig(
					getContext().getString(R.string.badges),
					R.drawable.badge, mActivity);

			OnClickListener badgesClickListner = new OnClickListener() {

				@Override
				public void onClick(View v) {
					launchBadgesActivity();
				}
			};
			infoMap.put(sbTextConfig, badgesClickListner);
		}

		SubtitleTextConfig sbConnections = new SubtitleTextConfig(getContext()
				.getString(R.string.friends), R.drawable.connection,
				mActivity);

		OnClickListener friendsClickListner = new OnClickListener() {

			@Override
			public void onClick(View v) {
				launchConnectionsActivity();
			}
		};

		infoMap.put(sbConnections, friendsClickListner);

		sb.configureTextViews(infoMap);
		mProfileTextViewsHolderLayout.addView(sb);

		// isSelectable is false, so tapping the header is not handled as a list item click.
		getListView().addHeaderView(headerView, null, false);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Makes the whole count view a button that opens the connections screen on pageId; the count
	 * text itself is filled later by onLoadFinished.
	 */
	private void initMultilineCountView(View v, String title,
			final int pageId) {
		TextView titleView = (TextView) v
				.findViewById(R.id.title_multiline_count_view_textView);
		v.setClickable(true);
		v.setBackgroundResource(R.drawable.button_background_state);

		titleView.setText(title);

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchConnectionsActivity(pageId);
			}
		});
	}

	/**
	 * Runs on every user-details load, so each section it adds must be removed or replaced first.
	 * The actions section is built only when the profile belongs to someone other than the
	 * signed-in user.
	 */
	protected void initializeUserInfo(User user) {
		setFlockActionBarTitle(user.createUserViewName());

		if (user.getUserId() != StateManager.getUserId(getActivity())) {
			// Choose the right config for the user
			initializeWithDifferentUser(user);
		}

		updateUser(user);

		boolean isSocial = false;

		// make sure we delete the links layout before we get to build it again
		View view = mProfileTextViewsHolderLayout
				.findViewWithTag(R.string.links);
		if (view != null) {
			mProfileTextViewsHolderLayout.removeView(view);
		}

		LinkedHashMap<SubtitleTextConfig, OnClickListener> socialConfigMap = new LinkedHashMap<SubtitleTextConfig, OnClickListener>();

		// Each network adds one entry, in the order Twitter, Facebook, LinkedIn. When none
		// applies, no links section is added at all.
		if (!StringUtils.isEmpty(user.getTwitterUserName())) {
			initializeTwitterButton(user, socialConfigMap);
			isSocial = true;
		}

		if (!StringUtils.isEmpty(user.getFacebookUserId())) {
			initaializeFaceBookButton(user, socialConfigMap);
			isSocial = true;
		}

		// LinkedIn needs both the OAuth connection flag and a non-empty id; the other two networks
		// need only a non-empty id or name.
		if (user.isOAuthConnectedToLinkedIn()
				&& !StringUtils.isEmpty(user.getLinkedInId())) {
			initaializeLinkedInButton(user, socialConfigMap);
			isSocial = true;
		}

		if (isSocial) {
			SubtitleWithTextViews socialLinksView = new SubtitleWithTextViews(
					mActivity);
			socialLinksView.setTag(R.string.links);
			socialLinksView.setTitle(getContext().getString(R.string.links));
			socialLinksView.configureTextViews(socialConfigMap);
			mProfileTextViewsHolderLayout.addView(socialLinksView);
		}
	}

	public User getUser() {
		return user;
	}

	/**
	 * Builds the title line from title and company. Title "Engineer" with company "Acme" gives
	 * "Engineer" + " at-string " + "Acme"; company alone gives "Acme"; title alone gives
	 * "Engineer". If both are empty, the text view is hidden.
	 */
	protected void updateUser(User user) {
		StringBuilder titleBuilder = new StringBuilder();

		this.user = user;
		TextView txtName, txtTitle;
		txtName = (TextView) headerView
				.findViewById(R.id.name_profile_details_textView);
		txtTitle = (TextView) headerView
				.findViewById(R.id.job_title_profile_details_textView);

		txtName.setText(UserHelper.createUserFullName(user));

		if (!StringUtils.isEmpty(user.getTitle())) {
			titleBuilder.append(user.getTitle());
		}

		if (!StringUtils.isEmpty(user.getCompany())) {
			if (!StringUtils.isEmpty(user.getTitle())) {
				titleBuilder.append(" " + getString(R.string._at_) + " ");
			}

			titleBuilder.append(user.getCompany());
		}

		if (StringUtils.isEmpty(titleBuilder.toString())) {
			txtTitle.setVisibility(View.INVISIBLE);
		} else {
			txtTitle.setText(titleBuilder.toString());
		}

		WebView bioWebView = (WebView) headerView
				.findViewById(R.id.bio_profile_details_webText);

		// The bio is skipped when it is empty or is exactly "<br/>" in any case. Otherwise its
		// HTML entities are unescaped and the result is rendered as HTML, with plugins and
		// JavaScript turned off first.
		if (!StringUtils.isEmpty(user.getBio())
				&& !user.getBio().equalsIgnoreCase("<br/>")) {
			bioWebView.setVisibility(View.VISIBLE);

			initWebView(bioWebView);

			bioWebView.loadData(StringEscapeUtils.unescapeHtml(user.getBio()),
					"text/html", "UTF-8");

			headerView.findViewById(R.id.bio_divider_profile_details_view)
					.setVisibility(View.VISIBLE);
		}

		// A missing URL shows the error drawable. Otherwise the resized full-scale URL is used
		// only if it starts with "http"; if not, the raw stored URL is loaded instead.
		if (StringUtils.isEmpty(user.getImageUrl())) {
			profileImage.setImageResource(R.drawable.spinner_error);
		} else {
			ImageFetcher mFetcher = WelreTorApplication
					.getFullImageFetcher(getActivity());

			String imageUrl = Utils.formatFullScaleImageSizeUrl(
					user.getImageUrl(), mActivity);
			if (!imageUrl.startsWith("http")) {
				imageUrl = user.getImageUrl();
			}

			ImageLoader.loadImage(mContext, profileImage, mFetcher, imageUrl,
					R.dimen.profile_image_height,
					ImageLoader.PicassoScaleOptions.CENTER_CROP);
		}

	}

	/**
	 * Must run before loadData so the user-supplied bio HTML renders without plugins or scripts.
	 */
	private void initWebView(WebView userBioWebView) {
		userBioWebView.getSettings().setPluginsEnabled(false);
		userBioWebView.getSettings().setJavaScriptEnabled(false);
	}

	/**
	 * Replaces the actions section, which holds the follow or unfollow entry and, optionally, the
	 * message entry. The section is reinserted at the old view's position; if the old view was
	 * absent or at index 0, the new one is appended at the end instead. For example, old index 2
	 * gives a reinsert at 2, and old index 0 puts the section last.
	 */
	protected void initializeWithDifferentUser(User user) {
		SubtitleWithTextViews actionView = (SubtitleWithTextViews) mProfileTextViewsHolderLayout
				.findViewWithTag(R.string.actions);
		int index = 0;

		LinkedHashMap<SubtitleTextConfig, OnClickListener> actionConfig = new LinkedHashMap<SubtitleTextConfig, OnClickListener>();

		Log.d("DD", "user following "
				+ user.isFollowedByCurrentUser());
		initializeConnectionButton(user, actionConfig);

		// Messaging appears only when the cloud setting is on and the viewed user accepts
		// messages.
		if (CloudConfigFileManager.isSettingEnabled(mActivity,
				CloudConfigSetting.MESSAGING_ENABLED) && user.isWantsMessage()) {
			initializeMailBtn(user, actionConfig);
		}

		if (actionView != null) {
			index = mProfileTextViewsHolderLayout.indexOfChild(actionView);
			mProfileTextViewsHolderLayout.removeView(actionView);
		}

		actionView = new SubtitleWithTextViews(mActivity);
		actionView.setTag(R.string.actions);
		if (index != 0) {
			mProfileTextViewsHolderLayout.addView(actionView, index);
		} else {
			mProfileTextViewsHolderLayout.addView(actionView);
		}
		actionView.setTitle(getContext().getString(R.string.actions));
		actionView.configureTextViews(actionConfig);

	}

	protected void launchBadgesActivity() {
		Intent badgesIntent = BadgesFragmentActivity
				.createBadgesFragmentIntent(userId, mActivity);
		startActivity(badgesIntent);
	}

	protected void launchConnectionsActivity() {
		Intent intent = ConnectionsFragmentActivity
				.createConnectionsActivityIntent(String.valueOf(userId),
						mActivity);
		startActivity(intent);
	}

	protected void launchConnectionsActivity(final int pageId) {
		Intent intent = ConnectionsFragmentActivity
				.createConnectionsActivityIntent(String.valueOf(userId),
						mActivity, pageId);
		startActivity(intent);
	}

	/**
	 * The userId parameter shadows the field. doCall(userId) passes it on as args[0], which
	 * callApi casts back to Integer. On success the server's returned user is stored and drives
	 * the rebuilt actions, so the button flips to unfollow.
	 */
	protected void followUser(final int userId) {

		ApiCaller<User> caller = new ApiCaller<User>(getActivity(),
				getContext().getString(R.string.invite),
				R.string.following_user_, R.string._you_are_now_following_this_user) {
			@Override
			protected User callApi(Object... args)
					throws me.welretor.api.services.ResponseException {
				return ServerApi.followUser((Integer) args[0]);
			}

			@Override
			protected void onCallback(User result, Object... args) {
				super.onCallback(result, args);
				new ContentProviderTask(mActivity).execute(result);
				new ConnectionsUpdateProviderTask(mActivity).execute(result);
				initializeWithDifferentUser(result);

			};
		};

		caller.doCall(userId);

	}

	/**
	 * Unlike followUser, callApi uses the captured userId, and doCall passes no args. On success
	 * the local user object is marked as not followed, stored, and used to rebuild the actions, so
	 * the button flips back to follow.
	 */
	protected void unFollowUser(final int userId) {
		ApiCaller<String> apiCaller = new ApiCaller<String>(getActivity(),
				getContext().getString(R.string.unfollow_user),
				R.string.unfollowing_user_, R.string.user_unfollowed) {

			@Override
			protected String callApi(Object... args)
					throws me.welretor.api.services.ResponseException {
				return ServerApi.unfollowUser(userId);
			}

			@Override
			protected void onCallback(String result, Object... args) {
				super.onCallback(result, args);

				ProfileFragment.this.user.setFollowedByCurrentUser(false);
				new ContentProviderTask(mActivity).execute(user);
				new ConnectionsUpdateProviderTask(mActivity).execute(user);
				initializeWithDifferentUser(user);
			}
		};

		apiCaller.doCall();

	}

	/**
	 * The argument order matters: sender (the signed-in user's id), recipient (the shown user's
	 * id), then the text. callApi casts args[0..2] in that same order.
	 */
	private void mailUser(int resBefore, int resAfter, String mailMessage) {
		ApiCaller<String> apiCaller = new ApiCaller<String>(getActivity(),
				getContext().getString(R.string.send_email), resBefore,
				resAfter) {

			@Override
			protected String callApi(Object... args)
					throws me.welretor.api.services.ResponseException {
				return ServerApi.mailUser((Integer) args[0], (Integer) args[1],
						(String) args[2]);
			}

			@Override
			protected void onCallback(String result, Object... args) {
				super.onCallback(result, args);
			}
		};

		apiCaller.doCall(StateManager.getUserId(getActivity()), getUser()
				.getUserId(), mailMessage);

	}

	private void initializeMailBtn(User result,
			LinkedHashMap<SubtitleTextConfig, OnClickListener> actionConfig) {
		SubtitleTextConfig privateMessageConfig = new SubtitleTextConfig(
				R.string.send_private_message, R.drawable.message, mActivity);
		// Tapping the entry opens a text prompt; the message is sent only after the prompt returns
		// the collected text.
		actionConfig.put(privateMessageConfig, new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextCollector textCollector = new TextCollector(getActivity()) {
					@Override
					protected void onTextCollected(String shoutMessage) {
						super.onTextCollected(shoutMessage);
						mailUser(R.string.profile_mail,
								R.string.profile_mail_sent, shoutMessage);
					}
				};
				textCollector.show(R.string.profile_mail_shouter_title,
						R.string.profile_mail_shouter_done,
						R.string.profile_mail_shouter_cancel);
			}
		});
	}

	/**
	 * The label and icon reflect the follow state when the section is built, but the click handler
	 * checks user.isFollowedByCurrentUser() again at tap time to choose the call.
	 */
	private void initializeConnectionButton(final User user,
			LinkedHashMap<SubtitleTextConfig, OnClickListener> actionConfig) {

		int drawableId;
		int message;

		if (user.isFollowedByCurrentUser()) {
			drawableId = R.drawable.remove;
			message = R.string.unfollow;
		} else {
			drawableId = R.drawable.follow;
			message = R.string.follow;
		}

		SubtitleTextConfig connectionConfig = new SubtitleTextConfig(message,
				drawableId, mActivity);
		actionConfig.put(connectionConfig, new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (user.isFollowedByCurrentUser()) {
					unFollowUser(user.getUserId());
				} else {
					followUser(user.getUserId());
				}
			}
		});

	}

	private void initializeTwitterButton(final User user,
			LinkedHashMap<SubtitleTextConfig, OnClickListener> socialTextViewsConfigMap) {

		final String twitterUserName = user.getTwitterUserName();

		SubtitleTextConfig privateMessageConfig = new SubtitleTextConfig(
				R.string.view_twitter_profile, R.drawable.twitter, mActivity);
		socialTextViewsConfigMap.put(privateMessageConfig,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (twitterUserName != null) {

							// Process twitter url
							String url = "https://twitter.com/"
									+ twitterUserName;
							Intent mTwitterIntent = new Intent(getActivity(),
									WebsiteFragmentActivity.class);
							mTwitterIntent.putExtra(ARGS, url);
							startActivity(mTwitterIntent);
						}
					}
				});

	}

	private void initaializeFaceBookButton(final User user,
			LinkedHashMap<SubtitleTextConfig, OnClickListener> socialTextViewsConfigMap) {
		final String facebookId = user.getFacebookUserId();

		SubtitleTextConfig privateMessageConfig = new SubtitleTextConfig(
				R.string.view_facebook_profile, R.drawable.facebook, mActivity);
		socialTextViewsConfigMap.put(privateMessageConfig,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (facebookId != null) {

							// Process facebook url
							String url = "https://facebook.com/" + facebookId;
							Log.d("DD", "facebook url "
									+ url);
							Intent mFbIntent = new Intent(getActivity(),
									WebsiteFragmentActivity.class);
							mFbIntent.putExtra(ARGS, url);
							startActivity(mFbIntent);
						}
					}
				});
	}

	private void initaializeLinkedInButton(final User user,
			LinkedHashMap<SubtitleTextConfig, OnClickListener> socialTextViewsConfigMap) {
		// The app id is fetched once, when the button is built, and both ids are captured in the
		// click listener.
		final String linkedInId = user.getLinkedInId();
		final String linkedInAppId = WelreTorApplication.getInstance()
				.getLinkedInAppId();
		SubtitleTextConfig privateMessageConfig = new SubtitleTextConfig(
				R.string.view_linkedin_profile, R.drawable.linkedin, mActivity);
		socialTextViewsConfigMap.put(privateMessageConfig,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (linkedInId != null) {

							// Process linkedin url
							String url = String.format(
									"https://www.linkedin.com/x/profile/%s/%s",
									linkedInAppId, linkedInId);
							Intent intent = new Intent(getActivity(),
									WebsiteFragmentActivity.class);
							intent.putExtra(ARGS, url);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Each of the three loaders falls back to an id-based Uri built from userId only when the
	 * arguments intent has no data Uri. All three use the same projection and sort by last name
	 * (case-insensitive), then user_id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case USER_DETAILS_LOADER:
			Uri userUri = intent.getData();

			if (userUri == null) {
				userUri = DDProvider.UserTable.buildGetByUserId(String
						.valueOf(userId));
			}

			return new CursorLoader(getActivity(), userUri,
					UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
					"last_name COLLATE NOCASE, user_id");

		case FOLLOWING_COUNT_LOADER:

			Uri followingUri = intent.getData();

			if (followingUri == null) {
				followingUri = DDProvider.UserTable.buildUserFollowingUri(String
						.valueOf(userId));
			}

			return new CursorLoader(getActivity(), followingUri,
					UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
					"last_name COLLATE NOCASE, user_id");
		case FOLLOWERS_COUNT_LOADER:
			Uri followersUri = intent.getData();

			if (followersUri == null) {
				followersUri = DDProvider.UserTable
						.buildUserFollowedByUri(String.valueOf(userId));
			}

			return new CursorLoader(getActivity(), followersUri,
					UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
					"last_name COLLATE NOCASE, user_id");

		default:
			return super.onCreateLoader(id, args);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The three own loaders keep no reference to their cursors, so there is nothing to release
		// on reset; only other ids go to the superclass.
		switch (loader.getId()) {
		case USER_DETAILS_LOADER:
			break;
		case FOLLOWING_COUNT_LOADER:
			break;
		case FOLLOWERS_COUNT_LOADER:
			break;
		default:
			super.onLoaderReset(loader);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		// Only the first row is read. The progress dialog is closed only when a row exists, so an
		// empty result leaves it open until the sync fails or the user cancels.
		case USER_DETAILS_LOADER:
			if (data != null) {
				if (data.moveToFirst()) {
					User user = User.createUserFromCursor(data);
					initializeUserInfo(user);

					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}

			break;
		// The count shown is the number of rows the cursor returns; for example, a cursor with 5
		// followed users shows "5".
		case FOLLOWING_COUNT_LOADER:
			if (data != null) {
				((TextView) mFollowingMultilineCountView
						.findViewById(R.id.count_multiline_count_view_textView))
						.setText(String.valueOf(data.getCount()));
			}
			break;

		case FOLLOWERS_COUNT_LOADER:
			if (data != null) {
				((TextView) mFollowersMultilineCountView
						.findViewById(R.id.count_multiline_count_view_textView))
						.setText(String.valueOf(data.getCount()));
			}

			break;
		default:
			super.onLoadFinished(loader, data);
		}

	}

	@Override
	public void updateCustomEmptyView(boolean showLoading) {

	}

	@Override
	protected void createCustomEmptyView() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.update_menu_items, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menu_update);

		if (menuItem != null) {
			// The update item is shown only on the signed-in user's own profile, because it opens
			// the profile editor.
			if (StateManager.getUserId(getActivity()) == userId) {
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Launches the profile editor and still lets the superclass see the item.
		if (item.getItemId() == R.id.menu_update) {
			Intent intent = ProfileFillerActivity.createIntent(mActivity);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	private void showProgressDialog() {

		// The title and message use the same loading string.
		mDialog = ProgressDialog.show(
				getActivity(),
				getSherlockActivity().getString(R.string.loading_),
				getActivity().getString(R.string.loading_));

		// Back cancels the dialog but touches outside it do not. The cancel handler checks
		// getActivity() because the fragment may already be detached.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

	}

	/**
	 * Writes the first user passed in to the provider row at its id-based Uri, off the UI thread,
	 * then notifies observers of that Uri so queries watching it can reload.
	 */
	class ContentProviderTask extends AsyncTask<User, Void, Void> {

		private Context context;

		ContentProviderTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(User... params) {
			Uri uri = DDProvider.UserTable.buildGetByUserId(String
					.valueOf(params[0].getUserId()));
			ContentValues values = User.getContentValuesForUser(params[0]);

			context.getContentResolver().insert(uri, values);
			context.getContentResolver().notifyChange(uri, null);
			return null;
		}

	}

}
