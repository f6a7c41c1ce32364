package me.welretor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Colors;
import me.welretor.api.model.Grid;
import me.welretor.api.model.Url;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.OnboardingFlowActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class to control downloading of the config and the assets file.
 */
public class ConfigAndAssetsDownloader {
	/**
	 * 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long OLD_CONFIG_MILLISECONDS = 30 * 60 * 1000;
	private static final String QR_TT_URL = "tt://qrcodescanner";

	public interface ConfigAndAssetsDownloadListener {

		void onConfigDownloadSuccess();
		void onConfigDownloadError();
	}

	/**
	 * Downloads the configuration for the selected event. It download the
	 * assets if it's necessary.
	 * 
	 * @param context
	 *            The context used for the download and the dialogs.
	 * @param listener
	 *            The listener to inform of a download success or error.
	 */
	public static void downloadConfig(final Context context, final ConfigAndAssetsDownloadListener listener) {

		final Admin event = EventConfigManager.getInstance(context).getEventConfig();
		ApiCaller<List<Admin>> apiCaller = new ApiCaller<List<Admin>>(context, context.getString(R.string.getting_configuration), context.getString(R.string.getting_configuration_), "") {

			@Override
			protected void onUserCancelation() {
			}

			@Override
			protected List<Admin> callApi(Object... params) throws ResponseException {
			    // The event is captured before the call, so the request uses the event selected
			    // when downloadConfig started.
			    List<Admin> listEvent = ServerApi.getAppConfigV2(event.getId());
				return listEvent;
			}

			@Override
			protected void onCallback(List<Admin> result, Object... params) {
				if (result != null && result.size() > 0) {
					// The sync time is stamped for every non-empty response, whether or not
					// anything is saved.
					StateManager.setSyncTime(context, OnboardingFlowActivity.class.getSimpleName()+ result.get(0).getId());
					
					// Only the first Admin is used. Saving is skipped when the stored update date
					// is at least the server's and the assets are already on disk.
					if (StateManager.getUpdatedConfigDate(context).getTime() >= result.get(0).getUpdated().getTime() && StateManager.isAssetsDownloaded(context)) {
						listener.onConfigDownloadSuccess();
					} else {
							
						// Stamped before saving, so isConfigOld counts from this response even if
						// later steps throw.
						StateManager.setConfigDownloadedAt(context, event);
						
						Admin config = result.get(0);
						// saveConfigSettingsAndSetFlags always returns true, so this always
						// records the config as downloaded.
						boolean configSaved = saveConfig(context, config);
						StateManager.setConfigDownloaded(context, configSaved);
						
						keepColors(context, config.getConfiguration().getColors());
						StateManager.setUpdatedConfigDate(context, result.get(0).getUpdated());
						
						String assetsUrl = config.getAssetPackageUrl();
						if (shouldDownloadAssets(context, assetsUrl)) {
							downloadAssetsZip(context, assetsUrl, listener);
						} else {
							listener.onConfigDownloadSuccess();
						}
					}
				} else {
					Toast.makeText(context, context.getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
					listener.onConfigDownloadError();
				}
			}

			@Override
			protected boolean isDialogCancellable() {
				return false;
			}
		};

		apiCaller.doCall();
	}

	private static void keepColors(final Context context, final List<Colors> colors) {
		StateManager.setColors(colors, context);
	}

	/**
	 * Saves the config settings and set some flags for some options
	 */
	private static boolean saveConfig(final Context context, Admin admin) {
		boolean success = CloudConfigFileManager.saveConfigSettingsAndSetFlags(admin, context);

		// Runs after the settings are saved, so the QR setting read here is the new one. It runs
		// before setCurrentEvent, so the stored event includes the extra grid item.
		applyQRCodeCorrection(context, admin);

		StateManager.setCurrentEvent(context, admin);

		return success;
	}

	private static void applyQRCodeCorrection(final Context context, Admin eventConfig) {

	    // Adds a QR code scanner item to the grid when the setting is enabled
		if (isQRScanningEnabled(context)) {
			Log.d("DD", "QR code enabled");
			List<Grid> gridList = eventConfig.getConfiguration().getGrid();
			Grid grid = new Grid();
			grid.setTitle(context.getResources().getString(R.string.scan_qr_code));
			Url url = new Url();
			url.setAndroid(QR_TT_URL);
			grid.setUrl(url);
			// Mutates the admin's grid list in place, so each call appends another scanner item.
			gridList.add(grid);
		}
	}

	private static boolean isQRScanningEnabled(final Context context) {
		return CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_QR_CODE_SCANNER);
	}

	public static boolean shouldDownloadConfig(Context context) {
		Admin selectedEvent = EventConfigManager.getInstance(context).getEventConfig();
		// Null and blank id are checked first so getUpdated is never called on null. After that a
		// network is required, and any of these triggers a download: newer server config, unsaved
		// config, missing assets, or a config older than 30 minutes.
		return selectedEvent != null && !StringUtils.isBlank(selectedEvent.getId()) && WelreTorApplication.getInstance().checkNetworkService() && (selectedEvent.getUpdated().getTime() > StateManager.getUpdatedConfigDate(context).getTime() || !StateManager.isConfigDownloaded(context)
		        || !StateManager.isAssetsDownloaded(context) || isConfigOld(context, selectedEvent));
	}


