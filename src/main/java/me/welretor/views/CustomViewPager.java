package me.welretor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only from code (setCurrentItem).
 */
public class CustomViewPager extends ViewPager {

	private boolean mSwipeEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		mSwipeEnabled = swipeEnabled;
	}

	public boolean isSwipeEnabled() {
		return mSwipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swiping off the touches go straight to the page's own views.
		return mSwipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mSwipeEnabled && super.onTouchEvent(event);
	}
}
