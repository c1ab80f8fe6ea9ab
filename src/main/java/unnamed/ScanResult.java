/*
 * A Parcelable record holding an id, a size, created and modified times, three int counters and a
 * list of long times. writeToParcel and the private Parcel constructor must read and write the
 * fields in the same order. The list is written as a count followed by a primitive long array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScanResult implements Parcelable {

    private long mediaId;
    private long sizeBytes;
    private long createdTime;
    private long modifiedTime;
    private int state;
    private int retryCount;
    private int priority;
    /**
     * Null until addTimes is first called. An object rebuilt from a Parcel always has a non-null
     * list.
     */
    private ArrayList<Long> times;

    public ScanResult() {
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long value) {
        mediaId = value;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(long value) {
        sizeBytes = value;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long value) {
        createdTime = value;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long value) {
        modifiedTime = value;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int value) {
        priority = value;
    }

    public ArrayList<Long> getTimes() {
        return times;
    }

    /**
     * The list is created even when values is null, so after any call getTimes is non-null. New
     * values are appended, and duplicates are kept.
     */
    public void addTimes(ArrayList<Long> values) {
        if (times == null) {
            times = new ArrayList<Long>();
        }
        if (values != null) {
            times.addAll(values);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaId);
        dest.writeLong(sizeBytes);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(state);
        dest.writeInt(retryCount);
        dest.writeInt(priority);

        // Copies the boxed list into a primitive array. Its length is written before the array so
        // the reader can size its buffer.
        Long[] src = new Long[times.size()];
        times.toArray(src);
        long[] dest2 = new long[src.length];
        for (int i = 0; i < src.length; i++) {
            dest2[i] = src[i];
        }
        dest.writeInt(dest2.length);
        dest.writeLongArray(dest2);
    }

    public static final Parcelable.Creator<ScanResult> CREATOR = new Creator<ScanResult>() {

        @Override
        public ScanResult[] newArray(int size) {

            return new ScanResult[size];
        }

        @Override
        public ScanResult createFromParcel(Parcel source) {

            return new ScanResult(source);
        }
    };

    private ScanResult(Parcel src) {
        mediaId = src.readLong();
        sizeBytes = src.readLong();
        createdTime = src.readLong();
        modifiedTime = src.readLong();
        state = src.readInt();
        retryCount = src.readInt();
        priority = src.readInt();

        // The array is sized from the count written just before it and then filled by
        // readLongArray. Reading the fields out of order would shift every later value.
        int count = src.readInt();
        long[] t = new long[count];
        src.readLongArray(t);

        times = new ArrayList<Long>();
        for (int i = 0; i < count; i++) {
            times.add(t[i]);
        }
    }
}
