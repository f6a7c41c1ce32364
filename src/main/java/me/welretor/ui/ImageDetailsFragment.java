/*
 * Shows one image from a pager, scaled to fit the screen, and offers a menu action to download it.
 * newInstance stores the image's position in the arguments, and onCreate reads it back into
 * mImageNum. onActivityCreated takes the image worker from a host ImageDetailsActivity and loads
 * the URL at that position. downloadImage indexes the same list through mImageWorker, which is set
 * only when the host is an ImageDetailsActivity. cancelWork releases the view when the pager
 * discards the page.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.ImageLoader;
import me.welretor.image.ImageWorker;
import me.welretor.image.Utils;
import me.welretor.ui.phone.ImageDetailsActivity;

/**
 * The fragment responsible for displaying an image in the {@link me.welretor.ui.phone.ImageDetailsActivity}.
 *
 */
public class ImageDetailsFragment extends BaseFragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	private static final String NUM_IMAGES_EXTRA = "num_images";
	private int mImageNum;
	private ImageView mImageView;
	private ImageWorker mImageWorker;
	
	/**
	 * Factory method to generate a properly initialized fragment.
	 * 
	 * @param imageNum The number of the image, in this fragment's {@link android.support.v4.view.ViewPager}, that should be displayed. 
	 * @param numImages The number of images in this fragment's {@link android.support.v4.view.ViewPager}.
	 * @return the properly initialized fragment.
	 */
	public static ImageDetailsFragment newInstance(int imageNum, int numImages) {
		final ImageDetailsFragment f = new ImageDetailsFragment();
		
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putInt(NUM_IMAGES_EXTRA, numImages);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without arguments the position becomes -1.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the pager's container adds the returned view itself.
		View v = inflater.inflate(R.layout.image_details_fragment, container, false);
		mImageView = (ImageView)v.findViewById(R.id.imageView);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (ImageDetailsActivity.class.isInstance(getActivity())) {
			mImageWorker = ((ImageDetailsActivity)getActivity()).getImageWorker();
			// The target size is the screen's height and width, and CENTER_INSIDE scales the image
			// to fit inside them without cropping.
			ImageLoader.loadImage(getActivity(), mImageView, mImageWorker, mImageWorker.getImageListToBeDisplayed().get(mImageNum).getUrl(), Utils.getScreenHeightInPixels(getActivity()),Utils.getScreenWidthInPixels(getActivity()), ImageLoader.PicassoScaleOptions.CENTER_INSIDE, null);
		}
		
		// Clicks on the image go to the host only when it implements View.OnClickListener and
		// Utils.hasActionBar() returns true.
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
			mImageView.setOnClickListener((View.OnClickListener)getActivity());
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.image_detail_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_download_image is handled here. Other items go to the superclass.
		if (item.getItemId() == R.id.menu_download_image) {
			downloadImage();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void downloadImage() {
		// The URL is read from the worker's list at this fragment's position, the same entry shown
		// on screen.
		String url = mImageWorker.getImageListToBeDisplayed().get(mImageNum).getUrl();
		DownloadImageTask task = new DownloadImageTask(getActivity(), getActivity().getString(R.string.downloading_image_));
		// The URL is signed through ServerApi.signWithOauth before DownloadImageTask fetches it.
		task.execute(ServerApi.signWithOauth(url));
	}
	
	/**
	 * Cancels the background image work.
	 */
	public void cancelWork() {
		// Pending loads for the view are cancelled before its drawable is cleared and the fragment
		// drops its reference to the view.
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
