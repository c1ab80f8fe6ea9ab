/*
 * Turns a PowerMode into the seven rows the detail screen shows and passes them to the listener.
 * Its static formatters are also reused by the presenter when a dialog choice changes a value.
 * loadItems builds a new list on every call and delivers it synchronously.
 */
package unnamed;

import java.util.ArrayList;

public class ModeItemBuilder {

    private AppListListener listener;

    public ModeItemBuilder(AppListListener listener) {
        this.listener = listener;
    }

    /**
     * Row order is fixed: brightness, timeout, vibrate, then the WiFi, Bluetooth, sync and haptic
     * switches. ModeDetailPresenter.onItemClick maps click positions 0 to 6 onto this order, so
     * any reorder must be mirrored there.
     */
    public void loadItems(PowerMode mode) {
        ArrayList<ModeItem> items = new ArrayList<ModeItem>();
        // 亮度
        ValueModeItem item0 = new ValueModeItem();
        item0.title = "屏幕亮度";
        item0.value = mode.brightness;
        item0.valueText = formatBrightness(item0.value);
        item0.itemType = ItemType.TYPE_SEEKBAR_VALUE;
        item0.contentType = ContentType.CONTENT_TYPE_BRIGHT;
        items.add(item0);

        // 屏幕超时
        ValueModeItem item1 = new ValueModeItem();
        item1.title = "屏幕超时";
        item1.value = mode.screenTimeout;
        item1.valueText = formatTimeout(mode.screenTimeout);
        item1.itemType = ItemType.TYPE_MULTI_VALUE;
        item1.contentType = ContentType.CONTENT_TYPE_OVER_TIME;
        items.add(item1);

        // 振动
        ValueModeItem item3 = new ValueModeItem();
        item3.title = "振动";
        item3.value = mode.vibrateMode;
        item3.valueText = formatVibrate(mode.vibrateMode);
        item3.itemType = ItemType.TYPE_MULTI_VALUE;
        item3.contentType = ContentType.CONTENT_TYPE_VIBRATE;
        items.add(item3);


        // WiFi
        SwitchModeItem item5 = new SwitchModeItem();
        item5.title = "WIFI网络";
        item5.enabled = mode.wifiOn;
        item5.itemType = ItemType.TYPE_SWITCH_VALUE;
        item5.contentType = ContentType.CONTENT_TYPE_WIFI_NET;

        items.add(item5);

        // 蓝牙
        SwitchModeItem itemBluetooth = new SwitchModeItem();
        itemBluetooth.title = "蓝牙";
        itemBluetooth.enabled = mode.bluetoothOn;
        itemBluetooth.itemType = ItemType.TYPE_SWITCH_VALUE;
        itemBluetooth.contentType = ContentType.CONTENT_TYPE_BLUETOOTH;

        items.add(itemBluetooth);

        // 同步
        SwitchModeItem itemSync = new SwitchModeItem();
        itemSync.title = "同步";
        itemSync.enabled = mode.syncOn;
        itemSync.itemType = ItemType.TYPE_SWITCH_VALUE;
        itemSync.contentType = ContentType.CONTENT_TYPE_SYNC;

        items.add(itemSync);

        // 触感反馈
        SwitchModeItem itemTouch = new SwitchModeItem();
        itemTouch.title = "触感反馈";
        itemTouch.enabled = mode.hapticOn;
        itemTouch.itemType = ItemType.TYPE_SWITCH_VALUE;
        itemTouch.contentType = ContentType.CONTENT_TYPE_TOUCH;

        items.add(itemTouch);


        listener.onAppsLoaded(items);

    }

    /**
     * Values are seconds: below 60 they are shown as seconds, otherwise as whole minutes with the
     * remainder dropped, e.g. 30 gives 30秒 and 90 gives 1分钟.
     */
    public static String formatTimeout(int value) {
        if (value < 60) {
            return String.valueOf(value) + "秒";

        }
        return String.valueOf((value / 60)) + "分钟";
    }

    /**
     * -1 means automatic brightness; any other value is shown as a percentage, e.g. 50 gives 50%.
     */
    public static String formatBrightness(int value) {
        if (value == -1) {
            return "自动亮度";
        }
        return String.valueOf(value) + "%";
    }

    /**
     * 0, 1 and 2 map to the off, always-on and on-when-silent labels; any other value yields an
     * empty string.
     */
    public static String formatVibrate(int value) {
        if (value == 1) {
            return "始终开启";
        } else if (value == 0) {
            return "关闭";
        } else if (value == 2) {
            return "静音时开启";
        }

        return "";
    }



}
