/*
 * Hosts a swipeable tab pager whose pages are fragment classes with argument bundles supplied by
 * subclasses through getTabsForPager. onCreateView builds the inner PagerAdapter over the child
 * fragment manager and attaches it to the ViewPager, and also to the TabPageIndicator as its
 * page-change listener. The adapter records the selected page and rebuilds the options menu. The
 * menu is filled by finding the selected page's fragment by its pager tag, which then receives
 * menu creation and item clicks.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.welretor.R;
import me.welretor.views.TabPageIndicator;

@SuppressWarnings("rawtypes")
public abstract class  BaseTabsFragment extends BaseFragment{

	/**
	 * Bundle key that each tab's arguments are expected to hold; getPageTitle reads the tab title
	 * from it.
	 */
	public static final String INTENT_TITLE = "TITLE";

	private PagerAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;
	private List<Pair<Class<?>, Bundle>> mTabs;
	/**
	 * Index of the page whose fragment receives menu calls; it starts at 0 in onCreate and is
	 * updated by onPageSelected.
	 */
	private int mSelectedFragmentPosition;
	/**
	 * Kept from the last onCreateOptionsMenu call so a page change can rebuild the same menu; it
	 * and mMenuInflater stay null until the menu is first created.
	 */
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mTabs = getTabsForPager();
		setSelectedFragmentPosition(0);
	}
	public void hideViewPager(){
		if(mViewPager !=null){
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			// Looks up the pager fragments for positions 0 and 1 by the tag makeFragmentName gives
			// them, and removes each one found.
			for (int i = 0; i < 2; i++) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(makeFragmentName(i));		
				if(fragment !=null)
					getFragmentManager().beginTransaction().remove(fragment).commit();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);

		mViewPager = (ViewPager)v.findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);


		// The adapter uses the child fragment manager, so page fragments are nested in this
		// fragment, and it receives the list from a new getTabsForPager call.
		setmTabsAdapter(new PagerAdapter(getChildFragmentManager(), getActivity(), getTabsForPager()));
		mViewPager.setAdapter(getmTabsAdapter());

		mPageIndicator = (TabPageIndicator) v.findViewById(R.id.pager_indicator);
		mPageIndicator.setVisibility(View.VISIBLE);
		mPageIndicator.setViewPager(mViewPager);
		// The adapter also listens for page changes, so the menu follows the visible tab.
		mPageIndicator.setOnPageChangeListener(getmTabsAdapter());

		return v;
	}

	public PagerAdapter getmTabsAdapter() {
		return mTabsAdapter;
	}

	public void switchToPage(int pageId) {
		// Before onCreateView the indicator is null and the call does nothing.
		if (mPageIndicator != null) {
			mPageIndicator.setCurrentItem(pageId);
		}
	}

	public static String makeFragmentName(int index)
	{
		// Matches the tag FragmentPagerAdapter gives each page, built from the pager view id and
		// the item id, which by default is the position. For example, index 2 gives
		// "android:switcher:" followed by the pager id and ":2". Every lookup in this class relies
		// on that default.
		return  "android:switcher:" + R.id.pager + ":" + index;
	}

	public void setmTabsAdapter(PagerAdapter mTabsAdapter) {
		this.mTabsAdapter = mTabsAdapter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DD","Ondestroy called");
		hideViewPager();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		mMenu = menu;
		mMenuInflater = inflater;
		FragmentManager childFragmentManager = getChildFragmentManager(); 
		// The menu is cleared and rebuilt from the page only when the selected page's fragment
		// exists; otherwise the existing items stay. In both cases the activity and super then add
		// their own items after the page's items.
		if(childFragmentManager!= null  && childFragmentManager.findFragmentByTag(makeFragmentName(getSelectedFragmentPosition()))!=null){
			mMenu.clear();
			
			Fragment pagerFragment = childFragmentManager.findFragmentByTag(makeFragmentName(getSelectedFragmentPosition()));

			if(pagerFragment instanceof SherlockFragment)
				((SherlockFragment) pagerFragment).onCreateOptionsMenu(menu, inflater);
			else if(pagerFragment instanceof SherlockListFragment  )
				((SherlockListFragment) pagerFragment).onCreateOptionsMenu(menu, inflater);

			Log.w("DD","not for position  "+getSelectedFragmentPosition());
		}else{
			Log.w("DD","null for position  "+getSelectedFragmentPosition());
		}
		((BaseNavigationDrawerFragmentActivity)getActivity()).onCreateOptionsMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager childFragmentManager = getChildFragmentManager(); 
		if(childFragmentManager!= null  && childFragmentManager.findFragmentByTag(makeFragmentName(getSelectedFragmentPosition()))!=null){
			// The page fragment's return value is ignored; the result is always super's.
			Fragment pagerFragment = childFragmentManager.findFragmentByTag(makeFragmentName(getSelectedFragmentPosition()));
			if(pagerFragment instanceof SherlockListFragment  )
				((SherlockListFragment) pagerFragment).onOptionsItemSelected(item);
			else if(pagerFragment instanceof SherlockFragment)
				((SherlockFragment) pagerFragment).onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	public int getSelectedFragmentPosition() {
		return mSelectedFragmentPosition;
	}
	public void setSelectedFragmentPosition(int mSelectedFragmentPosition) {
		this.mSelectedFragmentPosition = mSelectedFragmentPosition;
	}
	public class PagerAdapter extends FragmentPagerAdapter
	implements ViewPager.OnPageChangeListener{

		private final Context mContext;
		private List<Pair<Class<?>, Bundle>> mTabs;

		public PagerAdapter(FragmentManager fragmentManager,FragmentActivity activity, List<Pair<Class<?>, Bundle>> pages) {
			super(fragmentManager);
			mContext = activity;
			mTabs = pages;
		}

	

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment with the page's tag exists
			// yet; the tab's class is instantiated by name with its bundle as arguments.
			return Fragment.instantiate(mContext,mTabs.get(position).first.getName(), mTabs.get(position).second);
	
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A tab whose bundle lacks INTENT_TITLE gets a null title.
			return mTabs.get(position).second.getString(INTENT_TITLE);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.w("DD", "Onpage selected called  "+position);
			// For example, swiping to page 2 sets the position to 2, then rebuilds the stored menu
			// so the fragment tagged for index 2 supplies its items.
			setSelectedFragmentPosition(position);
			if(mMenu!=null && mMenuInflater!=null){
				onCreateOptionsMenu(mMenu,mMenuInflater);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	/**
	 * Each pair holds a page fragment class and its argument bundle, in tab order; it is called
	 * from onCreate and again from onCreateView.
	 */
	public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();
}
