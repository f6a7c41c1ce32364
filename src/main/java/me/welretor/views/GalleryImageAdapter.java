package me.welretor.views;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.welretor.image.ImageResizer;
import me.welretor.ui.util.UIUtils;

/**
 * Gallery adapter showing a thumbnail of each picture attached to a post. It reads the caller's
 * list directly, so after adding or removing a picture the caller only calls
 * notifyDataSetChanged.
 */
@SuppressWarnings("deprecation")
public class GalleryImageAdapter extends BaseAdapter {

	private static final String TAG = "GalleryImageAdapter";
	private static final int THUMBNAIL_SIZE_DP = 80;
	private static final int THUMBNAIL_CACHE_ENTRIES = 10;

	private final FragmentActivity mActivity;
	private final ArrayList<Uri> mImageUris;
	private final int mThumbnailSize;
	/**
	 * Decoded thumbnails, so scrolling the gallery does not decode the files again.
	 */
	private final LruCache<Uri, Bitmap> mThumbnails = new LruCache<Uri, Bitmap>(THUMBNAIL_CACHE_ENTRIES);

	public GalleryImageAdapter(FragmentActivity activity, ArrayList<Uri> imageUris) {
		mActivity = activity;
		mImageUris = imageUris;
		mThumbnailSize = UIUtils.convertDPtoPX(THUMBNAIL_SIZE_DP, activity);
	}

	@Override
	public int getCount() {
		return mImageUris.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(mThumbnailSize, mThumbnailSize));
		}

		imageView.setImageBitmap(getThumbnail(mImageUris.get(position)));
		return imageView;
	}

	private Bitmap getThumbnail(Uri uri) {
		Bitmap thumbnail = mThumbnails.get(uri);
		if (thumbnail == null) {
			thumbnail = decodeThumbnail(uri);
			if (thumbnail != null) {
				mThumbnails.put(uri, thumbnail);
			}
		}
		return thumbnail;
	}

	/**
	 * Attached pictures are file paths (with or without the file scheme); other URIs are read
	 * through the content resolver.
	 */
	private Bitmap decodeThumbnail(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return ImageResizer.decodeSampledBitmapFromFile(uri.getPath(), mThumbnailSize, mThumbnailSize);
		}

		InputStream inputStream = null;
		try {
			inputStream = mActivity.getContentResolver().openInputStream(uri);
			return ImageResizer.decodeSampledBitmapFromStream(inputStream, mThumbnailSize, mThumbnailSize);
		} catch (IOException e) {
			Log.w(TAG, "Cannot read picture " + uri, e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
