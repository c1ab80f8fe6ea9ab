/*
 * Holds the mutable state of one download that the runner, the engines and the callbacks share.
 * The status code and failure count are atomics, and many fields are public so that other classes
 * set them directly; DownloadThread, for example, writes useTfw and completionCallback and reads
 * info. It also keeps a rolling transfer-speed average and gives helpers that map the active
 * network to error codes and messages.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadJob {

    private String url;
    private String localPath;
    private String etag;

    public int state;

    public int errorCode;


    public int retryCount;
    public String lastError;

    public volatile int progressState;
    public boolean finished;

    public String filePath;
    public String savePath;
    public String userAgent;
    public String packageName;

    protected double speed;

    /**
     * Both stamps start at construction time.
     */
    public volatile long createdTime = System.currentTimeMillis();
    public volatile long lastActiveTime = System.currentTimeMillis();
    public DownloadRecord info;

    public boolean cancelled;


    public AtomicBoolean running = new AtomicBoolean(false);

    private volatile long lastSampleTime;
    private volatile long lastSampleBytes;
    private AtomicInteger failureCount = new AtomicInteger();

    public boolean useTfw = false;
    public boolean finalized = false;
    public Runnable completionCallback;
    /**
     * Newest sample first; holds at most five.
     */
    private final LinkedList<Double> speedSamples = new LinkedList<>();
    public volatile int networkType = -1;
    private long contentLength;
    private long currentBytes;
    /**
     * DownloadThread sets 192 before each engine run and reads the engine's result from here
     * afterwards.
     */
    private AtomicInteger statusCode = new AtomicInteger();

    public String getUrl() {
        return url;
    }

    public int getFailureCount() {
        return failureCount.get();
    }

    public void setFailureCount(int count) {
        failureCount.set(count);
    }

    public void setStatusCode(int status) {
        this.statusCode.set(status);
    }

    public int getStatusCode() {
        return this.statusCode.get();
    }

    public void setContentLength(long totalBytes) {
        this.contentLength = totalBytes;
    }

    /**
     * now is the cumulative byte count. For example, with 1000 bytes at the last sample taken 2000
     * ms ago and now 6000, the speed is 5000 / 2000 × 1000 = 2500 bytes per second, which is then
     * averaged.
     */
    protected void updateSpeed(Context context, long now) {
        long timestamp = System.currentTimeMillis();
        // If the clock has not moved past the last sample, that sample is placed one second back,
        // so the divisor becomes 1000 ms and never zero or negative.
        if(lastSampleTime >= timestamp) {
            lastSampleTime = timestamp-1000;
        }
        long timeDelta = lastSampleTime;
        // A counter that went backwards yields a zero byte delta instead of a negative speed.
        if(lastSampleBytes > now) {
            lastSampleBytes = now;
        }
        long bytesDelta = now - lastSampleBytes;
        this.speed = computeAverageSpeed((double)bytesDelta/(double)(timestamp-timeDelta)*1000d);
        this.lastSampleTime = timestamp;
        this.lastSampleBytes = now;
    }

    // Averages the speed over the last five samples.
    private double computeAverageSpeed(double currentSpeed) {
        // Zero speeds are skipped until the first positive sample, then recorded. Example: samples
        // 50, 40, 30, 20, 10 plus a new 60 drop the 10 and average to 40.
        if (currentSpeed > 0d || speedSamples.size() > 0) {
            speedSamples.addFirst(currentSpeed);
        }
        if (speedSamples.size() > 5) {
            speedSamples.removeLast();
        }

        double averageSpeed = 0d;
        Iterator<Double> iterator = speedSamples.iterator();
        while(iterator.hasNext()) {
            double sample = iterator.next();
            averageSpeed += sample;
        }
        // With no samples recorded the average is 0.
        if (speedSamples.isEmpty()) {
            return 0d;
        }
        return averageSpeed / speedSamples.size();
    }

    public long getContentLength() {
        return contentLength;
    }


    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Always empty, so a logged job shows no details.
     */
    @Override
    public String toString() {
        return "";
    }

    /**
     * Returns 2 with no active network and 1 otherwise; 2 is the "no network connection" key of
     * getNetworkErrorMessage.
     */
    public int getNetworkErrorCode(Context ctx) {
        return (getActiveNetworkType(ctx) == null) ?
                2 : 1;
    }

    /**
     * Null when the service or the active network is missing; otherwise a ConnectivityManager type
     * constant.
     */
    public Integer getActiveNetworkType(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return null;
        }
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if(activeInfo == null) {
            return null;
        }
        return activeInfo.getType();
    }

    public String getNetworkErrorMessage(int errorCode) {
        String message;
        switch(errorCode) {
            case 2:
                message = "no network connection available";
                break;
            case 4:
                message = "download size exceeds recommended limit for mobile network";
                break;
            case 5:
                message = "download cannot use the current network connection because it is roaming";
                break;
            case 6:
                message = "download was requested to not use the current network type";
                break;
            case 3:
                message = "download size exceeds limit for mobile network";
                break;
            default:
                message = "unknown error with network connectivity";
                break;
        }
        return message;
    }


    /**
     * True when retryCount is 1, 2 or 3, or when the etag string begins with the data directory
     * path, falling back to "/data" if that is null.
     */
    public boolean isStoredInternal() {
        boolean forceInternal = false;
        if (retryCount == 1||
                retryCount == 3||
                retryCount == 2) {
            forceInternal = true;
        }
        if (!forceInternal) {
            String etag = getEtag();
            File dataRoot = Environment.getDataDirectory();
            String path = dataRoot != null ? dataRoot.getPath() : "/data";
            if (etag != null && etag.startsWith(path)) {
                forceInternal = true;
            }
        }
        return forceInternal;
    }
}
