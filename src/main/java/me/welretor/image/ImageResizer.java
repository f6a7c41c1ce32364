package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.util.CrashReportUtils;

/**
 * An ImageWorker that decodes local images scaled down to the requested size, so a bitmap never
 * holds many more pixels than it is shown with. The data of a load is a resource id (Integer) or
 * a file path. The static decoders are also used on their own (uploads, assets).
 */
public class ImageResizer extends ImageWorker {
	private static final String TAG = "ImageResizer";
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/** How often decodeSampledBitmapFromFileWithSelectiveBackoff halves the size on low memory. */
	private static final int MAX_BACKOFF_STEPS = 4;

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * For square targets: the same size in both directions.
	 */
	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		if (data instanceof Integer) {
			return decodeSampledBitmapFromResource(mContext, (Integer) data, mImageWidth, mImageHeight);
		}
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
	}

	private static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Decodes the image file at least as large as reqWidth x reqHeight (a size of 0 does not
	 * limit), sampled down by a power of two. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Same as decodeSampledBitmapFromFile, from a stream (read to its end, not closed).
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream inputStream, int reqWidth, int reqHeight) {
		final byte[] data = readFully(inputStream);
		if (data == null) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes the stream (read to its end, not closed) at full size; when memory runs out, tries
	 * again at half the size, a few times. Null when it cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFileWithSelectiveBackoff(InputStream inputStream) {
		final byte[] data = readFully(inputStream);
		if (data == null) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		for (int step = 0; step <= MAX_BACKOFF_STEPS; step++) {
			try {
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				Log.w(TAG, "Out of memory decoding at sample size " + options.inSampleSize);
				options.inSampleSize *= 2;
			}
		}
		return null;
	}

	/**
	 * The largest power of two by which the image can be sampled down and still be at least the
	 * requested size in both directions.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private static byte[] readFully(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			CrashReportUtils.reportException(e);
			Log.e(TAG, "Error reading image stream - " + e);
			return null;
		}
	}
}
