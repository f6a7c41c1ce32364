/*
 * Runs an OAuth 1.0a login with LinkedIn using the signpost library. getAuthorizeURL gets a
 * request token and returns the page to send the user to. getAccessToken trades the verifier for a
 * token and secret, and getLinkedInId signs a profile request with them to read the member id. The
 * consumer and provider fields carry the token state from step to step, so the steps must run in
 * that order on one instance. Each step runs in an AsyncTask whose get() blocks the caller. Errors
 * caught inside a task become a null result, while interruption and ExecutionException from get()
 * reach the caller.
 */
package me.welretor.social;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.LinkedInResponse;
import me.welretor.api.services.IUsersService;
import me.welretor.util.CrashReportUtils;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LinkedIn extends BaseSocialProvider {

	private static final String TAG = LinkedIn.class.getSimpleName();
	/**
	 * Created with the api key and secret, and after each step it also holds the current token and
	 * secret; all three tasks and getToken/getTokenSecret read it.
	 */
	private CommonsHttpOAuthConsumer mOAuthConsumer;
	private CommonsHttpOAuthProvider mOAuthProvider;
	private String mCallbackUrl;

	/**
	 * Set to true when getAccessToken starts; only setGettingAccessToken changes it after that.
	 */
	private boolean gettingAccessToken = false;

	public LinkedIn(String apiKey, String apiSecret, String requestTokenUrl, String accessTokenUrl, String authorizeUrl, String callbackUrl) {
		mOAuthConsumer = new CommonsHttpOAuthConsumer(apiKey, apiSecret);
		mOAuthProvider = new CommonsHttpOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);
		mCallbackUrl = callbackUrl;
	}

	public String getAuthorizeURL(Context context) throws InterruptedException, ExecutionException {
		String authorizeURL = new RequestTokenTask().execute().get();
		return authorizeURL;
	}

	public AccessToken getAccessToken(String verifier) throws OAuthMessageSignerException, OAuthNotAuthorizedException,
			OAuthExpectationFailedException, OAuthCommunicationException, InterruptedException, ExecutionException {
		// The flag is set before the exchange, so it reads true even if the exchange then fails
		// and returns null.
		gettingAccessToken = true;
		return new AccessTokenTask().execute(verifier).get();
	}

	public String getLinkedInId() throws InterruptedException, ExecutionException {
		return new FetchLinkedInIDTask().execute().get();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String authorizeURL = null;
			try {

				// Signpost stores the request token in the consumer and returns the authorization
				// URL; passing mCallbackUrl tells the provider where to send the user back.
				authorizeURL = mOAuthProvider.retrieveRequestToken(mOAuthConsumer, mCallbackUrl);
			} catch (OAuthMessageSignerException e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				CrashReportUtils.reportException(e);
				e.printStackTrace();
			}
			return authorizeURL;

		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	private class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... params) {
			String verifier = params[0];
			AccessToken accessToken = null;
			try {
				// On success the consumer's request token is replaced by the access token and
				// secret, which are copied into the new AccessToken; a failed exchange returns
				// null, never a half-filled object.
				mOAuthProvider.retrieveAccessToken(mOAuthConsumer, verifier);
				accessToken = new AccessToken();
				accessToken.setToken(mOAuthConsumer.getToken());
				accessToken.setSecret(mOAuthConsumer.getTokenSecret());
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
				e.printStackTrace();
			}
			return accessToken;
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {

		}
	}

	private class FetchLinkedInIDTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String linkedInId = null;
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet("https://api.linkedin.com/v1/people/~:(id)?format=json");
				// Signing adds the OAuth header from the consumer's current token, so this only
				// works after the access token step.
				mOAuthConsumer.sign(request);
				HttpResponse response = client.execute(request);
				InputStream inputStream = response.getEntity().getContent();
				String responseString = read(inputStream);
				Gson gson = new Gson();
				LinkedInResponse idResponse = gson.fromJson(responseString, LinkedInResponse.class);
				linkedInId = idResponse.getId();
			} catch (OAuthMessageSignerException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} catch (OAuthExpectationFailedException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} catch (OAuthCommunicationException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} catch (ClientProtocolException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} catch (IOException e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				Log.e(TAG, "Error: ", e);
			} finally {
				client.getConnectionManager().shutdown();
			}
			return linkedInId;
		}
	}

	@Override
	protected IUsersService.Partner getPartner() {
		return IUsersService.Partner.linkedin;
	}

	@Override
	protected IUsersService.Mode getMode(Activity context) {
		// valueOf throws IllegalArgumentException when the app-type string names no Mode constant.
		return IUsersService.Mode.valueOf(((WelreTorApplication) context.getApplication()).getTwitterAppType());
	}

	/**
	 * Returns whichever token the consumer holds at this moment: the request token after
	 * getAuthorizeURL, the access token after getAccessToken, or null before either.
	 */
	public String getToken() {
		return mOAuthConsumer.getToken();
	}

	public String getTokenSecret() {
		return mOAuthConsumer.getTokenSecret();
	}

	public String getCallbackUrl() {
		return mCallbackUrl;
	}

	/**
	 * Joins lines with their line breaks removed, which is fine for JSON. On a read error it
	 * returns what was read so far, and the stream is closed in finally with any close error
	 * ignored.
	 */
	public String read(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
			r.close();
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		// substring(0) copies the whole builder into a String, the same as toString().
		return sb.substring(0);
	}

	public boolean isGettingAccessToken() {
		return gettingAccessToken;
	}

	public void setGettingAccessToken(boolean gettingAccessToken) {
		this.gettingAccessToken = gettingAccessToken;
	}
}
