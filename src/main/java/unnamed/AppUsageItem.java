/*
 * Holds one app's usage record and carries it across Parcel boundaries. The record covers type,
 * package, label, usage time, a derived battery share and three flags. Items compare so that
 * foreground apps come first, then those with longer usage time. writeToParcel and CREATOR handle
 * the same fields in the same order. uid is not parceled, so it comes back as 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUsageItem implements Parcelable, Comparable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
     * mirrored on the other, or every later field is misread.
     */
    public static final Creator<AppUsageItem> CREATOR = new Creator<AppUsageItem>() {
        public AppUsageItem readItem(Parcel parcel) {
            AppUsageItem item = new AppUsageItem();
            // AppType is sent by its ordinal, so reordering or inserting enum constants changes
            // what an existing parcel decodes to.
            item.setAppType(AppUsageItem.AppType.values()[parcel.readInt()]);
            item.setPackageName(parcel.readString());
            item.setBatteryPercent(parcel.readDouble());
            item.setAppLabel(parcel.readString());
            item.setPriority(parcel.readInt());
            item.setForegroundTime(parcel.readLong());
            boolean[] flags = new boolean[3];
            parcel.readBooleanArray(flags);
            item.setSelected(flags[0]);
            item.setForeground(flags[1]);
            item.setBackgroundUsed(flags[2]);
            return item;
        }

        public AppUsageItem[] newItemArray(int count) {
            return new AppUsageItem[count];
        }

        @Override
        public AppUsageItem createFromParcel(Parcel parcel) {
            return readItem(parcel);
        }

        @Override
        public AppUsageItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    private AppUsageItem.AppType appType;
    private int uid;
    private boolean backgroundUsed;
    private String packageName;
    private String appLabel;
    /**
     * Set by AppUsageTracker from foregroundTime; stays 0 until that calculation runs.
     */
    private double batteryPercent = 0;
    boolean selected = false;
    private boolean foreground = false;
    /**
     * Whole seconds on the usage-stats path. On the /proc path it is a sum of CPU clock ticks, so
     * its unit depends on which path filled it.
     */
    private long foregroundTime = 0;
    private int priority = 0;

    @Override
    public int compareTo(Object o) {
        return compareByUsage((AppUsageItem) o);
    }

    public enum AppType {

        SYSTEM_APP, USER_APP
    }

    public AppUsageItem.AppType getAppType() {
        return appType;
    }

    public boolean isForeground() {
        return foreground;
    }

    public double getBatteryPercent() {
        return batteryPercent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public long getForegroundTime() {
        return foregroundTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAppType(AppUsageItem.AppType appType) {
        this.appType = appType;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setBatteryPercent(double batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setForegroundTime(long foregroundTime) {
        this.foregroundTime = foregroundTime;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isBackgroundUsed() {
        return backgroundUsed;
    }

    public void setBackgroundUsed(boolean backgroundUsed) {
        this.backgroundUsed = backgroundUsed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // appType must be set before parceling, since ordinal() is called on it.
        parcel.writeInt(appType.ordinal());
        parcel.writeString(packageName);
        parcel.writeDouble(batteryPercent);
        parcel.writeString(appLabel);
        parcel.writeInt(priority);
        parcel.writeLong(foregroundTime);
        boolean[] options = new boolean[3];
        options[0] = selected;
        options[1] = foreground;
        options[2] = backgroundUsed;
        parcel.writeBooleanArray(options);
    }

    /**
     * A negative result sorts this item first. A foreground item precedes a non-foreground one,
     * and between equal foreground states the larger foregroundTime wins. Example: if both are
     * foreground with times 10 and 40, the result is 1, so the other sorts first. If this is not
     * foreground and the other is, the initial 1 is kept.
     */
    public int compareByUsage(AppUsageItem other) {
        int result = 1;
        boolean thisFg = isForeground();
        boolean fg = other.isForeground();
        if (thisFg == fg) {
            if (foregroundTime < other.foregroundTime) {
                result = 1;
            } else if (foregroundTime > other.foregroundTime) {
                result = -1;
            } else {
                result = 0;
            }
        } else if (thisFg) {
            result = -1;
        }
        return result;
    }
}
