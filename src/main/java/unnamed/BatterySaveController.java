/*
 * Serves the battery-save Binder interface as a lazily created singleton, forwarding each of its
 * four calls to the BatteryController singleton.
 */
package unnamed;

public class BatterySaveController extends IBatterySaveService.Stub {
    private static BatterySaveController instance;

    private BatterySaveController() {
    }

    /**
     * The first check skips locking once the instance exists, and the second check under the class
     * lock keeps two racing threads from both constructing one.
     */
    public static BatterySaveController getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (BatterySaveController.class) {
            if (instance != null) {
                return instance;
            }
            instance = new BatterySaveController();
        }
        return instance;
    }

    @Override
    public void enterSaveMode() {
        // Entering save mode calls the controller's screen-on handler, and exiting calls its
        // screen-off handler.
        BatteryController.getInstance().onScreenOn();
    }

    @Override
    public void exitSaveMode() {
        BatteryController.getInstance().onScreenOff();
    }

    @Override
    public boolean isSaveModeOn() {
        return BatteryController.getInstance().isNightMode();
    }

    @Override
    public void setSaveMode(boolean open) {
        BatteryController.getInstance().setNightMode(open);
    }
}
