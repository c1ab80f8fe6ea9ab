package unnamed;

/** Ids of the app's one-off notifications, apart from the bar's 100000000. */
public class NotificationIds {
    public static final int LOW_BATTERY = 100000001;
    public static final int HIGH_TEMPERATURE = 100000002;
}
