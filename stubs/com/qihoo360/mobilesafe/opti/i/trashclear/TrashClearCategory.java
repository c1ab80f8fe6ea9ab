// Stand-in for the trash-clear SDK's TrashClearCategory (the SDK is not served): one category of
// found trash (type code, title, entries, total and selected bytes).
package com.qihoo360.mobilesafe.opti.i.trashclear;

import java.util.ArrayList;

public class TrashClearCategory {
    public int type;
    public String desc;
    public long size;
    public long selectedSize;
    public ArrayList<TrashInfo> trashInfoList = new ArrayList<TrashInfo>();

    public TrashClearCategory(int type) {
        this.type = type;
    }
}
