package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One power mode: the device settings a mode sets, with its name and store key.
 * Stored as "brightness;;timeout;;vibrate;;wifi;;bluetooth;;data;;sync;;haptic;;name;;key".
 * brightness is a percentage, -1 meaning automatic; screenTimeout is in seconds;
 * vibrateMode is 0 off, 1 always, 2 when silent.
 */
public class PowerMode implements Parcelable {
    private static final String SEP = ";;";

    public String name;
    public String key;
    public int brightness;
    public int screenTimeout;
    public int vibrateMode;
    public boolean wifiOn;
    public boolean bluetoothOn;
    public boolean dataOn;
    public boolean syncOn;
    public boolean hapticOn;

    public PowerMode() {
    }

    public PowerMode(PowerMode other) {
        name = other.name;
        key = other.key;
        brightness = other.brightness;
        screenTimeout = other.screenTimeout;
        vibrateMode = other.vibrateMode;
        wifiOn = other.wifiOn;
        bluetoothOn = other.bluetoothOn;
        dataOn = other.dataOn;
        syncOn = other.syncOn;
        hapticOn = other.hapticOn;
    }

    /** Returns null when the text does not hold all ten parts. */
    public static PowerMode parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(SEP, -1);
        if (parts.length < 10) {
            return null;
        }
        PowerMode mode = new PowerMode();
        try {
            mode.brightness = Integer.parseInt(parts[0]);
            mode.screenTimeout = Integer.parseInt(parts[1]);
            mode.vibrateMode = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        mode.wifiOn = Boolean.parseBoolean(parts[3]);
        mode.bluetoothOn = Boolean.parseBoolean(parts[4]);
        mode.dataOn = Boolean.parseBoolean(parts[5]);
        mode.syncOn = Boolean.parseBoolean(parts[6]);
        mode.hapticOn = Boolean.parseBoolean(parts[7]);
        mode.name = parts[8];
        mode.key = parts[9];
        return mode;
    }

    public String serialize() {
        return brightness + SEP + screenTimeout + SEP + vibrateMode + SEP + wifiOn + SEP + bluetoothOn
                + SEP + dataOn + SEP + syncOn + SEP + hapticOn + SEP + name + SEP + key;
    }

    /** Same settings; name and key are not compared. */
    public static boolean isSameMode(PowerMode a, PowerMode b) {
        if (a == null || b == null) {
            return false;
        }
        return a.brightness == b.brightness && a.screenTimeout == b.screenTimeout
                && a.vibrateMode == b.vibrateMode && a.wifiOn == b.wifiOn && a.bluetoothOn == b.bluetoothOn
                && a.dataOn == b.dataOn && a.syncOn == b.syncOn && a.hapticOn == b.hapticOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialize());
    }

    public static final Creator<PowerMode> CREATOR = new Creator<PowerMode>() {
        @Override
        public PowerMode createFromParcel(Parcel source) {
            return parse(source.readString());
        }

        @Override
        public PowerMode[] newArray(int size) {
            return new PowerMode[size];
        }
    };
}
