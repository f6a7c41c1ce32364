package me.welretor.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.R;
import me.welretor.util.CrashReportUtils;

/**
 * Saves an image to a file on the device, showing a progress dialog meanwhile. execute() takes the
 * image's address: an http(s) url, or a content:// or file:// Uri (e.g. a photo of a cloud
 * gallery). The image goes to the public Pictures folder, where the gallery shows it, or, when
 * saveToGallery is false, to the app's cache folder (a working copy, e.g. for cropping). The
 * callback, if set, gets the saved file's Uri; a failure shows a toast.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Uri> {
	private static final String TAG = "DownloadImageTask";
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	private final Activity mActivity;
	private final Context mAppContext;
	private final String mProgressMessage;
	private final boolean mSaveToGallery;
	private ProgressDialog mProgressDialog;
	private IImageDownloadedCallback mCallback;

	/**
	 * Saves to the public Pictures folder.
	 */
	public DownloadImageTask(Activity activity, String progressMessage) {
		this(activity, progressMessage, true);
	}

	public DownloadImageTask(Activity activity, String progressMessage, boolean saveToGallery) {
		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		mProgressMessage = progressMessage;
		mSaveToGallery = saveToGallery;
	}

	public void setImageDownloadedCallback(IImageDownloadedCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (!mActivity.isFinishing()) {
			mProgressDialog = ProgressDialog.show(mActivity, null, mProgressMessage, true, false);
		}
	}

	@Override
	protected Uri doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		final String address = params[0];
		final File file = createTargetFile();
		if (file == null) {
			return null;
		}

		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection connection = null;
		try {
			final Uri uri = Uri.parse(address);
			final String scheme = uri.getScheme();
			if ("content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
				in = mAppContext.getContentResolver().openInputStream(uri);
			} else {
				Utils.disableConnectionReuseIfNecessary();
				connection = (HttpURLConnection) new URL(address).openConnection();
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				connection.setInstanceFollowRedirects(true);
				if (connection.getResponseCode() / 100 != 2) {
					Log.e(TAG, "Download failed with HTTP " + connection.getResponseCode());
					return null;
				}
				in = connection.getInputStream();
			}
			if (in == null) {
				return null;
			}
			in = new BufferedInputStream(in, IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
			final byte[] buffer = new byte[IO_BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (isCancelled()) {
					break;
				}
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (IOException e) {
			CrashReportUtils.reportException(e);
			Log.e(TAG, "Error downloading image - " + e);
			file.delete();
			return null;
		} catch (SecurityException e) {
			CrashReportUtils.reportException(e);
			file.delete();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}

		if (isCancelled() || file.length() == 0) {
			file.delete();
			return null;
		}
		if (mSaveToGallery) {
			// Lets the gallery list the new picture.
			MediaScannerConnection.scanFile(mAppContext, new String[] { file.getAbsolutePath() }, null, null);
		}
		return Uri.fromFile(file);
	}

	@Override
	protected void onPostExecute(Uri result) {
		dismissProgress();
		if (result == null) {
			Toast.makeText(mAppContext, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCallback != null) {
			mCallback.imageDownloaded(result);
		}
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The dialog's window is already gone.
				CrashReportUtils.reportException(e);
			}
		}
		mProgressDialog = null;
	}

	/**
	 * A new file in Pictures/<app name> (gallery) or in the app's cache folder; null when the
	 * folder cannot be created.
	 */
	private File createTargetFile() {
		File dir;
		if (mSaveToGallery) {
			if (!Utils.isExternalStorageMounted()) {
				return null;
			}
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					mAppContext.getString(R.string.app_name));
		} else {
			dir = mAppContext.getExternalCacheDir();
			if (dir == null) {
				dir = mAppContext.getCacheDir();
			}
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "Cannot create " + dir);
			return null;
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				CrashReportUtils.reportException(e);
			}
		}
	}
}
