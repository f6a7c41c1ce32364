package me.welretor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Lists the Google accounts of the device for the sign-in screens. Every account belongs to the
 * device owner, so the owner's profile (name, job title, company, photo; Android 4.0 and later)
 * fills the details of each one. Needs GET_ACCOUNTS, and READ_PROFILE for the details; without
 * them the list is empty or holds emails only.
 */
public class SigninAccountHelper {

	private static final String TAG = "SigninAccountHelper";
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private SigninAccountHelper() {
	}

	/**
	 * Receives the accounts on the UI thread. The list is never null; the device's first (primary)
	 * account comes first.
	 */
	public interface SigninAccountsListListener {
		void onAccountsRetrieved(List<SigninAccount> accounts);
	}

	/**
	 * Reads the accounts off the UI thread and hands them to the listener, unless the activity is
	 * finishing by then.
	 */
	public static void getUserAccounts(final Activity activity, final SigninAccountsListListener listener) {
		final Context appContext = activity.getApplicationContext();
		new AsyncTask<Void, Void, List<SigninAccount>>() {
			@Override
			protected List<SigninAccount> doInBackground(Void... params) {
				return readAccounts(appContext);
			}

			@Override
			protected void onPostExecute(List<SigninAccount> accounts) {
				if (!activity.isFinishing()) {
					listener.onAccountsRetrieved(accounts);
				}
			}
		}.execute();
	}

	private static List<SigninAccount> readAccounts(Context context) {
		List<SigninAccount> accounts = new ArrayList<SigninAccount>();
		Set<String> emails = new LinkedHashSet<String>();
		try {
			Account[] deviceAccounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			for (Account account : deviceAccounts) {
				// The same address can be registered by several apps; it is listed once.
				if (!StringUtils.isBlank(account.name) && emails.add(account.name.toLowerCase(Locale.US))) {
					accounts.add(new SigninAccount(account.name));
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No permission to read the device accounts", e);
			return accounts;
		}

		if (!accounts.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				fillFromOwnerProfile(context, accounts);
			} catch (SecurityException e) {
				Log.w(TAG, "No permission to read the owner profile", e);
			} catch (RuntimeException e) {
				CrashReportUtils.reportException(e);
			}
		}
		return accounts;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void fillFromOwnerProfile(Context context, List<SigninAccount> accounts) {
		String firstName = null;
		String lastName = null;
		String title = null;
		String company = null;
		Uri photoUri = null;

		Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
				ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		String[] projection = {
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				ContactsContract.CommonDataKinds.Organization.COMPANY,
				ContactsContract.CommonDataKinds.Organization.TITLE };
		// Column order follows the projection. Organization.COMPANY and StructuredName
		// GIVEN_NAME share the generic DATA columns, so the row's mime type tells them apart.
		Cursor cursor = context.getContentResolver().query(dataUri, projection, null, null,
				ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String mimeType = cursor.getString(0);
					if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
						if (firstName == null) firstName = StringUtils.trimToNull(cursor.getString(1));
						if (lastName == null) lastName = StringUtils.trimToNull(cursor.getString(2));
					} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
						if (company == null) company = StringUtils.trimToNull(cursor.getString(3));
						if (title == null) title = StringUtils.trimToNull(cursor.getString(4));
					}
				}
			} finally {
				cursor.close();
			}
		}

		Cursor profileCursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
		if (profileCursor != null) {
			try {
				if (profileCursor.moveToFirst() && !StringUtils.isBlank(profileCursor.getString(0))) {
					photoUri = Uri.parse(profileCursor.getString(0));
				}
			} finally {
				profileCursor.close();
			}
		}

		for (SigninAccount account : accounts) {
			account.setFirstName(firstName);
			account.setLastName(lastName);
			account.setTitle(title);
			account.setCompany(company);
			account.setProfilePictureUri(photoUri);
		}
	}
}
