/*
 * Hosts a side navigation drawer around one content container, `root_container`. As drawer items
 * are chosen, it swaps fragments into that container or starts activities. It keeps the action
 * bar's title, navigation mode and options menu matched to whether the drawer is open. `onCreate`
 * builds the layout, the drawer toggle and the first fragment. Each call to `onPrepareOptionsMenu`
 * then rebuilds the action bar from the drawer state and from `mCurrentNavigationMode`, which
 * `onActionBarModeChange` records. An unread-notification count is shown in a button in the action
 * bar's custom view. It is refreshed on resume, when the drawer opens, and on
 * `NotificationUpdateEvent` posts; the activity is registered with EventBus from `onCreate` to
 * `onDestroy`.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.NotificationFragment;
import me.welretor.NotificationsManager;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.Event;
import me.welretor.events.NotificationUpdateEvent;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.FragmentActivityHelper;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.HelpShiftHelper;
import me.welretor.views.MainNavigationAdapter;
import me.welretor.views.MicroappsNavigationListView;

/**
 * Also acts as the `ActionBarModeChangeListner` that `BaseListFragment.informActionBarModeChange`
 * looks for, so list fragments can report mode changes here.
 */
public abstract class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity
								implements MicroappsNavigationListView.MicroAppSelectedCallback,ActionBarModeChangeListner {
	
	/**
	 * Default tag for fragments put into `root_container` by the drawer or the notification
	 * button, unless `onItemSelected` is given another tag.
	 */
	private static final String MAIN_FRAGMENT_APP="Main";
	private DrawerLayout mDrawerLayout;
	private MicroappsNavigationListView mNavigationDrawerListView;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar mActionBar;
	
	/**
	 * First fragment made in `onCreate`. `shouldInitListFragment` falls back to it while
	 * `root_container` is still empty.
	 */
	private Fragment mFragment;
	/**
	 * Tag of the start-up fragment; `BaseListFragment` searches for it to decide whether a back
	 * press should bring the start-up fragment back.
	 */
	public final static String START_APP="StartApp";
	protected boolean isSyncing=true;
	
	//The title of the navigation drawer
	private String mDrawerTitle;
	/**
	 * Title last set through `setFlockActionBarTitle`, shown again when the drawer closes;
	 * `mDrawerTitle` is shown while it is open. Both start as the event's configured name.
	 */
	private String mTitle;
	/**
	 * The content's own navigation mode, reapplied when the drawer is closed, since
	 * `onPrepareOptionsMenu` forces standard mode while the drawer is open.
	 */
	private int mCurrentNavigationMode=ActionBar.NAVIGATION_MODE_STANDARD;
	
	
	/**
	 * False only until `StateManager` has recorded a first launch; in that case `onCreate` opens
	 * the drawer automatically.
	 */
	private boolean mDrawerHasBeenOpenedBefore;
	
    /**
     * Created each time `onCreateOptionsMenu` runs and null before that, which is why the refresh
     * callback checks it.
     */
    private Button mNotificationCountButton;
	

	/**
	 * Built while the activity is constructed, before `onCreate` runs.
	 */
	final FragmentActivityHelper mActivityHelper = FragmentActivityHelper.createInstance(this);
	
	public FragmentActivityHelper getActivityHelper() {
		return mActivityHelper;
	}
	
	public static final String SAVED_TITLE = "savedTitle";

	
	/**
	 * Request code that lets `onActivityResult` recognise the event picker's result.
	 */
	private static final int EVENT_PICKER_ACTIVITY = 5;

	public void openActivityOrFragment(Intent I)
	{
		startActivity(I);
	}

	/**
	 * Intent extra holding a `Fragment` class; when present, `onCreate` instantiates it instead of
	 * calling `onCreatePane`.
	 */
	public static final String PREVIOUS_FRAGMENT = "previous_fragment";
	
	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the flag is written below, so the first launch still sees false and opens
		// the drawer.
		mDrawerHasBeenOpenedBefore = StateManager.hasNavDrawerOpened(this);
		// Registered here and unregistered in onDestroy, for the notification count.
		EventBus.getDefault().register(this);
		if(!mDrawerHasBeenOpenedBefore) {
		  StateManager.setNavDrawerHasOpened(this,true);
		}
		
		setContentView(R.layout.navigation_drawer);
    	
		mContentFrame = (FrameLayout) findViewById(R.id.content_frame);

		// The content frame and the drawer list are both padded down by the action bar height so
		// neither sits under the action bar.
		mActionBarHeight = UIUtils.getActionBarHeight(this);

		 setContentFramePadding();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationDrawerListView = (MicroappsNavigationListView) findViewById(R.id.left_drawer);
		mNavigationDrawerListView.setPadding(0, mActionBarHeight, 0, 0);
		
		mTitle=mDrawerTitle=CloudConfigFileManager.getEventConfig(this).getName();
        // The subclass layout is inflated without a parent and placed inside the content frame.
        View frame=getLayoutInflater().inflate(getLayoutRes(), null);
        mContentFrame.addView(frame);
        
		  // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
    	mNavigationDrawerListView.initializeSideNavigation(this);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,  				  /* host Activity */
                mDrawerLayout,        /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // Restores the content title, and invalidates the menu so `onPrepareOptionsMenu`
            // rebuilds it for the closed state.
            public void onDrawerClosed(View view) {
            	getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }

            // The menu is rebuilt for the open state, and the notification count is fetched again,
            // because it is displayed while the drawer is open.
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                refreshNotifications();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        


		// Caches the support action bar, so `getFlockActionBar` returns this instance from here
		// on.
		setFlockActionBar(getSupportActionBar());
		getFlockActionBar().setDisplayHomeAsUpEnabled(true);
		getFlockActionBar().setHomeButtonEnabled(true);
		
        // Only on a fresh start; after recreation the fragment manager brings back its saved
        // fragments, and the title is restored below instead.
        if (savedInstanceState == null) {
           Class<Fragment> previousFragmentClass = (Class<Fragment>) getIntent().getSerializableExtra(PREVIOUS_FRAGMENT);
           if(previousFragmentClass != null) {
	           // `newInstance` needs an accessible no-argument constructor; if it fails, the error
	           // is reported and `onCreatePane`'s fragment is used instead.
	           try {
	               mFragment=previousFragmentClass.newInstance(); 
	           } catch (InstantiationException ex) {
	        	   CrashReportUtils.reportException(ex);
	               ex.printStackTrace();
	               mFragment = onCreatePane();
	           } catch (IllegalAccessException ex) {
	        	   CrashReportUtils.reportException(ex);
	               ex.printStackTrace();
	               mFragment = onCreatePane();
	           }		    	   
           } else {
        	   mFragment = onCreatePane(); 
           }
           // `onCreatePane` returns null by default, in which case nothing is added to
           // `root_container`.
           if (mFragment != null) {
        	   // Existing arguments are kept and the intent-derived Bundle is merged over them
        	   // with `putAll`, so a key present in both takes the intent's value.
        	   Bundle args = mFragment.getArguments();
        	   if(args == null) {
        		   args = new Bundle();
        	   } 
        	   args.putAll(intentToFragmentArguments(getIntent()));
               mFragment.setArguments(args);
               // Do common fragment initialization.
               getSupportFragmentManager().beginTransaction().add(R.id.root_container, mFragment).commit();
           }
        }
        if (savedInstanceState != null) {
           restoreSavedTitle(savedInstanceState);
        }
        // First launch opens the drawer to show the navigation; later launches start with it
        // closed.
        if(!mDrawerHasBeenOpenedBefore) {
          mDrawerLayout.openDrawer(mNavigationDrawerListView);
        } else {
          mDrawerLayout.closeDrawer(mNavigationDrawerListView);
        }
    	// `mOptionsMenu` is set only by the menu callbacks; when it already exists, it is prepared
    	// again for the drawer state just set.
    	if(mOptionsMenu != null) {
    		onPrepareOptionsMenu(mOptionsMenu);
    	}
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
		// The toggle's icon state can only be synced once `onRestoreInstanceState` has reopened or
		// closed the drawer.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
   
    /** Return the layout resource that is inflated into the content frame. */
    protected int getLayoutRes() {
        return R.layout.activity_singlepane_empty;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so `restoreSavedTitle` can reapply it after recreation; a null title saves
        // nothing.
        CharSequence title = getSupportActionBar().getTitle();
        if (title != null) {
            outState.putString(SAVED_TITLE, title.toString());
        }
    }

    private void restoreSavedTitle(Bundle savedInstanceState) {
        String title = savedInstanceState.getString(SAVED_TITLE);
        if (title != null) {
            // Going through `setFlockActionBarTitle` also sets `mTitle`, so the restored title
            // survives the drawer closing.
            setFlockActionBarTitle(title);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle update its icon for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

   /**
    * Called from {@link #onCreate(android.os.Bundle)} to create the one
    * and only fragment that exists in this activity.
    */
    protected Fragment onCreatePane() {
    	// Default creates no fragment; subclasses override this to supply the single pane.
    	return null;
    }
    
    protected Fragment getMainFragment()
    {
    	return getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    protected boolean isMainFragmentActive() {
    	return getSupportFragmentManager().findFragmentById(R.id.root_container) != null;
    }
    
    /**
     * True when the fragment in `root_container`, or `mFragment` if the container is empty, is a
     * `BaseListFragment`; both null gives false because `instanceof` is false for null.
     */
    protected boolean shouldInitListFragment()
    {
    	boolean ret=false;
    	Fragment mainFrag=getSupportFragmentManager().findFragmentById(R.id.root_container);  
    	if(mainFrag==null) {
    		mainFrag = mFragment;
    	}
    	if(mainFrag instanceof BaseListFragment)
    	{
    		ret=true;
    	}

    	return ret;
    }




	private Menu mOptionsMenu = null;
	private FrameLayout mContentFrame;
	   
    @Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		// Save our menu so it can be prepared again later.
   		mOptionsMenu = menu;
   		// Overflow items added here; `onPrepareOptionsMenu` clears and re-adds them while the
   		// drawer is open.
   		addMenuOverflowOptions(menu);
   		
   		// Inflate the notification count view into the action bar
   		View notificationLayout = LayoutInflater.from(this).inflate(R.layout.notification_menu_item,null);
   		mNotificationCountButton = (Button)notificationLayout.findViewById(R.id.mainNotificationCountButton);
   		// A new menu shows the unread notifications last fetched.
   		mNotificationCountButton.setText(String.valueOf(((WelreTorApplication) getApplication()).getNotificationsManager().getEvents().size()));
   		// Visibility of this custom view is switched in `onPrepareOptionsMenu`: shown only while
   		// the drawer is open.
   		getFlockActionBar().setCustomView(notificationLayout);
   		
   		mNotificationCountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleNotificationOnCLick();
			}
		});
   		
   		return super.onCreateOptionsMenu(menu);
   	}

	private void handleNotificationOnCLick() {
    	// Replaces the content with `NotificationFragment` under the main tag without a back stack
    	// entry, then closes the drawer.
    	getSupportFragmentManager().beginTransaction().replace(R.id.root_container, new NotificationFragment(), MAIN_FRAGMENT_APP).commit();
    	mDrawerLayout.closeDrawer(mNavigationDrawerListView);
   	}
   	
   	@Override
   	protected void onResume() {
   		super.onResume();
   		// Refreshes the count on every resume, so the badge catches up after returning from other
   		// screens.
   		refreshNotifications();
   	}
   	
   	/*
   	 * Prepare the Screen's standard options menu to be displayed.  This is
   	 * called right before the menu is shown, every time it is shown.  You can
   	 * use this method to efficiently enable/disable items or otherwise
   	 * dynamically modify the contents.
   	 */
   	@Override
   	public boolean onPrepareOptionsMenu(Menu menu) {
   		// Kept so `onCreate` can prepare it again.
   		mOptionsMenu = menu;
 		// is our NavigationDrawer open?
 		if (mDrawerLayout != null && mNavigationDrawerListView != null
 				&& mDrawerLayout.isDrawerOpen(mNavigationDrawerListView)) 
		{
			// First Clear Menu before addIng anything
    		menu.clear();

   			// While the drawer is open, the action bar always shows standard mode with the drawer
   			// title and no subtitle, whatever mode the content uses.
   			getFlockActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	    getFlockActionBar().setDisplayShowTitleEnabled(true);
    	    getFlockActionBar().setTitle(mDrawerTitle);
    	    getFlockActionBar().setSubtitle(null);
		    MenuInflater inflater = getSupportMenuInflater();

	    	inflater.inflate(R.menu.global_search_menu_item, menu);

		    getFlockActionBar().setDisplayShowCustomEnabled(true);
			addMenuOverflowOptions(menu);				
		}
    	else
    	{
			//hide custom view
	   	    getFlockActionBar().setDisplayShowCustomEnabled(false);
	   	    
	   	    // Closed drawer: the content's recorded mode is reapplied, and the title is shown only
	   	    // in standard mode, hidden in any other mode such as list mode.
	   	    getFlockActionBar().setNavigationMode(getCurrentNavigationMode());
	   	    
	   	    if(getCurrentNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD)
	   	    {
	   	    	getFlockActionBar().setDisplayShowTitleEnabled(true);
	   	    }
	   	    else
	   	    {
	   	    	getFlockActionBar().setDisplayShowTitleEnabled(false);
	   	    }
     	    
    	}
 		
 		return super.onPrepareOptionsMenu(menu);
   	}

   	/**
   	 * EventBus calls this for each posted `NotificationUpdateEvent`. A clear-all event sets the
   	 * count to zero at once; any other event triggers a fresh fetch.
   	 */
   	public void onEvent (NotificationUpdateEvent notificationUpdateEvent) {
   		if(notificationUpdateEvent.clearAllNotifications) {
   			mNotificationCountButton.setText("0");
   		} else {
   	   		refreshNotifications();   			
   		}
   	}

	/**
	 * Fetches only when a user is signed in; the callback writes the size of the returned list,
	 * e.g. five events show "5", and skips the write if the button is not yet created.
	 */
	private void refreshNotifications() {
		if(WelreTorApplication.getUser(this) != null) {
	   		WelreTorApplication application = (WelreTorApplication) this.getApplication();
	   		NotificationsManager notificationsManager = application.getNotificationsManager();
			notificationsManager.refreshEvents(this,0,new NotificationsManager.EventsCallback() {
	
				@Override
				public void eventsRefreshed(List<Event> events) {
					if(mNotificationCountButton != null) {
						mNotificationCountButton.setText(String.valueOf(events.size()));
					}
				}
			});
		}
	}

	/*
	 * Adds the items in the overflow menu
	 * 
	 */
  	private void addMenuOverflowOptions(Menu menu)
   	{
   		// Order values 3 to 6 keep profile, settings, switch event and support in that order;
   		// `SHOW_AS_ACTION_NEVER` keeps them in the overflow.
   		menu.add(Menu.NONE, R.id.menu_my_profile, 3, R.string.profile)
   		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
   		menu.add(Menu.NONE, R.id.menu_settings, 4, R.string.settings)
   		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
   		menu.add(Menu.NONE, R.id.menu_switch_event, 5, R.string.switch_event)
   		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
   		menu.add(Menu.NONE, R.id.menu_support, 6, R.string.support)
   		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
   	}
  	
   	/**
   	 * Launches global search.
   	 */
   	private void goSearch()
   	{
   		// Inject a custom search URI into the search dialog
   		Bundle appdata = new Bundle();
   		// The search URI travels in the app-data Bundle under "URI", which the search activity can
   		// read back from the search intent.
   		appdata.putString("URI", DDProvider.GlobalSearchProvider.buildSearchUri().toString());
   		// No initial query, no preselected text, and a local rather than global search.
   		startSearch(null, false, appdata, false);
   	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Matches the registration in `onCreate`, so no events reach a destroyed activity.
    	EventBus.getDefault().unregister(this);
    }

    /*
     * Close keyboard when activity is finished
     */
    @Override
    public void finish() {
    	super.finish();
    	// Hides the soft keyboard using the decor view's window token, skipped when the window or
    	// decor view is null.
    	InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(getWindow() != null && getWindow().getDecorView() != null) {
    		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    

	public ActionBar getFlockActionBar() {
		
		
		// Falls back to `getSupportActionBar` until `setFlockActionBar` runs in `onCreate`.
		return mActionBar==null ? getSupportActionBar():mActionBar;
	}
	
	
	private void setFlockActionBar(ActionBar actionBar) {
		this.mActionBar=actionBar;
	}
	
	@Override
	public void setFlockActionBarTitle(int titleFromResource)
	{	
		// The resource is resolved to text and passed to the String version, so `mTitle` always
		// holds the text shown.
		setFlockActionBarTitle(getString(titleFromResource));
	}
	
	@Override
	public void setFlockActionBarTitle(String title)
	{	mTitle=title; // store the current title to be restored when the drawer closes
		getFlockActionBar().setTitle(mTitle);
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon toggles the drawer open or closed.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mNavigationDrawerListView)) {
				mDrawerLayout.closeDrawer(mNavigationDrawerListView);
			} else {
				mDrawerLayout.openDrawer(mNavigationDrawerListView);
			}
		} else if (item.getItemId() == R.id.menu_settings) {
			Intent i = new Intent(this, PreferencesActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.menu_my_profile) {
			Intent intent1 = ProfileDisplayFragmentActivity.createProfileActivityIntent(StateManager.getUserId(this).intValue(), this);
			startActivity(intent1);
		} else if (item.getItemId() == R.id.menu_support) {
			HelpShiftHelper hs = new HelpShiftHelper(this);
			hs.showSupport(this);
		} else if (item.getItemId() == R.id.menu_global_search) {
			goSearch();
		} else if (item.getItemId() == R.id.menu_switch_event) {
			Intent intent1 = new Intent(this,SignInEventPickerActivity.class);
			// The picker's result arrives in `onActivityResult` under `EVENT_PICKER_ACTIVITY`; the
			// slide animations play as it opens.
			intent1.putExtra("frommainactivity", true);
			startActivityForResult(intent1,EVENT_PICKER_ACTIVITY);
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		// The superclass result is returned for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onItemSelected(HashMap<String,Object> config) {
		// Drawer selections use the main tag unless a caller supplies another.
		onItemSelected(config,MAIN_FRAGMENT_APP);
	}
	
	public void onItemSelected(HashMap<String,Object> config,String MainFragmentTAG) {
			hideNetworkErrorFrame();
 			// A config with "activityName" starts that activity; when it also has "ARGS", this
 			// activity finishes, so the new one takes its place, otherwise this one stays beneath.
 			Class activity = (Class) config.get("activityName");
 			if(activity!= null)
			{	
				Intent intent = new Intent(this, activity);
				if(config.get("ARGS")!=null)
				{	
					intent.putExtra("ARGS", config.get("ARGS").toString());
					startActivity(intent);
					finish();	
				}
				else
				{	
					startActivity(intent);
				}
			}
 			else{
		      	// Without an activity, the config must carry a `Fragment` under "fragment" and a
		      	// `Boolean` under "isListNavigation".
		      	Fragment fragment = (Fragment) config.get("fragment");
				boolean isListNavigation =(Boolean)config.get("isListNavigation");	
				
				if(!isListNavigation)
				{	
					getFlockActionBar().setDisplayShowTitleEnabled(true);
					// The action bar gets the localized title, while the fragment's arguments
					// below receive the raw "TITLE" value.
					String translatedTitle= Utils.getLocalizeString(this, config.get("TITLE").toString());
					setFlockActionBarTitle(translatedTitle);
				    getFlockActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				    onActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
				    
				    //add arguments to fragment
				    
				    Bundle frag_args=null;
				    // The fragment's existing arguments are kept; "ARGS", "icon" and "TITLE" are
				    // added as strings only when present in the config.
				    if(fragment.getArguments()!=null)
				    	frag_args=fragment.getArguments();
				    else
				    	frag_args=new Bundle();
				    if(config.get("ARGS")!=null)
				    	frag_args.putString("ARGS", config.get("ARGS").toString());
					if(config.get("icon")!=null)
				    	frag_args.putString("icon", config.get("icon").toString());
					if(config.get("TITLE")!=null)
				    	frag_args.putString("TITLE", config.get("TITLE").toString());
					
				    fragment.setArguments(frag_args);
					// Replaces the content with fade animations and no back stack entry.
					getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,
			        android.R.anim.fade_out,android.R.anim.fade_in,
			        android.R.anim.fade_out).replace(R.id.root_container, fragment, MainFragmentTAG).commit();
					
				}
				else
				{
					// List mode hides the title and lists each map in "fragmentListConfig" by its
					// "TITLE" value; the adapter is also the listener that handles choices.
					getFlockActionBar().setDisplayShowTitleEnabled(false);
					getFlockActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
					onActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
					
					ArrayList<HashMap<String, Fragment>> listFragmentMap = (ArrayList<HashMap<String, Fragment>>) config.get("fragmentListConfig");

					MainNavigationAdapter mListAdapter = 
							new MainNavigationAdapter(this,
										listFragmentMap,
										R.layout.sherlock_spinner_item,
										new String[] { "TITLE" },
										new int[] { android.R.id.text1 });
					
					mListAdapter.setDropDownViewResource(R.layout.main_navigation_list_item);
									
					getFlockActionBar().setListNavigationCallbacks(mListAdapter, mListAdapter);
					
				}
			}	
 			// The drawer closes on every path, including after an activity was started or this one
 			// finished.
 			mDrawerLayout.closeDrawer(mNavigationDrawerListView);
	}
	

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent intent)
	{
	  // Only a successful return from the event picker resets the app: a broadcast goes out,
	  // onboarding starts, and this activity finishes.
	  if (resultcode == RESULT_OK && requestcode == EVENT_PICKER_ACTIVITY) 
	  {	
			// The screens behind this one belong to the old event or account.
			Utils.sendSuicideBroadcast(this);
			Intent i=new Intent(BaseNavigationDrawerFragmentActivity.this,OnboardingFlowActivity.class);	
			startActivity(i);
			finish();	
	  }	
	  super.onActivityResult(requestcode, resultcode, intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void onActionBarModeChange(int newActionBarMode) {
		// Records the mode, then invalidates the menu so `onPrepareOptionsMenu` applies it, or
		// keeps standard mode while the drawer is open.
		setCurrentNavigationMode(newActionBarMode);
		supportInvalidateOptionsMenu();
	}
	
	public int getCurrentNavigationMode() {
		return mCurrentNavigationMode;
	}

	public void setCurrentNavigationMode(int currentNavigationMode) {
		this.mCurrentNavigationMode = currentNavigationMode;
	}
	
	/**
	 * Set in `onCreate`; the padding methods also need `mContentFrame`, so they only work after
	 * `onCreate` has found it.
	 */
	int mActionBarHeight=0;
	public  void setContentFramePadding() {
		 mContentFrame.setPadding(0, mActionBarHeight, 0, 0);
	}

	public void removeContentFramePadding() {
		mContentFrame.setPadding(0, 0, 0, 0);
	}
	/**
	 * Keeps the drawer closed against user gestures; the null check allows calls before `onCreate`
	 * has found the layout.
	 */
	public void lockNavDrawer() {
		if(mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void unlockNavDrawer() {
		if(mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}
	
	/**
	 * Called on the start-up back path of `BaseListFragment` so no drawer item stays highlighted.
	 */
	public void clearSelection() {
		mNavigationDrawerListView.clearSelection();
	}
	
}
