/*
 * Lists the items of one topic, with the topic id read from the "ARGS" extra, and shows each
 * item's description under its name. Items load in pages of 500 through ServerApi.getItemsInTopic,
 * then pass through the filterBusiness hook, which subclasses can override. When HAS_ORDER is true
 * (the default) the items are sorted by name and grouped under first-letter sections. The bar
 * title comes from "TITLE", or failing that from "LIST_TITLE".
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.ImageDownloader;

public class ItemsWithDescriptionFragment extends ItemsBaseFragment {

	private static final String INTENT_ARGS = "ARGS";
	private static final String INTENT_ARG_HAS_ORDER = "HAS_ORDER";
	private static final String INTENT_TITLE = "TITLE";
	private static final String INTENT_ARG_LIST_TITLE = "LIST_TITLE";
	private int topicId;
	/**
	 * This one flag controls both the sort by name and the use of the sectioned adapter, so the
	 * two always change together.
	 */
	private boolean hasOrder = true;
        
                public int getTopicId() {
                    return topicId;
                }
                
                public void setTopicId(int topicIdSet) {
                    topicId = topicIdSet;
                }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, false);
	}

	@Override
	protected void initializeOnCreate() {

		final Intent intent = getIntent();

		final String args = getIntent().getStringExtra(INTENT_ARGS);
		// Without "ARGS" the activity finishes and super.initializeOnCreate is skipped. A value
		// that is not a number makes parseInt throw NumberFormatException.
		if (args == null) {
			getActivity().finish();
			return;
		}
		topicId = Integer.parseInt(args);

		hasOrder = intent.getBooleanExtra(INTENT_ARG_HAS_ORDER, true);

		final String topBarTitle = intent.getStringExtra(INTENT_TITLE);
		// "TITLE" takes priority over "LIST_TITLE". If neither is set, the bar title stays as it
		// is.
		if (topBarTitle != null) {
			((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(topBarTitle);
		} else {
			final String listTitle = intent.getStringExtra(INTENT_ARG_LIST_TITLE);
			if (listTitle != null) {
				((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(listTitle);
			}
		}

		super.initializeOnCreate();
	}

	@Override
	protected void performGetItems(String keywords, final int pageNumber) {

		ApiCaller<List<Business>> caller = new ApiCaller<List<Business>>(getActivity(), getBaseActivity().getString(R.string.get_items),
				getBaseActivity().getString(R.string.getting_items_), "") {

			@Override
			protected List<Business> callApi(Object... args) throws ResponseException {

				// args[0] is the topicId passed to doCall. The page size comes from getCount(),
				// and the page comes from the captured pageNumber.
				List<Business> listBusiness = ServerApi.getItemsInTopic((Integer) args[0], getCount(), pageNumber);

				// Filtering runs before sorting, so overrides see the list in server order, and
				// sorting only touches what they keep.
				listBusiness = filterBusiness(listBusiness);

				if (hasOrder) {
					Business.sortByName(listBusiness);
				}

				return listBusiness;
			}

			@Override
			protected void onCallback(List<Business> result, Object... args) {

				updateList(result, pageNumber);
			}

			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
				getActivity().finish();
			}

		};

		caller.doCall(topicId, keywords);
	}

	@Override
	protected ListAdapter createAdapter(Context context, List<Business> list) {
		ListAdapter adapter = null;
		if (hasOrder) {
			adapter = new ItemSectionAdapter(context, list) {

				@Override
				protected String getObjectText(Business object) {
					// The section label is the first character of the name, case kept, so "Apple"
					// goes under "A" and "apple" under "a". An empty name would throw
					// StringIndexOutOfBoundsException.
					return String.valueOf(object.getName().charAt(0));
				}
			};
		} else {
			adapter = super.createAdapter(context, list);
		}
		return adapter;
	}

	@Override
	public int getCount() {
		return 500;
	}

	@Override
	protected void fillViewCache(ViewCache viewCache, Business business, BaseAdapter adapter, int position, ImageDownloader imageDownloader) {
		super.fillViewCache(viewCache, business, adapter, position, imageDownloader);

		final TextView description = viewCache.getInfoView();
		description.setText(Html.fromHtml(business.getDescription()));
		// The info view is made visible on every bind, and the description is rendered as HTML
		// like the name.
		description.setVisibility(View.VISIBLE);
	}

	/**
	 * Hook for subclasses. By default it returns the list unchanged.
	 */
	protected List<Business> filterBusiness(List<Business> list) {
		return list;
	}

}
