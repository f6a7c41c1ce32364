/*
 * Draws the bound pager's current title centred, with the neighbouring titles at the sides, using
 * the page and scroll offset that PagerIndicatorView keeps up to date. onMeasure reserves height
 * for the title, its padding, the footer mark and the footer line. onDraw rounds the scroll
 * position to choose the selected title and shifts it with the scroll. It then places the side
 * titles at the edges, pushed aside so they keep mTitlePadding from the selected title.
 * onTouchEvent turns a tap on the left or right third into a page change.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Shows the title of the current page of the bound ViewPager in the middle, with the titles of
 * the previous and next pages at the sides, and a footer line with an indicator under the current
 * title. The titles follow the pager while it scrolls; tapping a side title moves to that page.
 * The indicator takes the pager's page change listener.
 */
public class TitlePageIndicator extends PagerIndicatorView {

	/**
	 * The mark drawn above the footer line under the current title.
	 */
	public enum IndicatorStyle {
		/**
		 * Triangle stays at the view's centre, while Underline spans the selected title plus
		 * mTitlePadding on each side and moves with it.
		 */
		None, Triangle, Underline
	}

	private static final int DEFAULT_TEXT_COLOR = 0xFF888888;
	private static final int DEFAULT_SELECTED_COLOR = 0xFF000000;
	private static final int DEFAULT_FOOTER_COLOR = 0xFF333333;
	private static final float TEXT_SIZE_SP = 15;
	private static final float TITLE_PADDING_DP = 8;
	private static final float FOOTER_LINE_HEIGHT_DP = 2;
	private static final float FOOTER_INDICATOR_HEIGHT_DP = 5;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * These three pixel sizes are converted from dp once, in the constructor.
	 */
	private final float mTitlePadding;
	private final float mFooterLineHeight;
	private final float mFooterIndicatorHeight;
	/**
	 * The largest horizontal move between down and up that still counts as a tap.
	 */
	private final int mTouchSlop;

	private int mTextColor = DEFAULT_TEXT_COLOR;
	private int mSelectedColor = DEFAULT_SELECTED_COLOR;
	private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.Underline;

