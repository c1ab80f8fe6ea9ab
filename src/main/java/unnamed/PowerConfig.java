package unnamed;

/**
 * Toggles the device switches: wifi, mobile data, bluetooth, sync, airplane mode and the like.
 */
public interface PowerConfig {

    void toggleWifi();

    void toggleBrightness();

    void toggleVibrate();

    void toggleRinger();

    void toggleAutoRotate();

    void setDefaultDataSim(int slot);

    void toggleMobileData();

    void toggleBluetooth();

    void toggleAutoSync();

    void toggleAirplaneMode();

    void setScreenTimeout();
}
