package me.welretor.ui;

/**
 * Implemented by screens that show a view pager, so the navigation drawer can take the pager
 * down before another screen replaces the content.
 */
public interface ViewPagerCallbacks {

	public void hideViewPager();
}
