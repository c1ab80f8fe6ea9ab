// Stand-in for the trash-clear SDK's TrashInfo (the SDK is not served): one found trash entry,
// a file or folder, or a group whose bundle holds its entries under "subList".
package com.qihoo360.mobilesafe.opti.i.trashclear;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TrashInfo implements Parcelable {
    public boolean isSelected;
    public long size;
    public Bundle bundle = new Bundle();
    public int type;
    public int dataType;
    public String path;
    public String packageName;
    public String desc;
    public boolean isInWhiteList;

    public TrashInfo() {
    }

    protected TrashInfo(Parcel in) {
        isSelected = in.readInt() != 0;
        size = in.readLong();
        bundle = in.readBundle(TrashInfo.class.getClassLoader());
        type = in.readInt();
        dataType = in.readInt();
        path = in.readString();
        packageName = in.readString();
        desc = in.readString();
        isInWhiteList = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeLong(size);
        dest.writeBundle(bundle);
        dest.writeInt(type);
        dest.writeInt(dataType);
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeString(desc);
        dest.writeInt(isInWhiteList ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrashInfo> CREATOR = new Creator<TrashInfo>() {
        @Override
        public TrashInfo createFromParcel(Parcel in) {
            return new TrashInfo(in);
        }

        @Override
        public TrashInfo[] newArray(int size) {
            return new TrashInfo[size];
        }
    };
}
