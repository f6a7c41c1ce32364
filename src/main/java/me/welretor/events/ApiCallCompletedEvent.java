package me.welretor.events;

/**
 * Posted sticky by ApiCaller when a call starts (completed false) and when it ends (completed
 * true). actionName is the label the caller was started with, so screens can tell their own calls
 * apart.
 */
public class ApiCallCompletedEvent {

	public boolean completed;

	public String actionName;

	public ApiCallCompletedEvent(boolean completed, String actionName) {
		this.completed = completed;
		this.actionName = actionName;
	}
}
