// Stand-in for the ak ad engine (not served): the ad space a loader asks for (id, count, sizes).
package com.ak.android.engine.navbase;

import java.util.ArrayList;
import java.util.List;

public class AdSpace {
    private final String spaceId;
    private int adNum;
    private final List<int[]> sizes = new ArrayList<int[]>();

    public AdSpace(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public void addAdSize(int width, int height) {
        sizes.add(new int[]{width, height});
    }
}
