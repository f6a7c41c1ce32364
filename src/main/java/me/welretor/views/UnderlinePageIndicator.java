package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import me.welretor.ui.util.UIUtils;

/**
 * Draws an underline under the part of its width that stands for the current page of the bound
 * ViewPager (the width divided by the page count), following the pager while it scrolls. The
 * indicator takes the pager's page change listener; set your own listener on the indicator, which
 * passes every event on.
 */
public class UnderlinePageIndicator extends PagerIndicatorView {

	/**
	 * Half-transparent black darkens whatever background colour the bar is given.
	 */
	private static final int DEFAULT_SELECTED_COLOR = 0x80000000;
	private static final int DEFAULT_HEIGHT_DP = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager.OnPageChangeListener mListener;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(DEFAULT_SELECTED_COLOR);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = UIUtils.convertDPtoPX(DEFAULT_HEIGHT_DP, getContext());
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
		float left = paddingLeft + pageWidth * (Math.min(mCurrentPage, count - 1) + mPageOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);

		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
