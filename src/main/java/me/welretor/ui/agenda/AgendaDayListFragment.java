/*
 * Shows one day of an event agenda as a list read through a CursorLoader, scrolls to the first
 * item that has not yet ended, and lets a signed-in user add items to or remove them from their
 * own agenda. createInstance packs the list id and the day into the arguments. onCreate parses
 * them and reads the event time zone and fallback icon, onActivityCreated starts the loader, and
 * onLoadFinished hands the cursor to the adapter whose bindView fills each row. A tap on a row's
 * schedule button calls the server, then updates the row, writes the item back to the content
 * provider on a background task and asks AgendaAlarmService to create or cancel its alarm.
 */
package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Business;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class AgendaDayListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument key for the day as "yyyy-MM-dd"; the list id travels under "ARGS" and the fallback
	 * icon name under "icon".
	 */
	private static final String DAY_ARGS = "day_args";

	/**
	 * Non-greedy and case-insensitive, so each img tag is removed on its own before Html.fromHtml
	 * turns a description into plain text.
	 */
	private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);

	/**
	 * Horizontal list padding in dp, turned into pixels by getListViewPadding.
	 */
	private static final int LIST_PADDING = 12;

	/**
	 * onCreateLoader builds a loader only for this id and returns null for any other.
	 */
	private static final int AGENDA_LIST_FRAGMENT_IDENTIFIER = 110;

	public static final int REQUEST_CODE = 100;
	
	/**
	 * Time zone id from the event config; it stays null when no config is found, and the loader
	 * then falls back to the device zone.
	 */
	private String mEventTimeZone;

	private CursorAdapter mCursorAdapter;

	private ListView mListView;
	private Drawable mErrorIcon;

	private ImageFetcher mImageFetcher;

	private TextView mEmptyView;

	private String mListId;

	private Date mDate;

	private ProgressBar mLoadingView;
	
	/**
	 * Remembered so ContentProviderTask can notify the exact query this list is showing after a
	 * favorite changes.
	 */
	private Uri mCursorUri;

	public static AgendaDayListFragment createInstance(String link, 
			String day, Bundle argsBundle) {
		AgendaDayListFragment agendaDayListFragment = new AgendaDayListFragment();
		// The caller's bundle is copied, so adding the list id and day does not change it.
		Bundle bundle = new Bundle(argsBundle);
		bundle.putString("ARGS", link);
		bundle.putString(DAY_ARGS, day);
		agendaDayListFragment.setArguments(bundle);
		return agendaDayListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = WelreTorApplication.getThumNailImageFetcher(getActivity());
		if (getArguments() != null) {
			mListId = getArguments().getString("ARGS");
		}
		String dateString = getArguments().getString(DAY_ARGS);
		// Without an event config both the time zone and the error icon stay null, and images then
		// load with no fallback drawable.
		Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
		if(admin != null) {
			mEventTimeZone = admin.getTimeZone();
			try {
				mErrorIcon = CloudConfigFileManager.readImageFromAssetsZip(getArguments().getString("icon"), getActivity(), CloudConfigFileManager.ImageType.GRID);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AgendaDayViewFragment", "Unable to get error icon ", e);
			}
		}

		if(dateString != null) {
			try {
				// Parsed in the device time zone, so mDate is local midnight of that day; a failed
				// parse leaves mDate null and the loader then queries with start and end both set
				// to the current time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				mDate = sdf.parse(dateString);
			} catch (Exception e) {
				Log.e("DD"," Error in parsing date ",e);
			}

		}
		// Built here so onCreateView can attach it before any data arrives.
		mCursorAdapter = createCursorAdapter();
	}


	public void loadData() {
		// restartLoader drops any earlier loader, so onCreateLoader runs again with the current
		// mDate and time zone.
		getLoaderManager().restartLoader(AGENDA_LIST_FRAGMENT_IDENTIFIER, null, AgendaDayListFragment.this);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started only once the activity exists, because onCreateLoader passes getActivity() to
		// the CursorLoader.
		loadData();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = (View) inflater.inflate(R.layout.generic_listview, container, false);
		mLoadingView = (ProgressBar) root.findViewById(R.id.loading_progressBar);
		mLoadingView.setVisibility(View.VISIBLE);
		mListView = (ListView) root.findViewById(android.R.id.list);
		// A transparent divider of zero height removes the separators between rows.
		mListView.setDivider(getResources().getDrawable(R.color.transparent));
		mListView.setDividerHeight(0);
		int listPadding = getListViewPadding();

		mListView.setPadding(listPadding, 0, listPadding, 0);

		mListView.setAdapter(mCursorAdapter);
		mEmptyView = (TextView) root.findViewById(android.R.id.empty);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list and empty text start hidden while the spinner from onCreateView is showing.
		mEmptyView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	public int getListViewPadding() {
		final float scale = getResources().getDisplayMetrics().density;
		// dp to pixels, rounded by adding 0.5 before truncating: 12 dp at density 1.5 gives 18.5,
		// which becomes 18; at density 2.0 it gives 24.5, which becomes 24.
		int listPadding = (int) (LIST_PADDING * scale + 0.5f);
		return listPadding;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (id == AGENDA_LIST_FRAGMENT_IDENTIFIER ) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			Date start = new Date();
			Date end = new Date();
			if(mDate != null) {
				// Shift the day bounds from the device time zone to the event time zone
				int offsetFromGMT = TimeZone.getDefault().getOffset(mDate.getTime());
				TimeZone eventTimeZone = mEventTimeZone != null ? TimeZone.getTimeZone(mEventTimeZone) : TimeZone.getDefault();
				// The event offset is measured at the current instant, because start still holds
				// new Date() at this point.
				int offsetFromGMTToEventTimeZone = eventTimeZone.getOffset( start.getTime()) * -1;
				// totalOffset is the device offset minus the event offset. With the device at
				// UTC+2 and the event at UTC-5 it is 2h + 5h = 7h, so local midnight (22:00 UTC
				// the day before) moves to 05:00 UTC, which is midnight in the event zone.
				int totalOffset = offsetFromGMT + offsetFromGMTToEventTimeZone;
				start = DateUtils.truncate(mDate, Calendar.DAY_OF_MONTH);
				cal.setTime(start);
				// Adding milliseconds does not depend on the calendar's GMT zone; it only moves
				// the instant.
				cal.add(Calendar.MILLISECOND, totalOffset);
				start = cal.getTime();
				end = DateUtils.ceiling(mDate, Calendar.DAY_OF_MONTH);
				// ceiling gives the next local midnight, and subtracting 1 ms makes the day end at
				// 23:59:59.999, which is then shifted by the same offset.
				end = DateUtils.addMilliseconds(end, -1);
				cal.setTime(end);
				cal.add(Calendar.MILLISECOND, totalOffset);
				end = cal.getTime();
			}
			// The URI carries the list id and both bounds, and CursorLoader re-queries whenever
			// this URI is notified.
			mCursorUri = DDProvider.BusinessTable.buildAgendaUri(mListId, start, end);
			loader = new CursorLoader(getActivity(), mCursorUri, 
					UtilCursor.IAgendaQuery.PROJECTION, null, null, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader owns the old cursor, so swapCursor is used rather than changeCursor, which
		// would close it.
		mCursorAdapter.swapCursor(data);
		mCursorAdapter.notifyDataSetChanged();
		mLoadingView.setVisibility(View.GONE);
		// Runs on every load, including reloads caused by a favorite change, so the list jumps
		// back to the current event.
		scrollToCurrentEvent(data);
	}

	/**
	 * Counts the leading rows whose end time in column 8 is already past and stops at the first
	 * row that has no end time (0) or has not ended. With rows ending past, past, future, pos is
	 * 2. If every row has ended, pos equals the count and nothing scrolls.
	 */
	private void scrollToCurrentEvent(Cursor data) {
		int pos = 0;
		if(data.moveToFirst()) {
			do {
				long endTime = data.getLong(8);
				if(endTime > 0 && me.welretor.util.DateUtils.isInPast(new Date(endTime))) {
					pos += 1;
				} else {
					break;
				}
			} while(data.moveToNext());
			if(data.getCount() != pos && getListView() != null && getActivity() != null) {
				if(UIUtils.isHoneycombOrGreater()) {
					// Leaves an 8 dp gap above the target row and animates over 50 ms; older
					// platforms jump straight to the row.
					getListView().smoothScrollToPositionFromTop(pos, UIUtils.convertDPtoPX(8, getActivity()),50);
				} else {
					getListView().setSelection(pos);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so the reset cursor is no longer read.
		mCursorAdapter.swapCursor(null);

	}

	protected CursorAdapter createCursorAdapter() {
		return new CursorAdapter(getActivity(), null, 0) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view = AgendaDayListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.agenda_list_item, parent, false);
				View container = view.findViewById(R.id.generic_list_item_container);
				container.setBackgroundDrawable(getResources().getDrawable(R.drawable.v3_button_background_no_border));
				return view;
			}

			@Override
			public void bindView(final View view, Context context, Cursor cursor) {
				// The position is captured at bind time; since views are recycled, each bind
				// replaces the row's click listener with one for its new position.
				final int position = cursor.getPosition();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startItemOnClickActivity(getListView(), view, position, 0);				
					}
				});
				// One Business per binding, shared by the row's listeners, so a tap acts on the
				// item the row currently shows.
				final Business business = Business.createBusinessForAgendaListCursor(cursor);
				getViewImpl(view, context, business);
				String colors = business.getColors();
				// Comma-separated colors, each drawn as one equal-height stripe (height 0, weight
				// 1). removeAllViews stops stripes from piling up on recycled rows, and invalid
				// color strings are logged and skipped.
				String[] colorArray = StringUtils.split(colors, ",");
				LinearLayout colorIndicatorLayout = (LinearLayout) view.findViewById(R.id.agenda_list_item_side_indicator);
				colorIndicatorLayout.removeAllViews();
				if(colorArray != null && colorArray.length > 0) {
					for(String color : colorArray) {
						try {
							View colorView = new View(AgendaDayListFragment.this.getActivity());
							colorView.setBackgroundColor(Color.parseColor(color));
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
							colorIndicatorLayout.addView(colorView, layoutParams);
						} catch(Exception e) {
							Log.e("Agenda" , color + " is an invalid color");
						}
					}
				}
				ImageButton addToAgendaIcon = (ImageButton) view.findViewById(R.id.agenda_list_item_add_to_agenda_button);
				// The schedule button is shown only when the My Agenda setting is on and the user
				// is not a guest; otherwise the button and its divider are hidden.
				if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false) && !StateManager.isGuestMode(getActivity())) {
					// Clears any spinner left on a recycled row by an earlier binding.
					toggleLoadingIcon(view, false);
					toggleAddToAgendaIcon(addToAgendaIcon, business.isCurrentUserFavorite());
					addToAgendaIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLoadingIcon(view, true);
							performScheduleAction(business, view);
						}
					});
				} else {
					addToAgendaIcon.setVisibility(View.GONE);
					view.findViewById(R.id.agenda_list_item_add_to_agenda_button_divider).setVisibility(View.GONE);
				}
			}
		};
	}

	private void getViewImpl(View view, Context context, Business business) {
		TextView descriptionWidget = (TextView) view.findViewById(R.id.generic_list_item_description);
		descriptionWidget.setVisibility(View.VISIBLE);
		TextView textWidget = (TextView) view.findViewById(R.id.generic_list_item_text);
		textWidget.setText(business.getName());
		View container = view.findViewById(R.id.generic_list_item_container);
		View colorContainer = view.findViewById(R.id.agenda_list_item_side_indicator);
		// Only the first timing decides the row's style: upcoming items get dark text and their
		// time span in the event zone, while ended items get muted colors and a friendly end time.
		Date endDate = business.getItemTimings().get(0).getEndUTCDate();
		Date startDate = business.getItemTimings().get(0).getStartUTCDate();
		if(endDate != null && startDate != null) {
			boolean isInPast = me.welretor.util.DateUtils.isInPast(endDate);
			if(!isInPast) {
				descriptionWidget.setTextColor(getResources().getColor(R.color.dark_text_color));
				textWidget.setTextColor(getResources().getColor(R.color.dark_text_color));
				descriptionWidget.setText(me.welretor.util.DateUtils.getPeriod(startDate, endDate, mEventTimeZone));
				container.setBackgroundDrawable(getResources().getDrawable(R.drawable.v3_button_background_no_border));
				colorContainer.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			} else {
				descriptionWidget.setText(me.welretor.util.DateUtils.getFriendlyTime(endDate));
				descriptionWidget.setTextColor(getResources().getColor(R.color.text_color));
				textWidget.setTextColor(getResources().getColor(R.color.text_color));
				container.setBackgroundDrawable(getResources().getDrawable(R.drawable.v3_transparent_button_background));
				colorContainer.setBackgroundDrawable(getResources().getDrawable(R.color.v3_background));
			}	
		} else {
			// Items without both dates show their description with images stripped and the HTML
			// rendered as text, or no description at all.
			if (business.getDescription() != null) {
				String text = business.getDescription();
				text = IMG_PATTERN.matcher(text).replaceAll("");
				text = Html.fromHtml(text).toString();
				descriptionWidget.setText(text);
			} else {
				descriptionWidget.setVisibility(View.GONE);
			}
		}

		ImageView iconWidget = (ImageView) view.findViewById(R.id.generic_list_item_icon);
		String imageUrl = business.getImageUrl();
		ImageLoader.loadImage(getActivity(), iconWidget, mImageFetcher, imageUrl,
				R.dimen.generic_list_image_width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, mErrorIcon);
	}


	/**
	 * The spinner and the schedule button always have opposite visibility, so only one shows while
	 * a request is running.
	 */
	private void toggleLoadingIcon(View listItem, boolean showSpinner) {
		View progressButton = listItem.findViewById(R.id.agenda_list_item_loading_button);
		View scheduleButton = listItem.findViewById(R.id.agenda_list_item_add_to_agenda_button);
		progressButton.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
		scheduleButton.setVisibility(!showSpinner ? View.VISIBLE : View.GONE);
	}

	private void toggleAddToAgendaIcon(ImageButton addToAgendaButton, boolean itemIsOnMyAgenda) {
		if (addToAgendaButton != null && getActivity() != null) {
			// The checkmark appears when the item is already on the agenda, or when a subclass
			// turns off the add button through showAddToMyAgendaButton.
			if(itemIsOnMyAgenda || !showAddToMyAgendaButton()) {
				addToAgendaButton.setImageDrawable(getItemIsOnMyAgendaDrawable());
			} else {
				addToAgendaButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_event));
			}
			addToAgendaButton.invalidate();
		}
	}

	protected Drawable getItemIsOnMyAgendaDrawable() {
		return getActivity().getResources().getDrawable(R.drawable.ic_check_dark);
	}

	protected boolean showAddToMyAgendaButton() {
		return true;
	}

	@Override
	public ListView getListView() {
		return mListView;
	}

	private void performScheduleAction(Business business, View listItem) {
		// The current favorite flag decides the action, so each tap flips the state set by the
		// previous success.
		if (business.isCurrentUserFavorite()) {
			removeFromMySchedule(business, listItem);
		} else {
			addToMySchedule(business, listItem);
		}
	}

	private void addToMySchedule(final Business business, final View listItem) {
		ApiCaller<List<UserFavorite>> apiCall = new ApiCaller<List<UserFavorite>>(getActivity(), getActivity().getString(R.string.create_favorite)) {

			@Override
			protected List<UserFavorite> callApi(Object... params) throws ResponseException {
				// The parameter order is user id and then item id, matching the doCall arguments
				// below.
				return ServerApi.createFavorite((Integer) params[0], (Integer) params[1], null);
			}

			@Override
			protected void onCallback(List<UserFavorite> result, Object... params) {
				// Skipped once the activity is gone or finishing, so no views or services are
				// touched after the screen closes.
				if (getActivity() != null && !getActivity().isFinishing()) {
					business.setCurrentUserFavorite(true);
					updateActionView(business, listItem);
					// Only runs after the server confirms the change, so the local row and the
					// provider change together.
					updateBusiness(business);
					if (business.hasItemTimings()) {
						Intent scheduleIntent = new Intent(getActivity(), AgendaAlarmService.class);
						scheduleIntent.setAction("CREATESINGLE");
						scheduleIntent.putExtra("BUSINESS", business);
						getActivity().startService(scheduleIntent);
					}

				}
			}

			@Override
			protected void onError(ResponseException ex) {
				// On failure the flag is left as it was, and the row only swaps the spinner back
				// for the unchanged icon.
				super.onError(ex);
				if (getActivity() != null && !getActivity().isFinishing()) {
					updateActionView(business, listItem);
				}
			}
		};
		apiCall.doCall(StateManager.getUserId(getActivity()), business.getItemId());
	}

	private void removeFromMySchedule(final Business business, final View listItem) {
		ApiCaller<List<UserFavorite>> apiCall = new ApiCaller<List<UserFavorite>>(getActivity(), getActivity().getString(R.string.create_favorite)) {

			@Override
			protected List<UserFavorite> callApi(Object... params) throws ResponseException {
				return ServerApi.deleteFavorite((Integer) params[0], (Integer) params[1], null);
			}

			@Override
			protected void onCallback(List<UserFavorite> result, Object... params) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					business.setCurrentUserFavorite(false);
					updateActionView(business, listItem);
					updateBusiness(business);
					if (business.hasItemTimings()) {
						Intent scheduleIntent = new Intent(getActivity(), AgendaAlarmService.class);
						// Mirrors the add path with a cancel action, so the alarm set up on add is
						// cleared.
						scheduleIntent.setAction("CANCELSINGLE");
						scheduleIntent.putExtra("BUSINESS", business);
						getActivity().startService(scheduleIntent);
					}
				}
			}

			@Override
			protected void onError(ResponseException ex) {
				super.onError(ex);
				if (getActivity() != null && !getActivity().isFinishing()) {
					updateActionView(business, listItem);
				}
			}
		};

		apiCall.doCall(StateManager.getUserId(getActivity()), business.getItemId());		
	}

	/**
	 * Also used by both server callbacks to restore the button after a request ends.
	 */
	public void updateActionView(Business business, View listItem) {
		toggleLoadingIcon(listItem, false);
		ImageButton scheduleIcon = (ImageButton) listItem.findViewById(R.id.agenda_list_item_add_to_agenda_button);
		toggleAddToAgendaIcon(scheduleIcon, business.isCurrentUserFavorite());
	}

	private void updateBusiness(Business business) {
		new ContentProviderTask().execute(business);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs off the main thread, saves the changed item to the provider, then notifies the item
	 * URI, this list's last query, the topic list, the favorites, the user agenda and the
	 * unbounded agenda URI, so every list showing the item reloads.
	 */
	private class ContentProviderTask extends AsyncTask<Business, Void, Void> {
		@Override
		protected Void doInBackground(Business... inObj) {
			Business business = inObj[0];
			Uri eventUri = DDProvider.BusinessTable.buildItemUri(""+business.getItemId());
			ContentResolver cr = getActivity().getContentResolver();
			cr.insert(eventUri, DDProvider.getContentValuesForBusiness(business, true));
			cr.notifyChange(eventUri, null);
			if(mCursorUri != null) {
				cr.notifyChange(mCursorUri, null);
			}
			Uri topicUri = DDProvider.BusinessTable.buildGetByTopicUri(mListId);
			cr.notifyChange(topicUri, null);
			Uri favoritesUri = DDProvider.BusinessTable.buildUserFavorites();
			cr.notifyChange(favoritesUri, null);
			Uri userAgendaUri = DDProvider.BusinessTable.buildUserAgendaUri(""+business.getTopicId());
			cr.notifyChange(userAgendaUri, null);
			Uri agendaUri = DDProvider.BusinessTable.buildAgendaUri(mListId, null, null);
			cr.notifyChange(agendaUri, null);
			return null;
		}
	}


	protected void startItemOnClickActivity(ListView l, View v, int position, long id) {
		// Column 1 of the agenda projection holds the item id that the details screen opens.
		int businessId = ((Cursor)mCursorAdapter.getItem(position)).getInt(1);
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId,getActivity());
		startActivity(intent);
	}
}
