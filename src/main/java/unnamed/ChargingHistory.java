/*
 * Keeps up to 30 charging-time samples in one of two private files and averages them: charging_ac
 * for flag 1, charging_usb for every other flag. Each save reads the file back and keeps only
 * numeric lines strictly between 18000 and 360000. It then rewrites the file with those plus the
 * new value, so invalid lines are dropped on the next write.
 */
package unnamed;

import android.content.Context;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ChargingHistory {
    static final String TAG = ChargingHistory.class.getSimpleName();
    private Context context;

    public ChargingHistory(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean recordSample(byte pluggedType, long timeout) {
        // Maps plug type 0 to flag 1, 1 to 2 and 2 to 3; any other type leaves flag 0, which
        // saveSample stores in the charging_usb file.
        int flag = 0;
        switch (pluggedType) {
            case (byte) 0:
                flag = 1;
                break;
            case (byte) 1:
                flag = 2;
                break;
            case (byte) 2:
                flag = 3;
                break;
        }
        return saveSample(flag, timeout);
    }

    public boolean saveSample(int flags, long timeout) {
        List<Long> samples = loadValidSamples(flags);
        // Once 30 valid samples exist, new ones are ignored but still reported as saved; with 29
        // stored, a call writes the 30th and the next call writes nothing.
        if (samples.size() >= 30) {
            return true;
        }
        BufferedWriter os = null;
        try {
            // Mode 0 overwrites the file rather than appending, which is why the kept samples are
            // written out again before the new one.
            os = new BufferedWriter(new OutputStreamWriter(flags == 1 ? this.context.openFileOutput("charging_ac", 0) : this.context.openFileOutput("charging_usb", 0)), 4096);
            for (Long sample : samples) {
                os.write(String.valueOf(sample));
                os.newLine();
            }
            // The new value is not range-checked here; an out-of-range one stays in the file until
            // loadValidSamples drops it on a later read.
            os.write(String.valueOf(timeout));
            os.newLine();
            return true;
        } catch (FileNotFoundException e2) {
            return false;
        } catch (IOException e3) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e4) {
                }
            }
        }
    }

    public long getAverage(int flag) {
        long sum = 0;
        List<Long> samples = loadValidSamples(flag);
        if (samples.size() == 0) {
            return 0;
        }
        for (Long sample : samples) {
            sum += sample.longValue();
        }
        // Integer division truncates: samples 20000 and 30001 sum to 50001 and average 25000.
        return sum / ((long) samples.size());
    }

    private List<Long> loadValidSamples(int flag) {
        List<Long> us = new ArrayList<>();
        for (String s : readSampleLines(flag)) {
            try {
                Long l = Long.valueOf(s);
                // Both bounds are exclusive, so exactly 18000 or 360000 is dropped, as is any line
                // that fails to parse.
                if (l.longValue() > 18000 && l.longValue() < 360000) {
                    us.add(l);
                }
            } catch (NumberFormatException e) {
            }
        }
        return us;
    }

    private List<String> readSampleLines(int flag) {
        List<String> list = null;
        File file = flag == 1 ? this.context.getFileStreamPath("charging_ac") : this.context.getFileStreamPath("charging_usb");
        // A missing or unreadable file, or a null result from the reader, gives an empty list, so
        // callers never see null.
        if (!file.exists() || !file.canRead()) {
            return new ArrayList<>();
        }
        try {
            list = Utils.readLinesSkipComments(new FileReader(file));
        } catch (FileNotFoundException e) {
        }
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }
}
