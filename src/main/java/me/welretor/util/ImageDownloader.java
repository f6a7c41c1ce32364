package me.welretor.util;

import android.widget.ImageView;

import me.welretor.WelreTorApplication;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;

/**
 * Loads thumbnails of list rows into their ImageViews through the app's image loading
 * (image.ImageLoader). One downloader serves one list, so it keeps one thumbnail fetcher.
 */
public class ImageDownloader {

	private ImageFetcher mImageFetcher;

	public ImageDownloader() {
	}

	/**
	 * Shows the image at url in imageView, scaled to the view's size. An empty url leaves the view
	 * unchanged.
	 */
	public void download(String url, ImageView imageView) {
		if (mImageFetcher == null) {
			mImageFetcher = WelreTorApplication.getThumNailImageFetcher(imageView.getContext());
		}
		ImageLoader.loadImage(imageView.getContext(), imageView, mImageFetcher, url,
				ImageLoader.PicassoScaleOptions.FIT);
	}
}
