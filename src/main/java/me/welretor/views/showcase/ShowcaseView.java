package me.welretor.views.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * A one-time hint laid over the whole window: everything is dimmed except a circle around the
 * point (or action bar item) being explained, with a title and a text next to it and a button
 * that hides the hint. A finger mark can show a gesture to make from that point. The hint takes
 * every touch while it shows.
 * <p>
 * Options created with an id (getDefaultConfigOptions) show their hint only until the user has
 * dismissed it once; the insert methods then return a hint that never shows.
 */
public class ShowcaseView extends RelativeLayout {

	/**
	 * Type for insertShowcaseViewWithType: the item is an action bar menu item with that id.
	 */
	public static final int ITEM_ACTION_ITEM = 3;

	public interface OnShowcaseEventListener {
		/**
		 * The hint was dismissed and removed from the window.
		 */
		public void onShowcaseViewHide(ShowcaseView showcaseView);

		/**
		 * The hint is on screen (reported at once to a listener set while it shows).
		 */
		public void onShowcaseViewShow(ShowcaseView showcaseView);
	}

	public static class ConfigOptions {
		/**
		 * Key under which the dismissal is remembered; 0 remembers nothing.
		 */
		public int showcaseId = 0;
		/**
		 * Once dismissed, the hint with this id is not shown again.
		 */
		public boolean shotOnce = false;
	}

	private static final String PREFS_SHOWCASE = "showcase_internal";
	private static final String KEY_HAS_SHOT = "hasShot_";

	private static final int DIM_COLOR = 0xCC000000;
	private static final float SHOWCASE_RADIUS_DP = 56;
	private static final float RING_WIDTH_DP = 3;
	private static final float MARGIN_DP = 16;
	private static final float HAND_SIZE_DP = 40;
	private static final int HAND_COLOR = 0xCCFFFFFF;
	private static final long GESTURE_DURATION_MS = 1500;
	private static final long GESTURE_DELAY_MS = 500;
	private static final int TARGET_LOOKUP_TRIES = 5;
	private static final long TARGET_LOOKUP_INTERVAL_MS = 300;

	private final ConfigOptions mOptions;
	private final ShowcaseAreaCalculator mAreaCalculator;
	private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mDimPath = new Path();
	private final int mMargin;
	private final int mHandSize;

	private final LinearLayout mTextBlock;
	private final TextView mTitleView;
	private final TextView mDetailView;
	private final Button mButton;
	private final View mHand;

	private float mShowcaseX;
	private float mShowcaseY;
	private boolean mHasShowcasePoint;
	private boolean mShowing;
	private OnShowcaseEventListener mListener;

	private Activity mActivity;
	private int mTargetItemId;
	private int mTargetLookupsLeft;

	private ShowcaseView(Context context, ConfigOptions options) {
		super(context);
		mOptions = options != null ? options : new ConfigOptions();
		final float density = context.getResources().getDisplayMetrics().density;
		mMargin = (int) (MARGIN_DP * density + 0.5f);
		mHandSize = (int) (HAND_SIZE_DP * density + 0.5f);
		mAreaCalculator = new CircleAreaCalculator((int) (SHOWCASE_RADIUS_DP * density + 0.5f));

		mDimPaint.setColor(DIM_COLOR);
		mDimPaint.setStyle(Paint.Style.FILL);
		mRingPaint.setColor(UIUtils.getPrimaryColor(context));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(RING_WIDTH_DP * density);

		mTextBlock = new LinearLayout(context);
		mTextBlock.setOrientation(LinearLayout.VERTICAL);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mDetailView = new TextView(context);
		mDetailView.setTextColor(Color.WHITE);
		mDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTextBlock.addView(mTitleView);
		mTextBlock.addView(mDetailView);
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = mMargin;
		textParams.rightMargin = mMargin;
		addView(mTextBlock, textParams);

		ShapeDrawable handDrawable = new ShapeDrawable(new OvalShape());
		handDrawable.getPaint().setColor(HAND_COLOR);
		mHand = new View(context);
		mHand.setBackgroundDrawable(handDrawable);
		mHand.setVisibility(GONE);
		addView(mHand, new LayoutParams(mHandSize, mHandSize));

		mButton = new Button(context);
		mButton.setText(R.string.ok);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		buttonParams.setMargins(mMargin, mMargin, mMargin, mMargin);
		addView(mButton, buttonParams);
	}

