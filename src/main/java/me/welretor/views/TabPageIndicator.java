package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.ui.util.UIUtils;

/**
 * A row of tabs, one per page of the bound ViewPager, titled with the adapter's page titles. The
 * current page's tab is highlighted and underlined and is scrolled into view; tapping a tab shows
 * its page. Tabs share the width when they fit and scroll sideways when they do not. The
 * indicator takes the pager's page change listener; set your own listener on the indicator, which
 * passes every event on.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int UNSELECTED_TEXT_COLOR = 0xFF888888;
	private static final int TAB_PADDING_HORIZONTAL_DP = 16;
	private static final int TAB_PADDING_VERTICAL_DP = 12;
	private static final int UNDERLINE_HEIGHT_DP = 3;
	private static final float TEXT_SIZE_SP = 14;

	private final TabLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private Runnable mTabSelector;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to the full width when the tabs are narrower than the view.
		setFillViewport(true);

		mTabLayout = new TabLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again (after it got a new adapter) rebuilds the tabs.
		if (mViewPager != null && mViewPager != viewPager) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = viewPager;
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds the tabs again from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			mTabLayout.addView(createTab(i, title != null ? title : ""),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private TextView createTab(final int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		int horizontal = UIUtils.convertDPtoPX(TAB_PADDING_HORIZONTAL_DP, getContext());
		int vertical = UIUtils.convertDPtoPX(TAB_PADDING_VERTICAL_DP, getContext());
		tab.setPadding(horizontal, vertical, horizontal, vertical);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		tab.setText(title);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager != null) {
					mViewPager.setCurrentItem(index);
				}
			}
		});
		return tab;
	}

	/**
	 * Shows this page in the bound pager and highlights its tab.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
			item = mViewPager.getCurrentItem();
		}
		selectTab(item);
	}

	private void selectTab(int item) {
		mSelectedTabIndex = item;

		int linkColor = UIUtils.getLinkTextColor(getContext());
		int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? linkColor : UNSELECTED_TEXT_COLOR);
			tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			if (selected) {
				animateToTab(i);
			}
		}
		mTabLayout.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Scrolls so the tab is centred, once the tabs have been laid out.
	 */
	private void animateToTab(final int position) {
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				View tab = mTabLayout.getChildAt(position);
				if (tab != null) {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
			mTabSelector = null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * The row of tabs; draws the underline under the selected tab.
	 */
	private class TabLayout extends LinearLayout {

		private final Paint mUnderlinePaint = new Paint();
		private final int mUnderlineHeight;

		TabLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			mUnderlineHeight = UIUtils.convertDPtoPX(UNDERLINE_HEIGHT_DP, context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			View tab = getChildAt(mSelectedTabIndex);
			if (tab != null) {
				mUnderlinePaint.setColor(UIUtils.getPrimaryColor(getContext()));
				canvas.drawRect(tab.getLeft(), getHeight() - mUnderlineHeight, tab.getRight(), getHeight(),
						mUnderlinePaint);
			}
		}
	}
}
