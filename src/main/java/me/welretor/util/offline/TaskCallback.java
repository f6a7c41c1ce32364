package me.welretor.util.offline;

/**
 * Outcome of an offline task (see LeadTask.execute): onSuccess gets the server's result and the
 * queued object that was sent; onTaskFailed gets the failure and the queued object.
 */
public interface TaskCallback {
	public void onSuccess(Object result, Object cacheObject);

	public void onTaskFailed(Exception exception, Object cacheObject);
}
