package me.welretor.views.activityfeed;

public class ActivityItemCursorDataChangedEvent {
	/**
	 * Field initializers run first, so this argument always replaces the 0 default.
	 */
	public ActivityItemCursorDataChangedEvent(int pageSynced) {
		this.pageSynced = pageSynced;
	}
	
	public int pageSynced = 0; //number of the page whose sync completed
}
