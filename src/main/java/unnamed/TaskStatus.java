package unnamed;

/**
 * One status read of a download engine task (DirectorySizeUtil.queryStatus fills it).
 */
public class TaskStatus {
    public String etag;
    public long contentLength;
    public String filePath;
    public int state;
    public int errorState;
    public long downloaded;
    public long offset;
}
