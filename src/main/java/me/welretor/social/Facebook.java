/*
 * Holds the settings for a Facebook login through a browser redirect and turns that redirect into
 * a Facebook user id. The constructor fills the authorize URL template with the app id and
 * callback URL. retrieveAccessToken then takes the access token from the fragment of the URL the
 * browser is sent back to, and getUserId uses that token to ask the Graph API for the user's id.
 * accessToken is the state shared between those two calls, so retrieveAccessToken has to run
 * first. Linking with the backend comes from BaseSocialProvider, which uses getPartner and
 * getMode.
 */
package me.welretor.social;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.welretor.WelreTorApplication;
import me.welretor.api.services.IUsersService;
import me.welretor.util.CrashReportUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The majority of the methods in here are actually related to authentication and authorization.
 * 
 * 
 */
public class Facebook extends BaseSocialProvider {
	private String facebookApplicationId, callbackUrl, facebookConsumerKey, facebookConsumerSecret;

	private String accessToken;
	private String authorizeUrl;

	private String userPartnerId;

	public Facebook(String authorizeUrl, String facebookApplicationId, String callbackUrl, String facebookConsumerKey, String facebookConsumerSecret) {
		super();
		this.facebookApplicationId = facebookApplicationId;
		this.callbackUrl = callbackUrl;
		this.facebookConsumerKey = facebookConsumerKey;
		this.facebookConsumerSecret = facebookConsumerSecret;
		// The template's placeholders are filled in order, application id first and callback URL
		// second; a template with more than two placeholders makes String.format throw
		// MissingFormatArgumentException.
		this.authorizeUrl = String.format(authorizeUrl, this.facebookApplicationId, this.callbackUrl);
	}

	/**
	 * Returns the consumer key.
	 * 
	 */
	public String getFacebookConsumerKey() {
		return facebookConsumerKey;
	}

	/**
	 * Returns the consumer secret.
	 */
	public String getFacebookConsumerSecret() {
		return facebookConsumerSecret;
	}

	/**
	 * Retrieves the redirect url for author confirmation.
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
	 * Retrieves the access token from the callback url.
	 */
	public void retrieveAccessToken(String callbackCallingUrl) {
		// Takes the text after the first '#', then the first '&'-separated pair, then the value
		// after its '='; for example "cb#access_token=abc&expires=60" gives "abc". A URL with no
		// '#' throws ArrayIndexOutOfBoundsException, and so does a first pair with no '='.
		String[] urlFragment = callbackCallingUrl.split("#");
		String fragment = urlFragment[1];
		String firstPair = fragment.split("&")[0];
		accessToken = firstPair.split("=")[1];
	}

	/**
	 * Returns the access token.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Retrieves the Facebook user id for the current access token.
	 * 
	 */
	public String getUserId() {
		String urlString = new StringBuilder("https://graph.facebook.com/me?access_token=").append(accessToken).toString();
		String id = null;

		try {
			// get() blocks the calling thread until the task finishes, which is how this method
			// returns the id directly; if the wait is interrupted or the task throws, the error is
			// reported and null is returned.
			id = new FaceBookUserIdTask().execute(urlString).get();
		} catch (InterruptedException e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving id.", e);
		} catch (ExecutionException e) {
			CrashReportUtils.reportException(e);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving id.", e);
		}
		return id;
	}

	@Override
	protected IUsersService.Partner getPartner() {
		return IUsersService.Partner.facebook;
	}

	@Override
	protected IUsersService.Mode getMode(final Activity context) {
		// valueOf needs the application's app-type string to match a Mode constant name exactly,
		// otherwise it throws IllegalArgumentException.
		return IUsersService.Mode.valueOf(((WelreTorApplication) context.getApplication()).getFacebookAppType());
	}

	class FaceBookUserIdTask extends AsyncTask<String, Void, String> {
		private Exception exception;

		@Override
		protected String doInBackground(String... urls) {
			String id = null;
			// The connection manager is shut down in finally, so the client is released whether or
			// not the request and parse succeed; any failure in between leaves id null.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(urls[0]);
				HttpResponse response = client.execute(request);
				InputStream inputStream = response.getEntity().getContent();
				Gson gson = new Gson();
				PartnerUser partnerUser = gson.fromJson(new InputStreamReader(inputStream), PartnerUser.class);
				id = partnerUser.id;
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving id.", e);
			} finally {
				client.getConnectionManager().shutdown();
			}
			return id;
		}

		@Override
		protected void onPostExecute(String id) {
		}
	}

	/**
	 * Gson target for the Graph response: only the "id" field is mapped and other fields are
	 * ignored.
	 */
	public static class PartnerUser {
		String id;
	}
}
