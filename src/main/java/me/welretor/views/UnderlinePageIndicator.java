package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws an underline under the part of its width that stands for the current page of the bound
 * ViewPager (the width divided by the page count), following the pager while it scrolls. The
 * indicator takes the pager's page change listener; set your own listener on the indicator, which
 * passes every event on.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Half-transparent black darkens whatever background colour the bar is given.
	 */
	private static final int DEFAULT_SELECTED_COLOR = 0x80000000;
	private static final int DEFAULT_HEIGHT_DP = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private int mCurrentPage;
	private float mPositionOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(DEFAULT_SELECTED_COLOR);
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
		mPositionOffset = 0;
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
		mPositionOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP,
				getResources().getDisplayMetrics());
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int paddingLeft = getPaddingLeft();
		float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (float) count;
		float left = paddingLeft + pageWidth * (Math.min(mCurrentPage, count - 1) + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;

		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
