/*
 * Uploads one or more images in the background as Base64-encoded JPEGs, either as check-in photos
 * or as a user's profile photo, while a foreground notification shows progress. Static helpers
 * build an Intent that carries an item id, a list of image URIs and mode flags. onHandleIntent
 * reads these into fields, encodes every image once to total the progress size, then encodes and
 * uploads each one again in order. Progress arrives through onUploadTransferUpdate, which adds up
 * the bytes and refreshes the notification. Each upload is announced by a local broadcast, and the
 * batch ends with a success or error toast posted to the main thread.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Contacts;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.ImageResizer;
import me.welretor.ui.CheckinFeedListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

public class ImageUploadService extends IntentService implements UploadProgressListener {	
	public static final String PHOTO_UPLOADED_ACTION = "me.welretor.photo_uploaded";
	public static final String PHOTO_UPLOAD_RESULT_KEY = "photoUploadResult";
	public static final String ITEM_ID_KEY = "itemId";
	public static final String IMAGE_URIS_KEY = "imageUris";
	public static final String IS_CHECKIN_KEY = "isCheckinPhoto";
	public static final String IS_PROFILE_PHOTO_KEY = "isProfilePhoto";
	public static final String IS_CONTACT_PHOTO_KEY = "isContactPhoto";
	public static final String SERVICE_NAME = "ImageUploaderService";
	public static final int NOTIFICATION_ID = 2603;
	private static final String TAG = ImageUploadService.class.getSimpleName();

	private final IBinder mBinder = new ImageUploadBinder();
	
	/**
	 * Per-batch state, overwritten at the start of each onHandleIntent call; IntentService handles
	 * its intents one at a time on one worker, so these fields only ever describe the current
	 * batch.
	 */
	private String mCheckinId;
	private ArrayList<Uri> mImageUris;
	/**
	 * Sum of the Base64 string lengths of all images, used as the progress bar maximum;
	 * mBytesUploaded is the running value measured against it.
	 */
	private int mImagesSize = 0;
	private int mBytesUploaded = 0;
	/**
	 * Zero-based index of the image being uploaded, shown as index plus one in the multi-image
	 * notification text.
	 */
	private int mCurrentlyUploadingPhoto = 0;
	private boolean mIsCheckinPhoto = false;
	private boolean mIsProfilePhoto = false;
	private boolean mIsContactPhoto = false;
	/**
	 * Set by uploadPhoto when a server call throws, and checked after each upload.
	 */
	private boolean mUploadFailed = false;

	public ImageUploadService() {
		super(SERVICE_NAME);
	}

	public ImageUploadService(String name) {
		super(name);
	}

	/**
	 * Upload images in the background using the upload image service
	 * This service shows a progress notification while uploading
	 * @param context
	 * @param checkinId
	 * @param imageUris
	 */
	public static void uploadCheckinPhotos(Context context, String checkinId, ArrayList<Uri> imageUris) {
		Intent imageUploadIntent = createIntent(context, checkinId, imageUris);
		// Only the key's presence matters: onHandleIntent uses hasExtra, so the boolean value
		// itself is never read.
		imageUploadIntent.putExtra(IS_CHECKIN_KEY, true);
		context.startService(imageUploadIntent);
	}

	/**
	 * Upload images in the background using the upload image service
	 * This service shows a progress notification while uploading
	 * @param context
	 * @param userId
	 * @param inputImage
	 */
	public static void uploadProfilePhotos(Context context, String userId, Uri inputImage) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		images.add(inputImage);
		Intent imageUploadIntent = createIntent(context, userId, images);
		imageUploadIntent.putExtra(IS_PROFILE_PHOTO_KEY, true);
		context.startService(imageUploadIntent);
	}

	public static void uploadContactProfilePhoto(Context context, String userId, Uri contactPhotoUri) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		images.add(contactPhotoUri);
		Intent imageUploadIntent = createIntent(context, userId, images);
		// Both flags are set: the profile flag selects the profile upload in uploadPhoto, and the
		// contact flag makes encodeImage read the image through the content resolver instead of as
		// a file path.
		imageUploadIntent.putExtra(IS_PROFILE_PHOTO_KEY, true);
		imageUploadIntent.putExtra(IS_CONTACT_PHOTO_KEY, true);
		context.startService(imageUploadIntent);	
	}

	/**
	 * The id is a check-in id for check-in uploads and a numeric user id for profile uploads,
	 * which uploadPhoto parses with Integer.parseInt.
	 */
	private static Intent createIntent(Context context, String checkinId, ArrayList<Uri> imageUris) {
		Intent imageUploadIntent = new Intent(context, ImageUploadService.class);
		imageUploadIntent.putExtra(ITEM_ID_KEY, checkinId);
		imageUploadIntent.putExtra(IMAGE_URIS_KEY, imageUris);
		return imageUploadIntent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Every field is reset here so totals, the photo index and the failure flag from an
		// earlier intent do not carry over.
		mCheckinId = intent.getStringExtra(ITEM_ID_KEY);
		mImageUris = (ArrayList<Uri>) intent.getSerializableExtra(IMAGE_URIS_KEY);
		mIsCheckinPhoto = intent.hasExtra(IS_CHECKIN_KEY);
		mIsProfilePhoto = intent.hasExtra(IS_PROFILE_PHOTO_KEY);
		mIsContactPhoto = intent.hasExtra(IS_CONTACT_PHOTO_KEY);
		mImagesSize = 0;
		mBytesUploaded = 0;
		mCurrentlyUploadingPhoto = 0;
		mUploadFailed = false;
		
		// First pass: compute the total encoded size for the progress bar
		for (Uri uri : mImageUris) {
			String encodedImage = encodeImage(uri);
			if (encodedImage == null) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}
			// Example: two images that encode to 120000 and 80000 characters give a progress
			// maximum of 200000.
			mImagesSize += encodedImage.length();
		}
		// Set us as a foreground, so that it's less probable our upload process will be killed
		updateNotification(0);
		for (Uri uri : mImageUris) {
			// Each image is encoded again instead of being kept from the first pass, so only one
			// encoded string is referenced at a time.
			String encodedImage = encodeImage(uri);
			if (encodedImage == null) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}

			// Upload errors are caught inside uploadPhoto and mark the batch as failed, which ends
			// the loop with an error toast instead of the success toast.
			uploadPhoto(getBaseContext(), mCheckinId, encodedImage);
			if (mUploadFailed) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}
			// Incremented only after a successful upload, so the next notification update names
			// the following image.
			mCurrentlyUploadingPhoto++;
		}
		stopForeground(true);

		// onHandleIntent runs on the IntentService worker thread, so the toast is posted to the
		// main looper.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ImageUploadService.this.getApplicationContext(), getSuccessfulToastText(), Toast.LENGTH_SHORT).show();					
			}
		});
	}

	/**
	 * Posts the toast to the main thread and removes the foreground notification; every caller
	 * returns from onHandleIntent right after, which ends the batch.
	 */
	private void showErrorMessageAndQuit(final String message) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ImageUploadService.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();					
			}
		});
		stopForeground(true);
	}

	/**
	 * Returns null when no bitmap is produced or when any Exception or OutOfMemoryError is thrown,
	 * and onHandleIntent treats that as a failed batch. Contact photos come from
	 * loadContactPhotoThumbnail; other URIs are decoded from their file path with the configured
	 * upload width and height.
	 */
	private String encodeImage(Uri imageUri) {
		String encodedImage = null;
		try {
			int imageWidth = getBaseContext().getResources().getInteger(R.integer.upload_image_width);
			int imageHeight = getBaseContext().getResources().getInteger(R.integer.upload_image_height);
			Bitmap bitmap = null;
			if (mIsContactPhoto) {
				bitmap = loadContactPhotoThumbnail(imageUri.toString());
			} else {
				bitmap = ImageResizer.decodeSampledBitmapFromFile(imageUri.getPath(), imageWidth, imageHeight);
			}
			
			bitmap = UIUtils.correctImageOrientation(imageUri.getPath(), bitmap);
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream((int)Math.round((bitmap.getHeight()*bitmap.getHeight())*.9));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// The length of this string is what the first pass adds to mImagesSize.
				encodedImage = me.welretor.api.impl.util.Base64.encodeToString(bos.toByteArray(), 0);
				Log.i(TAG,"Encoded image size: "+encodedImage.length());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return encodedImage;
	}
	
	/**
	 * Load a thumbnail from the URI, we make sure to clean it up after
	 * @return The thumbnail
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData) {
	    // Returns null when the descriptor cannot be opened; other exceptions propagate to the
	    // catch blocks in encodeImage.
	    AssetFileDescriptor afd = null;
	    // Tries to open a file descriptor
	    Bitmap thumbnail = null;
	    try {
	    	Uri thumbUri;
	    	// On API 11 and later the string is parsed as a complete URI; on older versions it is
	    	// appended to the legacy Contacts URI together with the photo directory.
	    	if (Build.VERSION.SDK_INT>=11) {
	    		thumbUri = Uri.parse(photoData);
	    	} else {
	    		final Uri contactPhotoUri = Uri.withAppendedPath(Contacts.CONTENT_URI, photoData);
	    		final Uri photoUri = Uri.withAppendedPath(contactPhotoUri,
	    		                  Contacts.Photos.CONTENT_DIRECTORY);
	    		thumbUri = photoUri;
	    	}
	       // Opened read-only; the finally block closes it whether or not decoding succeeds.
	       afd = getContentResolver().openAssetFileDescriptor(thumbUri, "r");
	       // Reads and decodes the thumbnail file descriptor
	       FileDescriptor fileDescriptor = afd.getFileDescriptor();
	       if (fileDescriptor != null) {
	           thumbnail = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
	       }
	    } catch (FileNotFoundException e11) {
	       // No photo available, return null
	    } finally {
	        // Closes the thumbnail file and frees the URI resources
	        if (afd != null) {
	            try {
					afd.close();
				} catch (IOException e) {
					// Nothing to do
				}
	        }
	    }
	 return thumbnail;
	}

	/**
	 * Dispatches on the mode flags: a check-in upload broadcasts a boolean result, and a profile
	 * upload broadcasts the returned User. Any exception, including a NumberFormatException from a
	 * non-numeric id, sets mUploadFailed and is reported instead of rethrown. If neither flag is
	 * set, nothing is uploaded or broadcast.
	 */
	protected void uploadPhoto(Context context, String itemId, String encodedImage) {
		try {
			if (mIsCheckinPhoto) {
				// The service passes itself as the UploadProgressListener, so transfer updates
				// reach onUploadTransferUpdate.
				boolean result = ServerApi.uploadImage(itemId, encodedImage, this);
				Intent intent = new Intent();
				intent.setAction(PHOTO_UPLOADED_ACTION);
				intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, result);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);	
			} else if (mIsProfilePhoto) {
				User user = ServerApi.uploadProfileImage(Integer.parseInt(itemId), encodedImage, this);
				Intent intent = new Intent();
				intent.setAction(PHOTO_UPLOADED_ACTION);
				intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, user);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		} catch (Exception ex) {
			mUploadFailed = true;
			CrashReportUtils.reportException(ex);
			Log.e(TAG, "Error uploading photo",ex);
		}
	}

	/**
	 * Rebuilds the notification and posts it again under the same NOTIFICATION_ID through
	 * startForeground, so each call replaces the previous one. FLAG_CANCEL_CURRENT cancels any
	 * earlier PendingIntent before a new one is made.
	 */
	private void updateNotification(int bytesUploaded) {
		Intent notificationIntent = CheckinFeedListFragmentActivity.createIntent(getBaseContext());
		PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
		builder.setContentTitle(getString(R.string.image_upload))
		.setContentText(getContentText())
		.setSmallIcon(R.drawable.notifications_icon)
		.setProgress(mImagesSize,bytesUploaded,false)
		.setTicker(getTickerText())
		.setContentIntent(intent);
		Notification notification = builder.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	private String getContentText() {
		// Example: with three images while mCurrentlyUploadingPhoto is 1, the string is formatted
		// with 2 and 3.
		return mImageUris.size()==1 ? getString(R.string.uploading_photo_) : getString(R.string.uploading_photo_blank_of_blank, mCurrentlyUploadingPhoto+1, mImageUris.size()) ;
	}
	
	private String getTickerText() {
		return mImageUris.size() == 1 ? getString(R.string.uploading_photo_) : getString(R.string.uploading_photos_);
	}

	private String getSuccessfulToastText() {
		return mImageUris.size() == 1 ? getString(R.string.photo_uploaded) : getString(R.string.photos_uploaded);
	}
	
	@Override
	public void onUploadTransferUpdate(long bytesWritten) {
		// The total carries across every image in the batch, so the bar keeps rising toward
		// mImagesSize instead of restarting for each photo.
		mBytesUploaded += bytesWritten;
		updateNotification(mBytesUploaded);
	}
	
	public class ImageUploadBinder extends Binder {
        /**
         * Gives bound clients direct access to this service instance.
         */
        ImageUploadService getsService() {
            return ImageUploadService.this;
        }
    }
}
