package unnamed;

/** The eleven switches the notification bar can show, one bit each, in the order of p_noti_bar_switch_names. */
public class StatusBarBits {
    public static final int[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024};

    /** The lowest switch bit set in the mask, 0 when none is left. */
    public static int takeBit(int mask) {
        return mask & -mask;
    }
}
