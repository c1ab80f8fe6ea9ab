/*
 * Receives progress counts, messages and errors during an update.
 */
package unnamed;

public interface UpdateListener {
	void onProgress(long status, long size);

	void onMessage(String message);

	void onError(String message);
}
