/*
 * Parcelable snapshot of battery readings passed between processes through the battery-state
 * binder. writeToParcel and the private Parcel constructor must keep the same field order, or
 * every field after a mismatch reads wrong values.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryState implements Parcelable {
    public static final Creator<BatteryState> CREATOR = new Creator<BatteryState>() {
        public BatteryState createFromParcel(Parcel source) {
            return new BatteryState(source);
        }

        public BatteryState[] newArray(int size) {
            return new BatteryState[size];
        }
    };
    public boolean charging;
    public byte level;
    public int maxLevel;
    public String message;
    public int health;
    public byte plugType;
    public byte status;
    public float temperature;
    public int timeRemaining;

    public BatteryState() {
        // level, plugType and status start at 125, and maxLevel starts at 100; isBatteryStateValid
        // rejects the default plugType.
        this.level = (byte) 125;
        this.plugType = (byte) 125;
        this.status = (byte) 125;
        this.health = 0;
        this.maxLevel = 100;
    }

    private BatteryState(Parcel src) {
        this.level = (byte) 125;
        this.plugType = (byte) 125;
        this.status = (byte) 125;
        this.health = 0;
        this.maxLevel = 100;
        // Reads in the exact order writeToParcel writes: three bytes, two ints, a float, an int,
        // then the string. charging is never parceled, so a copy built here always has it false.
        this.level = src.readByte();
        this.plugType = src.readByte();
        this.status = src.readByte();
        this.health = src.readInt();
        this.maxLevel = src.readInt();
        this.temperature = src.readFloat();
        this.timeRemaining = src.readInt();
        this.message = src.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.level);
        dest.writeByte(this.plugType);
        dest.writeByte(this.status);
        dest.writeInt(this.health);
        dest.writeInt(this.maxLevel);
        dest.writeFloat(this.temperature);
        dest.writeInt(this.timeRemaining);
        dest.writeString(this.message);
    }
}
