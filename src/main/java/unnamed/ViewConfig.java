package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device state SystemStateMonitor keeps: config is the battery, rows mobile data (0 on, 1 off,
 * 2/3 pending), columns wifi (0 on), padding bluetooth (0 on), offsetX gps (0 on), offsetY background
 * data (0 on), zoomLevel the brightness bucket (4 auto), showTitle silent, showBorder vibrate,
 * showIcon rotation, autoRefresh sync, darkMode airplane, animated haptic feedback, updatedAt the
 * energy figure and maxItems the screen-timeout bucket.
 */
public class ViewConfig implements Parcelable {
    public static final Creator<ViewConfig> CREATOR = new Creator<ViewConfig>() {
        public ViewConfig createFromParcel(Parcel source) {
            return new ViewConfig(source);
        }

        public ViewConfig[] newArray(int size) {
            return new ViewConfig[size];
        }
    };

    public BatteryState config;
    public int rows;
    public int columns;
    public int padding;
    public int offsetX;
    public int offsetY;
    public int zoomLevel;
    public int maxItems;
    public boolean showTitle;
    public boolean showBorder;
    public boolean showIcon;
    public boolean autoRefresh;
    public boolean darkMode;
    public boolean animated;
    public long updatedAt;

    public ViewConfig() {
    }

    private ViewConfig(Parcel src) {
        if (src.readInt() != 0) {
            this.config = BatteryState.CREATOR.createFromParcel(src);
        }
        this.rows = src.readInt();
        this.columns = src.readInt();
        this.padding = src.readInt();
        this.offsetX = src.readInt();
        this.offsetY = src.readInt();
        this.zoomLevel = src.readInt();
        this.maxItems = src.readInt();
        boolean[] flags = new boolean[6];
        src.readBooleanArray(flags);
        this.showTitle = flags[0];
        this.showBorder = flags[1];
        this.showIcon = flags[2];
        this.autoRefresh = flags[3];
        this.darkMode = flags[4];
        this.animated = flags[5];
        this.updatedAt = src.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (this.config != null) {
            dest.writeInt(1);
            this.config.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(this.rows);
        dest.writeInt(this.columns);
        dest.writeInt(this.padding);
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        dest.writeInt(this.zoomLevel);
        dest.writeInt(this.maxItems);
        dest.writeBooleanArray(new boolean[]{this.showTitle, this.showBorder, this.showIcon,
                this.autoRefresh, this.darkMode, this.animated});
        dest.writeLong(this.updatedAt);
    }
}
