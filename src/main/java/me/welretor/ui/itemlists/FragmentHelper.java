/*
 * Chooses and configures the fragment that shows results for a search URI. getmFragment checks the
 * URI against each provider's matchers in turn and creates the matching fragment only if none is
 * held yet; once mFragment is set, later calls keep that instance and only replace its arguments.
 * getSearchFragmentArgmuments then builds those arguments by fragment type and always adds a
 * TITLE. setmFragment lets callers replace or clear the held fragment.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

public class FragmentHelper {

	/**
	 * Cached across calls; it is created lazily by getmFragment and can be reset through
	 * setmFragment.
	 */
	private Fragment mFragment;

	public Fragment getmFragment(Activity activtiy, Uri uri, String mQuery,
			Boolean isUpdate, Bundle bundle) {
		if (DDProvider.BusinessTable.isBusinessSearch(uri)) {
			if (mFragment == null) {
				mFragment = new CItemBaseListFragment();
			}
		} else if (DDProvider.UserTable.isUserSearch(uri)) {
			if (mFragment == null) {
				mFragment = new CUsersListFragment();
			}
		} else if (DDProvider.TopicTable.isTopicSearch(uri)) {
			if (mFragment == null) {
				mFragment = new CSubjectListFragment();
			}
		} else if (DDProvider.GlobalSearchProvider.isGlobalSearch(uri)) {
			if (mFragment == null) {
				mFragment = new GlobalItemsSearchFragment();
			}
		} else if (uri.toString().equals(WelreTorApplication.getInstance().getString(R.string.provider_places_mimeType_dir))) 
		{
			if (mFragment==null)
				mFragment = new PlacesFragment();
		} 
		else if (uri.toString().equals(WelreTorApplication.getInstance().getString(R.string.provider_hyve_places_mimeType_dir)))
		{
			if (mFragment == null) 
			{
				mFragment = new HyvePlacesFragment();
			}
		}
		
		// Even a URI that matches nothing still re-arguments a fragment already held; with none
		// held, the method returns null.
		if (mFragment != null) {
			mFragment.setArguments(getSearchFragmentArgmuments(uri, mQuery, bundle));
		}
		return mFragment;
	}

	/**
	 * For the query "pizza", TITLE is the searched_for string followed by " 'pizza'". It is added
	 * after the type-specific keys, so it overwrites any TITLE those keys contained.
	 */
	public Bundle getSearchFragmentArgmuments(Uri uri, String mQuery, Bundle previousBundle) {
		Bundle bundle = new Bundle();
		if (mFragment instanceof CItemBaseListFragment) {
			bundle = getBusinessFragmentArguments(uri, mQuery);
		} else if (mFragment instanceof CUsersListFragment) {
			bundle = getUserBusinessFragment(mQuery);
		} else if (mFragment instanceof CSubjectListFragment) {
			bundle = getTopicFragmentArguments(uri, mQuery);

		} else if (mFragment instanceof GlobalItemsSearchFragment) {

			bundle.putString("SEARCH", mQuery);
			BaseNavigationDrawerFragmentActivity
					.intentToFragmentArguments(new Intent().putExtra(
							"SEARCH", mQuery));
		} 
		else if (mFragment instanceof PlacesFragment)
		{
			// putAll runs after "keywords", so a "keywords" entry in previousBundle replaces the
			// one set from mQuery.
			bundle.putString("keywords", mQuery);
			bundle.putAll(previousBundle);
		}
		
		bundle.putString(
				"TITLE",
				WelreTorApplication.getInstance().getString(R.string.searched_for) + " '"+ mQuery + "'");
		return bundle;
	}

	private Bundle getBusinessFragmentArguments(Uri uri, String mQuery) {
		List<String> paths = uri.getPathSegments();
		// Both the business and topic variants take the third path segment of the search URI as
		// the app id.
		String appId = (paths.get(2));
		return BaseNavigationDrawerFragmentActivity
				.intentToFragmentArguments(new Intent(Intent.ACTION_VIEW,
						DDProvider.BusinessTable.buildSearchUri(appId, mQuery)));

	}

	private Bundle getTopicFragmentArguments(Uri uri, String mQuery) {
		List<String> paths = uri.getPathSegments();
		String appId = (paths.get(2));
		return BaseNavigationDrawerFragmentActivity
				.intentToFragmentArguments(new Intent(Intent.ACTION_VIEW,
						DDProvider.TopicTable.buildTopicSearchUri(appId,
								mQuery)));

	}

	private Bundle getUserBusinessFragment(String mQuery) {
		return BaseNavigationDrawerFragmentActivity
				.intentToFragmentArguments(new Intent(Intent.ACTION_VIEW,
						DDProvider.UserTable.buildSearchUri(mQuery)));

	}

	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}
}
