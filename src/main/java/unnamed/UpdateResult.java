package unnamed;

/**
 * Result of a self-update check or download (ProgressTask, UpdateTask).
 */
public class UpdateResult {
}
