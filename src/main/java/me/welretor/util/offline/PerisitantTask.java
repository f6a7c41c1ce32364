package me.welretor.util.offline;

/**
 * A queue of objects kept on the device until they have been sent to the server.
 */
public interface PerisitantTask<T> {

	/**
	 * Observer of the queue, given to setListener. The queue's users register none yet, so it
	 * declares no callbacks.
	 */
	public interface Listener<T> {
	}

	public void add(T object);

	public void remove(T object);

	/**
	 * The next object to send, without removing it.
	 */
	public T peek();

	public int size();

	public void setListener(Listener<T> listener);
}
