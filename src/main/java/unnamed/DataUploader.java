/*
 * Contract for sending a byte payload to a URL and returning the reply bytes.
 */
package unnamed;

public interface DataUploader {
	byte[] upload(String featurePostUrl, String folders, byte[] data, int timeoutMillis);
}
