package unnamed;

/**
 * Values of TaskStatus.state and TaskStatus.errorState.
 */
public class TaskState {
    public static final int DOWNLOADING = 1;
    public static final int FAILED = 2;
    public static final int COMPLETED = 3;
}
