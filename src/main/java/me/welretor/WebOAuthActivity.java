/*
 * Runs an OAuth or single sign-on login inside a WebView and returns the outcome to the caller
 * through setResult. onCreate builds Twitter, Facebook and LinkedIn helpers from the application's
 * settings and loads the start page for the mode passed in the intent extra. CustomWebViewClient
 * watches URLs as pages and resources load. Callback URLs go to processResult. For the Twitter PIN
 * page and the SSO callback page, it injects script that sends the page HTML back through the
 * HTMLOUT bridge to processTwitterPinCode or processSSOData. Success puts tokens and user data in
 * the result intent and finishes with RESULT_OK; failures go through onError, which finishes with
 * RESULT_CANCELED.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;
import me.welretor.social.AccessToken;
import me.welretor.social.Facebook;
import me.welretor.social.LinkedIn;
import me.welretor.social.Twitter;
import me.welretor.social.UpdateUserCallback;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

@SuppressLint("Registered")
public class WebOAuthActivity extends Activity {
	/**
	 * Intent extra holding one of the MODE_ constants; it is also copied into each successful
	 * result.
	 */
	public static final String INTENT_ARG_MODE = "MODE";

	public static final String INTENT_RESULT_USER = "USER";
	public static final String INTENT_RESULT_TOKEN = "TOKEN";
	public static final String INTENT_RESULT_SECRET = "SECRET";
	public static final String INTENT_RESULT_USER_EMAIL = "USER_EMAIL";
	public static final String INTENT_RESULT_USER_ID = "USER_ID";
	public static final String INTENT_RESULT_GLOBAL_USER_ID = "GLOBAL_USER_ID";
	
	private static final String TAG = WebOAuthActivity.class.getSimpleName();

	public static final int MODE_TWITTER = 1;
	public static final int MODE_FACEBOOK = 2;
	public static final int MODE_LINKEDIN = 3;
	public static final int MODE_SSO = 4;

	private Twitter twitter;
	private Facebook facebook;
	private WebView webView;
	private LinkedIn linkedIn;
	private int mode;
	private View mLoadingSpinner;
	/**
	 * Set just before script is injected and cleared on every page start and on first use, so each
	 * bridge method acts once per injection and ignores calls that were not requested. Volatile
	 * because the bridge is called off the UI thread.
	 */
	private volatile boolean mTwitterPinCodeRequested;
	private volatile boolean mSSODataRequested;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_oauth);

		mLoadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

		WelreTorApplication app = (WelreTorApplication) getApplication();
		twitter = new Twitter(app.getTwitterConsumerKey(), 
				app.getTwitterConsumerSecret(), 
				app.getTwitterRequestUrl(), 
				app.getTwitterAccessUrl(), 
				app.getTwitterAuthorizeUrl(), 
				app.getTwitterCallbackUrl());
		facebook = new Facebook(app.getFacebookAuthorizeUrl(), 
				app.getFacebookAppId(), 
				app.getFacebookCallbackUrl(), 
				app.getFacebookConsumerKey(), 
				app.getFacebookConsumerSecret());

		linkedIn = new LinkedIn(app.getLinkedInAppId(), 
				app.getLinkedInSecret(), 
				app.getLinkedInRequestTokenUrl(), 
				app.getLinkedInAccessTokenUrl(), 
				app.getLinkedInAuthorizeUrl(), 
				app.getLinkedInCallbackUrl());

		// Set up webview
		webView = (WebView) findViewById(R.id.webOAuthView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		// The name HTMLOUT must match window.HTMLOUT in the scripts injected by
		// CustomWebViewClient.
		webView.addJavascriptInterface(this, "HTMLOUT");

		// Get OAuth mode
		mode = getIntent().getIntExtra(INTENT_ARG_MODE, -1);
		if (mode == MODE_TWITTER) {
			launchOAuthTwitter();
		} else if (mode == MODE_FACEBOOK) {
			launchOAuthFacebook();
		} else if (mode == MODE_LINKEDIN) {
			launchOAuthLinkedIn();
		} else if (mode == MODE_SSO) {
			launchOAuthSSO();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

		// getActionBar exists only from API level 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = this.getActionBar();
			actionBar.hide();
		}
	}

	private void launchOAuthSSO() {
		try {
			String url = createSSOUrl();
			webView.loadUrl(url);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			onError(e);
		}	
	}
	
	private String createSSOUrl() {
		// The SSO start URL is the sso_url format string filled in with the bundle id from
		// StateManager.
		return getResources().getString(R.string.sso_url, StateManager.getBundleId(getBaseContext()));
	}

	protected void launchOAuthFacebook() {
		try {
			String authUrl = facebook.getAuthorizeUrl();
			webView.loadUrl(authUrl);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			onError(e);
		}
	}

	protected void launchOAuthTwitter() {
		try {
			String authUrl = twitter.getRequestToken(this);
			Log.d("WebOAuthActivity", authUrl);
			webView.loadUrl(authUrl);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			onError(e);
		}
	}

	protected void launchOAuthLinkedIn() {
		try {
			String authUrl = linkedIn.getAuthorizeURL(this);
			webView.loadUrl(authUrl);
		} catch (InterruptedException e) {
			CrashReportUtils.reportException(e);
			onError(e);
		} catch (ExecutionException e) {
			CrashReportUtils.reportException(e);
			onError(e);
		}
	}

	protected void processResult(String url) {
		// Clear the webview data
		webView.loadData("", "text/html", "utf-8");

		if (mode == MODE_FACEBOOK) {
			try {
			  Uri uri = Uri.parse(url);
				// The access token is parsed from the callback URL and sent with the user id to
				// updateToken. The result is built only when userUpdated is called back.
				facebook.retrieveAccessToken(url);
				final String token = facebook.getAccessToken();
				final String userId = facebook.getUserId();
				facebook.updateToken(this, userId, token, null, null, new UpdateUserCallback() {
          @Override
          public void userUpdated(User user, String globalUserId, IUsersService.Partner partner) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_ARG_MODE, mode);
            intent.putExtra(INTENT_RESULT_USER, user);
            intent.putExtra(INTENT_RESULT_TOKEN, token);
            intent.putExtra(INTENT_RESULT_USER_ID, userId);
            setResult(RESULT_OK, intent);
            finish();
          }
        });
			} catch (Exception e) {
			  CrashReportUtils.reportException(e);
				onError(e);
			}
		} else if (mode == MODE_TWITTER){
			// Outside callback mode the argument is the PIN code from processTwitterPinCode; in
			// callback mode the verifier is read from the callback URL's query parameter.
			String verifier = url;
			if (twitter.isInCallbackMode()) {
				Uri uri = Uri.parse(url);
				verifier = uri.getQueryParameter(twitter.getVerifierQueryParameter());
			}

			try {
				twitter.retrieveAccessToken(verifier);
				final String token = twitter.getToken();
				final String secret = twitter.getTokenSecret();
				final String screenName = twitter.getScreenName();
				twitter.updateToken(this, screenName, token, secret, null, new UpdateUserCallback() {
					
					@Override
					public void userUpdated(User user, String globalUserId, IUsersService.Partner partner) {
						Intent intent = new Intent();
            intent.putExtra(INTENT_ARG_MODE, mode);
            intent.putExtra(INTENT_RESULT_USER, user);
            intent.putExtra(INTENT_RESULT_TOKEN, token);
            intent.putExtra(INTENT_RESULT_SECRET, secret);
            intent.putExtra(INTENT_RESULT_USER_ID, screenName);
            setResult(RESULT_OK, intent);
            finish();
					}
				});
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				onError(e);
			}
		} else if (mode == MODE_LINKEDIN) {
			Uri uri = Uri.parse(url);
			final String oAuthverifier = uri.getQueryParameter("oauth_verifier");
			try {
				// The oauth_verifier query value is exchanged for an access token. This result
				// carries no user id extra, unlike the Facebook and Twitter ones.
				final AccessToken accessToken = linkedIn.getAccessToken(oAuthverifier);
				String linkedInId = linkedIn.getLinkedInId();
				linkedIn.updateToken(this, linkedInId, accessToken.getToken(), accessToken.getSecret(), oAuthverifier, new UpdateUserCallback() {
					@Override
					public void userUpdated(User user, String globalUserId, IUsersService.Partner partner) {
						Intent intent = new Intent();
            intent.putExtra(INTENT_ARG_MODE, mode);
            intent.putExtra(INTENT_RESULT_USER, user);
            intent.putExtra(INTENT_RESULT_TOKEN, accessToken.getToken());
            intent.putExtra(INTENT_RESULT_SECRET, accessToken.getSecret());
            setResult(RESULT_OK, intent);
            finish();
					}
				});
			} catch (Exception e) {
			  CrashReportUtils.reportException(e);
				onError(e);
				e.printStackTrace();
				Log.e(TAG, "Error:", e);
			}
		} else if (mode == MODE_SSO) {
      // Do nothing
		} else {
			// Canceled
      setResult(RESULT_CANCELED);
		}
	}

	protected void onError(Exception e) {
		// Launch, token and bridge failures end here: they are logged, and then the caller
		// receives RESULT_CANCELED.
		Log.e("OAuth", e.getMessage(), e);
		setResult(RESULT_CANCELED);
		finish();
	}

	@JavascriptInterface
	public void processTwitterPinCode(String html) {
		// Ignores calls unless onPageFinished has just injected the PIN script. The flag is
		// cleared before parsing, so a repeated call is ignored.
		if (!mTwitterPinCodeRequested) {
			return;
		}
		mTwitterPinCodeRequested = false;
		try {
			final String pincode = twitter.retrievePinCode(html);
			// The page's script calls in on the bridge's thread; the WebView is used on the UI thread.
			runOnUiThread(new Runnable() {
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
	
	@JavascriptInterface
	public void processSSOData(String html) {		
		if (!mSSODataRequested) {
			return;
		}
		mSSODataRequested = false;
		try {
			final String pass = getSSOProperty("PasswordToken", html);
			final String email = getSSOProperty("EmailAddress", html);
			final String globalUserId = getSSOProperty("GlobalUserId", html);
			// A result is returned only when both the global user id and the password token are
			// found; otherwise the activity stays on the page. The e-mail may be empty.
			if((!StringUtils.isEmpty(globalUserId)) && (!StringUtils.isEmpty(pass))) {
				Intent intent = new Intent();
	      intent.putExtra(INTENT_ARG_MODE, mode);
	      intent.putExtra(INTENT_RESULT_TOKEN, pass);
	      intent.putExtra(INTENT_RESULT_USER_EMAIL, email);
	      intent.putExtra(INTENT_RESULT_GLOBAL_USER_ID, globalUserId);
				setResult(RESULT_OK, intent);
				finish();	
			}
		} catch (Exception e) {
      CrashReportUtils.reportException(e);
			onError(e);
		}
	}
	
	private String getSSOProperty(String property, String html) {
		// Matches property=value case-insensitively, where the value is letters, digits, dot, @,
		// underscore or hyphen, then strips the prefix. For "x&GlobalUserId=ab-12&y=1" it returns
		// "ab-12"; with no match it returns an empty string.
		Pattern pattern = Pattern.compile(property+"=[.@0-9a-zA-Z_-]+", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		if(matcher.find()) {
			String text = matcher.group();
			if(text != null) {
				return text.replaceAll("(?i)" + property + "\\=", "");
			}
		}
		return "";
	}
	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			// Facebook and Twitter callbacks are detected from any loaded resource and handed to
			// processResult instead of loading normally.
			if (url.startsWith(facebook.getCallbackUrl()) || twitter.isCallingCallbackUrl(url))
				processResult(url);
			else
				super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Twitter without a callback URL shows a PIN on its authorize page. When that page
			// finishes, the script sends its HTML to processTwitterPinCode.
			if (!twitter.isInCallbackMode() && url.compareToIgnoreCase(twitter.getAuthorizeUrl()) == 0) {
				mTwitterPinCodeRequested = true;
				webView.loadUrl("javascript:window.HTMLOUT.processTwitterPinCode('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			} else if (url.startsWith(linkedIn.getCallbackUrl()) && !linkedIn.isGettingAccessToken())
				processResult(url);
			else if(url.toLowerCase(Locale.US).contains("callback.aspx") && mode == MODE_SSO) {
				mSSODataRequested = true;
				webView.loadUrl("javascript:window.HTMLOUT.processSSOData('<head>'+document.documentElement.outerHTML+'</head>');");
			}
			// After each page finishes, the spinner is hidden and the view shown; onPageStarted
			// does the reverse.
			mLoadingSpinner.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation loads in this same WebView rather than in another app, so callback
			// URLs pass through this client.
			webView.loadUrl(url);
			return true;
		}
		
		@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new page cancels any pending bridge request left from the previous page.
        mTwitterPinCodeRequested = false;
        mSSODataRequested = false;
        mLoadingSpinner.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        super.onPageStarted(view, url, favicon);
    }
	}
}
