package unnamed;

/**
 * Byte totals over all trash categories.
 */
public class TrashSummary {
    public long selectedSize;
    public long totalSize;
}
