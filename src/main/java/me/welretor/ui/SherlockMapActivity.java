/*
 * Adapts a Google Maps MapActivity to ActionBarSherlock. One delegate, created lazily by
 * getSherlock, is shared by every override: lifecycle, window, key and content calls go to it. The
 * platform menu callbacks are final and routed through it, so that it calls back
 * onCreatePanelMenu, onPreparePanel and onMenuItemSelected. Those three forward only options-panel
 * events to the overloads taking the library's Menu and MenuItem, which are the ones subclasses
 * override.
 */
package me.welretor.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * A MapActivity with an ActionBarSherlock action bar. Like the library's own activities it wraps
 * itself in an ActionBarSherlock delegate, forwards the lifecycle and window calls to it, and
 * turns the platform menu callbacks into the library's Menu/MenuItem ones. Subclasses still
 * implement isRouteDisplayed().
 */
public abstract class SherlockMapActivity extends MapActivity implements OnCreatePanelMenuListener,
        OnPreparePanelListener, OnMenuItemSelectedListener {
    /**
     * Null until first use; getSherlock fills it once, and every later call reuses the same
     * delegate.
     */
    private ActionBarSherlock mSherlock;

    protected final ActionBarSherlock getSherlock() {
        if (mSherlock == null) {
            // Creating it on demand lets any override, even one the platform calls early, get the
            // delegate.
            mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
        }
        return mSherlock;
    }

    public ActionBar getSupportActionBar() {
        return getSherlock().getActionBar();
    }

    public MenuInflater getSupportMenuInflater() {
        return getSherlock().getMenuInflater();
    }

    // Lifecycle and window events

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getSherlock().dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The delegate gets post-create before the superclass, and pause, stop and destroy also
        // reach it first; configuration, post-resume and saved-state calls reach it after super.
        getSherlock().dispatchPostCreate(savedInstanceState);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getSherlock().dispatchPostResume();
    }

    @Override
    protected void onPause() {
        getSherlock().dispatchPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        getSherlock().dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getSherlock().dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        getSherlock().dispatchTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    public final boolean onMenuOpened(int featureId, android.view.Menu menu) {
        // When the delegate handles the menu opening, this returns true without calling the
        // superclass.
        if (getSherlock().dispatchMenuOpened(featureId, menu)) {
            return true;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, android.view.Menu menu) {
        getSherlock().dispatchPanelClosed(featureId, menu);
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key event the delegate consumes stops here; any other goes on to the normal dispatch.
        if (getSherlock().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSherlock().dispatchSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getSherlock().dispatchRestoreInstanceState(savedInstanceState);
    }

    // Menus: the platform callbacks go through the delegate, which calls back the library ones

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Final so subclasses cannot bypass the delegate; they override the library Menu overload
        // below, which the delegate reaches through onCreatePanelMenu.
        return getSherlock().dispatchCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return getSherlock().dispatchOptionsItemSelected(item);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Only the options panel is forwarded; any other feature returns false, so no panel menu
        // is created for it.
        if (featureId == android.view.Window.FEATURE_OPTIONS_PANEL) {
            return onCreateOptionsMenu(menu);
        }
        return false;
    }

    /**
     * Returning true lets the menu be shown; subclasses override this to add items, for example
     * with getSupportMenuInflater.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == android.view.Window.FEATURE_OPTIONS_PANEL) {
            return onPrepareOptionsMenu(menu);
        }
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId == android.view.Window.FEATURE_OPTIONS_PANEL) {
            return onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * False by default, meaning the item is not handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // Content: the delegate installs the action bar decor around it

    @Override
    public void setContentView(int layoutResId) {
        // Content goes through the delegate so the action bar decor is placed around the layout.
        getSherlock().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        getSherlock().setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        getSherlock().setContentView(view);
    }

    @Override
    public void addContentView(View view, LayoutParams params) {
        getSherlock().addContentView(view, params);
    }

    @Override
    public View findViewById(int id) {
        // Makes sure the delegate has installed the action bar before the lookup, so views inside
        // it can be found.
        getSherlock().ensureActionBar();
        return super.findViewById(id);
    }
}
