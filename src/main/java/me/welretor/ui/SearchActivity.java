package me.welretor.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.itemlists.CSubjectListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FragmentHelper;
import me.welretor.ui.itemlists.GlobalItemsSearchFragment;
import me.welretor.ui.itemlists.HyvePlacesFragment;
import me.welretor.ui.itemlists.PlacesFragment;
import me.welretor.ui.phone.GlobalSearchFragmentActivity;
import me.welretor.ui.phone.HyvePlacesFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.PlacesFragmentActivity;
import me.welretor.ui.phone.SubjectListFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * The app's searchable activity. The search dialog a screen opens with startSearch delivers
 * ACTION_SEARCH here, with the typed query and, in the app data, the "URI" of what is searched.
 * FragmentHelper picks the list for that URI with its search arguments, and the screen that shows
 * that list opens on them.
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		Fragment list = new FragmentHelper().getmFragment(this, Uri.parse(appData.getString("URI")),
				getIntent().getStringExtra(SearchManager.QUERY), false, appData);
		Class<?> screen = list instanceof GlobalItemsSearchFragment ? GlobalSearchFragmentActivity.class
				: list instanceof CUsersListFragment ? UsersFragmentActivity.class
				: list instanceof CSubjectListFragment ? SubjectListFragmentActivity.class
				: list instanceof HyvePlacesFragment ? HyvePlacesFragmentActivity.class
				: list instanceof PlacesFragment ? PlacesFragmentActivity.class
				: ItemsWithDescriptionFragmentActivity.class;
		startActivity(BaseFragmentActivity.fragmentArgumentsToIntent(list.getArguments()).setClass(this, screen));
		finish();
	}
}
