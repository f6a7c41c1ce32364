package me.welretor.views.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Activity-side entry points. Each one forwards to the matching SlidingMenu method named in its
 * doc comment.
 */
public interface SlidingActivityBase {

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu setBehindContentView}
	 * @param layoutResID
	 */
	public void setBehindContentView(int layoutResID);

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu setBehindContentView}
	 * @param view
	 */
	public void setBehindContentView(View view);

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu setBehindContentView}
	 * @param view
	 * @param layoutParams
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * The menu that the other methods here act on.
	 */
	public SlidingMenu getSlidingMenu();

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu toggle}
	 */
	public void toggle();

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu showContent}
	 */
	public void showContent(SlidingMenu.OnClosedListener onClosedCallback);

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu showMenu}
	 */
	public void showMenu();

	/** Use {@link me.welretor.views.slidingmenu.SlidingMenu showSecondaryMenu}
	 */
	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
