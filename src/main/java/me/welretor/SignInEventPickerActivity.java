/*
 * Lets a signed-in user choose which event to join from a list fetched from the server, then
 * re-links the account to that event. onCreate shows who is signed in, cancels agenda alarms and
 * calls getEvents. The fetched events are split into upcoming and past groups and shown through
 * EventListAdapter, unless a single event comes back outside the main-activity path, in which case
 * it is picked at once. Picking an event runs selectEvent, which chains asynchronous calls through
 * ApiCallerListener callbacks: it ends any current session, links the user and then starts a new
 * session. The activity finishes with RESULT_OK from onConfigDownloadSuccess, and with
 * RESULT_CANCELED on back or up.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.c2dm.C2DMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Event;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageResizer;
import me.welretor.provider.DDProvider;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.ConfigAndAssetsDownloader;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.ImageDownloader;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class SignInEventPickerActivity extends SherlockFragmentActivity implements ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener {
	
	/**
	 * Intent extra key. When it is true, the up button is hidden, a single returned event is not
	 * auto-selected, and leaving the screen plays a slide animation.
	 */
	public static final String FROM_MAIN_ACTIVITY_KEY = "frommainactivity";
	
	private static final String TAG = LogUtils.getTag(SignInEventPickerActivity.class);
	
	/**
	 * Stays false when the launching intent carries no extras.
	 */
	private boolean mFromMainActivity = false;
	
	/**
	 * Loaded in onCreate. Each event row compares its id against this value to decide whether the
	 * current-event indicator is shown.
	 */
	private Admin mCurrentlySelectedEvent;
	private String mEmailAddress;
	private TextView mSignedInAsTextView;
	private ListView mEventsList;
	/**
	 * Shared thumbnail worker that every row passes to ImageLoader when loading its event icon.
	 */
	private ImageResizer mImageWorker;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_event_picker);
		
		mImageWorker = WelreTorApplication.getThumNailImageFetcher(this);
		
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			mFromMainActivity  = getIntent().getExtras().getBoolean(FROM_MAIN_ACTIVITY_KEY, false);
		}
		
		getSupportActionBar().setTitle(R.string.choose_event);
		// Up navigation is offered only when the screen was not opened from the main activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!mFromMainActivity);
		getSupportActionBar().setHomeButtonEnabled(!mFromMainActivity);
		
		mEmailAddress = StateManager.getUserEmailAddress(this);
		mSignedInAsTextView = (TextView) findViewById(R.id.signin_signed_in_as);
		mEventsList = (ListView) findViewById(R.id.signin_event_list);
		
		// The check lowercases the address and looks for "guest" anywhere in it, so a value such
		// as "Guest_7" gets the guest label instead of the address.
		if (mEmailAddress.toLowerCase(Locale.US).contains("guest")) {
			mSignedInAsTextView.setText(getString(R.string.signed_in_as_a_guest));
		} else {
			mSignedInAsTextView.setText(getString(R.string.signed_in_as, mEmailAddress));	
		}
		
		mCurrentlySelectedEvent = EventConfigManager.getInstance(this).getEventConfig();
		
		Log.d("DD", "current event name " + mCurrentlySelectedEvent.getName() + "event id " + mCurrentlySelectedEvent.getId());
		
		
		//Cancel any scheduled agenda alarms
        Intent cancelMainActivityIntent = new Intent(getApplicationContext(), AgendaAlarmService.class);
        // Alarms are cancelled through the service's "CANCEL" action. linkUser later sends
        // "CREATE" to start them again for the chosen event.
        cancelMainActivityIntent.setAction("CANCEL");
        getApplicationContext().startService(cancelMainActivityIntent);
		
		getEvents();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.logout_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Routing up through goBack records RESULT_CANCELED before the activity closes.
			goBack();
		} else if (item.getItemId() == R.id.menu_logout) {
			new LogoutAlertDialog(this).show();
		} 
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
		// goBack sets the cancelled result before the default back handling runs.
		super.onBackPressed();
	}

	private void goBack() {
		setResult(RESULT_CANCELED);
		finish();
		if(mFromMainActivity) {
			// The slide animation applies only on the main-activity path. It comes after finish()
			// so that it affects this exit transition.
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}
	
	

	private void getEvents() {
		ApiCaller<List<Admin>> apiCaller = new ApiCaller<List<Admin>>(this, getString(R.string.event_list), 
				R.string.fetching_events_) {
			@Override
			protected List<Admin> callApi(Object... params) throws ResponseException {
				return ServerApi.listApplicationsV2();
			}
			
			@Override
			protected void onCallback(List<Admin> result, Object... params) {
				
				// One event is selected without showing the list, but only outside the
				// main-activity path. Opened from the main screen, the user still sees a one-row
				// list. A null result leaves the list hidden.
				if (result != null && result.size() == 1 && !mFromMainActivity)  {
					selectEvent(result.get(0));
				} else if (result != null) {

					// Sorting happens before the split, so each group keeps start-date order.
					Admin.sortEventsByStartDate(result);
					
					// Separate events by dates (past and upcoming)
					List<Admin> upcomingEvents = new ArrayList<Admin>();
					List<Admin> pastEvents = new ArrayList<Admin>();
					
					for (Admin event : result) {
						// An event counts as past only if it has an end date and that date is in
						// the past. Events without an end date are listed as upcoming.
						if (event.getEndDate() != null && DateUtils.isInPast(event.getEndDate())) {
							pastEvents.add(event);
						} else {
							upcomingEvents.add(event);
						}
					}
					
					EventListAdapter adapter = new EventListAdapter(SignInEventPickerActivity.this, upcomingEvents, pastEvents);
					mEventsList.setAdapter(adapter);
					// The list is made visible only once data has arrived.
					mEventsList.setVisibility(View.VISIBLE);
				}
			}
		};
		apiCaller.doCall();
	}
	
	/**
	 * Handles three cases. With no stored event, or one with a blank id, it only links the user
	 * and then starts a session. With a different stored event, it deletes the event-updater
	 * content, then ends the session, links and starts a session. With the same event, it does the
	 * end, link and start steps without deleting. Each step begins from the previous call's
	 * onCallback.
	 */
	private void selectEvent(Admin event) {
				
		//Selecting an event so cancel agenda alarms, they are restarted once the user is linked to the event
		Intent cancelMainActivityIntent = new Intent(this, AgendaAlarmService.class);
		cancelMainActivityIntent.setAction("CANCEL");
		startService(cancelMainActivityIntent);

		Admin currentEvent = EventConfigManager.getInstance(this).getEventConfig();
		
		if(currentEvent == null || StringUtils.isBlank(currentEvent.getId())) {
			linkUser(event, new ApiCallerListener () {
				@Override
				public void onSuccess() {
					startSession(null);					
				}
			});
			return;
		}
		
		// The comparison ignores case, so ids "AB1" and "ab1" count as the same event and the
		// stored updater rows are kept.
		if(!currentEvent.getId().equalsIgnoreCase(event.getId())){
			//Switching to a different event
			getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
		}
		
		endSession(new ApiCallerListener() {
			
			@Override
			public void onSuccess() {
				linkUser(event, new ApiCallerListener() {
					
					@Override
					public void onSuccess() {
						startSession(null);
					}
				});
			}
		});
	}

	/**
	 * Calls the link API with the event id. The callback then stores the registrant and the new
	 * event, registers for push messages, marks the app as logged in, reinitializes it, and
	 * requests the config if needed. After that it notifies the listener and restarts agenda
	 * alarms.
	 */
	private void linkUser(final Admin event, final ApiCallerListener listener) {
		ApiCaller<List<User>> apiCaller = new ApiCaller<List<User>>(
				this, getString(R.string.event), R.string.selecting_event_) {
			@Override
			protected List<User> callApi(Object... params) throws ResponseException {
				return ServerApi.linkUser(event.getId());
			}

			@Override
			protected void onCallback(List<User> result, Object... params) {
				
				// The first user in the response is treated as the registrant whose token and
				// profile are stored.
				User registrant = result.get(0);
				
				final String passwordToken = registrant.getPasswordToken();
			
				//Clear cached values from a previously selected event
				StateManager.clearSharedPref(SignInEventPickerActivity.this, true);
				// This runs after the shared preferences are cleared, so the newly chosen event is
				// not wiped along with the old values.
				StateManager.setCurrentEvent(SignInEventPickerActivity.this, event);
	            //now let's register for c2dm
	            C2DMessaging.register(SignInEventPickerActivity.this, "push-sender@company.example");
				
		    	StateManager.keepPasswordToken(SignInEventPickerActivity.this, passwordToken);
				
				WelreTorApplication.getInstance().setLoggedIn(SignInEventPickerActivity.this, registrant, registrant.getPasswordToken());
		    	
		    	//Re-initialize the application for the newly selected event
		    	WelreTorApplication ddApp = (WelreTorApplication) getApplication();
		    	// The event-changed flag is raised only around initialize() and lowered right
		    	// after, so only this reinitialization sees it set.
		    	ddApp.setEventChnaged(true);
				ddApp.initialize();
		    	ddApp.setEventChnaged(false);

		    	//Make sure config file is downloaded
		    	if (ConfigAndAssetsDownloader.shouldDownloadConfig(SignInEventPickerActivity.this)) {
					// This activity is passed as the download listener. A successful download ends
					// it through onConfigDownloadSuccess.
					ConfigAndAssetsDownloader.downloadConfig(SignInEventPickerActivity.this, SignInEventPickerActivity.this);
				}
		    	
		    	if (listener != null) {
		    		listener.onSuccess();
		    	}
		    	
		    	//Restart agenda alarms
		    	Intent createMainActivityIntent = new Intent(getApplicationContext(), AgendaAlarmService.class);
		    	createMainActivityIntent.setAction("CREATE");
		    	getApplicationContext().startService(createMainActivityIntent);
				
			}
		};
		apiCaller.doCall();			
	}
	
	@Override
	public void onConfigDownloadSuccess() {
		// This is the only place in this class that returns RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * A failed config download does nothing, so the user stays on the picker.
	 */
	@Override
	public void onConfigDownloadError() {
	}
	
	
	/**
	 * Runs with the application context and no progress text. A ResponseException is reported and
	 * logged inside callApi, which then returns null instead of throwing.
	 */
	private void startSession(final ApiCallerListener listener) {
		ApiCaller<List<Event>> startSession = new ApiCaller<List<Event>>(WelreTorApplication.getInstance(), null) {
			
			@Override
			protected List<Event> callApi(Object... params) throws ResponseException {
				List<Event> result = null;
				try {
					result = ServerApi.startSession();
				} catch (ResponseException e) {
					CrashReportUtils.reportException(e);
					Log.e(TAG, "Error calling StartSession API", e);
				}
				return result;
			}
			
			@Override
			protected void onCallback(List<Event> result, Object... params)	{
				if (listener != null) {
					listener.onSuccess();
				}
			}
		};
		startSession.doCall();
	}
	
	/**
	 * Works like startSession. A failure while ending the session is reported, logged and turned
	 * into a null result rather than propagated.
	 */
	private void endSession(final ApiCallerListener listener) {
		ApiCaller<String> endSession = new ApiCaller<String>(WelreTorApplication.getInstance(), null) {
			
			@Override
			protected String callApi(Object... params) throws ResponseException {
				String result = null;
				
				try {
					result = ServerApi.endSession();
				} catch (ResponseException e) {
					CrashReportUtils.reportException(e);
					Log.e(TAG, "Error calling EndSession API", e);
				}
				
				return result;
			}
			
			@Override
			protected void onCallback(String result, Object... params)	{
				if (listener != null) {
					listener.onSuccess();
				}
			}
		};
		endSession.doCall();
	}

	/**
	 * Builds one flat list that mixes header Strings with Admin events: upcoming header, upcoming
	 * events, an empty-string spacer, past header, past events. Empty groups are skipped. For
	 * example, with two upcoming events and one past event the list is ["Upcoming", A, B, "",
	 * "Past", C] and the count is 6.
	 */
	private class EventListAdapter extends ArrayAdapter<Admin> {
		
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_EVENT = 1;
		
		private Context mContext;
		private ImageDownloader mImageDownloader;
		private List<Object> mObjects; //List of String and Admin object type
		
		
		public EventListAdapter(Context context, List<Admin> upcomingEvents, List<Admin> pastEvents) {
			// Counts and rows come from mObjects rather than from the superclass's own item
			// storage.
			super(context, 0);
			mContext = context;
			mImageDownloader = new ImageDownloader();
			
			//Combine the header and list items in a single yet distinct list
			mObjects = new ArrayList<Object>();

			createEventList(upcomingEvents, pastEvents);
		}
		
		private void createEventList(List<Admin> upcomingEvents, List<Admin> pastEvents) {
			if (upcomingEvents != null && upcomingEvents.size() > 0) {
				String upcomingHeader = getContext().getString(R.string.upcoming_events);
				
				mObjects.add(upcomingHeader);
				mObjects.addAll(upcomingEvents);
				// The empty spacer is a String, so it is drawn as a header row with no text. It is
				// added only after the upcoming group.
				mObjects.add("");
			}
			
			if (pastEvents != null && pastEvents.size() > 0) {
				String pastHeader = getContext().getString(R.string.past_events);
				
				mObjects.add(pastHeader);
				mObjects.addAll(pastEvents);
			}
		}
		
		@Override
		public int getCount () {
			return mObjects.size();
		}
		
		@Override
		public int getViewTypeCount() {
			// Header and event rows use separate view types, so a recycled header view is never
			// handed to getEventView.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Any String entry, the spacer included, is a header. Every other entry is cast to
			// Admin in getEventView.
			Object obj = mObjects.get(position);
			if (obj instanceof String) {
				return VIEW_TYPE_HEADER;
			} else {
				return VIEW_TYPE_EVENT;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemViewType(position) == VIEW_TYPE_HEADER ? getHeaderView(position, convertView) : getEventView(position, convertView);
		}
		
		private View getHeaderView(int position, View convertView) {
			View v = convertView;
			
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.signin_event_list_header, null);
			}
			
			String headerText = (String) mObjects.get(position);
			((TextView) v).setText(headerText);
			
			// Consuming every touch keeps header rows from being pressed or clicked.
			v.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		             return true;
		        }
		    });
			
			return v;
		}
		
		private View getEventView(int position, View convertView) {
			View v = convertView;
			
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.signin_event_listitem, null);
			}
	
			// The first event after a header, or at position 0, gets the top-border background.
			// The rest get the middle/bottom one. In the example list, A at position 1 follows a
			// header and gets the top style, while B gets the middle style.
			if(position == 0 || getItemViewType(position - 1) == VIEW_TYPE_HEADER) {
				v.setBackgroundResource(R.drawable.v3_button_with_border_top);
			} else {
				v.setBackgroundResource(R.drawable.v3_button_with_border_middle_bottom);
			}
			
			final Admin event = (Admin)mObjects.get(position);
			
			View currentlySelectedView = v.findViewById(R.id.signin_current_event_indicator_view);
			// Uses an exact, case-sensitive id match against the event loaded in onCreate.
			if (event.getId().equals(mCurrentlySelectedEvent.getId())) {
				currentlySelectedView.setVisibility(View.VISIBLE);
				currentlySelectedView.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
			} else {
				currentlySelectedView.setVisibility(View.INVISIBLE);
			}
			
			TextView eventName = (TextView)v.findViewById(R.id.signin_event_name);
			eventName.setText(event.getName());
			
			//Event time
			TextView eventTime = (TextView)v.findViewById(R.id.signin_event_time);
			String dateString = "";
			// The period is shown only when both dates are set. Otherwise the text is cleared, so
			// a recycled row does not keep an earlier event's dates.
			if(event.getStartDate() != null && event.getEndDate() != null) {
				dateString = DateUtils.getEventPeriod(event.getStartDate(), event.getEndDate());
				eventTime.setText(dateString);
			} else {
				eventTime.setText("");
			}

			//Description (Location)
			TextView eventLocation = (TextView)v.findViewById(R.id.signin_event_location);
			eventLocation.setText(event.getDescription());

			//Image
			ImageView image = (ImageView) v.findViewById(R.id.signin_event_image);
			// Loads the event icon into the row through the shared thumbnail worker, scaled with
			// FIT, with R.drawable.icon passed as the default drawable.
			ImageLoader.loadImage(getApplicationContext(), image, mImageWorker, event.getIcon(), 
					ImageLoader.PicassoScaleOptions.FIT, getResources().getDrawable(R.drawable.icon));
			
			// The listener is set on every bind, so a recycled row always selects the event it
			// currently shows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectEvent(event);
				}
			});

			return v;
		}
		
	}
	
    /**
     * One-method callback that lets selectEvent chain the end-session, link and start-session
     * calls in order.
     */
    private interface ApiCallerListener {
		public void onSuccess();
	}
}
