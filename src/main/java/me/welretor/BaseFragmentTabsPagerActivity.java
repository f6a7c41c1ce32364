package me.welretor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;

import java.util.List;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.views.TabPageIndicator;

/**
 * Drawer screen whose content is a row of tabs over a ViewPager, the activity-level sibling of
 * BaseTabsFragment. Subclasses list the pages as (fragment class, arguments) pairs; each Bundle
 * holds the tab's title under BaseTabsFragment.INTENT_TITLE. The pages are added by the
 * activity's fragment manager with the pager's tags, so makeFragmentName finds them.
 */
public abstract class BaseFragmentTabsPagerActivity extends BaseNavigationDrawerFragmentActivity {

	/**
	 * Tag of the page at the given position, the same tag BaseTabsFragment uses (both pagers have
	 * the id R.id.pager).
	 */
	public static String makeFragmentName(int index) {
		return BaseTabsFragment.makeFragmentName(index);
	}

	public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

	/**
	 * The layout BaseTabsFragment uses: a ViewPager R.id.pager under a TabPageIndicator
	 * R.id.pager_indicator.
	 */
	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_singlepane_empty;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager(), getTabsForPager()));
		TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
		pageIndicator.setViewPager(viewPager);
	}

	private class TabsAdapter extends FragmentPagerAdapter {

		private final List<Pair<Class<?>, Bundle>> mTabs;

		TabsAdapter(FragmentManager fragmentManager, List<Pair<Class<?>, Bundle>> tabs) {
			super(fragmentManager);
			mTabs = tabs;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(BaseFragmentTabsPagerActivity.this, mTabs.get(position).first.getName(),
					mTabs.get(position).second);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).second.getString(BaseTabsFragment.INTENT_TITLE);
		}
	}
}
