/*
 * A Parcelable value that stores a point in time truncated to the start of its calendar day, so
 * two stamps taken on the same day hold equal millis.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class DayStamp implements Parcelable {

    private long dayMillis;

    public DayStamp() {
    }

    public long getDayMillis() {
        return dayMillis;
    }

    public void setDayMillis(long value) {
        dayMillis = truncateToDay(value);
    }

    /**
     * Reads year, month and day in the default time zone and rebuilds a Calendar from only those
     * fields after clear(), which leaves hour, minute, second and millisecond at zero. For
     * example, 15:30 on some day becomes 00:00 that same day.
     */
    private long truncateToDay(long time) {
        final Calendar cal = Calendar.getInstance();
        int year, month, day;
        cal.clear();
        cal.setTimeInMillis(time);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        final Calendar value = Calendar.getInstance();
        value.clear();
        value.set(year, month, day);
        return value.getTimeInMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dayMillis);
    }

    public static final Parcelable.Creator<DayStamp> CREATOR = new Creator<DayStamp>() {

        @Override
        public DayStamp[] newArray(int size) {
            return new DayStamp[size];
        }

        @Override
        public DayStamp createFromParcel(Parcel source) {

            return new DayStamp(source);
        }
    };

    /**
     * Reads back the single long that writeToParcel wrote. The value is not truncated again.
     */
    private DayStamp(Parcel src) {
        dayMillis = src.readLong();
    }
}
