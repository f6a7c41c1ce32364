package me.welretor.image;

import android.net.Uri;

/**
 * Told by DownloadImageTask where the downloaded image was saved (a file Uri).
 */
public interface IImageDownloadedCallback {
	public void imageDownloaded(Uri uriToCrop);
}
