/*
 * Shows an agenda as a swipeable pager with one page per calendar day, plus a sliding panel that
 * holds a personal agenda list. onCreate starts a background sync through DDService, and its
 * result receiver drives the refresh spinner and the network error frame. While the fragment is
 * resumed, a content observer on the agenda URI restarts two cursor loaders. The days loader
 * yields timestamps that become distinct yyyy-MM-dd keys in the event time zone, and the pager is
 * rebuilt only when that list changes; the filter status loader decides whether a filter menu and
 * a "filtering on" subtitle appear. A chain of showcase hints starts once the activity is created,
 * and the back key is consumed while a hint is visible or the panel is expanded.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.dd.cache.service.CResultReceiver;
import me.dd.cache.service.DDService;
import me.dd.cache.service.ReceiverImpl;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.itemlists.MyAgendaListFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.MyAgendaSlidingUpPanelView;
import me.welretor.views.TitlePageIndicator;
import me.welretor.views.showcase.ShowcaseView;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class AgendaViewFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Passed to the filter dialog through setTargetFragment; onActivityResult here only delegates
	 * to super.
	 */
	public static final int REQUEST_CODE = 100;
	/**
	 * List id read from the "ARGS" argument; it keys the sync call, every provider URI and the
	 * sync time entry.
	 */
	protected String mListId;

	/**
	 * onCreateLoader and onLoadFinished tell the two cursors apart by these ids, so the two values
	 * must differ.
	 */
	private static final int DAYS_LOADER_ID = 123;
	private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;
	/**
	 * Column expressions named hasFilters and isFilters; IFilterStatusQuery lists them in this
	 * order to match its two index constants.
	 */
	private static final String HAS_FILTERS = "%d as hasFilters";
	private static final String IS_FILTERED = "%d as isFilters";
	private CResultReceiver mReceiver;

	private NoNetworkConnectionFragment mNetworkErrorFragment;
	
	/**
	 * Set from the filter status cursor; it decides whether setFilterSubtitle shows the filtering
	 * text.
	 */
	private boolean mIsCurrentlyFiltering = false;
	/**
	 * Whether the agenda has any filters at all. A change invalidates the menu so
	 * onCreateOptionsMenu adds or drops the filter item, and it also picks the next showcase hint.
	 */
	protected boolean mFiltersExist = false;
	
	private ViewPager mViewPager;
	private TitlePageIndicator mPageIndicator;
	private ContentObserver mContentObserver;
	/**
	 * Parses the yyyy-MM-dd day keys back into dates for page titles and auto-scroll, using the
	 * device's default zone and locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The day list the current adapter was built from; onLoadFinished compares against it to skip
	 * needless rebuilds.
	 */
	private List<String> mDays = new ArrayList<String>();

	private MyAgendaSlidingUpPanelView mSlidingUpPanelView;
	/**
	 * Guards the panel so MyAgendaListFragment is added on the first expansion and never again for
	 * this instance.
	 */
	private boolean isMyAgendaInflated;
	private ProgressBar mLoadingIndicator;
	private TextView mEmptyView;
	BaseNavigationDrawerFragmentActivity navigationDrawerFragmentActivity;
	/**
	 * Mirrors the receiver's loading state; onPrepareOptionsMenu shows a progress view on the
	 * refresh item while it is true.
	 */
	private boolean mSyncing = false;
	/**
	 * Time zone id from the event config; when it is non-empty, day keys are formatted in that
	 * zone instead of the device's.
	 */
	private String mEventTimeZone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The Handler is created on the thread running onCreate, so receiver callbacks are posted
		// back to that thread.
		mReceiver = new CResultReceiver(new Handler());
		mReceiver.setReceiver(new ReceiverImpl(getActivity()) {
			@Override
			public void updateCustomEmptyView(Fragment fragmentToUpdate, boolean isNewData) {
			}
			
			@Override
			protected void updateRefreshIconStatus(boolean isLoading) {
				// Stores the flag, then invalidates the menu so onPrepareOptionsMenu swaps the
				// refresh action view. The activity check covers results that arrive after detach.
				mSyncing = isLoading;
				if (getSherlockActivity() != null) {
					getSherlockActivity().supportInvalidateOptionsMenu();
				}
			}
			
			@Override
			protected void showNetworkErrorFrame() {
				// The error fragment is created in onCreateView, so callbacks that come before a
				// view exists are ignored.
				if (mNetworkErrorFragment != null) {
					mNetworkErrorFragment.showNoNetworkErrorFrame();
				}
			}
			
			@Override
			protected void hideNetworkErrorFrame() {
				if (mNetworkErrorFragment != null) {
					mNetworkErrorFragment.hideNoNetworkErrorFrame();
				}
			}
		});
		// getArguments() must be set; a fragment created without arguments throws here.
		mListId = getArguments().getString("ARGS");
		// Bound to the main looper, so restartDayLoader runs on the UI thread. The one-argument
		// onChange forwards to the two-argument form, so both paths restart the loaders.
		mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				restartDayLoader();
			}
		};
		// Without a list id there is nothing to load, so the user is told and the activity
		// finishes; otherwise a sync starts right away.
		if (mListId == null) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			triggerDataSync();
		}
		
		// The event time zone is read once per fragment instance; a later config change takes
		// effect only when the fragment is recreated.
		Admin adm = CloudConfigFileManager.getEventConfig(getActivity());
		if (adm != null) {
			mEventTimeZone = adm.getTimeZone();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The refresh item may be absent. While syncing it shows an indeterminate progress view in
		// place of its icon, and null restores the icon.
		MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
		if (refreshMenuItem != null) {
			if (mSyncing) {
				refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				refreshMenuItem.setActionView(null);
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// The drawer activity's content padding is removed here and restored in onDestroyView,
		// which is why the reference is kept.
		if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
			navigationDrawerFragmentActivity = ((BaseNavigationDrawerFragmentActivity)getActivity());
			navigationDrawerFragmentActivity.removeContentFramePadding();
		}

		View view = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
		int actionBarHeight = UIUtils.getActionBarHeight(getActivity());
		// The container is padded by the action bar height so the pager starts below the bar,
		// which the panel may hide or show.
		view.findViewById(R.id.agenda_container).setPadding(0, actionBarHeight, 0, 0);
		
		initializeMyAgendaSlidingPanel(view);
		
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mPageIndicator = (TitlePageIndicator) view.findViewById(R.id.pager_indicator);
		mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
		mPageIndicator.setTextColor(UIUtils.getLinkTextColor(getActivity()));
		mPageIndicator.setSelectedColor(UIUtils.getLinkTextColor(getActivity()));
		mLoadingIndicator = ((ProgressBar)view.findViewById(R.id.loading_agenda_progressBar));
		// The spinner stays visible until the first days cursor arrives in onLoadFinished.
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mEmptyView = (TextView)view.findViewById(R.id.loading_agenda_empty);

        String title = getArguments().getString("TITLE");
        String noContent = getString(R.string.nothing_here_);
        // With a title argument, the action bar shows it and the empty text becomes the
        // R.string.no text, a space, then the title.
        if (title != null) {
            setFlockActionBarTitle(title);
            noContent = getString(R.string.no) + " " + title;
        }
		
		mEmptyView.setText(noContent);
		mEmptyView.setVisibility(View.GONE);

		// A new error fragment replaces the frame's content each time the view is created, and the
		// receiver callbacks reach the latest one.
		mNetworkErrorFragment = new NoNetworkConnectionFragment();
		getChildFragmentManager().beginTransaction()
		.replace(R.id.no_network_error_frame, mNetworkErrorFragment)
		.commit();
		
		return view;
	}

	private void initializeMyAgendaSlidingPanel(View view) {
		mSlidingUpPanelView = (MyAgendaSlidingUpPanelView) view.findViewById(R.id.sliding_layout);
		final View dragPanel = view.findViewById(R.id.panel_header);
		ImageView gridIcon = (ImageView) view.findViewById(R.id.my_agenda_grid_icon);
		final ImageView toggleButton = (ImageView) view.findViewById(R.id.my_agenda_toggle);
		final int primaryColor = UIUtils.getPrimaryColor(getActivity());
		// Top byte of the primary color as 0 to 255; the unsigned shift keeps it non-negative, so
		// an opaque color gives 255.
		final int baseAlpha = (primaryColor & 0xff000000) >>> 24;
		gridIcon.setImageDrawable(UIUtils.colorImageDrawables(
				R.drawable.ic_action_overflow, getActivity(),
				UIUtils.getPrimaryColor(getActivity())));
		final TextView myAgendaTextView = (TextView) dragPanel.findViewById(R.id.my_agenda_textView);
		toggleButton.setImageDrawable(UIUtils.colorImageDrawables(
				R.drawable.ic_arrow_up, getActivity(),
				Color.BLACK));
		myAgendaTextView.setTextColor(primaryColor);
		mSlidingUpPanelView.setDragView(dragPanel);
		mSlidingUpPanelView.setShadowDrawable(getResources().getDrawable(R.drawable.horizontal_drawer_shadow));
		mSlidingUpPanelView
				.setPanelSlideListener(new MyAgendaSlidingUpPanelView.PanelSlideListener() {
					float previousSlideOffset = 0;
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						// The header's alpha falls linearly from baseAlpha at offset 0 to zero at
						// offset 1, keeping the primary color's RGB; with baseAlpha 255 and offset
						// 0.5 the alpha is (int) 127.5 = 127.
						int alpha = (int) (baseAlpha * (1f-slideOffset));
						int baseColor = alpha << 24 | (primaryColor & 0x00ffffff);
						dragPanel.setBackgroundColor(baseColor);
						
						// Below offset 0.2 the header uses the title text color and a white arrow,
						// and the action bar is hidden; otherwise primary text, a black arrow and
						// a shown bar. The isShowing checks avoid repeated hide or show calls
						// while sliding.
						if(slideOffset < 0.2){
							myAgendaTextView.setTextColor(getResources().getColor(R.color.action_bar_title_text_color));
							toggleButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(
									R.drawable.ic_arrow_up, getActivity(),
									Color.WHITE));
							if (getFlockActionBar().isShowing()) {
								getFlockActionBar().hide();
							}
						} else {
							myAgendaTextView.setTextColor(primaryColor);
							toggleButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(
									R.drawable.ic_arrow_up, getActivity(),
									Color.BLACK));
							if (!getFlockActionBar().isShowing()) {
								getFlockActionBar().show();
							}
						}
						
				        // The arrow's angle is (1 - offset) * 180 degrees, animated from the last
				        // angle. Going from offset 0.5 to 0.25 rotates it from 90 to 135 degrees.
				        // Offset 1 is skipped and does not update previousSlideOffset, and
				        // fillAfter keeps the final angle.
				        if (previousSlideOffset != slideOffset && slideOffset != 1) {
							float endPosition = (((1-previousSlideOffset)*180));
							float toPosition = (((1-slideOffset)*180));
							RotateAnimation fromAnimationFrag = new RotateAnimation(endPosition,
									toPosition, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							fromAnimationFrag.setFillAfter(true);
							toggleButton.startAnimation(fromAnimationFrag);
							previousSlideOffset = slideOffset;
				        }
				     }

					@Override
					public void onPanelExpanded(View panel) {						
						// The list fragment gets this fragment's own Bundle object, so the TITLE
						// put here also changes this fragment's arguments. commitAllowingStateLoss
						// lets the panel expand after state is saved, where a plain commit would
						// throw.
						if(!isMyAgendaInflated){
							FragmentManager fragMgr = getActivity().getSupportFragmentManager();
							FragmentTransaction transactionMyAgendaContent = fragMgr.beginTransaction();
							Fragment frag = new MyAgendaListFragment();
							Bundle bundle = null;
							if (getArguments() != null) {
								bundle = getArguments();
							} else {
								bundle = new Bundle();
							}
							bundle.putString("TITLE", "" + getFlockActionBar().getTitle());
							frag.setArguments(bundle);
							transactionMyAgendaContent.replace(R.id.my_agenda_fragment_container, frag, null);
							transactionMyAgendaContent.commitAllowingStateLoss();
							isMyAgendaInflated = true;
						}
						// The navigation drawer stays locked while the panel is expanded and is
						// unlocked in onPanelCollapsed.
						if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
							((BaseNavigationDrawerFragmentActivity)getActivity()).lockNavDrawer();
						}
					}

					@Override
					public void onPanelCollapsed(View panel) {
						// Collapsing sets a fixed button color over the alpha blend set while
						// sliding.
						dragPanel.setBackgroundColor(getResources().getColor(R.color.v3_button_color));
						if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
							((BaseNavigationDrawerFragmentActivity)getActivity()).unlockNavDrawer();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both cursors reload on every resume, because changes made while paused are not observed
		// once onPause unregisters the observer.
		restartDayLoader();
		if (!StringUtils.isEmpty(mListId)) {
			// notifyForDescendants is false, so only notifications for this exact agenda URI reach
			// the observer.
			getActivity().getContentResolver().registerContentObserver(
					DDProvider.BusinessTable.buildAgendaUri(mListId, null, null),
					false, mContentObserver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
	}
	
	/**
	 * The observer can fire after the fragment is detached. Calling getLoaderManager then would
	 * fail, hence the isAdded check. The filter status is read again too: a sync brings the
	 * agenda's tracks and filters, and nothing else tells its loader.
	 */
	private void restartDayLoader() {
		if (isAdded()) {
			getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
			getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The days loader projects one column, "Days", which onLoadFinished reads as a long; the
		// filter loader uses IFilterStatusQuery.PROJECTION; any other id yields null.
		return (id == DAYS_LOADER_ID ? new CursorLoader(getActivity(),
				DDProvider.BusinessTable.buildDaysInAgendaUri(mListId),
				new String[] {"Days"}, null, null, null) :
					id == AGENDA_FILTER_STATUS_LOADER_ID ? new CursorLoader(getActivity(),
							DDProvider.BusinessTable.buildAgendaFilterStatusUri(mListId),
							IFilterStatusQuery.PROJECTION, null, null, null) : null);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Rows at 9:00 and 14:00 on the same day collapse into one day key and so into one page.
		if (loader.getId() == DAYS_LOADER_ID) {
			List<Long> longDays = new ArrayList<Long>();
			List<String> days = new ArrayList<String>();
			while (data.moveToNext()) {
				longDays.add(data.getLong(0));
			}
			
			days = getDaysListFromDates(longDays);
			
			mLoadingIndicator.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			
			// List.equals compares element by element in order. A rebuild replaces the adapter,
			// rebinds the indicator and scrolls to today.
			if (!days.equals(mDays)) {
				mViewPager.setVisibility(View.VISIBLE);
				mPageIndicator.setVisibility(View.VISIBLE);
				AgendaViewPagerAdapter adapter = new AgendaViewPagerAdapter(
						getChildFragmentManager(), days);
				mViewPager.setAdapter(adapter);
				mPageIndicator.setViewPager(mViewPager);
				mPageIndicator.notifyDataSetChanged();
				autoScrollToCurrentDay(days);
				mDays  = days;
			}
			
			// An empty result shows the empty text. A pager built from an earlier non-empty list
			// is first rebuilt with zero pages, since an empty list differs from it.
			if (days == null || days.size() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
			}
			
		} else if (loader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
			// Only the first row is read. The menu is invalidated only when the has-filters flag
			// changes, while the subtitle is refreshed on every load.
			if (data.moveToFirst()) {
				boolean dataHasFilters = data.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0;
				if (dataHasFilters != mFiltersExist) {
					mFiltersExist = dataHasFilters;
					getSherlockActivity().supportInvalidateOptionsMenu();
				}
				mIsCurrentlyFiltering = data.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0;
				setFilterSubtitle();
			}
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The refresh item is always added; the filter menu is added and made visible only when
		// filters exist.
		inflater.inflate(R.menu.refresh_menu_items, menu);
		
		if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false)) {
			
		}
		
		if (mFiltersExist) {
			inflater.inflate(R.menu.filter_menu, menu);
			menu.findItem(R.id.menu_filter).setVisible(true);
		}
		
		// The subtitle is reapplied because this method runs again after every menu invalidation.
		setFilterSubtitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_filter) {
			// The filter dialog targets this fragment with REQUEST_CODE. This branch falls through
			// to super, while refresh returns true.
			AgendaFilterDialogFragment fragment = AgendaFilterDialogFragment.createInstance(mListId);
			fragment.setTargetFragment(this, AgendaViewFragment.REQUEST_CODE);
			fragment.show(getFragmentManager(), "filter");
		} else if (item.getItemId() == R.id.menu_refresh) {
			triggerDataSync();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void triggerDataSync() {
		// Records a sync time under a key built from the class simple name and the list id before
		// the request is sent.
		StateManager.setSyncTime(getActivity(), getClass().getSimpleName() + mListId);
		// Sends DDService a SYNC intent naming the remote method getItemsInTopic, with positional
		// parameters: the list id when non-empty, 1000, 1, and a sync time.
		final Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(),
				DDService.class);
		intent.putExtra(DDService.STATUS_RECEIVER, mReceiver);
		intent.putExtra(DDService.METHOD_NAME, "getItemsInTopic");

		ArrayList<Object> objs = new ArrayList<Object>();
		if (!StringUtils.isEmpty(mListId)) {
			// Integer.valueOf throws NumberFormatException if the list id is not a decimal
			// integer.
			objs.add(Integer.valueOf(mListId));
		}
		objs.add(Integer.valueOf(1000));
		objs.add(Integer.valueOf(1));
		Log.d("DD", "Appending synced time as " + StateManager.getSyncTime(getActivity(), mListId));
		// The stored value is divided by 1000 as a double, so 1500 becomes 1.5.
		double syncTime = StateManager.getSyncTime(getActivity(), mListId) / 1000d;
		objs.add(Double.valueOf(syncTime));
		intent.putExtra(DDService.METHOD_PARAM, objs);
		getActivity().startService(intent);

	}
	
	private void nextFragmentWithAnimation(Fragment nextFragment, boolean addToBackStack) {
		// Delegates with animate set to true.
		doNextFragmentTransaction(nextFragment, addToBackStack, true);
	}
	
	private void doNextFragmentTransaction(Fragment nextFragment,
			boolean addToBackStack, boolean animate) {
		// Replaces root_container in the activity's fragment manager, not this fragment's child
		// manager, with fade animations and a back stack entry when requested.
		FragmentManager fragMgr = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragMgr.beginTransaction();

		if (animate) {
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
					R.anim.fade_in, R.anim.fade_out);
		}

		transaction.replace(R.id.root_container, nextFragment, null);

		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
	
	/**
	 * The two index constants must match the column positions in PROJECTION.
	 */
	public interface IFilterStatusQuery {
		
		public static final int HAS_FILTERS_INDEX = 0;
		public static final int IS_FILTERED_INDEX = 1;
		
		public static final String[] PROJECTION =  new String[] {
				HAS_FILTERS, IS_FILTERED
		};
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hint chain starts here, once the activity exists to host the overlay views.
		createAgendaPagerShowcase();
	}
	
	private void createAgendaPagerShowcase() {
		// The first hint is centered on the screen. On hide it moves to the filter hint if filters
		// exist, else to the personal agenda hint if enabled, else clears mShowcaseVisible.
		// mShowcase holds the latest hint so onDestroyView can remove it.
		ShowcaseView v = mShowcase = ShowcaseView.insertShowcaseView(
				Utils.getScreenWidthInPixels(getActivity()) / 2f,
				Utils.getScreenHeightInPixels(getActivity()) / 2f,
				getActivity(),
				R.string.showcase_agenda_pager_title, R.string.showcase_agenda_pager_description, ShowcaseView.getDefaultConfigOptions(R.id.showcase_agenda_swipe));
		v.setButtonText(R.string.next);
		// The gesture moves horizontally by minus the screen width in dp, showing a leftward
		// swipe.
		v.animateGesture(0, 0, -1f * Utils.getScreenWidthinDp(getActivity()), 0);
		v.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
			
			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView) {
				mShowcaseVisible = true;
			}
			
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				if (mFiltersExist) {
					createFilterShowcase();
				} else if (isMyAgendaEnabled()){
					createMyAgendaShowcase();
				} else {
					mShowcaseVisible = false;
				}
			}
		});
	}

	private void createFilterShowcase() {
		// The filter hint anchors to the menu_filter item. mShowcaseVisible stays true through the
		// chain until its last hint hides.
		ShowcaseView v = mShowcase = ShowcaseView.insertShowcaseViewWithType(3, 
				R.id.menu_filter, getActivity(), 
				R.string.showcase_filter_title, R.string.showcase_filter_description, ShowcaseView.getDefaultConfigOptions(R.id.showcase_agenda_filter));
		v.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
			
			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView) {}
			
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				if (isMyAgendaEnabled()) {
					createMyAgendaShowcase();
				} else {
					mShowcaseVisible = false;
				}
			}
		});
	}
	
	private void createMyAgendaShowcase() {
		// The personal agenda hint sits at the bottom-left edge, with an upward gesture of half
		// the screen height; hiding it ends the chain.
		ShowcaseView v = mShowcase = ShowcaseView.insertShowcaseView(0, Utils.getScreenHeightInPixels(getActivity()), getActivity(),
				R.string.showcase_my_agenda_title, R.string.showcase_my_agenda_description, ShowcaseView.getDefaultConfigOptions(R.id.showcase_my_agenda));
		v.animateGesture(0, -10f, 0, -1f * (Utils.getScreenHeightInPixels(getActivity())/2f));
		v.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
			
			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView) {}
			
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				mShowcaseVisible = false;
			}
		});
	}
	
	/**
	 * Called from both onLoadFinished and onCreateOptionsMenu, so the subtitle follows the latest
	 * filter state.
	 */
	public void setFilterSubtitle() {
		if (mIsCurrentlyFiltering) {
			getFlockActionBar().setSubtitle(R.string.filtering_on);
		} else {
			getFlockActionBar().setSubtitle(null);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> days;
		private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");

		public AgendaViewPagerAdapter(FragmentManager fm, List<String> days) {
			super(fm);
			this.days = days;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = AgendaDayListFragment.createInstance(mListId, days.get(position), getArguments());
			return fragment;
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String date = days.get(position);
			try {
				// Titles are the day key reparsed and shown as abbreviated weekday, month and day;
				// on a parse failure the raw key is returned.
				date = titleFormat.format(dateFormat.parse(days.get(position)));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return date;
		}
	}
	
	/**
	 * Picks the first key that falls on today's calendar day in the default zone, else page 0. The
	 * keys are distinct, so indexOf returns that key's own position.
	 */
	private void autoScrollToCurrentDay(List<String> days) {
		Date currentDate = new Date();
		int autoScrollPos = 0;

		for (String day : days) {
			Date date;
			try {
				date = dateFormat.parse(day);
				if (DateUtils.isSameDay(currentDate, date)) {
					autoScrollPos = days.indexOf(day);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("DD", "error in parsing " + e.getMessage());
			}
		}
		mViewPager.setCurrentItem(autoScrollPos, true);
		mPageIndicator.setCurrentItem(autoScrollPos);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the filter subtitle and shows the action bar again, since the panel may have
		// hidden it.
		getFlockActionBar().setSubtitle(null);
		if(!getFlockActionBar().isShowing()){
			getFlockActionBar().show();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The hint lies over the whole window; one still showing goes with this screen.
		if (mShowcase != null) {
			mShowcase.remove();
		}
		if (navigationDrawerFragmentActivity != null) {
			navigationDrawerFragmentActivity.setContentFramePadding();
		}
		// Cleared so the next view's fresh pager, which has no adapter, is always built by
		// onLoadFinished.
		mDays = new ArrayList<String>();
	}
	
	private List<String> getDaysListFromDates(List<Long> dateList) {
        // Locale.US keeps the day keys in ASCII digits. A non-empty zone id is applied; otherwise
        // the device zone is used, so two timestamps an hour apart near midnight can land on one
        // day or two depending on the zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        if (!StringUtils.isEmpty(mEventTimeZone)){
        	fmt.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
        } 
        // LinkedHashSet drops duplicate days and keeps first-seen order, so pages follow the
        // cursor's row order.
        LinkedHashSet<String> daySet = new LinkedHashSet<String>();
		for (Long dateMillis : dateList) {
			Date date = new Date(dateMillis);
			daySet.add(fmt.format(date));
		}
		List<String> dayList = new ArrayList<String>();
		for (String date : daySet) {
			dayList.add(date);
		}
		return dayList;
	}
	
	/**
	 * True from the first hint's show until the chain ends; while it is true, back presses are
	 * swallowed.
	 */
	private boolean mShowcaseVisible = false;
	private ShowcaseView mShowcase;
	@Override
	public boolean onBackButtonPressed(int keyCode) {
		Log.d("DD", "is showcase visible? " + mShowcaseVisible
				);
		if(!mShowcaseVisible){
			if (mSlidingUpPanelView != null && 
					mSlidingUpPanelView.isExpanded()) {
					mSlidingUpPanelView.collapsePane();
					return true;
			}
			return super.onBackButtonPressed(keyCode);
		}
		return true;
	}
	
	private boolean isMyAgendaEnabled() {
		// Hint listeners can fire while the activity is finishing, so that case reports false; the
		// setting defaults to false.
		if (getActivity() != null && !getActivity().isFinishing()) {
			return CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false);
		}
		return false;
	}
	
}
