/*
 * Carries one app's sleep record (id, package name, extra, userForce and time, all public fields)
 * across processes as a Parcelable; the CREATOR rebuilds it from the same field sequence that
 * writeToParcel writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AppSleepEntry
        implements Parcelable
{
    public static final Parcelable.Creator<AppSleepEntry> CREATOR = new Parcelable.Creator<AppSleepEntry>()
    {
        public AppSleepEntry createFromParcel(Parcel parcel)
        {
            return new AppSleepEntry(parcel);
        }

        public AppSleepEntry[] newArray(int size)
        {
            return new AppSleepEntry[size];
        }
    };
    public int extra;
    public int id;
    public String packageName;
    public long time;
    public int userForce;

    public AppSleepEntry()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later read.
     */
    private AppSleepEntry(Parcel parcel)
    {
        this.id = parcel.readInt();
        this.packageName = parcel.readString();
        this.extra = parcel.readInt();
        this.userForce = parcel.readInt();
        this.time = parcel.readLong();
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.id);
        parcel.writeString(this.packageName);
        parcel.writeInt(this.extra);
        parcel.writeInt(this.userForce);
        parcel.writeLong(this.time);
    }
}
