/*
 * Builds the navigation drawer's list of micro apps from the event's cloud configuration. It also
 * turns a selection into a config map, which a MicroAppSelectedCallback receives.
 * initializeSideNavigation must run first: it loads the event config, sets the people-matching
 * flag and adds a header of four tiles for grid entries 0 to 3, while the adapter shows the
 * entries from 4 on. Every position is mapped back to a full grid index by rebuilding the filtered
 * list with getGridList, and StateManager stores that index as the selected menu item. List rows
 * and header tiles both go through MicroappClickHandler, which highlights the entry, stores the
 * selection, calls the callback and then runs handleMicroAppClick.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Grid;
import me.welretor.api.model.MicroAppsProperty;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinFeedListFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.HyveFragment;
import me.welretor.ui.ItemsDetailsTabFragment;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.PreferencesActivity;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.TopicLinksFragment;
import me.welretor.ui.VenueMapFragment;
import me.welretor.ui.ViewPagerCallbacks;
import me.welretor.ui.WebPhotoFragment;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.itemlists.CItemBaseListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FavoritesListFragment;
import me.welretor.ui.itemlists.ItemsWithSurveysFragment;
import me.welretor.ui.itemlists.LeadListFragment;
import me.welretor.ui.itemlists.PlacesFragment;
import me.welretor.ui.itemlists.SubjectWithSurveyListFragment;
import me.welretor.ui.itemlists.SubjectsListFragment;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

public class MicroappsNavigationListView extends ListView {
	
	/**
	 * Keys of the map built by getMicroAppConfig; LOGIN_REQUIRED holds true or false as a String,
	 * IS_LIST_NAVIGATION holds a Boolean, and FRAGMENT_CONFIG is present only for list-navigation
	 * entries.
	 */
	public static final String FRAGMENT = "fragment";
	public static final String ARGS = "ARGS";
	public static final String IS_LIST_NAVIGATION = "isListNavigation";
	public static final String FRAGMENT_CONFIG = "fragmentListConfig";
	public static final String ERROR_ICON = "icon";
	public static final String ACTIVITY_CLASS = "activityName";
	private static final String LOGIN_REQUIRED = "loginRequired";
	public static final String TITLE = "TITLE";
	
	/**
	 * Prefix placed before a URL-encoded PDF address in the web case, so the WebSiteFragment gets
	 * a viewer address rather than the file itself.
	 */
	private static final String GOOGLE_DOC_EMBED_URL = "https://docs.google.com/a/eventco.example/gview?embedded=true&url=";
	/**
	 * The header is list position 0 and stands for grid indices 0 to 3, so list position p opens
	 * grid index p + 3; for example, list position 1 opens grid index 4.
	 */
	private static final int GRID_HEADER_OFFSET = 3;
	/**
	 * Number of grid entries shown as header tiles; adapter position a is grid index a + 4.
	 */
	private static final int GRID_HEADER_NUMBER_OF_ITEMS = 4;
	
	private Context mContext;
	private MicroAppSelectedCallback mMicroAppSelectedCallback;
	/**
	 * Set in initializeSideNavigation; getGridList reads its configuration, so the list methods
	 * need that call to have found a config.
	 */
	private Admin mEventConfig;
	/**
	 * Row or tile currently drawn as selected; null means resetPreviousViewBackground has to find
	 * it from the stored menu index.
	 */
	private View mLastSelectedView = null;
	/**
	 * Header tiles keyed by grid index 0 to 3; createHeaderView fills this map, and it is read
	 * whenever the stored selection lies in the header.
	 */
	private SparseArray<ViewGroup> mHeaderGridViews;
	
	/**
	 * Determines whether the People Matching fragment is shown before the users list fragment
	 * when the user has not selected a group yet.
	 */
	private static boolean isPeopleMactingEnabled;

	public MicroappsNavigationListView(final Context context) {
		this(context, null);
	}
	
	public MicroappsNavigationListView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Every constructor ends here; only the context is kept, and the list stays empty until
	 * initializeSideNavigation is called.
	 */
	public MicroappsNavigationListView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * initializeSideNavigation sets adapter and OnItemClickListener for this class.
	 * @param microAppSelectedCallback
	 * @return <tt>true</tt> if successfully initialized, <tt>false</tt> otherwise.
	 */
	public boolean initializeSideNavigation(MicroAppSelectedCallback microAppSelectedCallback){
		boolean init = false;
		if(mContext != null){
			// Single choice mode lets the list mark at most one row as checked at a time.
			this.setChoiceMode(CHOICE_MODE_SINGLE);
			mMicroAppSelectedCallback = microAppSelectedCallback;
			
			mEventConfig = CloudConfigFileManager.getEventConfig(mContext);
			
			//Setting for People Matching
			isPeopleMactingEnabled = CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_PEOPLE_MATCHING);
			
			// Without an event id, no header, adapter or listener is set, and the method returns
			// false.
			if(mEventConfig != null && !StringUtils.isEmpty(mEventConfig.getId())){
				List<Grid> gridList = getGridList();
				// The header becomes list position 0; it is added before setAdapter, which older
				// ListView implementations require.
				this.addHeaderView(createHeaderView());
				// Removes the four header entries from the adapter's copy; for example, grids A to
				// F leave E and F at adapter positions 0 and 1. With fewer than four entries,
				// subList throws IndexOutOfBoundsException.
				gridList.subList(0, GRID_HEADER_NUMBER_OF_ITEMS).clear();
				MicroAppListAdapter microAppListAdapter = new MicroAppListAdapter(mContext, R.layout.microapps_list_items, gridList);
				this.setAdapter(microAppListAdapter);
				// This handler has no fixed position, so it adds GRID_HEADER_OFFSET to each list
				// position it receives.
				this.setOnItemClickListener(new MicroappClickHandler(mMicroAppSelectedCallback));
				init = true;
			}
		}
		
		return init;
	}
	
	private List<Grid> getGridList(){
		// Copies the configured grid, so the removal below leaves the configuration's own list
		// unchanged; each call returns a fresh list in configuration order.
		List<Grid> gridList = new ArrayList<Grid>(mEventConfig.getConfiguration().getGrid());
		// Non-exhibitors lose the leads entry, which shifts every later index down by one; the
		// header, the adapter and getMicroAppConfig all use this same filter, so their indices
		// agree.
		if(!StateManager.isCurrentUserAnExhibitor(mContext) && mEventConfig != null){
			Grid leadsMicroApp = Grid.getLeadsMicroAppGridObject(gridList);
			if(leadsMicroApp != null){
				gridList.remove(leadsMicroApp);
			}
		}
		return gridList;
	}

	/**
	 * Adapter for the grid entries after the header; aGridList is the same list handed to the
	 * ArrayAdapter superclass.
	 */
	public class MicroAppListAdapter extends ArrayAdapter<Grid>{
		
		List<Grid> aGridList;
		Context mContext;
		
		public MicroAppListAdapter(Context context, int textViewResourceId, List<Grid> gridList) {
			super(context, textViewResourceId, gridList);
			aGridList = gridList;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return aGridList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Grid gridConfig = aGridList.get(position);
			View v = convertView;
			
			Drawable drawable = null;
			try {
				/*
				 * show qr code scanner icon from resources.
				 */
				if(gridConfig.getMicroAppsProperty().getMicroApps() == MicroApps.qrcodescanner){
					drawable = mContext.getResources().getDrawable(R.drawable.qrcode);
				}
				else{
					drawable = CloudConfigFileManager.readImageFromAssetsZip(gridConfig.getIcon(), mContext, CloudConfigFileManager.ImageType.GRID);
				}
			} catch (ZipException e) {
				// Load failures are reported and swallowed, drawable stays null and the row is
				// still built.
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			} catch (IOException e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			}
			
			// A new row is inflated only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.microapps_list_items, null);
			}
			ImageView img = (ImageView)v.findViewById(R.id.microapp_imageView);
			TextView microAppTitle = (TextView)v.findViewById(R.id.microapp_name_textView);
			
			String microAppName = Utils.getLocalizeString(mContext, gridConfig.getTitle());
			microAppTitle.setText(microAppName);
			
			// Only a loaded drawable replaces the image; otherwise the row keeps the image view's
			// current content.
			if(drawable != null){
				img.setImageDrawable(drawable);
			}
			
			// The stored selection is a full grid index, so adapter position a matches stored
			// index a + 4; for example, stored 6 highlights adapter row 2.
			if(position == StateManager.getMenuSelectedItem(mContext)-GRID_HEADER_NUMBER_OF_ITEMS){
				v.setBackgroundDrawable(UIUtils.getNavDrawerSelectedStateListDrawable(mContext));
			}else{
				v.setBackgroundDrawable(UIUtils.getNavDrawerStateListDrawable(mContext));
			}
			return v;
		}
	}
	
	/*
	 * This will reset the last clicked item
	 */
	private void resetPreviousViewBackground(){
		// With no remembered view, the stored menu index is used to locate the highlighted entry.
		if(mLastSelectedView == null){
			int selectedItem = StateManager.getMenuSelectedItem(mContext);
			// Indices 0 to 3 belong to the header tiles.
			if(selectedItem < GRID_HEADER_NUMBER_OF_ITEMS){ //Header view item
				mLastSelectedView = mHeaderGridViews.get(selectedItem);
			}
			else{
				// Grid index i sits at list position i - 3, because list position 0 is the header;
				// for example, index 4 is child 1.
				mLastSelectedView = this.getChildAt(selectedItem-GRID_HEADER_OFFSET);
			}
			
		}
		// Nothing is done when no view was found, for example when getChildAt returned null.
		if(mLastSelectedView != null){
			mLastSelectedView.setBackgroundDrawable(UIUtils.getNavDrawerStateListDrawable(mContext));
		}
	}
	
	/**
	 * On selecting any item from the list this will return config object containing the fragment and its parameter.
	 * @param position
	 * @return <tt>HashMap<String, Object></tt> containing fragment and its parameter
	 */
	public HashMap<String, Object> getMicroAppConfig(int position){
		// position is a full grid index; the list is rebuilt with the same filter used for the
		// header and the adapter, so the index points at the same entry.
		List<Grid> configGrid = getGridList();
		Grid grid = configGrid.get(position);
		return getMicroAppConfig(grid, mContext);
	}
	
	/**
	 * Maps one grid entry to what it opens: a fragment, an activity class, or both for leads, plus
	 * an argument string, title, icon and login flag. Defaults are login required, no activity and
	 * no list navigation, and each case overrides only what it needs. Settings and the QR code
	 * scanner set only an activity, so FRAGMENT is null for them.
	 */
	public static HashMap<String, Object> getMicroAppConfig(Grid grid, Context context){		
		// LinkedHashMap keeps the keys in the order they are put.
		LinkedHashMap<String, Object> microAppConfig = new LinkedHashMap<String, Object>(); 
		Fragment fragment = null;
		String arg = null;
		boolean loginRequired = true;
		String title = grid.getTitle();
		Class activityName = null;
		boolean isListNavigation = false;
		ArrayList<HashMap<String, Fragment>> fragmentList = null;
		String icon = grid.getIcon();

		MicroAppsProperty microAppsProperty = grid.getMicroAppsProperty();
		
		MicroApps microApp = microAppsProperty.getMicroApps();
		
		switch (microApp) {
			case about:
				fragment = new AboutFragment();
				loginRequired = false;
				break;
			case agenda:
				fragment = new AgendaViewFragment();
				arg = microAppsProperty.getId();
				break;
			case topicinfo:
				fragment = new TopicLinksFragment();
				// Title and id are joined with '#'; for example, title Speakers and id 12 give
				// Speakers#12.
				arg = grid.getTitle()+"#"+microAppsProperty.getId();
				break;
			case update:
				fragment = new HyveFragment();
				break;
			case leaderboard:
				fragment = LeaderBoardFragment.createFragment();
				break;
			case map:
				fragment = new VenueMapFragment();
				arg = grid.getUrl().getAndroid();
				break;
			case places:
				fragment = new PlacesFragment();
				break;
			case badges:
				fragment = BadgesFragment.createFragment(StateManager.getUserId(context), false);
				break;
			case web:				
		    	String url = grid.getUrl().getAndroid();
		    			    	
		    	// Any URL containing .pdf, in any letter case, gets the viewer prefix with the
		    	// whole URL encoded as one query value, so ':' becomes %3A and '/' becomes %2F.
		    	if(url.toLowerCase(Locale.US).contains(".pdf")){
		    		try {
						arg = GOOGLE_DOC_EMBED_URL + URLEncoder.encode(grid.getUrl().getAndroid(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						CrashReportUtils.reportException(e);
						Log.e("DD", e.getLocalizedMessage(),e);
						// If encoding fails, the raw URL is appended to the prefix instead.
						arg = GOOGLE_DOC_EMBED_URL + grid.getUrl().getAndroid();
					}
		    	}else{
		    		arg = grid.getUrl().getAndroid();
		    	}
	    		Log.d("DD","url is "+arg);
				fragment = new WebSiteFragment();
				loginRequired = false;
		    		break;
			case settings:
				activityName = PreferencesActivity.class;
				break;
			case survey:
				fragment = new SubjectWithSurveyListFragment();
				arg = microAppsProperty.getId();
				break;
			case surveys:
				fragment = new ItemsWithSurveysFragment();
				arg = microAppsProperty.getId();
				break;
			case surveysv2:
				fragment = new SurveyListFragment();
				break;
			case favorites:
				fragment = new FavoritesListFragment();
				break;			
			case users:
				// The matching screen is chosen only while no group has been selected, and it is
				// handed the users-list fragment to continue to; otherwise the users list opens
				// directly.
				if(isPeopleMactingEnabled && !StateManager.hasUserSelectedGroup(context)){
					fragment = PeopleMatchingFragment.createFragment(false);
					((PeopleMatchingFragment) fragment).setContinueToFragment(CUsersListFragment.createFragment());
				}else{
					fragment = CUsersListFragment.createFragment();
				}
				break;
			case friends:
				fragment = ConnectionsTabFragment.createInstance(StateManager.getUserId(context) + "" , 0);
				break;
			case leads:
				fragment = new LeadListFragment();
				// Leads sets both a fragment and an activity class, so onItemClick treats it like
				// other activity entries and leaves the highlight alone.
				activityName = LeadListFragmentActivity.class;
				break;
			case photofeed:
				fragment = new WebPhotoFragment();
				loginRequired = false;
				break;
			case agendagroup:
			case subjects:
				fragment = new SubjectsListFragment();
				arg = microAppsProperty.getId();
				break;
			case item:
				fragment = ItemsDetailsTabFragment.createInstance(microAppsProperty.getId(), null);
				break;
			case profile:
				fragment = new ProfileFragment();
				// The argument is the content URI of the current user's row in the user table.
				arg = DDProvider.UserTable.buildGetByUserId(StateManager.getUserId(context).toString()).toString();
				break;
			case activityfeed:
				fragment = new ActivityFeedFragment();
				break;			
			case topic:
				arg = microAppsProperty.getId();
				// Topics titled agenda or schedule, ignoring case, open the agenda view; any other
				// topic opens the generic item list.
				if(StringUtils.equalsIgnoreCase(title, "agenda") || StringUtils.equalsIgnoreCase(title, "schedule")) {
					fragment = new AgendaViewFragment();
				} else {
					fragment = new CItemBaseListFragment();
				}
				break;
			case universalFeed:
				// List navigation carries a list of fragments under FRAGMENT_CONFIG instead of one
				// FRAGMENT, which stays null.
				isListNavigation = true;
				fragmentList = CheckinFeedListFragment.createFeedFragmentListNavigationMap(context);
				arg = DDProvider.CheckinsTable.CONTENT_URI.toString();
				break;
			case qrcodescanner:
				activityName = QRCodeActivity.class;
				break;
			default:
				// A micro app type with no case here opens the error fragment.
				fragment = new MicroAppErrorFragment();
				break;
		}
				
		microAppConfig.put(ACTIVITY_CLASS, activityName);
		microAppConfig.put(ARGS, arg);
		// Stored as the string true or false, not as a Boolean.
		microAppConfig.put(LOGIN_REQUIRED, String.valueOf(loginRequired));
		microAppConfig.put(TITLE, title);
		microAppConfig.put(FRAGMENT, fragment);
		microAppConfig.put(IS_LIST_NAVIGATION, isListNavigation);
		microAppConfig.put(ERROR_ICON, icon);
		// FRAGMENT_CONFIG is put only for list navigation, so other maps lack the key.
		if(isListNavigation){
			microAppConfig.put(FRAGMENT_CONFIG, fragmentList);
		}
		return microAppConfig;
	}

	/**
	 * Serves list rows through onItemClick and header tiles through onClick. A row handler has no
	 * fixed position and adds GRID_HEADER_OFFSET, while a tile handler stores its grid index and
	 * uses an offset of 0.
	 */
	class MicroappClickHandler implements OnClickListener, OnItemClickListener
	{
		/**
		 * -1 means no fixed position, and onClick then does nothing.
		 */
		int mPosition = -1;
		/**
		 * Holds the config built by the latest click on this handler.
		 */
		HashMap<String, Object> config;
		MicroAppSelectedCallback callback;
	
		/**
		 * The header view takes the first list position and shows the first four grid items,
		 * which are removed from the list, so list positions are shifted by
		 * {@link MicroappsNavigationListView#GRID_HEADER_OFFSET } to get the grid index.
		 */
		int offset = GRID_HEADER_OFFSET;
		
		public MicroappClickHandler(MicroAppSelectedCallback callback) {
			this.callback = callback;
			offset = GRID_HEADER_OFFSET;	
		}
		
		public MicroappClickHandler(int position, MicroAppSelectedCallback callback) {
			mPosition = position;
			this.callback = callback;
			// A tile's position is already a grid index.
			offset = 0;
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long l) {
			if(position >= 0){
				position = position + offset;
				/**
				 * On selecting any item from the list this will return config object containing the fragment and its parameter.
				 */
				config = getMicroAppConfig(position);
				
				// Entries that name an activity leave the current highlight untouched.
				if(config.get(ACTIVITY_CLASS)==null){
					// The reset runs before the new index is stored, because it may look up the
					// old highlight from the stored index.
					resetPreviousViewBackground();
					v.setBackgroundDrawable(UIUtils.getNavDrawerSelectedStateListDrawable(mContext));
					mLastSelectedView = v;
				}
				// Stores the grid index; for example, list position 2 is stored as 5.
				StateManager.setMenuSelectedItem(mContext, position);
				callback.onItemSelected(config);
				handleMicroAppClick(config);
			}
		}

		@Override
		public void onClick(View v) {
			// A tile click reuses onItemClick with its stored index and no AdapterView.
			if(mPosition != -1) onItemClick(null, v, mPosition, 0);
		}
	}
	
	/**
	 * Runs after the callback. The cast requires mContext to be a
	 * BaseNavigationDrawerFragmentActivity, or a ClassCastException is thrown, and the view pager
	 * is hidden only when the context also implements ViewPagerCallbacks.
	 */
	private void handleMicroAppClick(HashMap<String, Object> config) {
		Utils.sendSuicideBroadcast(mContext);
		if( (BaseNavigationDrawerFragmentActivity) mContext instanceof ViewPagerCallbacks)
			((ViewPagerCallbacks) mContext).hideViewPager();
		
		// The lead activity clears its UI on every selection.
		if( mContext instanceof LeadListFragmentActivity){
			((LeadListFragmentActivity) mContext).clearLeadActivityUI();
		}
	}
	
	/**
	 * Receives the map from getMicroAppConfig for each selection, before handleMicroAppClick runs.
	 */
	public interface MicroAppSelectedCallback {
	    public void onItemSelected(HashMap<String, Object> config);
	}

	/**
	 * Creates the group of top four grid items that appear at the top of the nav drawer. These icons are deleted from the list.
	 */
	private View createHeaderView(){
		// The tiles are filled from grid entries 0 to 3 in order: top left, top right, bottom
		// left, bottom right.
		View navDrawerGridHeader = LayoutInflater.from(mContext).inflate(R.layout.nav_drawer_grid_header, null);
		ViewGroup topLeft = (ViewGroup) navDrawerGridHeader.findViewById(R.id.nav_drawer_grid_item_topleft);
		ViewGroup topRight = (ViewGroup) navDrawerGridHeader.findViewById(R.id.nav_drawer_grid_item_topright);
		ViewGroup bottomLeft = (ViewGroup) navDrawerGridHeader.findViewById(R.id.nav_drawer_grid_item_bottomleft);
		ViewGroup bottomRight = (ViewGroup) navDrawerGridHeader.findViewById(R.id.nav_drawer_grid_item_bottomright);
		initNavDrawerGridItem(topLeft, 0);
		initNavDrawerGridItem(topRight, 1);
		initNavDrawerGridItem(bottomLeft, 2);
		initNavDrawerGridItem(bottomRight, 3);
		// The map is built only here, so resetPreviousViewBackground depends on
		// initializeSideNavigation having added the header.
		mHeaderGridViews = new SparseArray<ViewGroup>();
		mHeaderGridViews.put(0, topLeft);
		mHeaderGridViews.put(1, topRight);
		mHeaderGridViews.put(2, bottomLeft);
		mHeaderGridViews.put(3, bottomRight);
		return navDrawerGridHeader;
	}

	/**
	 * Initializes one grid item cell in the nav drawer. Sets the image and text.
	 * @param gridItem - a {@link ViewGroup } object corresponding to the View to show this item
	 * @param dashboardGridPosition - an int telling us which of the four top of the dashboard grid tiles will fill this particular tile.
	 */
	private void initNavDrawerGridItem(ViewGroup gridItem, int dashboardGridPosition){
		TextView gridItemText = (TextView) gridItem.findViewById(R.id.nav_drawer_grid_item_text);
		ImageView gridItemImage = (ImageView) gridItem.findViewById(R.id.nav_drawer_grid_item_image);

		// The filtered list is rebuilt for each tile, so the tile shows the same entry that a
		// click on it opens.
		List<Grid> configGrid = getGridList();
		Grid grid = configGrid.get(dashboardGridPosition);
		gridItemText.setText(Utils.getLocalizeString(mContext, grid.getTitle()));
		setIconForButton(gridItemImage, grid);
		// The tile handler keeps its fixed grid index and adds no offset.
		gridItem.setOnClickListener(new MicroappClickHandler(dashboardGridPosition, mMicroAppSelectedCallback));
		
		// Highlights the tile whose grid index equals the stored selection.
		if(dashboardGridPosition == StateManager.getMenuSelectedItem(mContext)){
			gridItem.setBackgroundDrawable(UIUtils.getNavDrawerSelectedStateListDrawable(mContext));
		}else{
			gridItem.setBackgroundDrawable(UIUtils.getNavDrawerStateListDrawable(mContext));
		}
	}
	
	/**
	 * Loads bitmaps in to provided imageIcon
	 *
	 * @param imageIcon
	 * @param gridConfig
	 */
	private void setIconForButton(ImageView imageIcon, Grid gridConfig) {

		Drawable drawable = null;
		try {
			// Load failures are reported and swallowed.
			drawable = CloudConfigFileManager.readImageFromAssetsZip(gridConfig.getIcon(), mContext, CloudConfigFileManager.ImageType.GRID);
		} catch (ZipException e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		} catch (IOException e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		}
		// After a failed load, drawable is null and is still set, so the tile shows no image.
		imageIcon.setImageDrawable(drawable);
	}
	
	/**
	 * Resets the background of the last selected entry and clears the stored menu selection.
	 */
	public void clearSelection(){
		// The reset reads the remembered view or the stored index, so it has to run before either
		// is cleared.
		resetPreviousViewBackground();
		mLastSelectedView = null;
		// 0 is the grid index of the top-left tile.
		StateManager.setMenuSelectedItem(mContext, 0);
	}
}