	/**
	 * Checks if the assets were not downloaded or differ from the given assets url.
	 */
	private static boolean shouldDownloadAssets(Context context, String assetsUrl) {
		// A changed package url forces a new download even when assets are present.
		return !StateManager.isAssetsDownloaded(context) || !StateManager.getAssetsUrl(context).equals(assetsUrl);
	}

	/**
	 * Checks if the configuration is old enough to be redownloaded.
	 */
	private static boolean isConfigOld(Context context, Admin event) {
		long someTimeInThePast = System.currentTimeMillis() - OLD_CONFIG_MILLISECONDS;
		long configDownloadedAt = StateManager.getConfigDownloadedAt(context, event);
		// E.g. a current time of 10,000,000 ms minus 1,800,000 gives 8,200,000, and a download
		// stamped before that is old.
		return someTimeInThePast > configDownloadedAt;
	}

    /**
     * Downloads and saves the given url to the app as the assets.zip file.
     */
    protected static void downloadAssetsZip(final Context context, String assetPackageUrl, final ConfigAndAssetsDownloadListener listener) {
        // Instantiate a ProgressDialog and display it
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.downloading_assets));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        
        // The dialog is not shown over a finishing Activity, whose window can no longer take it.
        if (context instanceof Activity) {
    		if (!((Activity) context).isFinishing()) {
    			mProgressDialog.show();
    		}
    	} else {
    		mProgressDialog.show();
    	}

        // Create an intent to start the CloudConfigFileManager service.
        Intent i = new Intent(context, CloudConfigFileManager.class);
        i.putExtra(CloudConfigFileManager.ZIPURL, assetPackageUrl);
        i.putExtra(CloudConfigFileManager.CLOUD_CONFIG_RECEIVER, 
        		new DownloadReceiver(context, new Handler(), assetPackageUrl, mProgressDialog, listener));
        context.startService(i);
    }
    
    private static class DownloadReceiver extends ResultReceiver {
    	/** The progress dialog while the assets zip is downloading. */
		private ProgressDialog mProgressDialog;
		/** The Android context. */
		private Context mContext;
		/** The listener to inform of a download success or error. */
		private ConfigAndAssetsDownloadListener mListener;
		/** The assets url to download the assets from. */
		private String mAssetsUrl;
		/** If an error occurred while downloading the assets. */
		private boolean mHasError = false;
		
    	/**
		 * Creates a new download receiver for an assets zip.
		 * 
		 * @param context
		 *            The Android context.
		 * @param handler
		 *            The handler to invoke the receiver methods in.
		 * @param assetsUrl
		 *            The url of the assets to download.
		 * @param progressDialog
		 *            The progress dialog showed while downloading.
		 * @param listener
		 *            The listener to inform of a download success or error.
		 */
		public DownloadReceiver(Context context, Handler handler, String assetsUrl, ProgressDialog progressDialog, ConfigAndAssetsDownloadListener listener) {
			super(handler);
			mContext = context;
			mAssetsUrl = assetsUrl;
			mProgressDialog = progressDialog;
			mListener = listener;
		}

    	@Override
    	protected void onReceiveResult(int resultCode, Bundle resultData) {
    		super.onReceiveResult(resultCode, resultData);
    		switch (resultCode) {
    		case CloudConfigFileManager.STATUS_RUNNING :
    			// Ranges from 0 to 100, matching setMax(100).
    			int progress = resultData.getInt("progress");
    			if (mProgressDialog != null) {
    				mProgressDialog.setProgress(progress);
    			}

    			break;
    		case CloudConfigFileManager.STATUS_ERROR :
    			Toast.makeText(mContext, R.string.error_downloading_asssets_, Toast.LENGTH_SHORT).show();
    			if (mProgressDialog != null) {
    				mProgressDialog.dismiss();
    			}
    			// Success is decided when STATUS_FINISHED arrives, which the service also sends
    			// after an error.
    			mHasError = true;

    			break;
    		case CloudConfigFileManager.STATUS_FINISHED :
    			/* Hide progress */
    			try {
    				if (mProgressDialog != null) {
    					mProgressDialog.dismiss();
    				}
    			} catch (Exception ex) {
    				CrashReportUtils.reportException(ex);
    				Log.e(Utils.getLoggerTag(getClass()), ex.getMessage() + " ");
    				mListener.onConfigDownloadError();
    				return;
    			}

    			if (!mHasError) {
    				// The url is stored with the flag so shouldDownloadAssets can spot a changed
    				// package later.
    				StateManager.setAssetsDownloaded(mContext, true, mAssetsUrl);
    				mListener.onConfigDownloadSuccess();
    			} else {
    				mListener.onConfigDownloadError();
    			}
    			break;
    		}

    	}
    }
}
