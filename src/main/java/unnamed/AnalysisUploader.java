/*
 * Posts a byte payload to a URL through a new HTTP client and returns the whole response body as
 * bytes, or null when there is no body. If folders is given, its first line names the form field
 * for the payload, and each later line of the form name=path adds that file as another multipart
 * field. Without folders, the bytes go out as a raw octet-stream body.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

public class AnalysisUploader implements DataUploader {

	HttpClient client = null;
	HttpPost post = null;

	final Context context;

	public AnalysisUploader(Context context) {
		this.context = context;
	}

	@Override
	public byte[] upload(String featurePostUrl, String folders, byte[] data, int timeoutMillis) {

		// The read timeout is six times the connect timeout, so 5000 ms to connect gives 30000 ms
		// to read. The proxy comes from HttpUtil.getProxyHost.
		client = HttpUtil.createClient(HttpUtil.getProxyHost(this.context), timeoutMillis, timeoutMillis * 6);
		post = new HttpPost(featurePostUrl);
		InputStream inputStream = null;
		if (folders != null) {
			MultipartEntity cnEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Example: "data\nlog=/tmp/a" sends the payload under field "data" and the file /tmp/a
			// under field "log".
			String[] parts = folders.split("\n");
			ByteArrayBody byteArrayPart = new ByteArrayBody(data, "application/octet-stream", null);
			cnEntity.addPart(parts[0], byteArrayPart);
			for (int i = 1; i < parts.length; i++) {
				final String[] nameAndPath = parts[i].split("=", 2);
				// Any later line without '=' stops the upload and returns null before anything is
				// posted.
				if (nameAndPath.length != 2) {
					return null;
				}
				File file = new File(nameAndPath[1]);
				// Paths that are not existing regular files are skipped without error.
				if (file.isFile()) {
					// The upload file name comes from the line index, so the second line (i = 1)
					// is sent as analysis_001.dat.
					FileBody part = new FileBody(file, String.format("analysis_%03d.dat", i), "application/octet-stream", null);
					cnEntity.addPart(nameAndPath[0], part);
				}
			}
			inputStream = HttpUtil.postEntity(client, post, cnEntity);
		} else {
			inputStream = HttpUtil.postBytes(client, post, "application/octet-stream", data);
		}
		byte[] ret = null;
		if (inputStream != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
				// If reading fails, ret stays null and the partial bytes are dropped.
				IoUtils.copy(inputStream, baos);
				ret = baos.toByteArray();
			} catch (IOException e) {
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				// The connection manager is shut down only after the body has been read, because
				// the stream depends on the live connection.
				client.getConnectionManager().shutdown();
				client = null;
				post = null;
			}
		}

		return ret;

	}

}
