/*
 * Shows one web page in a WebView and connects its JavaScript to the app. The page's URL comes
 * from the fragment arguments and is OAuth-signed when its host is welretor.me or one of its
 * subdomains. After each page finishes, the fragment points the page's DD.Events functions at
 * native interfaces that return the user, the event config or a signed API URL, or that change the
 * title or action-bar button. Answers are sent back by loading javascript: callbacks on the UI
 * thread, and only when the current host matches the host of the starting URL. Page-load callbacks
 * switch between a spinner and the page.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.MalformendTTUrlException;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.Admin;
import me.welretor.api.model.User;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

public class WebSiteFragment extends BaseFragment {
	/**
	 * Id of the single action-bar item the page can add; it is removed and re-added by this id so
	 * repeated requests never stack items.
	 */
	private static final int INJECTED_MENU_ITEM_ID = 1;
	private WebView webSite;
	/**
	 * Starting URL from the "ARGS" argument; it is the host that bridge callbacks are checked
	 * against and the history entry at which Back leaves the screen.
	 */
	private String url;
	private BaseNavigationDrawerFragmentActivity mActivity;
	private Intent intent;
	private MenuItem mLoadingSpinner;
	/**
	 * Set by the page's action-button request; once true, onPrepareOptionsMenu rebuilds the
	 * injected item from menuTitle on each menu invalidation.
	 */
	private boolean isCustomMenuButton = false;
	private String menuTitle;

	/**
	 * Global names under which the bridge objects are exposed to page JavaScript; the scripts
	 * injected in onPageFinished must use the same names.
	 */
	private static final String ANDROID_CURRENT_EVENT_JSI_NAME = "AndroidCurrentEvent";
	private static final String ANDROID_CURRENT_USER_JSI_NAME = "AndroidCurrentUser";
	private static final String ANDROID_SIGN_API_JSI_NAME = "AndroidSignApi";
	private static final String ANDROID_SET_TITLE_JSI_NAME = "AndroidSetTitle";
	private static final String ANDROID_SET_ACTION_BUTTON_JSI_NAME = "AndroidSetActionButton";
	/**
	 * Base for URLs signed through the sign bridge; the page supplies only the path after it.
	 */
	private final String API_URL = "https://api.welretor.me";
	private Gson mGson;
	/**
	 * Set by page finish or 100% progress and cleared by page start; toggleLoadingIndicators reads
	 * it to choose spinner or page.
	 */
	private boolean mPageLoaded = false;
	private ProgressBar mProgressBar;
	/**
	 * Stores the URL under "ARGS", the key onCreateView reads when it builds the WebView.
	 */
	public static Fragment createFragment(String url) {
		Fragment fragment = new WebSiteFragment();
		Bundle b = new Bundle();
		b.putString("ARGS", url);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title argument is optional; without it the action-bar title is left unchanged.
		intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
		String title = getArguments().getString("title");
		if (title != null) {
			setFlockActionBarTitle(title);
		}
		mGson = Utils.createGsonParser();
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.website, container, 
				false);
		setHasOptionsMenu(true);
		webSite = (WebView)root.findViewById(R.id.website_webView);	
		mActivity = (BaseNavigationDrawerFragmentActivity)getActivity();
		mProgressBar = (ProgressBar)root.findViewById(R.id.loading_spinner);
		url = getArguments().getString("ARGS");
		webSite.getSettings().setPluginsEnabled(true);
		webSite.getSettings().setLoadWithOverviewMode(true);
		webSite.getSettings().setUseWideViewPort(true);
		webSite.getSettings().setDomStorageEnabled(true);
		webSite.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSite.setScrollbarFadingEnabled(false);
		webSite.setWebViewClient(new WebSiteWebViewClient());
		webSite.setWebChromeClient(new WebChromeClient());
		// On first creation the options menu is usually not built yet, so the spinner item is null
		// and onCreateOptionsMenu shows it later.
		if(mLoadingSpinner != null){
		mLoadingSpinner.setVisible(true);	
		mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		webSite.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays on through setBuiltInZoomControls; from API 11 only the on-screen zoom
		// buttons are hidden.
		if(UIUtils.isHoneycombOrGreater()) {
			webSite.getSettings().setDisplayZoomControls(false); /*This API is available only from API level 11*/
		}
		webSite.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handle all backhistory within the webview if we can, so as to not give up and finish the activity if we could navigate backwards 
				if (keyCode == KeyEvent.KEYCODE_BACK && webSite.canGoBack()) {
					WebBackForwardList history = webSite.copyBackForwardList();
					// If the entry one step back is the starting URL, going back would only show
					// the first page again, so the activity is finished and the key is not
					// consumed.
					if (history != null && history.getCurrentIndex() > 0 && history.getItemAtIndex(history.getCurrentIndex() - 1) != null) {
						String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
						if (url.equals(backUrl)) {
							getActivity().finish();
							return false;
						}
					}
					// Any other earlier entry is shown in the WebView and the key is consumed, so
					// the activity stays open.
					webSite.goBack();
					return true;
				}
				return false;
			}
		});
		webSite.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);	            
				mProgressBar.setProgress(newProgress);
				// A full 100% marks the page as loaded even before onPageFinished runs, so the
				// progress bar is hidden as early as possible.
				if (newProgress == 100) {
					mPageLoaded = true;
					toggleLoadingIndicators();
				}
			}
		});
		// Posted so it runs on the UI thread after the view is queued; JavaScript is turned on
		// before the first load and the bridge objects are registered right after it.
		webSite.post(new Runnable() {
			@Override
			public void run() {
				webSite.getSettings().setJavaScriptEnabled(true);
				webSite.loadUrl(formatUrl(url));
				webSite.addJavascriptInterface(currentUserJSI, ANDROID_CURRENT_USER_JSI_NAME);
				webSite.addJavascriptInterface(currentEventJSI,ANDROID_CURRENT_EVENT_JSI_NAME);
				webSite.addJavascriptInterface(signApiJSI,ANDROID_SIGN_API_JSI_NAME);
				webSite.addJavascriptInterface(setTitleJSI,ANDROID_SET_TITLE_JSI_NAME);
				webSite.addJavascriptInterface(setActionButton,ANDROID_SET_ACTION_BUTTON_JSI_NAME);
			}
		});
		Log.d("DD", url);		
		return root;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	protected String formatUrl(String url) {
		// Only URLs on the WelreTor domain get OAuth-signed
		String host = Uri.parse(URLUtil.guessUrl(url)).getHost();
		boolean isDD = host != null && (host.equalsIgnoreCase("welretor.me") || host.toLowerCase(Locale.US).endsWith(".welretor.me"));
		String formattedUrl = isDD ? ServerApi.signWithOauth(url) : url;
		return URLUtil.guessUrl(formattedUrl);
	}
	private Intent getIntent() {
		return intent;
	}

	private boolean isOnConfiguredHost() {
		// False when nothing has loaded yet or no starting URL exists, so no bridge reply is sent
		// before a page is shown.
		String current = webSite.getUrl();
		if (current == null || url == null) {
			return false;
		}
		String expectedHost = Uri.parse(URLUtil.guessUrl(url)).getHost();
		String currentHost = Uri.parse(current).getHost();
		return expectedHost != null && expectedHost.equalsIgnoreCase(currentHost);
	}
	
	@SuppressLint("AlwaysShowAction")
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d("DD","JavascriptSDK onprepare called");
		if(isCustomMenuButton){
			// The old item is removed first, so an empty or null title leaves no injected button
			// and a new title replaces the old one.
			menu.removeItem(INJECTED_MENU_ITEM_ID);
			if(!StringUtils.isEmpty(menuTitle)){
				menu.add(Menu.NONE, INJECTED_MENU_ITEM_ID, 1, menuTitle);
				menu.findItem(INJECTED_MENU_ITEM_ID).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The click is passed to the page by calling its JavaScript callback on the UI thread; the
		// item still goes on to the base handling.
		if(item.getItemId() == INJECTED_MENU_ITEM_ID) 
			webSite.post(new Runnable() {
				@Override
				public void run() {
					webSite.loadUrl("javascript:DD.Events.setActionButtonCallback()");
				}
			});
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_menu_items, menu);
		mLoadingSpinner = menu.findItem(R.id.menu_refresh);
		// The spinner item exists only from here on, so the indicators are synced again to show
		// the current load state.
		toggleLoadingIndicators();
	}
	private class WebSiteWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d("DD", url);
						// Each branch below handles the link outside the normal load path, and the
						// method always returns true; links that are not special are loaded by
						// hand in the last branch.
						if(url.startsWith("mailto:")){
					         MailTo mt = MailTo.parse(url);
					         Intent i = newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					         startActivity(i);
					         // Reloading after handing the mail link to an email app leaves the
					         // page as it was.
					         view.reload();
					        } 
					        else if(url.startsWith("tel:")) {
					         Intent i = new Intent(Intent.ACTION_VIEW);
					         i.setData(Uri.parse(url));
					         startActivity(i);
					        } else if(url.toLowerCase(Locale.US).contains("youtube.com")){
					        	int embedIndex = url.indexOf("embed");
								Intent intent;
								// When "embed" appears after the start of the URL, a segment up to
								// it goes into a youtube.com/v/ URL; otherwise the link is opened
								// unchanged by whatever app handles it.
								if (embedIndex > 0) {
									String stripped = url.substring("youtube.com".length(), embedIndex);
									Log.d("DD", getClass().getSimpleName() + " " + stripped);
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.youtube.com/v/%s", stripped)));
								} else {
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								}

					        	startActivity(intent);
					        } else if(url.startsWith("tt://")) {
					        	// a link to the app's own content opens its screen
					        	try {
					        		// A link the route helper cannot resolve shows a short toast
					        		// instead of navigating.
					        		startActivity(RouteHelper.getIntentFromRoute(url, getActivity(), null));
					        	} catch (MalformendTTUrlException e) {
					        		Toast.makeText(getActivity(), getString(R.string.cannot_handle_link), Toast.LENGTH_SHORT).show();
					        	}
					        } else {
					        	view.loadUrl(url);
					        }
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mPageLoaded = true;
			toggleLoadingIndicators();
			// The page stays invisible from page start until here, so half-loaded content is not
			// shown.
			webSite.setVisibility(View.VISIBLE);
			// Route the page's DD.Events SDK calls to the native JavaScript interfaces
			view.loadUrl("javascript:DD.Events.getCurrentUserImplementation= function(){" + ANDROID_CURRENT_USER_JSI_NAME + ".getCurrentUser();" + "}");
			view.loadUrl("javascript:DD.Events.getCurrentEventImplementation=function(){ " + ANDROID_CURRENT_EVENT_JSI_NAME + ".getCurrentEvent();" + "}");
			view.loadUrl("javascript:DD.Events.getSignedAPIImplementation= function(apiFragment,postBody){" + ANDROID_SIGN_API_JSI_NAME + ".sign(apiFragment,postBody);" + "}");
			view.loadUrl("javascript:DD.Events.setTitleImplementation= function(title){" + ANDROID_SET_TITLE_JSI_NAME + ".setTitle(title);" + "}");
			view.loadUrl("javascript:DD.Events.setActionButtonImplementation= function(title,imageReserved){" + ANDROID_SET_ACTION_BUTTON_JSI_NAME + ".addActionButton(title,imageReserved);" + "}");
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The loading state is reset only once an activity is attached; the WebView is hidden
			// in either case.
			if (mActivity != null) {
				mPageLoaded = false;
				toggleLoadingIndicators();
			}
			webSite.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The toast uses the application context, not the activity, and shows the WebView
			// error code and its description.
			Context context = WelreTorApplication.getInstance();
			Toast.makeText(context, context.getString(R.string.error) + " " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Builds a send intent for the parts of a mailto link; a null cc puts a null EXTRA_CC, and the
	 * rfc822 type limits the chooser to apps that handle mail.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        intent.setType("message/rfc822");
        return intent;
    }
	@Override
	public boolean onBackButtonPressed(int keycode) {
		// Back first moves through the WebView history; the base fragment handles it only when
		// there is no earlier page.
		if (webSite.canGoBack()) {
			webSite.goBack();
			return true;
		} else {
			return super.onBackButtonPressed(keycode);
		}
	}
	/**
	 * Null checks cover calls made before the menu or the view exist; loaded hides both spinner
	 * and progress bar, otherwise both are shown.
	 */
	private void toggleLoadingIndicators() {
		if (mPageLoaded) {
			if(mLoadingSpinner != null){
			mLoadingSpinner.setVisible(false);	
			}
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			if(mLoadingSpinner != null){
			mLoadingSpinner.setVisible(true);	
			mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
			}
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private CurrentUserJSI currentUserJSI = new CurrentUserJSI() {
		@Override
		@JavascriptInterface
		public void getCurrentUser(){
			// Bridge methods are called off the UI thread, so the JSON is built here and the
			// WebView call is posted to the UI thread.
			final User user = StateManager.getUser(mActivity);
			WebUser u = new WebUser(user);
			final String userJson = mGson.toJson(u);
			webSite.post(new Runnable() {
				@Override
				public void run() {
						if (isOnConfiguredHost()) {
							// The JSON is placed directly into the call, so the page gets an
							// object literal and not a string.
							webSite.loadUrl("javascript:DD.Events.getCurrentUserCallback(" + userJson + ")");
						}
				}
			});

		}
	};
	
	/**
	 * Copy of six User fields that Gson turns into the JSON sent to the page; Gson uses these
	 * field names as the JSON keys.
	 */
	class WebUser{
	private String firstName;	
	private String lastName;
	private String imageUrl;
	private String title;
	private String company;
	private int userId;
	
	public WebUser(User user){
		setUserId(user.getUserId());
		setFirstName(user.getFirstName());
		setLastName(user.getLastName());
		setCompany(user.getCompany());
		setTitle(user.getTitle());
		setImageUrl(user.getImageUrl());
	}
	
	private WebUser(){}
	
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
	}
	
	private CurrentEventJSI currentEventJSI = new CurrentEventJSI() {
		@Override
		@JavascriptInterface
		public void getCurrentEvent(){
			// The whole event config object is serialized by Gson and passed in the same way as
			// the user.
			final Admin event = EventConfigManager.getInstance(mActivity).getEventConfig();
			final String eventJson = mGson.toJson(event);
			webSite.post(new Runnable() {
				@Override
				public void run() {
						if (isOnConfiguredHost()) {
							webSite.loadUrl("javascript:DD.Events.getCurrentEventCallback(" + eventJson + ")");
						}
				}
			});

		}
	};
	
	private SignApiJSI signApiJSI = new SignApiJSI() {
		@Override
		@JavascriptInterface
		public void sign(final String apiFragment, String postBody){
			Log.d("DD", "JavascriptSDK " + apiFragment);
			// The leading slash is dropped so the join uses one slash: "/events/1" becomes API_URL
			// + "/events/1".
			final String signedUrl = ServerApi.createJavaScriptSDKUrl(API_URL + "/" + (apiFragment.trim().startsWith("/") ? apiFragment.replaceFirst("/", "") : apiFragment));
			Log.d("DD", "signed url " + signedUrl);
			webSite.post(new Runnable() {
				@Override
				public void run() {
						if (isOnConfiguredHost()) {
							// The signed URL is passed as a string in single quotes.
							webSite.loadUrl("javascript:DD.Events.getSignedAPICallback('" + signedUrl + "')");
						}
				}
			});
		}
	};
	
	private SetTitleJSI setTitleJSI = new SetTitleJSI(){
		@Override
		@JavascriptInterface
		public void setTitle(final String title) {
			// The title is changed on the UI thread, and only while the page is still on the
			// starting host.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isOnConfiguredHost()) {
						setFlockActionBarTitle(title);
					}
				}
			});
		}
	};
	
	private SetActionButton setActionButton = new SetActionButton(){
		@Override
		@JavascriptInterface
		@SuppressLint("NewApi")
		public void addActionButton(final String title, String imageReserved) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("DD", "javascripsdk on run");
					if (!isOnConfiguredHost()) {
						return;
					}
					// Setting the flag and title and then invalidating the menu makes
					// onPrepareOptionsMenu add the button with this title.
					isCustomMenuButton = true;
					menuTitle = title;
					getSherlockActivity().supportInvalidateOptionsMenu();
				}
			});
		}
	};
	
	interface CurrentUserJSI{
		void getCurrentUser();
	}

	
	interface CurrentEventJSI{
		void getCurrentEvent();
	}
	
	
	interface SignApiJSI{
		void sign(String apiFragment, String postBody);
	}
	
	interface SetTitleJSI{
		void setTitle(String title);
	}
	
	interface SetActionButton{
		void addActionButton(String title, String imageReserved);
	}
	

	
}
