/*
 * Callbacks for an update's start, its completion with a success flag, and its failure.
 */
package unnamed;

public interface UpdateUiCallback {

	public void onStart();

	public void onComplete(boolean success);

	public void onFailed(String message);
}