	/**
	 * Set on ACTION_DOWN and read on the following ACTION_UP.
	 */
	private float mDownX;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mTitlePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TITLE_PADDING_DP, metrics);
		mFooterLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_LINE_HEIGHT_DP, metrics);
		mFooterIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_INDICATOR_HEIGHT_DP, metrics);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics));
		mFooterPaint.setStyle(Paint.Style.FILL);
		mFooterPaint.setColor(DEFAULT_FOOTER_COLOR);
	}

	public void setFooterColor(int footerColor) {
		mFooterPaint.setColor(footerColor);
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
		mFooterIndicatorStyle = indicatorStyle;
		invalidate();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		mSelectedColor = selectedColor;
		invalidate();
	}

	/**
	 * Reads the titles again from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// Titles are read from the adapter on every draw, so a new layout and redraw are enough to
		// show changed titles.
		if (mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Needs a bound pager with an adapter; onDraw calls this only after getPageCount returned more
	 * than zero, which ensures both.
	 */
	private String getTitle(int page) {
		CharSequence title = mViewPager.getAdapter().getPageTitle(page);
		return title != null ? title.toString() : "";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		float textHeight = mTextPaint.descent() - mTextPaint.ascent();
		// For example, a text height of 20 px with 8 px title padding, a 5 px indicator, a 2 px
		// line and no view padding gives 8+20+8+5+2 = 43 px; ceil keeps a fractional result from
		// clipping.
		int wantedHeight = (int) Math.ceil(getPaddingTop() + mTitlePadding + textHeight + mTitlePadding
				+ mFooterIndicatorHeight + mFooterLineHeight + getPaddingBottom());
		setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// The adapter may have shrunk since the page was last set.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}

		final int width = getWidth();
		final int height = getHeight();
		final float left = getPaddingLeft();
		final float right = width - getPaddingRight();
		final float halfWidth = width / 2f;
		final float position = mCurrentPage + mPageOffset;
		// Page 2 at offset 0.7 gives 2.7, which rounds to 3, so the next title becomes the
		// selected one once the scroll passes half-way.
		final int selectedPage = Math.round(position);

		// The selected title sits in the middle, moved along with the scroll.
		String selectedTitle = getTitle(selectedPage);
		setTitlePaint(true);
		float selectedWidth = mTextPaint.measureText(selectedTitle);
		// With a width of 400 px, position 2.7, selected page 3 and an 80 px title: 200 + 0.3*200
		// - 40 = 220, so the title sits 60 px right of centre and reaches the centre as the offset
		// reaches 1.
		float selectedLeft = halfWidth + (selectedPage - position) * halfWidth - selectedWidth / 2f;

		// ascent is negative, so subtracting it puts the top of the text at the top padding plus
		// mTitlePadding.
		final float baseline = getPaddingTop() + mTitlePadding - mTextPaint.ascent();

		// Previous title: at the left edge, never overlapping the selected one.
		if (selectedPage > 0) {
			setTitlePaint(false);
			String title = getTitle(selectedPage - 1);
			float titleWidth = mTextPaint.measureText(title);
			// Starts half a width left of the selected title but not past the left padding; the
			// overlap check below may then push it further left, even off screen.
			float titleLeft = Math.max(left, selectedLeft - halfWidth);
			if (titleLeft + titleWidth + mTitlePadding > selectedLeft) {
				titleLeft = selectedLeft - mTitlePadding - titleWidth;
			}
			canvas.drawText(title, titleLeft, baseline, mTextPaint);
		}

		// Next title: at the right edge, never overlapping the selected one.
		if (selectedPage < count - 1) {
			setTitlePaint(false);
			String title = getTitle(selectedPage + 1);
			float titleWidth = mTextPaint.measureText(title);
			// Ends half a width right of the selected title but not past the right padding, and is
			// pushed right if it comes closer than mTitlePadding.
			float titleLeft = Math.min(right - titleWidth, selectedLeft + selectedWidth + halfWidth - titleWidth);
			float selectedRight = selectedLeft + selectedWidth;
			if (titleLeft < selectedRight + mTitlePadding) {
				titleLeft = selectedRight + mTitlePadding;
			}
			canvas.drawText(title, titleLeft, baseline, mTextPaint);
		}

		// The side titles switched the paint to unselected, so it is set back before the selected
		// title is drawn.
		setTitlePaint(true);
		canvas.drawText(selectedTitle, selectedLeft, baseline, mTextPaint);

		// Footer line across the whole width.
		final float footerTop = height - getPaddingBottom() - mFooterLineHeight;
		canvas.drawRect(0, footerTop, width, footerTop + mFooterLineHeight, mFooterPaint);

		switch (mFooterIndicatorStyle) {
			case Triangle:
				mPath.reset();
				// Apex above the line at the centre; the base is twice the indicator height wide.
				mPath.moveTo(halfWidth, footerTop - mFooterIndicatorHeight);
				mPath.lineTo(halfWidth + mFooterIndicatorHeight, footerTop);
				mPath.lineTo(halfWidth - mFooterIndicatorHeight, footerTop);
				mPath.close();
				canvas.drawPath(mPath, mFooterPaint);
				break;
			case Underline:
				canvas.drawRect(selectedLeft - mTitlePadding, footerTop - mFooterIndicatorHeight,
						selectedLeft + selectedWidth + mTitlePadding, footerTop, mFooterPaint);
				break;
			case None:
			default:
				break;
		}
	}

	private void setTitlePaint(boolean selected) {
		mTextPaint.setColor(selected ? mSelectedColor : mTextColor);
		mTextPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks handled by View itself take precedence.
		if (super.onTouchEvent(event)) {
			return true;
		}
		// Returning false here leaves the whole gesture untaken.
		if (mViewPager == null || getPageCount() == 0) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				// Taking ACTION_DOWN is what makes the matching ACTION_UP arrive here.
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - mDownX) < mTouchSlop) {
					// A tap on the left or right third shows the page on that side.
					final int width = getWidth();
					// On a 300 px wide view, taps left of x 100 go back, taps right of 200 go
					// forward and taps in the middle do nothing.
					if (mDownX < width / 3f && mCurrentPage > 0) {
						mViewPager.setCurrentItem(mCurrentPage - 1);
					} else if (mDownX > width * 2f / 3f && mCurrentPage < getPageCount() - 1) {
						mViewPager.setCurrentItem(mCurrentPage + 1);
					}
				}
				return true;
			default:
				// Other actions are consumed so the gesture stays with this view.
				return true;
		}
	}
}
