/*
 * Pairs a numeric error code with a message and optional cause; it extends Throwable directly, so
 * callers must catch it by name.
 */
package unnamed;

public class DownloadException extends Throwable {
	private static final long serialVersionUID = 112687255707541002L;
	public int errorCode;

	public DownloadException(int code, String message) {
		super(message);
		errorCode = code;
	}

	public DownloadException(int code, String message, Throwable cause) {
		super(message, cause);
		errorCode = code;
	}
}
