package unnamed;

/**
 * The system switches as ToggleController drives them: wifi (toggleVibrateMode), brightness cycle,
 * vibrate (toggleAutoBrightness), ringer (toggleSound), rotation (toggleHapticFeedback), mobile data on
 * one SIM slot (setBrightness), mobile data, bluetooth, sync, airplane (toggleDataSwitch) and the
 * screen-timeout cycle.
 */
public interface PowerConfig {

    void toggleVibrateMode();

    void toggleBrightness();

    void toggleAutoBrightness();

    void toggleSound();

    void toggleHapticFeedback();

    void setDefaultDataSim(int slot);

    void toggleMobileData();

    void toggleBluetooth();

    void toggleAutoSync();

    void toggleDataSwitch();

    void setScreenTimeout();
}