	/**
	 * Options whose hint shows only until it has been dismissed once.
	 *
	 * @param showcaseId id under which the dismissal is remembered
	 */
	public static ConfigOptions getDefaultConfigOptions(int showcaseId) {
		ConfigOptions options = new ConfigOptions();
		options.showcaseId = showcaseId;
		options.shotOnce = true;
		return options;
	}

	/**
	 * Shows a hint around a point of the window (in pixels).
	 */
	public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, int titleRes, int detailRes,
			ConfigOptions options) {
		ShowcaseView showcaseView = new ShowcaseView(activity, options);
		showcaseView.setText(titleRes, detailRes);
		showcaseView.setShowcasePosition(x, y);
		showcaseView.show(activity);
		return showcaseView;
	}

	/**
	 * Shows a hint around an item of the screen.
	 *
	 * @param type ITEM_ACTION_ITEM: an action bar menu item
	 * @param itemId id of the item
	 */
	public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity, int titleRes,
			int detailRes, ConfigOptions options) {
		ShowcaseView showcaseView = new ShowcaseView(activity, options);
		showcaseView.setText(titleRes, detailRes);
		if (type == ITEM_ACTION_ITEM) {
			showcaseView.setShowcaseItem(itemId, activity);
		} else {
			throw new IllegalArgumentException("Unknown showcase item type " + type);
		}
		showcaseView.show(activity);
		return showcaseView;
	}

	private void setText(int titleRes, int detailRes) {
		mTitleView.setText(titleRes);
		mDetailView.setText(detailRes);
	}

	public void setButtonText(int textRes) {
		mButton.setText(textRes);
	}

	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		mListener = listener;
		if (mShowing && mListener != null) {
			mListener.onShowcaseViewShow(this);
		}
	}

	/**
	 * Repeats a finger moving from the showcased point plus the start offset to the point plus
	 * the end offset (offsets in pixels).
	 */
	public void animateGesture(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
		mHand.setVisibility(VISIBLE);
		TranslateAnimation gesture = new TranslateAnimation(offsetStartX, offsetEndX, offsetStartY, offsetEndY);
		gesture.setDuration(GESTURE_DURATION_MS);
		gesture.setStartOffset(GESTURE_DELAY_MS);
		gesture.setRepeatCount(Animation.INFINITE);
		gesture.setInterpolator(new AccelerateDecelerateInterpolator());
		mHand.startAnimation(gesture);
	}

	private void setShowcasePosition(float x, float y) {
		mShowcaseX = x;
		mShowcaseY = y;
		mHasShowcasePoint = true;
		mAreaCalculator.calculateShowcaseRect(x, y);
		requestLayout();
		invalidate();
	}

	/**
	 * The item is found once the window has been laid out; until then (or when it is not on
	 * screen, e.g. in the overflow menu) the hint points at the end of the action bar.
	 */
	private void setShowcaseItem(int itemId, Activity activity) {
		mActivity = activity;
		mTargetItemId = itemId;
		mTargetLookupsLeft = TARGET_LOOKUP_TRIES;
		post(mTargetLookup);
	}

	private final Runnable mTargetLookup = new Runnable() {
		@Override
		public void run() {
			if (!mShowing || mActivity == null) {
				return;
			}
			View target = mActivity.findViewById(mTargetItemId);
			if (target != null && target.getWidth() > 0 && target.isShown()) {
				int[] targetLocation = new int[2];
				target.getLocationInWindow(targetLocation);
				int[] ownLocation = new int[2];
				getLocationInWindow(ownLocation);
				setShowcasePosition(targetLocation[0] - ownLocation[0] + target.getWidth() / 2f,
						targetLocation[1] - ownLocation[1] + target.getHeight() / 2f);
				return;
			}

			if (!mHasShowcasePoint) {
				int actionBarHeight = UIUtils.getActionBarHeight(mActivity);
				int contentTop = 0;
				View content = mActivity.findViewById(android.R.id.content);
				if (content != null) {
					int[] contentLocation = new int[2];
					content.getLocationInWindow(contentLocation);
					contentTop = contentLocation[1];
				}
				float y = contentTop >= actionBarHeight ? contentTop - actionBarHeight / 2f : actionBarHeight / 2f;
				setShowcasePosition(getWidth() - actionBarHeight / 2f, y);
			}
			if (--mTargetLookupsLeft > 0) {
				postDelayed(this, TARGET_LOOKUP_INTERVAL_MS);
			}
		}
	};

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_SHOWCASE, Context.MODE_PRIVATE);
	}

	private boolean hasShot() {
		return mOptions.shotOnce && mOptions.showcaseId != 0
				&& getPreferences(getContext()).getBoolean(KEY_HAS_SHOT + mOptions.showcaseId, false);
	}

	private void storeShot() {
		if (mOptions.shotOnce && mOptions.showcaseId != 0) {
			getPreferences(getContext()).edit().putBoolean(KEY_HAS_SHOT + mOptions.showcaseId, true).commit();
		}
	}

	private void show(Activity activity) {
		if (hasShot()) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mShowing = true;
		if (mListener != null) {
			mListener.onShowcaseViewShow(this);
		}
	}

	/**
	 * Removes the hint, remembers that it was seen and tells the listener.
	 */
	private void hide() {
		if (!mShowing) {
			return;
		}
		remove();
		storeShot();
		if (mListener != null) {
			mListener.onShowcaseViewHide(this);
		}
	}

	/**
	 * Takes the hint off the window without counting it as seen, as when the screen it explains
	 * goes away; the listener hears nothing.
	 */
	public void remove() {
		mShowing = false;
		removeCallbacks(mTargetLookup);
		mHand.clearAnimation();
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final Rect showcaseRect = mAreaCalculator.getShowcaseRect();

		// The text goes below a point in the upper half and above one in the lower half.
		LayoutParams textParams = (LayoutParams) mTextBlock.getLayoutParams();
		if (mHasShowcasePoint && mShowcaseY < height / 2f) {
			textParams.addRule(ALIGN_PARENT_BOTTOM, 0);
			textParams.topMargin = showcaseRect.bottom + mMargin;
			textParams.bottomMargin = 0;
		} else if (mHasShowcasePoint) {
			textParams.addRule(ALIGN_PARENT_BOTTOM);
			textParams.topMargin = 0;
			textParams.bottomMargin = Math.max(mMargin, height - showcaseRect.top + mMargin);
		} else {
			textParams.addRule(ALIGN_PARENT_BOTTOM, 0);
			textParams.topMargin = mMargin;
			textParams.bottomMargin = 0;
		}

		LayoutParams handParams = (LayoutParams) mHand.getLayoutParams();
		handParams.leftMargin = (int) (mShowcaseX - mHandSize / 2f);
		handParams.topMargin = (int) (mShowcaseY - mHandSize / 2f);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mHasShowcasePoint) {
			final Rect showcaseRect = mAreaCalculator.getShowcaseRect();
			final float radius = showcaseRect.width() / 2f;
			mDimPath.reset();
			mDimPath.setFillType(Path.FillType.EVEN_ODD);
			mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			mDimPath.addCircle(showcaseRect.exactCenterX(), showcaseRect.exactCenterY(), radius, Path.Direction.CW);
			canvas.drawPath(mDimPath, mDimPaint);
			canvas.drawCircle(showcaseRect.exactCenterX(), showcaseRect.exactCenterY(), radius, mRingPaint);
		} else {
			canvas.drawColor(DIM_COLOR);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Takes every touch, so nothing under the hint reacts until it is dismissed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * The showcased area: a circle of fixed radius around the point.
	 */
	private static class CircleAreaCalculator implements ShowcaseAreaCalculator {

		private final int mRadius;
		private final Rect mShowcaseRect = new Rect();

		CircleAreaCalculator(int radius) {
			mRadius = radius;
		}

		@Override
		public boolean calculateShowcaseRect(float x, float y) {
			int cx = (int) x;
			int cy = (int) y;
			if (mShowcaseRect.left == cx - mRadius && mShowcaseRect.top == cy - mRadius
					&& mShowcaseRect.width() == mRadius * 2) {
				return false;
			}
			mShowcaseRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
			return true;
		}

		@Override
		public Rect getShowcaseRect() {
			return mShowcaseRect;
		}
	}
}
