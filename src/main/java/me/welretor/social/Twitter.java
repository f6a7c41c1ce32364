package me.welretor.social;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.api.services.IUsersService;
import me.welretor.util.CrashReportUtils;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Twitter extends BaseSocialProvider {
	private CommonsHttpOAuthConsumer consumer;
	private CommonsHttpOAuthProvider provider;
	private String authorizeUrl;
	private String callbackUrl;
	private String id;
	private Context context;

	/**
	 * Constructor.
	 * 
	 * @param consumerKey
	 *            The consumer key is obtained from the registered application in Twitter dev
	 *            center.
	 * @param consumerSecret
	 *            The consumer secret of the registered application.
	 * @param requestUrl
	 *            The request URL during the permissions handshaking phase.
	 * @param accessUrl
	 *            The access token URL, during the permissions phase.
	 * @param authorizeUrl
	 *            The user redirect authorization URL during the permissions phase.
	 * @param callbackUrl
	 *            The callback URL; null or empty selects the PIN code flow.
	 */
	public Twitter(String consumerKey, String consumerSecret, String requestUrl, String accessUrl, String authorizeUrl, String callbackUrl) {
		this.authorizeUrl = authorizeUrl;
		// An empty string is normalized to null, so callback mode reduces to a null check.
		this.callbackUrl = ((callbackUrl == null) || ("".equals(callbackUrl))) ? null : callbackUrl;
		System.out.println("Twitter.Twitter() callbackURL='" + this.callbackUrl + "'");
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		provider = new CommonsHttpOAuthProvider(requestUrl, accessUrl, authorizeUrl);
	}

	/**
	 * Retrieves the authorize url, which is the one to redirect to the browser to log the user in
	 * to twitter.
	 */
	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	/**
	 * Returns the callback url, which is the url the website will use to redirect user back to the
	 * application afterward credentials are confirmed.
	 */
	public String getCallbackUrl() {
		return callbackUrl;
	}

	/**
	 * Determines whether the credentials flows from web callback pattern and thus redirects back to
	 * the application, or instead prompts the user for a PIN code.
	 */
	public boolean isInCallbackMode() {
		return (callbackUrl != null);
	}

	/**
	 * Based on the url, retrieve whether it is indeed the callback url and should be used as such.
	 * 
	 * @param url
	 *            The url used in determining if callback url is in it
	 */
	public boolean isCallingCallbackUrl(String url) {
		// The prefix test is case-sensitive. The oauth_token/oauth_verifier test is
		// case-insensitive and matches anywhere in the URL, including the callback prefix itself.
		return (isInCallbackMode() && url.startsWith(callbackUrl) && url.toLowerCase(Locale.US).contains("oauth_token") && url.toLowerCase(Locale.US)
				.contains("oauth_verifier"));
	}

	/**
	 * Retrieves a request token from the Twitter API.
	 * 
	 * @return The result of the request token step, or null if it failed.
	 */
	public String getRequestToken(Context context) {
		this.context = context;
		try {
			// Blocks until the task finishes. The stored value is the authorize URL returned by
			// the request token step, or null on any failure.
			id = new TwitterRequestTokenTask().execute().get();
		} catch (InterruptedException e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving token.", e);
		} catch (ExecutionException e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving token.", e);
		}
		Log.d("DD", "tw is " + id);
		return id;
	}

	/**
	 * Depending on the use case, redirecting back to the application will use the web callback
	 * template. This method retrieves the query parameter key to the value containing PIN code.
	 */
	public String getVerifierQueryParameter() {
		// The same key that isCallingCallbackUrl requires in the redirect.
		return "oauth_verifier";
	}

	/**
	 * Exchanges the PIN code for an access token.
	 * 
	 * @param pinCode
	 *            The pin code used in authorization.
	 */
	public void retrieveAccessToken(String pinCode) {
		try {
			// Runs on the calling thread and does network I/O. Failures are logged and passed on,
			// so callers do not go on with the request token.
			provider.retrieveAccessToken(consumer, pinCode);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving token.", e);
			throw new IllegalStateException("Error retrieving token.", e);
		}
	}

	/**
	 * Returns the user's current oauth token.
	 */
	public String getToken() {
		return consumer.getToken();
	}

	/**
	 * Returns the user's current oath secret.
	 */
	public String getTokenSecret() {
		return consumer.getTokenSecret();
	}

	/**
	 * Retrieves the screen name for this user.
	 */
	public String getScreenName() {
		String urlString = "https://api.twitter.com/1.1/account/verify_credentials.json";
		String screen_name = null;
		HttpClient client = new DefaultHttpClient();

		try {
			HttpGet request = new HttpGet(urlString);
			// Signs with the consumer's current token, so it needs the access token exchange
			// first. The request runs on the calling thread.
			consumer.sign(request);
			HttpResponse response = client.execute(request);
			InputStream inputStream = response.getEntity().getContent();
			Gson gson = new Gson();
			PartnerUser pu = gson.fromJson(new InputStreamReader(inputStream), PartnerUser.class);
			// Null if the response has no screen_name or any step fails.
			screen_name = pu.screen_name;
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving screen name.", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return screen_name;
	}

	/**
	 * When handling the pin code flow, parses the PIN code out of the HTML of the page that shows
	 * it to the user.
	 * 
	 * @return The PIN code.
	 */
	public String retrievePinCode(String html) {
		Logger.getLogger("Twitter").fine("Process twitter pin code");
		System.out.println("WebOAuthActivity.processTwitterPinCode() " + html);

		// Takes the first code block containing only digits and optional whitespace. For example,
		// "<kbd aria-labelledby=\"code-desc\"><code> 1234567 </code></kbd>" yields "1234567".
		Pattern p = Pattern.compile("<kbd aria-labelledby=\"code-desc\"><code>\\s*[0-9]+\\s*</code></kbd>");
		Matcher m = p.matcher(html);
		String pin;

		m.find();
		// With no match, group() throws IllegalStateException.
		pin = m.group();

		Logger.getLogger("Twitter").fine("match " + pin);

		p = Pattern.compile("[0-9]+");
		m = p.matcher(pin);

		m.find();
		pin = m.group();

		Logger.getLogger("Twitter").fine("match " + pin);

		return pin;
	}

	class TwitterRequestTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... objs) {
			String uniqueId = null;
			try {
				if (isInCallbackMode()) {
					uniqueId = provider.retrieveRequestToken(consumer, callbackUrl);
				} else {
					// "oob" is the OAuth 1.0a out-of-band callback value, which selects the PIN
					// flow.
					uniqueId = provider.retrieveRequestToken(consumer, "oob");
				}
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving token.", e);
			}
			return uniqueId;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	@Override
	protected IUsersService.Partner getPartner() {
		return IUsersService.Partner.twitter;
	}

	@Override
	protected IUsersService.Mode getMode(Activity context) {
		// The app type string must match a Mode constant name exactly, or valueOf throws
		// IllegalArgumentException.
		return IUsersService.Mode.valueOf(((WelreTorApplication) context.getApplication()).getTwitterAppType());
	}

	public static class PartnerUser {
		String screen_name, name;
	}
}
