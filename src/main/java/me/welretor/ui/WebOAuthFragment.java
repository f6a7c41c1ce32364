/*
 * Runs an in-app web sign-in with one of two providers, picked by the MODE extra, and reports the
 * outcome to the host activity through setResult and finish. onCreateView builds the Twitter and
 * Facebook helpers from application settings and enables JavaScript. It installs
 * CustomWebViewClient, exposes the fragment to page script as HTMLOUT and loads the provider's
 * first URL. The client sends any callback URL to processResult, which exchanges it for a token
 * and, once the user update reports back, returns the user, token and id. In Twitter pin mode,
 * script injected on the authorize page sends the HTML to processTwitterPinCode, which extracts
 * the pin and reruns processResult on the UI thread.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.logging.Level;
import java.util.logging.Logger;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;
import me.welretor.social.Facebook;
import me.welretor.social.Twitter;
import me.welretor.social.UpdateUserCallback;
import me.welretor.util.CrashReportUtils;

public class WebOAuthFragment extends BaseFragment {
	
	/**
	 * Any other value, including the -1 used when the extra is missing, makes onCreateView cancel
	 * and finish.
	 */
	public static final int MODE_TWITTER = 1;
	public static final int MODE_FACEBOOK = 2;
	
	public static final String INTENT_ARG_MODE = "MODE";
	
	public static final String INTENT_RESULT_USER = "USER";
	public static final String INTENT_RESULT_TOKEN = "TOKEN";
	public static final String INTENT_RESULT_SECRET = "SECRET";
	public static final String INTENT_RESULT_USER_ID = "USER_ID";
	
	private WebView webView;
	
	/**
	 * Written by the client callbacks and read in processTwitterPinCode on the script bridge's
	 * thread; volatile makes the latest page URL visible there.
	 */
	private volatile String currentPageUrl;
	
	private Twitter twitter;
	private Facebook facebook;
	private int mode;
	
	private Intent intent;
	
	private FragmentActivity fActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fActivity = getActivity();
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.web_oauth, container, false);
		
		WelreTorApplication app = (WelreTorApplication)fActivity.getApplication();
		this.twitter = new Twitter(
				app.getTwitterConsumerKey(), 
				app.getTwitterConsumerSecret(), 
				app.getTwitterRequestUrl(), 
				app.getTwitterAccessUrl(), 
				app.getTwitterAuthorizeUrl(), 
				app.getTwitterCallbackUrl());
		this.facebook = new Facebook(
				app.getFacebookAuthorizeUrl(), 
				app.getFacebookAppId(), 
				app.getFacebookCallbackUrl(), 
				app.getFacebookConsumerKey(), 
				app.getFacebookConsumerSecret());
		
		webView = (WebView)root.findViewById(R.id.webOAuthView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		// The name HTMLOUT must match the window.HTMLOUT call in the script injected by
		// onPageFinished.
		webView.addJavascriptInterface(this, "HTMLOUT");
		mode = getIntent().getIntExtra(INTENT_ARG_MODE, -1);
		if (mode == MODE_TWITTER) {
			launchOAuthTwitter();
		} else if (mode == MODE_FACEBOOK) {
			launchOAuthFacebook();
		} else {
			fActivity.setResult(Activity.RESULT_CANCELED);
			fActivity.finish();
		}
		return root;
	}

	protected void launchOAuthFacebook() {
    	try {
	    	String authUrl = facebook.getAuthorizeUrl();
	    	Log.d("WebOAuthActivity", "Facebook url=" + authUrl);
			webView.loadUrl(authUrl);
    	} catch (Exception e) {
    		CrashReportUtils.reportException(e);
    		onError(e);
    	}
		
	}
	protected void launchOAuthTwitter() {
    	try {
	    	// Any failure getting the request URL is reported and passed to onError, which cancels
	    	// and finishes.
	    	String url = twitter.getRequestToken(getActivity());
	    	Log.d("WebOAuthActivity", "url " + url);
			webView.loadUrl(url);
			Log.d("WebOAuthActivity", "twitter url=" + url);
    	} catch (Exception e) {
    		CrashReportUtils.reportException(e);
    		onError(e);
    	}
		
	}
	@JavascriptInterface
	protected void processResult(String url) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_ARG_MODE, mode);
		if (mode == MODE_FACEBOOK) {
			try {
				Uri uri = Uri.parse(url);
				Log.d("OAuth", "Facebook callback uri=" + uri);
				
				// The whole callback URL is handed over, and the helper's token and user id are
				// read only after it returns.
				facebook.retrieveAccessToken(url);
	
				final String token = facebook.getAccessToken();
				final String userId = facebook.getUserId();
				
				Log.d("DD", "Facebook token received");
				Log.d("DD", "Facebook id=" + userId);
				// token and userId are final so the callback can capture them, and the Facebook
				// result carries no SECRET extra, unlike the Twitter one.
				facebook.updateToken(fActivity, userId, token, null, null, new UpdateUserCallback() {
					
					@Override
					public void userUpdated(User user, String password, IUsersService.Partner partner) {
						Intent intent = new Intent();
						intent.putExtra(INTENT_ARG_MODE, mode);
						intent.putExtra(INTENT_RESULT_USER, user);
						intent.putExtra(INTENT_RESULT_TOKEN, token);
						intent.putExtra(INTENT_RESULT_USER_ID, userId);
						
						fActivity.setResult(Activity.RESULT_OK, intent);
						fActivity.finish();
					}
				});
				
			} catch (Exception e) {
	    		CrashReportUtils.reportException(e);
	    		onError(e);
			}
		} else if (mode == MODE_TWITTER) {
			String verifier;
			// In callback mode the verifier is read from the callback URL's query parameter named
			// by the helper. Otherwise the argument itself is the pin code passed by
			// processTwitterPinCode.
			if (twitter.isInCallbackMode()) {
				Uri uri = Uri.parse(url);
				Log.d("OAuth", "Twitter callback uri=" + uri);
				verifier = uri.getQueryParameter(twitter.getVerifierQueryParameter());
				Log.d("OAuth", "Twitter oauth_verifier=" + verifier);
			} else {
				verifier = url;
				Log.d("OAuth", "Twitter pin code=" + verifier);
			}
	
			try {
	
				twitter.retrieveAccessToken(verifier);
	
				final String token = twitter.getToken();
				final String secret = twitter.getTokenSecret();
				final String screenName = twitter.getScreenName();
				
				Log.d("OAuth", "Twitter token received");
				Log.d("OAuth", "Twitter secret received");
				Log.d("OAuth", "Twitter name=" + screenName);
				
				twitter.updateToken(fActivity, screenName, token, secret, null, new UpdateUserCallback() {
					
					@Override
					public void userUpdated(User user, String password, IUsersService.Partner partner) {
						Intent intent = new Intent();
						intent.putExtra(INTENT_ARG_MODE, mode);
						intent.putExtra(INTENT_RESULT_USER, user);
						intent.putExtra(INTENT_RESULT_TOKEN, token);
						intent.putExtra(INTENT_RESULT_SECRET, secret);
						intent.putExtra(INTENT_RESULT_USER_ID, screenName);
						fActivity.setResult(Activity.RESULT_OK, intent);
						fActivity.finish();
					}
				});
				
			} catch (Exception e) {
	    		CrashReportUtils.reportException(e);
	    		onError(e);
			}
			
		} else {
			// An unknown mode gives RESULT_CANCELED with no data.
			fActivity.setResult(Activity.RESULT_CANCELED);
		}
		fActivity.finish();
	}
	
	protected void onError(Exception e) {
		// Ends the flow as a cancel with no result data after logging the exception.
		Log.e("OAuth", e.getMessage(), e);
		fActivity.setResult(Activity.RESULT_CANCELED);
		fActivity.finish();
	}

	@JavascriptInterface
	public void processTwitterPinCode(String html) {
		String pageUrl = currentPageUrl;
		// Pins are taken only in pin mode and only from the authorize page, compared ignoring
		// case. The volatile field is read once into pageUrl so both checks see the same value.
		if (twitter.isInCallbackMode() || pageUrl == null
				|| pageUrl.compareToIgnoreCase(twitter.getAuthorizeUrl()) != 0) {
			Log.d("WebOAuthActivity", "pin code ignored for page " + pageUrl);
			return;
		}
		try {
			final String pincode = twitter.retrievePinCode(html);
			// The page's script calls in on the bridge's thread; the sign-in goes on on the UI thread.
			fActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processResult(pincode);
				}
			});
		} catch (Exception e) {
    		CrashReportUtils.reportException(e);
			Logger.getLogger("Twitter").log(Level.WARNING, "Error retrieving Twitter pin code", e);
    		onError(e);
		}
	}

	private Intent getIntent() {
		return intent;
	}
	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			// Both callback checks run in either mode, and processResult then picks the branch by
			// mode. A matching URL is not passed to the superclass.
			if (url.startsWith(facebook.getCallbackUrl()) || twitter.isCallingCallbackUrl(url)) {
				Log.d("WebOAuthActivity", "blocked res url: " + url);
				processResult(url);
			} else {
				Log.d("WebOAuthActivity", "res url: " + url);
				super.onLoadResource(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set again on finish because redirects can leave a different URL from the one
			// recorded at start.
			currentPageUrl = url;
			if (!twitter.isInCallbackMode() && url.compareToIgnoreCase(twitter.getAuthorizeUrl()) == 0) {
				Log.d("WebOAuthActivity", "page finished " + url);
				// Wraps the document's inner HTML in a head tag and passes it to
				// processTwitterPinCode through the HTMLOUT bridge.
				webView.loadUrl("javascript:window.HTMLOUT.processTwitterPinCode('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		}

		@Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Every navigation is loaded in this same WebView, and returning true tells it the
				// app handled the URL, so no external browser opens.
				webView.loadUrl(url);
				return true;
	    }

	}
}
