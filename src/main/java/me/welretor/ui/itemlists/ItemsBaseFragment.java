/*
 * Base for lists of Business objects. It adds a local, case-insensitive filter on item names and
 * draws each row as an HTML-rendered name with a thumbnail. Choosing a row opens the item's
 * details screen through the navigation-drawer host activity. Loading the data and paging are left
 * to ListSearchFragment and to subclasses.
 */
package me.welretor.ui.itemlists;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.Business;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.ImageDownloader;

import org.apache.commons.lang.StringUtils;

public abstract class ItemsBaseFragment extends ListSearchFragment<Business> {

	private static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";

	@Override
	protected void performPlaceSelection(Object object) {
		if (object instanceof Business) {
			Business business = (Business) object;
			startItemOnClickActivity(business);
		} else {
			Log.w(getClass().getName(), "Expecting business object!");
		}

	}

	@Override
	protected List<Business> filterBySearch(List<Business> list, String keywords) {
		final List<Business> restList = new ArrayList<Business>();
		for (final Business business : list) {

			final Pattern p = Pattern.compile(Pattern.quote(keywords), Pattern.CASE_INSENSITIVE);
			final Matcher m = p.matcher(business.getName());

			boolean matchFound = m.find();
			if (matchFound) {
				restList.add(business);
			}
		}
		return restList;
	}

	@Override
	protected void fillViewCache(ViewCache viewCache, Business business, BaseAdapter adapter, int position, ImageDownloader imageDownloader) {
		final TextView textView = viewCache.getTextView();
		textView.setText(Html.fromHtml(business.getName()));

		final ImageView imageView = viewCache.getImageView();

		// The icon name comes from the "icon" extra of the launching intent and is read from the
		// assets zip. On any exception the error is reported and errorIcon stays null.
		final String iconString = getIntent().getStringExtra("icon");
		Drawable errorIcon = null;
		try {
			errorIcon = CloudConfigFileManager.readImageFromAssetsZip(iconString, getActivity(), CloudConfigFileManager.ImageType.GRID);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
		}

		//Set up the image url for the thumbnail images
		String imageUrl = business.getImageUrl();
		// Items without their own image fall back to the image of their type.
		if (StringUtils.isEmpty(imageUrl)) {
			imageUrl = business.getTypeImageUrl();
		}
		// Asks for the 65x65 size variant of the URL, and passes the assets icon on as the error
		// drawable.
		ImageLoader.loadImage(getActivity(), imageView, WelreTorApplication.getThumNailImageFetcher(getActivity()), Utils.formatImageSizeUrl(imageUrl, "S65x65.jpg"),
				R.dimen.generic_list_image_width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, errorIcon);
	}

	/**
	 * Builds the details intent from the item id. The host activity must be a
	 * BaseNavigationDrawerFragmentActivity, because it is cast to that type to open the intent.
	 */
	protected void startItemOnClickActivity(Business business) {
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(business.getItemId(), getActivity());
		((BaseNavigationDrawerFragmentActivity)getActivity()).openActivityOrFragment(intent);
	}

}
