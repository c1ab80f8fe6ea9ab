package unnamed;

/**
 * Identifies which PowerMode field a row controls.
 */
public enum ContentType {
    CONTENT_TYPE_BRIGHT, // 亮度
    CONTENT_TYPE_OVER_TIME, // 超时
    CONTENT_TYPE_VIBRATE, // 振动
    CONTENT_TYPE_DATA_NET, // 数据网络
    CONTENT_TYPE_WIFI_NET, // WIFI
    CONTENT_TYPE_BLUETOOTH, // 蓝牙
    CONTENT_TYPE_SYNC, // 同步
    CONTENT_TYPE_TOUCH, // 触感
}
