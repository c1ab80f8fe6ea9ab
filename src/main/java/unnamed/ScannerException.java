package unnamed;

/**
 * Thrown by ScannerSdk for an option it does not know.
 */
public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
