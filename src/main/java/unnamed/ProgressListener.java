/*
 * Callback pair reporting completion and progress as an integer percent.
 */
package unnamed;

public interface ProgressListener {

    void onDone();

    void onProgress(int percent);
}
