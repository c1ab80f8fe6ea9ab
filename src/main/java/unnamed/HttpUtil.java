/*
 * Static helpers for HTTP posting with the Apache client and for reading the device's network
 * state. createClient builds a plain-HTTP client with timeouts, a cached user agent and an
 * optional proxy. postBytes and postEntity attach a body and pass the request to executeForStream,
 * which rewrites the URL through ServerHosts.route, runs it, and returns the response stream only
 * for 2xx codes. The network helpers report Wi-Fi state, the preferred APN, the system proxy and a
 * compact network-type string.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.common.net.NetworkUtil;

import java.io.InputStream;
import java.net.URI;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	/**
	 * The locale is captured once when the class loads, so later locale changes never reach the
	 * user agent.
	 */
	private static final Object sLock = new Object();
	private static final Locale sLocale = Locale.getDefault();
	/**
	 * Cached user agent, built on the first getUserAgent call and reused after that.
	 */
	private static String sUserAgent = null;

	public static InputStream postBytes(HttpClient client, HttpPost post, String mediaType, byte[] data) {
		ByteArrayEntity entity = new ByteArrayEntity(data);
		entity.setContentType(mediaType);
		post.setEntity(entity);
		return executeForStream(client, post);
	}

	/**
	 * Registers only the http scheme on port 80. A null proxy leaves the route direct, and the
	 * read timeout becomes the socket timeout.
	 */
	public static HttpClient createClient(HttpHost proxy, int connectTimeout, int readTimeout) {
		String userAgent = getUserAgent();
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		ConnRouteParams.setDefaultProxy(params, proxy);

		org.apache.http.conn.scheme.SchemeRegistry registry = new org.apache.http.conn.scheme.SchemeRegistry();
		registry.register(new org.apache.http.conn.scheme.Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new org.apache.http.impl.client.DefaultHttpClient(new ThreadSafeClientConnManager(params, registry),
				params);
	}

	public static int getConnectionType(Context context) {
		return NetworkUtil.getConnectionType(context);
	}

	/**
	 * Returns null on any exception, on a missing status line, or on a status outside 200–299. For
	 * those other statuses it consumes the entity so the connection can be released. A "gzip"
	 * Content-Encoding wraps the body in a GZIPInputStream, so callers read decompressed bytes.
	 */
	private static InputStream executeForStream(HttpClient client, HttpUriRequest request) {
		InputStream is = null;
		try {
			HttpResponse response;
			try {
				// The URL is routed before execution. Only an HttpRequestBase allows its URI to be
				// replaced.
				if (request instanceof HttpRequestBase) {
					((HttpRequestBase) request).setURI(URI.create(ServerHosts.route(request.getURI().toString())));
				}
				response = client.execute(request);
			} catch (Exception e) {
				response = null;
			}
			if (response != null) {
				final StatusLine status = response.getStatusLine();
				if (status != null) {
					final int statusCode = status.getStatusCode();
					// Example: 204 passes, while 301 and 404 do not.
					if (HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
						final HttpEntity entity = response.getEntity();
						final Header contentEncoding = entity.getContentEncoding();
						String contentEncodingString = contentEncoding != null ? contentEncoding.getValue() : null;
						is = "gzip".equals(contentEncodingString) ? new GZIPInputStream(entity.getContent()) : entity
								.getContent();
					} else {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							entity.consumeContent();
						}
					}
				}
			}
		} catch (Exception e) {
			// return null if exception, fall thru;
		}
		return is;
	}

	public static InputStream postEntity(HttpClient client, HttpPost post, MultipartEntity entity) {
		post.setEntity(entity);
		return executeForStream(client, post);
	}

	/**
	 * Reads the apn column of the preferred-APN row and lowercases it. Yields "UNKNOWN" when the
	 * query throws, returns no row, or the value is empty.
	 */
	public static String getApn(Context ctx) {

		String apn = "UNKNOWN";
		Cursor cur = null;
		try {
			Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
			cur = ctx.getContentResolver().query(PREFERAPN_URI, null, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				apn = cur.getString(cur.getColumnIndex("apn"));
				if (!TextUtils.isEmpty(apn)) {
					apn = apn.toLowerCase();
				} else {
					apn = "UNKNOWN";
				}

			} else {
				apn = "UNKNOWN";
			}
		} catch (Exception e) {
			apn = "UNKNOWN";
		} finally {
			FileUtils2.closeQuietly(cur);
		}
		return apn;
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;

		try {
			activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {
		}
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isConnected();
		}

		return false;
	}

	/**
	 * A proxy is used only on Wi-Fi. On other networks, or when no default host is set, this
	 * returns null and the client connects directly.
	 */
	public static HttpHost getProxyHost(final Context context) {
		HttpHost proxyHost = null;

		if (isWifiConnected(context)) {
			// could be either an ip or a name
			final String proxyHostName = Proxy.getDefaultHost();
			final int proxyHostPort = Proxy.getDefaultPort();
			if (proxyHostName != null && proxyHostName.length() > 0) {
				proxyHost = new HttpHost(proxyHostName, proxyHostPort);
			}
		}

		return proxyHost;
	}

	/**
	 * Builds "model; release; display; language-country" once and caches it. For example, model X,
	 * release 9, display ABC and locale en_US give "X; 9; ABC; en-us". A display string longer
	 * than 48 characters is cut to 48 plus "...". Characters outside 32–126 are then dropped, so
	 * the header holds only printable ASCII.
	 */
	public static synchronized String getUserAgent() {
		if (sUserAgent != null) {
			return sUserAgent;
		}

		Locale loc;
		synchronized (sLock) {
			loc = sLocale;
		}

		StringBuffer buffer = new StringBuffer();
		String name = Build.MODEL;
		// An empty model still gets its "; " separator, which keeps the later fields in position.
		if (name.length() > 0) {
			buffer.append(name);
		}
		buffer.append("; ");

		String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {
			buffer.append(version);
		} else {
			// default to "1.0"
			buffer.append("1.0");
		}
		buffer.append("; ");

		String fingerprint = Build.DISPLAY;
		if (fingerprint.length() > 0) {
			if (fingerprint.length() > 48) {
				buffer.append(fingerprint.substring(0, 48));
				buffer.append("...");
			} else {
				buffer.append(fingerprint);
			}
		}
		buffer.append("; ");

		String language = loc.getLanguage();
		if (language != null) {
			buffer.append(language.toLowerCase());
			String country = loc.getCountry();
			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase());
			}
		} else {
			// default to "en"
			buffer.append("en");
		}

		String base = buffer.toString();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < base.length(); i++) {
			char c = base.charAt(i);
			if (c >= 32 && c <= 126) {
				out.append(c);
			}
		}

		sUserAgent = out.toString();

		return sUserAgent;
	}

	/**
	 * The format is "type apn proxyHost port". Type 0 is Wi-Fi, 1–8 are the listed APN names in
	 * order, and 9 is any other APN. The APN text is added only for type 9. Example: APN "foo"
	 * with no proxy gives "9 foo", and with proxy h:80 gives "9 foo h 80".
	 */
	public static String getNetworkTypeInfo(Context con) {
		StringBuilder sb = new StringBuilder();
		String apn = null;
		int type = 0;
		if (isWifiConnected(con)) {
			type = 0;
		} else {
			apn = getApn(con);
			// getApn returns "UNKNOWN" instead of null, and that value falls through to type 9.
			if (apn.equals("cmwap")) {
				type = 1;
			} else if (apn.equals("cmnet")) {
				type = 2;
			} else if (apn.equals("uniwap")) {
				type = 3;
			} else if (apn.equals("uninet")) {
				type = 4;
			} else if (apn.equals("3gwap")) {
				type = 5;
			} else if (apn.equals("3gnet")) {
				type = 6;
			} else if (apn.equals("ctwap")) {
				type = 7;
			} else if (apn.equals("ctnet")) {
				type = 8;
			} else {
				type = 9;
			}
		}
		sb.append(type);
		sb.append(" ");
		if (type > 8 && apn != null) {
			sb.append(apn);
		}
		// Unlike getProxyHost, this reports the proxy on any network, not only on Wi-Fi.
		String proxyHostName = Proxy.getDefaultHost(); // could be either an ip
													   // or a name
		if (proxyHostName != null) {
			sb.append(" ");
			sb.append(proxyHostName);
			sb.append(" ");
			sb.append(Proxy.getDefaultPort());
		}
		return sb.toString();
	}
}
