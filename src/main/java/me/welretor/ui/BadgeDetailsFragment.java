package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.Sticker;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.ui.phone.BadgeFragmentActivity;

/**
 * One badge (sticker) with its image, name and description, hosted by BadgeFragmentActivity.
 * The sticker comes in the arguments under the key getString(R.string.badges), the key that
 * BadgesFragment and CheckedInFragment use for the activity's extras.
 */
public class BadgeDetailsFragment extends BaseFragment {

	/**
	 * Intent for the badge screen of one sticker.
	 */
	public static Intent createIntent(Context context, Sticker sticker) {
		Intent intent = new Intent(context, BadgeFragmentActivity.class);
		intent.putExtra(context.getString(R.string.badges), sticker);
		return intent;
	}

	public static BadgeDetailsFragment createFragment(Context context, Sticker sticker) {
		BadgeDetailsFragment fragment = new BadgeDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable(context.getString(R.string.badges), sticker);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.badge_single, container, false);
		Sticker sticker = (Sticker) getArguments().getSerializable(getString(R.string.badges));
		setFlockActionBarTitle(R.string.badge);
		if (sticker == null) {
			return view;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.badge_image);
		TextView badgeName = (TextView) view.findViewById(R.id.badge_name);
		TextView badgeDescription = (TextView) view.findViewById(R.id.badge_description);
		badgeName.setText(sticker.getName());
		badgeDescription.setText(sticker.getDescription());

		// Extra-high density screens get the 2x image, as in the badge grid.
		String imageUrl;
		if (Utils.getDensityBucket(getActivity()) == DisplayMetrics.DENSITY_XHIGH) {
			imageUrl = sticker.getImageUrl2x();
		} else {
			imageUrl = sticker.getImageUrl();
		}
		ImageLoader.loadImage(getActivity(), imageView, WelreTorApplication.getThumNailImageFetcher(getActivity()),
				imageUrl, ImageLoader.PicassoScaleOptions.FIT);
		return view;
	}
}
