package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children: the main content (first child) and a panel (second child) that lies
 * collapsed at the bottom, showing only its drag view (a header at the panel's top), and can be
 * expanded over the whole view. The panel is dragged by its drag view, and a tap on the drag view
 * expands or collapses it.
 * <p>
 * The slide offset given to the listener runs from 0 (expanded) to 1 (collapsed).
 */
public class MyAgendaSlidingUpPanelView extends ViewGroup {

	/**
	 * Called while the panel moves and when it comes to rest.
	 */
	public interface PanelSlideListener {
		/**
		 * @param slideOffset 0 when fully expanded, 1 when fully collapsed
		 */
		public void onPanelSlide(View panel, float slideOffset);

		public void onPanelExpanded(View panel);

		public void onPanelCollapsed(View panel);
	}

	private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
	private static final int DEFAULT_SHADOW_HEIGHT_DP = 4;
	private static final float MIN_FLING_VELOCITY_DP = 400;

	private enum SlideState {
		EXPANDED, COLLAPSED, SLIDING
	}

	private final ViewDragHelper mDragHelper;
	private final int mDefaultPanelHeight;
	private final int mDefaultShadowHeight;

	private View mMainView;
	private View mSlideableView;
	private View mDragView;
	private Drawable mShadowDrawable;
	private PanelSlideListener mPanelSlideListener;

	private SlideState mSlideState = SlideState.COLLAPSED;
	/**
	 * Where the panel last came to rest; the listener hears only about real changes of it.
	 */
	private SlideState mSettledState = SlideState.COLLAPSED;
	/**
	 * 0 expanded, 1 collapsed.
	 */
	private float mSlideOffset = 1f;
	private int mSlideRange;
	private int mPanelHeight;

	private boolean mIsDownOnDragView;
	private boolean mFirstLayout = true;
	private final Rect mTmpRect = new Rect();

	public MyAgendaSlidingUpPanelView(Context context) {
		this(context, null);
	}

	public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		mDefaultPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
		mDefaultShadowHeight = (int) (DEFAULT_SHADOW_HEIGHT_DP * density + 0.5f);

		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
		mDragHelper.setMinVelocity(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_FLING_VELOCITY_DP,
				context.getResources().getDisplayMetrics()));

		// The shadow is drawn by this view itself.
		setWillNotDraw(false);
	}

	/**
	 * The part of the panel that drags it and toggles it on tap; also sets the collapsed height
	 * (the drag view's height). Without one the whole panel drags.
	 */
	public void setDragView(View dragView) {
		mDragView = dragView;
		// The drag view takes the tap itself: the panel around it is clickable and would take the
		// touch before this view saw it.
		dragView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlideOffset < 1f) {
					collapsePane();
				} else {
					expandPane();
				}
			}
		});
		requestLayout();
	}

	/**
	 * Drawn just above the panel's top edge.
	 */
	public void setShadowDrawable(Drawable shadowDrawable) {
		mShadowDrawable = shadowDrawable;
		invalidate();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	public boolean isExpanded() {
		return mSlideState == SlideState.EXPANDED;
	}

	public void collapsePane() {
		smoothSlideTo(1f);
	}

	public void expandPane() {
		smoothSlideTo(0f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindChildren();
	}

	private void bindChildren() {
		if (getChildCount() != 2) {
			throw new IllegalStateException("MyAgendaSlidingUpPanelView needs exactly two children: content and panel");
		}
		mMainView = getChildAt(0);
		mSlideableView = getChildAt(1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFirstLayout = true;
	}

	private int getExpandedTop() {
		return getPaddingTop();
	}

	private int getCollapsedTop() {
		return getPaddingTop() + mSlideRange;
	}

	private int computePanelTop(float slideOffset) {
		return (int) (getExpandedTop() + slideOffset * mSlideRange);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSlideableView == null) {
			bindChildren();
		}
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int innerWidth = widthSize - getPaddingLeft() - getPaddingRight();
		final int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();

		// The panel gets the whole height, so it can cover everything when expanded.
		mSlideableView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));

		mPanelHeight = mDragView != null && mDragView.getMeasuredHeight() > 0
				? mDragView.getMeasuredHeight() : mDefaultPanelHeight;
		mPanelHeight = Math.min(mPanelHeight, innerHeight);

		// The content ends where the collapsed panel begins.
		if (mMainView.getVisibility() != GONE) {
			mMainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(innerHeight - mPanelHeight, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int innerHeight = getHeight() - paddingTop - getPaddingBottom();

		mSlideRange = Math.max(0, innerHeight - mPanelHeight);
		if (mFirstLayout) {
			mSlideOffset = mSlideState == SlideState.EXPANDED ? 0f : 1f;
		}

		if (mMainView.getVisibility() != GONE) {
			mMainView.layout(paddingLeft, paddingTop, paddingLeft + mMainView.getMeasuredWidth(),
					paddingTop + mMainView.getMeasuredHeight());
		}

		final int panelTop = computePanelTop(mSlideOffset);
		mSlideableView.layout(paddingLeft, panelTop, paddingLeft + mSlideableView.getMeasuredWidth(),
				panelTop + mSlideableView.getMeasuredHeight());

		mFirstLayout = false;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (mShadowDrawable != null && mSlideableView != null) {
			int shadowHeight = mShadowDrawable.getIntrinsicHeight() > 0 ? mShadowDrawable.getIntrinsicHeight()
					: mDefaultShadowHeight;
			final int top = mSlideableView.getTop() - shadowHeight;
			mShadowDrawable.setBounds(mSlideableView.getLeft(), top, mSlideableView.getRight(), mSlideableView.getTop());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private boolean isDragViewUnder(int x, int y) {
		View dragView = mDragView != null ? mDragView : mSlideableView;
		if (dragView == null || dragView.getVisibility() != VISIBLE) {
			return false;
		}
		mTmpRect.set(0, 0, dragView.getWidth(), dragView.getHeight());
		if (dragView != this) {
			try {
				offsetDescendantRectToMyCoords(dragView, mTmpRect);
			} catch (IllegalArgumentException e) {
				// the drag view is not inside this layout
				return false;
			}
		}
		return mTmpRect.contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mDragHelper.cancel();
			return false;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			mIsDownOnDragView = isDragViewUnder((int) ev.getX(), (int) ev.getY());
		}

		// Only a gesture that starts on the drag view moves the panel; the rest reaches the
		// children.
		return mIsDownOnDragView && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			mIsDownOnDragView = isDragViewUnder((int) ev.getX(), (int) ev.getY());
		}
		if (!mIsDownOnDragView) {
			return false;
		}

		mDragHelper.processTouchEvent(ev);
		return true;
	}

	private void smoothSlideTo(float slideOffset) {
		if (mSlideableView == null) {
			return;
		}
		if (mFirstLayout || getHeight() == 0) {
			// Not laid out yet: the next layout places the panel.
			mSlideState = slideOffset == 0f ? SlideState.EXPANDED : SlideState.COLLAPSED;
			mSettledState = mSlideState;
			mSlideOffset = slideOffset;
			requestLayout();
			return;
		}
		int panelTop = computePanelTop(slideOffset);
		if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), panelTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (mSlideableView.getTop() == panelTop) {
			// Already there.
			onPanelSettled();
		}
	}

	private void onPanelMoved(int newTop) {
		mSlideOffset = mSlideRange > 0 ? (float) (newTop - getExpandedTop()) / mSlideRange : 1f;
		if (mPanelSlideListener != null) {
			mPanelSlideListener.onPanelSlide(mSlideableView, mSlideOffset);
		}
	}

	private void onPanelSettled() {
		if (mSlideableView.getTop() <= getExpandedTop()) {
			mSlideState = SlideState.EXPANDED;
		} else if (mSlideableView.getTop() >= getCollapsedTop()) {
			mSlideState = SlideState.COLLAPSED;
		} else {
			return;
		}
		// The height can change while the panel moves (the host hides its action bar over an
		// expanded panel): the panel comes to rest at the edge its state has now.
		mSlideOffset = mSlideState == SlideState.EXPANDED ? 0f : 1f;
		requestLayout();
		if (mSlideState == mSettledState) {
			return;
		}
		mSettledState = mSlideState;
		if (mPanelSlideListener != null) {
			if (mSlideState == SlideState.EXPANDED) {
				mPanelSlideListener.onPanelExpanded(mSlideableView);
			} else {
				mPanelSlideListener.onPanelCollapsed(mSlideableView);
			}
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == mSlideableView && mIsDownOnDragView;
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				onPanelSettled();
			} else {
				mSlideState = SlideState.SLIDING;
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			onPanelMoved(top);
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int top;
			if (yvel > 0 || (yvel == 0 && mSlideOffset > 0.5f)) {
				top = getCollapsedTop();
			} else {
				top = getExpandedTop();
			}
			mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
			invalidate();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mSlideRange;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.min(Math.max(top, getExpandedTop()), getCollapsedTop());
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return child.getLeft();
		}
	}
}
