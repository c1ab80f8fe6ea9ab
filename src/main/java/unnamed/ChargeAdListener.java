/*
 * Callbacks for an ad that loaded, failed or was clicked, added to the progress callbacks.
 */
package unnamed;

public interface ChargeAdListener extends ProgressListener {

    void onAdLoaded(BatteryInfo batteryInfo);

    void onAdFailed(PowerConfig powerConfig);

    void onAdClicked(BatteryInfo batteryInfo);

}
