package me.welretor.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.welretor.api.model.Image;

/**
 * Loads bitmaps into ImageViews off the UI thread. A bitmap in the memory cache is shown at once;
 * otherwise a background task reads it from the disk cache or makes it with processBitmap (which
 * subclasses implement, e.g. ImageFetcher downloads it), caches it and shows it, fading in unless
 * turned off. Until then the view shows the loading image. A view reused for another image
 * cancels the work of its previous one.
 * <p>
 * It can also carry the list of images of a gallery screen (setImageListToDisplay).
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	protected Context mContext;
	private final Resources mResources;

	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private ArrayList<Image> mImageList = new ArrayList<Image>();

	protected ImageWorker(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	/**
	 * Loads the image of data (for ImageFetcher, an url) into imageView. Null data leaves the view
	 * unchanged.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		final String key = String.valueOf(data);
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;

		if (bitmap != null) {
			cancelPotentialWork(data, imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			executeTask(task, data);
		}
	}

	@SuppressLint("NewApi")
	private void executeTask(BitmapWorkerTask task, Object data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, execute() runs tasks one after the other; images load in parallel.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		} else {
			task.execute(data);
		}
	}

	/**
	 * The image shown while a bitmap is loading.
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * Sets the cache for loaded bitmaps; without one, every load runs processBitmap.
	 */
	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	/**
	 * Whether a loaded bitmap fades in (the default) or appears at once.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * The images of the gallery this worker loads for; empty unless set.
	 */
	public ArrayList<Image> getImageListToBeDisplayed() {
		return mImageList;
	}

	public void setImageListToDisplay(ArrayList<Image> imageList) {
		mImageList = imageList != null ? imageList : new ArrayList<Image>();
	}

	/**
	 * Cancels the loading that is running for the image view, if any.
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * Cancels the view's running work unless it is already loading the same data. Returns true
	 * when a new load has to start.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Makes the bitmap for data; runs on a background thread. Returns null when it cannot be made.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Loads one image in the background and shows it in its view, if the view still wants it.
	 */
	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			data = params[0];
			final String key = String.valueOf(data);
			Bitmap bitmap = null;

			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null) {
				bitmap = mImageCache.getBitmapFromDiskCache(key);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
				bitmap = processBitmap(data);
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				return;
			}
			final ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		/**
		 * The view, while it still shows this task's loading drawable; null once it was reused.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			return this == bitmapWorkerTask ? imageView : null;
		}
	}

	/**
	 * The loading drawable of a view, which also remembers the task loading into the view.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		@SuppressWarnings("deprecation")
		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	@SuppressWarnings("deprecation")
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
