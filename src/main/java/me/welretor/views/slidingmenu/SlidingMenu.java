package me.welretor.views.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A menu lying behind the content: showing the menu slides the content to the right, uncovering
 * the menu at the left, with an edge of the content left visible; a tap on that edge slides the
 * content back.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Called once the content covers the menu again.
	 */
	public interface OnClosedListener {
		public void onClosed();
	}

	private static final int CONTENT_EDGE_DP = 60;
	private static final int SLIDE_DURATION_MS = 250;

	private final Scroller mScroller;
	private final int mContentEdge;

	private View mMenu;
	private View mContent;
	/**
	 * How far the content is moved to the right.
	 */
	private int mContentOffset;
	private boolean mMenuShowing;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mContentEdge = (int) (CONTENT_EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The view in front.
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
	}

	/**
	 * The view behind the content.
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// The menu is drawn first, so the content covers it.
		addView(mMenu, 0);
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		slideTo(getMenuWidth());
	}

	public void showContent() {
		showContent(null);
	}

	/**
	 * @param onClosedListener told when the content has slid back
	 */
	public void showContent(OnClosedListener onClosedListener) {
		mMenuShowing = false;
		mOnClosedListener = onClosedListener;
		slideTo(0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mContentEdge);
	}

	private void slideTo(int offset) {
		if (getWidth() == 0) {
			// Not laid out yet: the next layout uses the state.
			mContentOffset = offset;
			requestLayout();
			notifyClosedIfDone();
			return;
		}
		mScroller.abortAnimation();
		mScroller.startScroll(mContentOffset, 0, offset - mContentOffset, 0, SLIDE_DURATION_MS);
		invalidate();
	}

	private void notifyClosedIfDone() {
		if (!mMenuShowing && mContentOffset == 0 && mOnClosedListener != null) {
			OnClosedListener listener = mOnClosedListener;
			mOnClosedListener = null;
			listener.onClosed();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveContentTo(mScroller.getCurrX());
			invalidate();
			if (mScroller.isFinished()) {
				notifyClosedIfDone();
			}
		}
	}

	private void moveContentTo(int offset) {
		if (mContent != null) {
			mContent.offsetLeftAndRight(offset - mContentOffset);
		}
		mContentOffset = offset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mContentEdge), MeasureSpec.EXACTLY),
					heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mScroller.isFinished()) {
			// Keeps the state across size changes.
			mContentOffset = mMenuShowing ? getMenuWidth() : 0;
		}
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
		}
		if (mContent != null) {
			mContent.layout(mContentOffset, 0, mContentOffset + mContent.getMeasuredWidth(),
					mContent.getMeasuredHeight());
		}
	}

	/**
	 * While the menu shows, the visible edge of the content only closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && mContent != null && ev.getX() >= mContentOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= mContentOffset) {
			if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return false;
	}
}
