package me.welretor.ui;

/**
 * Implemented by the host activity so fragments can tell it the action bar navigation mode they
 * just set.
 */
public interface ActionBarModeChangeListner {

	public void onActionBarModeChange(int newActionBarMode);
}
