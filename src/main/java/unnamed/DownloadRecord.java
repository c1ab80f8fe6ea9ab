/*
 * Describes one download: its URL, target file, sizes and progress counters, and a bit field of
 * flags. The byte counters are AtomicLongs so they can be updated from the downloading thread. The
 * temp and lock file paths are derived from filePath by suffix, and the file helpers swallow every
 * exception so callers get false or nothing rather than a throw.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadRecord {
    /**
     * With filePath "/x/a.apk", the temp file is "/x/a.apk.temp" and the lock file is
     * "/x/a.apk.temp!".
     */
    public static final String TEMPORARY_EXTENSION = ".temp";
    public static final String ENGINE_LOCK_EXTENSION = ".temp!";

    protected String contentType;
    protected String url;
    protected String packageName;
    protected String fileType = "Apk";
    protected String fileName;
    protected String filePath = "";
    protected String md5;
    protected int state;
    public int attempts = 0;
    protected int failures = 0;
    protected int retryCount;
    /**
     * -2 is the one negative value that DownloadCodes.isRetryableError excludes.
     */
    protected int resultCode = -2;
    protected long size;
    protected long expectedSize;
    protected long startOffset;
    protected long flags = 0L;
    protected AtomicLong downloadedBytes = new AtomicLong();
    protected AtomicLong verifiedBytes = new AtomicLong();
    protected boolean paused = false;
    public boolean started = false;
    public boolean cancelled;
    protected String tempUrl;

    public DownloadRecord() {

    }

    /**
     * The byte counters are copied into this record's own AtomicLongs, so the two records do not
     * share progress. attempts, failures, retryCount, paused, started, cancelled and tempUrl keep
     * their defaults.
     */
    public DownloadRecord(DownloadRecord clone) {
        this.state = clone.state;
        this.packageName = clone.packageName;
        this.md5 = clone.md5;
        this.fileType = clone.fileType;
        this.url = clone.url;
        this.fileName = clone.fileName;
        this.contentType = clone.contentType;
        this.filePath = clone.filePath;
        this.resultCode = clone.resultCode;
        this.size = clone.size;
        this.downloadedBytes.set(clone.downloadedBytes.get());
        this.verifiedBytes.set(clone.verifiedBytes.get());
        this.expectedSize = clone.expectedSize;
        this.startOffset = clone.startOffset;
        this.flags = clone.flags;
    }

    public long getFlags() {
        return flags;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Bit 0x80 of the flags marks a silent download.
    public boolean isSilent() {
        return (this.flags & 0x80L) != 0;
    }

    /**
     * Only bit 0x80 changes; the other flag bits are kept.
     */
    public void setSilent(boolean silent) {
        if(silent) {
            this.flags |= 0x80L;
        } else  {
            this.flags &= ~0x80L;
        }
    }

    // Bit 0x4 of the flags marks a completed download.
    public boolean isCompleted() {
        return  (this.flags & 4L) != 0;
    }

    /**
     * DownloadThread calls this when the content length is 0 and when it discards an invalid small
     * file.
     */
    public void clearCompleted() {
        this.flags &= ~4L;
        this.attempts = 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getFilePath() {return filePath;}

    public void setFilePath(String path) {
        this.filePath = path;
    }

    // A value of -1 keeps the current flags.
    public void setFlags(long flags) {
        if(flags != -1L) {
            this.flags = flags;
        }
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getSize() {
        return size;
    }

    /**
     * Sets both sizes even to 0, unlike setTotalSize.
     */
    public void setExpectedSize(long size) {
        this.expectedSize = size;
        this.size = size;
    }

    public long getDownloadedBytes() {
        return downloadedBytes.get();
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes.set(downloadedBytes);
    }

    public void setVerifiedBytes(long verifiedBytes) {
        this.verifiedBytes.set(verifiedBytes);
    }

    public long getVerifiedBytes() {
        return verifiedBytes.get();
    }

    /**
     * expectedSize 0 falls back to size; for example, expected 0 and size 500 give 500.
     */
    public long getTotalSize() {
        return expectedSize == 0 ? size : expectedSize;
    }

    /**
     * Zero leaves size untouched, so getTotalSize keeps reporting the old size.
     */
    public void setTotalSize(long size) {
        this.expectedSize = size;
        if (size != 0) {
            this.size = this.expectedSize;
        }
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTempFilePath() {
        return filePath + TEMPORARY_EXTENSION;
    }

    /**
     * Each file is removed on its own; delete results are not checked and exceptions are ignored.
     */
    public void deleteTempFiles() {
        try {
            File tempFile = new File(this.filePath + TEMPORARY_EXTENSION);
            if(tempFile.exists()) {
                tempFile.delete();
            }
            File lockFile = new File(this.filePath + ENGINE_LOCK_EXTENSION);
            if (lockFile.exists()) {
                lockFile.delete();
            }
        } catch (Exception e) {
        }
    }

    public String getLockFilePath() {
        return filePath + ENGINE_LOCK_EXTENSION;
    }

    /**
     * True if either the temp file or the lock file exists; DownloadThread uses this to send a
     * resume to DownloadThread3.
     */
    public boolean hasTempFiles() {
        try {
            return new File(this.filePath + TEMPORARY_EXTENSION).exists() ||
                new File(this.filePath + ENGINE_LOCK_EXTENSION).exists();
        } catch (Exception e) {
        }
        return false;
    }

    public boolean fileExists() {
        try {
            return new File(this.filePath).exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A directory goes to FileUtils2.deleteRecursively; the temp files are removed even when the
     * main file does not exist.
     */
    public void deleteFile() {
        try {
            File file = new File(this.filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    FileUtils2.deleteRecursively(file);
                } else {
                    file.delete();
                }
            }

            deleteTempFiles();
        } catch (Exception e) {
        }
    }

    /**
     * The alternative (pdown) address the engine may fetch from besides url.
     */
    public void setTempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }

    /**
     * Always false for this class.
     */
    public boolean supportsRange() {
        return false;
    }

    public void incrementFailures() {
        failures++;
    }
}
