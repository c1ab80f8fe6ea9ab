/*
 * Receives one AppUsageItem result through onResult.
 */
package unnamed;

public interface Callback {
    void onResult(AppUsageItem item);
}
