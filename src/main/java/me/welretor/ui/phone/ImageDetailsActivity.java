/*
 * Shows a list of images passed in the intent as a full-screen, swipeable pager. createImageIntent
 * packs the starting index and the list. onCreate reads the list, creates one ImageFetcher sized
 * to the longest screen side, gives it the list and the shared "images" cache, and builds the
 * pager with one ImageDetailsFragment per image. The title shows the current position as "n of n"
 * and is updated on each page change. getImageWorker exposes the single fetcher created in
 * onCreate.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.Image;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageResizer;
import me.welretor.image.ImageWorker;
import me.welretor.ui.ImageDetailsFragment;

public class ImageDetailsActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String IMAGE_LIST = "list_image";
    private static final String IMAGE_CACHE_DIR = "images";

    private ImagePagerAdapter mAdapter;
    /**
     * Declared as ImageResizer but assigned an ImageFetcher, so ImageFetcher must be a subtype of
     * ImageResizer.
     */
    private ImageResizer mImageWorker;
    private ViewPager mPager;
    private ArrayList<Image> mImages;

    public static Intent createImageIntent(Context context, int selectedImage, ArrayList<Image> images) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        intent.putExtra(EXTRA_IMAGE, selectedImage);
        intent.putExtra(IMAGE_LIST, images);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_details_pager);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An unchecked cast: the extra has to be the ArrayList<Image> stored by createImageIntent.
        mImages = (ArrayList<Image>) getIntent().getSerializableExtra(IMAGE_LIST);

        // finish() does not end onCreate. A null list returns here so the later mImages calls
        // never run on null. An empty list continues and builds a pager with zero pages.
        if (mImages == null || mImages.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.image_not_found, Toast.LENGTH_LONG).show();
            finish();
            if (mImages == null) {
                return;
            }
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // The longer side goes to the fetcher as its size, so a 1080x1920 display gives 1920
        // whether it is held upright or sideways.
        int longest = height > width ? height : width;

        mImageWorker = new ImageFetcher(this, longest);
        mImageWorker.setImageListToDisplay(mImages);

        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, IMAGE_CACHE_DIR));
        // Fade-in is turned off before the pager is built, so each page shows its image without
        // the fetcher's fade animation.
        mImageWorker.setImageFadeIn(false);

        // Set up ViewPager and backing adapter
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker
                .getImageListToBeDisplayed().size());
        // The adapter's page count comes from the list size reported by the worker.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five pages passes 2 and 5 to the
                // n_of_n string.
                setTitle(getString(R.string.n_of_n, position + 1, mImages.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        // The title is set only when there is more than one image and an index was supplied. With
        // a single image, or with the -1 default when the extra is missing, the title is cleared.
        if (mImages.size() > 1 && extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
            setTitle(getString(R.string.n_of_n, extraCurrentItem + 1, mImages.size()));
        } else {
            setTitle(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The Up button just finishes the activity and returns to whichever screen launched
            // it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter destroys pages that move off screen and saves only their state,
     * which bounds memory use for long image lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own index and the total count; the list itself is not passed.
            return ImageDetailsFragment.newInstance(position, mSize);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageDetailsFragment fragment = (ImageDetailsFragment) object;
            // Calls cancelWork on the page fragment before the base class removes it and saves its
            // state.
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Returns null if onCreate returned early because the image list was missing.
     */
    public ImageWorker getImageWorker() {
        return mImageWorker;
    }
}
