package unnamed;

import java.io.File;

/**
 * Directory sizes of partial downloads, and the handle of the native multi-connection download
 * engine. That engine is not part of this build: getDownloader() answers with a handle that
 * creates no task (createTask gives 0, which DownloadThread3 reports as -10000), and
 * DownloadThread.forceEngine sends downloads to the Java engine, DownloadThread2.
 */
public class DirectorySizeUtil {
    private static final DirectorySizeUtil instance = new DirectorySizeUtil();

    public static DirectorySizeUtil getInstance() {
        return instance;
    }


    /**
     * Bytes in a file, or in all files under a directory.
     */
    public static long getDirectorySize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Directory slots are handed out by the native engine only; without it there is none to free.
     */
    public void release(int dirIndex, boolean deleteData) {
    }

    public void setOption(String key, String value) {
    }

    public void setOption(String key, int value) {
    }

    public void setOption(int taskId, String key, String value) {
    }

    /** 0: no engine task can be made. */
    public int createTask(String url, String savePath) {
        return 0;
    }

    public boolean startTask(int taskId) {
        return false;
    }

    public boolean pauseTask(int taskId) {
        return false;
    }

    public void cancelTask(int taskId, boolean deleteData) {
    }

    public boolean queryStatus(int taskId, TaskStatus status) {
        return false;
    }

    public int getErrorCode(int taskId, String[] message) {
        message[0] = "native download engine not available";
        return 10000;
    }

    public void releaseError(int taskId, String[] message) {
    }
}
