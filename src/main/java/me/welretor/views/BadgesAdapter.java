/*
 * Adapts a list of Sticker objects into rows inflated from badge_single, each showing name,
 * description and image. Every position reports its own view type, so a recycled view handed to
 * getView only ever comes from the same position. The image URL is the 2x variant on xhigh-density
 * screens and the normal one otherwise. It is loaded through ImageLoader with the supplied fetcher
 * only when not empty.
 */
package me.welretor.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.Sticker;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter that shows badges (stickers) with their image, name and description.
 */
public class BadgesAdapter extends BaseAdapter {

	private Context context;
	private List<Sticker> listStickers;
    private ImageFetcher mImageFetcher;
    /**
     * Computed once in the constructor and used to pick the image URL for every row.
     */
    private int mDensityBucket;

	public BadgesAdapter(Context context,
			List<Sticker> listStickers, ImageFetcher imageFetcher) {

		this.context = context;
		this.listStickers = listStickers;
		this.mImageFetcher = imageFetcher;
        mDensityBucket = Utils.getDensityBucket(context);
	}

	@Override
	public int getCount() {
		return listStickers.size();
	}

	@Override
	public Object getItem(int position) {
		return listStickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a sticker if the list is
		// reordered.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Combined with getViewTypeCount, this makes the list recycle a row only back into its own
		// position.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// one view type per position
		return Math.max(getCount(), 1);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final Sticker sticker = (Sticker) getItem(position);
        int stickerId = sticker.getStickerId();
		final ViewCache viewCache;
		// The ViewCache is stored in the view's tag on first inflation and read back from there on
		// reuse.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.badge_single, parent,false);
			viewCache = new ViewCache(view, stickerId);
            view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}
		final ImageView imageView = (ImageView) viewCache.getView().findViewById(
				R.id.badge_image);
        final TextView badgeName = (TextView) viewCache.getView().findViewById(R.id.badge_name);
        final TextView badgeDescription = (TextView) viewCache.getView().findViewById(R.id.badge_description);
        badgeName.setText(sticker.getName());
        badgeDescription.setText(sticker.getDescription());

        String stickerImageUrl;
        // Density is compared to the exact DENSITY_XHIGH bucket; other buckets, higher ones
        // included, get the standard URL.
        if (mDensityBucket == DisplayMetrics.DENSITY_XHIGH)
            stickerImageUrl = sticker.getImageUrl2x();
        else
            stickerImageUrl = sticker.getImageUrl();
        // With an empty URL no load starts and the image view keeps what it already showed, which
        // is this same position's earlier content.
        if (!StringUtils.isEmpty(stickerImageUrl))
            ImageLoader.loadImage(context, imageView, mImageFetcher, stickerImageUrl, ImageLoader.PicassoScaleOptions.FIT);

		return view;
	}
	/**
	 * Holds a row's root view and the sticker id captured when the row was first inflated.
	 */
	public class ViewCache {

		private int stickerId;
		private View view;

		public ViewCache(View view, int stickerId) {
			this.stickerId = stickerId;
			this.view = view;

		}

		public View getView() {
			return view;
		}

		public void setStickerId(int id) {
			this.stickerId = id;
		}

		public int getStickerId() {
			return stickerId;
		}

	}
}
