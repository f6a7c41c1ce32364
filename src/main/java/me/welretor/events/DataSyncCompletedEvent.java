package me.welretor.events;

/**
 * Posted by DDService after each sync request, successful or not. methodName is the service
 * method that was run.
 */
public class DataSyncCompletedEvent {

	public String methodName;

	public DataSyncCompletedEvent(String methodName) {
		this.methodName = methodName;
	}
}
