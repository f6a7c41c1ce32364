package me.welretor.ui.util;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Per-activity helper handed out by BaseNavigationDrawerFragmentActivity.getActivityHelper().
 * It is created while the activity object is constructed, before onCreate, so it only keeps the
 * reference and touches nothing of the activity yet.
 */
public class FragmentActivityHelper {

	private final BaseNavigationDrawerFragmentActivity mActivity;

	private FragmentActivityHelper(BaseNavigationDrawerFragmentActivity activity) {
		mActivity = activity;
	}

	public static FragmentActivityHelper createInstance(BaseNavigationDrawerFragmentActivity activity) {
		return new FragmentActivityHelper(activity);
	}
}
