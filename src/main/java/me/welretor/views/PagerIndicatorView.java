package me.welretor.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * What TitlePageIndicator and UnderlinePageIndicator share: binding a ViewPager, whose page change
 * listener the indicator takes, and following its current page and scroll offset, redrawing as
 * they change.
 */
abstract class PagerIndicatorView extends View implements ViewPager.OnPageChangeListener {

	ViewPager mViewPager;
	int mCurrentPage;
	float mPageOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	PagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again (after it got a new adapter) refreshes the indicator.
		if (mViewPager != null && mViewPager != viewPager) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = viewPager;
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
			mCurrentPage = mViewPager.getCurrentItem();
		}
		mPageOffset = 0;
		invalidate();
	}

	/**
	 * Moves the bound pager to this page (clamped to the pages it has).
	 */
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
			mCurrentPage = mViewPager.getCurrentItem();
		} else {
			mCurrentPage = item;
		}
		mPageOffset = 0;
		invalidate();
	}

	int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}
}
