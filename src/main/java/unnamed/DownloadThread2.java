/*
 * Runs one HTTP download on a worker thread and streams the response body to a destination path
 * that the callback supplies, storing the outcome as a numeric status on the job. run() loops over
 * attempts: it builds an HttpSession (through an APN proxy after a first failure if one is
 * configured), may swap the host for an HTTP DNS address after a timeout, and calls transferFile.
 * transferFile resumes from any partial file with a Range header, checks the status line, parses
 * headers and copies chunks to disk. Redirects, transient I/O errors and short bodies throw
 * RetryException back to the loop, while DownloadException carries the status that ends the run.
 * State keeps the URL, counters, open stream and last failure text across attempts;
 * DownloadProgress is rebuilt for each attempt.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.SyncFailedException;
import java.net.URI;
import java.util.Locale;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One instance serves one job; the constructor marks the job finalized, and State's constructor
 * sets its status to 192 before run() starts.
 */
public class DownloadThread2 implements Runnable {

    private final Context context;
    private final State state;
    private final DownloadJob task;
    /**
     * Turned on after a non-status failure when ApnManager reports a proxy; while true, every loop
     * pass rebuilds the session, and a second failure in this mode ends the run.
     */
    private boolean useWapProxy;
    /**
     * Created lazily on the first failure that is not a cancel or pause, then reused for later
     * checks.
     */
    ApnManager wapProxy;
    boolean enabled = true;
    /**
     * Set once a proxy host has been applied, so later proxied session rebuilds keep state.url
     * instead of resetting it to originalUrl again.
     */
    boolean retrying = false;
    /**
     * Placeholder with no-op callbacks whose checkFile and shouldRetry accept everything; the
     * constructor always overwrites it with the caller's callback.
     */
    private DownloadCallback listener = new DownloadCallback() {
        @Override
        public void onUrlChanged(DownloadJob job, String url) {
        }

        @Override
        public void onPause(DownloadJob job) {
        }

        @Override
        public void onCancel(DownloadJob job) {
        }

        @Override
        public void onFinish(DownloadJob job) {
        }

        @Override
        public int onProgress(DownloadJob job, long progress, long speed) {
            return 0;
        }

        @Override
        public String getErrorMessage(DownloadJob job) {
            return null;
        }

        @Override
        public void onVerified(DownloadJob job, boolean isSucc) {
        }

        @Override
        public String getUserAgent(DownloadJob job, String url) {
            return null;
        }

        @Override
        public String prepareDownload(DownloadJob job) {
            return null;
        }

        @Override
        public boolean checkFile(DownloadJob job, String mimeType, long length) {
            return true;
        }

        @Override
        public boolean shouldRetry(DownloadJob job, int networkType) {
            return true;
        }
    };

    /**
     * task.getLocalPath() is what State receives as the download URL, so it becomes both url and
     * originalUrl.
     */
    public DownloadThread2(Context context, DownloadJob task, DownloadCallback callback) {
        this.context = context;
        this.task = task;
        String url = this.task.getLocalPath();
        this.task.finalized = true;
        this.state = new State(task, url);
        this.listener = callback;
        if (DebugLog.DEBUG) {
            DebugLog.debug("DownloadThread", task.getLocalPath());
        }
    }

    /**
     * Sneaky throw: the cast to T is erased at runtime, so checked throwables such as
     * RetryException leave methods that do not declare them; callers write "throw rethrow(th)" so
     * the compiler treats that branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Plain substring test on the last failure text; for example
     * "retry:java.net.SocketTimeoutException" matches "Timeout", while null or "" gives false.
     */
    private boolean isTimeoutError(String failedInfo) {
        return !TextUtils.isEmpty(failedInfo) && (failedInfo.contains("Timeout")
                || failedInfo.contains("No route")
                || failedInfo.contains("timed out")
                || failedInfo.contains("UnknownHostException"));
    }

    @Override
    public void run() {
        // 10 is THREAD_PRIORITY_BACKGROUND, keeping the download below the UI thread.
        Process.setThreadPriority(10);

        listener.onPause(task);//call onPause callback
        HttpSession httpSession = null;
        State state = this.state;
        boolean finished = false;
        try {
            // A job already cancelled or paused ends here with 490 or 193 before any file or
            // network work.
            throwIfStopped();
            // The callback decides the save path; its parent directory is created before the first
            // request.
            this.state.destPath = listener.prepareDownload(task);
            if (DebugLog.DEBUG) {
                Log.i("DownloadThread", "SavePath =" + this.state.destPath);
            }
            String path = new File(this.state.destPath).getParent();
            Utils.ensureDirectory(new File(path));
            listener.onCancel(task);
            if (DebugLog.DEBUG) {
                DebugLog.info("DownloadThread", "initiating download for " + task.getLocalPath());
            }
            this.useWapProxy = false;
            // Each pass is one attempt; finished becomes true only when transferFile returns
            // without throwing.
            while (!finished) {
                // The session is built on the first pass and rebuilt on every pass while proxy
                // mode is on; otherwise retries reuse it.
                if (httpSession == null || this.useWapProxy) {
                    if (httpSession != null) {
                        httpSession.shutdown();
                    }
                    httpSession = HttpSession.create(listener.getUserAgent(task, state.url), context);
                    HttpParams httpParams = httpSession.getParams();
                    if (this.useWapProxy) {
                        // failures while setting up the proxy are ignored
                        HttpHost httpHost = null;
                        try {
                            DebugLog.debug("DownloadThread", "use wap proxy and retry");
                            // A missing proxy or non-numeric port throws here and is swallowed,
                            // leaving httpHost null, so the session goes out without a proxy.
                            String proxy = wapProxy.getProxy();
                            String port = wapProxy.getPort();
                            httpHost = new HttpHost(proxy, Integer.valueOf(port).intValue());
                        } catch (Throwable ignored) {
                        }
                        if (httpHost != null) {
                            try {
                                httpParams.setParameter("http.route.default-proxy", httpHost);
                                // Only the first proxied session resets the URL to originalUrl,
                                // dropping redirects followed before proxy mode started.
                                if (!this.retrying) {
                                    state.url = state.originalUrl;
                                }
                            } catch (Throwable ignored) {
                            }
                            this.retrying = true;
                        }
                    }
                    //设置超时时间
                    HttpConnectionParams.setConnectionTimeout(httpParams, 45000);
                    HttpConnectionParams.setSoTimeout(httpParams, 45000);
                    // Redirects are handled by hand so handleRedirect can cap hops and record
                    // redirectChain; both timeouts are 45 seconds.
                    HttpClientParams.setRedirecting(httpParams, false);
                }
                DebugLog.debug("DownloadThread", "Initiating request for download " + task.state);
                String url = state.url.trim().replaceAll(" ", "%20");
                HttpGet request = null;
                // HTTP DNS is tried only when the previous attempt's failure text looked like a
                // timeout or unknown host; the initial "" never qualifies.
                if (state.failedInfo != null && isTimeoutError(state.failedInfo)) {
                    URI uri = null;
                    String host;
                    try {
                        uri = new URI(url);
                        host = uri.getHost();
                    } catch (Exception e) {
                        host = null;
                        if (DebugLog.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    // fall back to the original url when no host can be parsed
                    if (TextUtils.isEmpty(host)) {
                        state.url = state.originalUrl;
                        url = state.url.trim().replaceAll(" ", "%20");
                        uri = new URI(url);
                        host = uri.getHost();
                    }

                    // The resolver is given the URL's host and may return an empty result, in
                    // which case the plain request below is used.
                    String httpDnsIp = HttpDns.resolve(uri.getHost(), httpSession);
                    if (!TextUtils.isEmpty(httpDnsIp)) {
                        // Same URL with the host swapped for the resolved IP; the Host header
                        // keeps the original name so the server still routes the request by name.
                        URI modifiedUri = new URI(uri.getScheme(), uri.getUserInfo(), httpDnsIp, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
                        HttpGet request2 = new HttpGet(modifiedUri);
                        request2.addHeader("Host", uri.getHost());
                        request = request2;
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.warn("DownloadThread", "Use HTTP DNS, IP:" + httpDnsIp + ", host: " + host + ", url: " + url);
                    }
                }
                if (request == null) {
                    request = new HttpGet(url);
                }
                try {
                    // Cleared before each attempt so a stale timeout text triggers HTTP DNS only
                    // if this attempt fails the same way.
                    state.failedInfo = null;
                    transferFile(state, httpSession, request);
                    finished = true;
                } catch (RetryException e) {
                    waitForCallEnd();
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception ignored) {
                    }
                    throwIfStopped();
                    if (DebugLog.DEBUG) {
                        if (DebugLog.DEBUG) {
                            DebugLog.warn("DownloadThread", "RURLS: " + state.redirectChain);
                        }
                        if (DebugLog.DEBUG) {
                            DebugLog.warn("DownloadThread", "Current Retry Times: " + state.retryCount);
                        }
                    }
                } catch (Throwable th) {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("DownloadThread", "Exception: " + th.toString());
                    }
                    // If a call was in progress, the failure is treated as caused by it and the
                    // loop simply tries again.
                    if (!waitForCallEnd()) {
                        if (th instanceof DownloadException) {
                            int errorCode = ((DownloadException) th).errorCode;
                            // 490 (cancel) and 193 (pause or WAIT_FOR_WIFI) end the run at once
                            // without trying a proxy.
                            if (errorCode == 490 || errorCode == 193) {
                                throw rethrow(th);
                            }
                        }
                        if (wapProxy == null) {
                            wapProxy = new ApnManager(context);
                        }
                        if (this.useWapProxy) {
                            throw rethrow(th);
                        }
                        // Other failures get exactly one proxied retry, and only when ApnManager
                        // says a proxy is in use; otherwise the error reaches the outer catch.
                        this.useWapProxy = wapProxy.isUseProxy();
                        if (!this.useWapProxy) {
                            throw rethrow(th);
                        }
                    }
                } finally {
                    // The request is aborted after every attempt, success included, to release its
                    // connection before the next pass or shutdown.
                    request.abort();
                }
            }
            DebugLog.info("DownloadThread", "download completed for " + task.getLocalPath());
            prepareFile(state);
            state.setStatus(200);
        } catch (DownloadException e) {
            DebugLog.error("DownloadThread", "下载失败 " + task.state + ": " + e.getMessage() + ";status:" + e.errorCode);
            DebugLog.error("DownloadThread", "下载路径：" + task.getEtag());
            state.setStatus(e.errorCode);
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            state.errorTrace = writer.toString();
            state.failedInfo = e.getMessage();
        } catch (Throwable t) {
            DebugLog.debug("DownloadThread", "Exception for id " + task.state, t);
            state.failedInfo = t.toString();
            StringWriter writer2 = new StringWriter();
            t.printStackTrace(new PrintWriter(writer2));
            state.errorTrace = writer2.toString();
            state.setStatus(491);
        } finally {
            // Runs on every outcome: the session and output stream are released, so a later run
            // reopens the partial file itself.
            if (httpSession != null) {
                httpSession.shutdown();
            }
            closeOutputStream(state);
            if (DebugLog.DEBUG) {
                try {
                    String server_ip_address = FileUtils.getHostAddress(state.url);
                    String user_ip = FileUtils.getLocalIpAddress();
                    DebugLog.warn("DownloadThread", "========== 下载失败 ==========");
                    DebugLog.warn("DownloadThread", "server_ip_address: " + server_ip_address);
                    DebugLog.warn("DownloadThread", "user_ip: " + user_ip);
                    DebugLog.warn("DownloadThread", "exception trace: " + state.errorTrace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only after it actually waited: call state 0 is idle, so a busy line is polled
     * every 4 seconds until idle; an idle line or any exception gives false.
     */
    private boolean waitForCallEnd() {
        boolean needWait = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() != 0) {
                needWait = true;
            }
            if (!needWait) {
                return false;
            }
            while (true) {
                try {
                    Thread.sleep(4000L);
                } catch (Exception e) {
                }
                int state = tm.getCallState();
                if (state == 0) {
                    return true;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.warn("PhoneState", "state: " + state);
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses a fresh DownloadProgress each attempt; setupDestinationFile may mark it as a resume. If
     * the partial file is already exactly the job's current byte count (e.g. 5000 and 5000), no
     * request is sent and the file is only finalized, with responseDuration 0.
     */
    private void transferFile(State state, HttpSession httpSession, HttpGet request) throws RetryException, DownloadException {
        DownloadProgress progress = new DownloadProgress();
        byte[] data = new byte[DownloadCodes.bufferSize];

        setupDestinationFile(state, progress);
        if (progress.downloaded <= 0 || progress.downloaded != task.getCurrentBytes()) {
            addRangeHeader(progress, request);
            checkNetwork(state);
            long oldTime = SystemClock.elapsedRealtime();
            HttpResponse response = executeGet(state, httpSession, request);
            // Time from sending the request to receiving the response headers, in milliseconds.
            state.responseDuration = SystemClock.elapsedRealtime() - oldTime;
            DebugLog.debug("DownloadThread", "getResponseDuration:" + state.url + " | " + state.responseDuration);
            DebugLog.debug("DownloadThread", "===========enter race line ==================2");
            // Throws on redirects and unexpected codes, so execution continues only for 200 on a
            // fresh download or 206 on a resume.
            checkResponseCode(state, progress, response);
            DebugLog.info("DownloadThread", "received response for " + task.getLocalPath());
            throwIfStopped();// 是否中止
            openDestination(state, progress, response);
            readResponseBody(state, progress, data, getResponseStream(state, response));
            return;
        }
        DebugLog.debug("DownloadThread", "===========enter race line ==================1");
        state.responseDuration = 0L;
        finalizeDownload(state, progress);
    }

    /**
     * A network code other than 1 ends the run with 10495 and the job's own message for that code.
     */
    private void checkNetwork(State state) throws DownloadException {
        int statusCode = task.getNetworkErrorCode(context);
        if (statusCode != 1) {
            throw new DownloadException(10495, task.getNetworkErrorMessage(statusCode));
        }
    }

    /**
     * Copies the body chunk by chunk until read returns -1; a pause or cancel is checked before
     * each write, so at most one buffer is written after it.
     */
    private void readResponseBody(State state, DownloadProgress progress, byte[] data, InputStream entityStream) throws RetryException, DownloadException {
        int bytesRead;
        long lastUpdateTime2 = 0;
        while (true) {
            long now = SystemClock.elapsedRealtime();
            // With lastUpdateTime2 starting at 0 the first pass checks at once, then at most every
            // 3 seconds; the network type passed is 4 for Wi-Fi, 2 for another connection and 0
            // for none.
            if (now < lastUpdateTime2 || now - lastUpdateTime2 > 3000) {
                boolean available2 = NetworkUtils.isConnected(context);
                int mPreNetType = available2 ? DeviceUtils.isWifiConnected(context) ? 4 : 2 : 0;
                if (!listener.shouldRetry(task, mPreNetType)) {
                    // The callback can refuse the current network mid-transfer; run rethrows 193
                    // without a proxy retry.
                    throw new DownloadException(193, "WAIT_FOR_WIFI");
                }
                lastUpdateTime2 = now;
            }
            bytesRead = readChunk(state, progress, data, entityStream);
            if (bytesRead == -1) {
                finalizeDownload(state, progress);
                return;
            }
            throwIfStopped();
            writeToFile(state, data, bytesRead);
            progress.downloaded += bytesRead;
            reportProgress(state, progress);
        }
    }

    /**
     * The length check may throw RetryException, so the final progress and onUrlChanged with the
     * saved path are reported only for a complete file.
     */
    private void finalizeDownload(State state, DownloadProgress progress) throws RetryException, DownloadException {
        verifyContentLength(state, progress);
        listener.onProgress(task, progress.downloaded, 0L);
        listener.onUrlChanged(task, state.destPath);
    }

    /**
     * Throttles callbacks to when more than 4096 bytes arrived and more than 1000 ms passed, e.g.
     * 8192 bytes after 1.2 s reports; a clock earlier than the last report also forces one.
     */
    private void reportProgress(State state, DownloadProgress progress) {
        long now = SystemClock.elapsedRealtime();
        if (now < progress.lastReportTime || progress.downloaded - progress.lastReportedBytes > 4096 && now - progress.lastReportTime > 1000) {
            progress.lastReportedBytes = progress.downloaded;
            progress.lastReportTime = now;
            listener.onProgress(task, progress.downloaded, 0L);
        }
    }

    private void prepareFile(State state) {
        FileHelper.FileValidator validator = null;
        validator.setPermissions(state.destPath, 420, -1, -1);
        syncFile(state);
    }

    /**
     * Reuses the open output stream or opens the file in append mode, forces its data to storage
     * with fsync and closes it; every failure path closes the stream and logs, and only non-I/O
     * throwables are rethrown.
     */
    private void syncFile(State state) {
        FileOutputStream stream = null;
        try {
            if (state.outputStream == null) {
                stream = new FileOutputStream(state.destPath, true);
            } else {
                stream = state.outputStream;
            }
            stream.getFD().sync();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", e);
                } catch (RuntimeException e) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", e);
                }
            }
        } catch (FileNotFoundException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
                DebugLog.error("DownloadThread", "file " + state.destPath + " not found: " + e);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", closeException);
                } catch (RuntimeException closeException) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", closeException);
                }
            }
        } catch (SyncFailedException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
                DebugLog.error("DownloadThread", "file " + state.destPath + " sync failed: " + e);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", closeException);
                } catch (RuntimeException closeException) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", closeException);
                }
            }
        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
                DebugLog.error("DownloadThread", "IOException trying to sync " + state.destPath + ": " + e);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", closeException);
                } catch (RuntimeException closeException) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", closeException);
                }
            }
        } catch (RuntimeException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
                DebugLog.debug("DownloadThread", "exception while syncing file: ", e);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", closeException);
                } catch (RuntimeException closeException) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", closeException);
                }
            }
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    DebugLog.debug("DownloadThread", "IOException while closing synced file: ", e);
                } catch (RuntimeException e) {
                    DebugLog.debug("DownloadThread", "exception while closing file: ", e);
                }
            }
            throw rethrow(th);
        }
    }

    /**
     * Closes and clears the stream; the partial file is deleted only when the failure count is 2,
     * the cancel value in throwIfStopped, and kept otherwise so a later run can resume it.
     */
    private void closeOutputStream(State state) {
        try {
            if (state.outputStream != null) {
                state.outputStream.close();
                state.outputStream = null;
            }
            if (task.getFailureCount() != 2) {
                return;
            }
            try {
                new File(state.destPath).delete();
            } catch (Exception e) {
            }
        } catch (IOException ex) {
            if (DebugLog.DEBUG) {
                ex.printStackTrace();
                DebugLog.info("DownloadThread", "exception when closing the file after download : " + ex);
            }
        }
    }

    /**
     * Locks the job while reading its failure count: 2 means cancelled (490), any other nonzero
     * value paused (193), 0 continue; failedInfo is blanked so the stop is not taken for a
     * timeout.
     */
    private void throwIfStopped() throws DownloadException {
        synchronized (task) {
            if (task.getFailureCount() == 2) {
                state.failedInfo = "";
                throw new DownloadException(490, "download canceled");
            } else if (task.getFailureCount() != 0) {
                state.failedInfo = "";
                throw new DownloadException(193, "download paused by owner");
            }
        }
    }

    /**
     * The file is opened lazily in append mode on the first chunk, so bytes continue after any
     * resumed content.
     */
    private void writeToFile(State state, byte[] data, int bytesRead) throws DownloadException {
        try {
            if (state.outputStream == null) {
                FileUtils.ensureFileExists(state.destPath);
                state.outputStream = new FileOutputStream(state.destPath, true);
            }
            state.outputStream.write(data, 0, bytesRead);
        } catch (IOException ex) {
            // On a write error the cause is sorted: free space below the chunk size gives 488,
            // other write errors 492, and unmounted external storage for a non-internal job 487.
            if (task.isStoredInternal() || DeviceUtils.isExternalStorageMounted()) {
                long mDestType = DownloadPaths.availableBytes(new File(state.destPath).getParentFile());
                if (mDestType < ((long) bytesRead)) {
                    throw new DownloadException(488, "insufficient space while writing destination file", ex);
                }
                state.failedInfo = "write_destfile_failed:" + ex.toString();
                throw new DownloadException(492, "while writing destination file: " + ex.toString(), ex);
            }
            throw new DownloadException(487, "external media not mounted while writing destination file");
        }
    }

    private void verifyContentLength(State state, DownloadProgress progress) throws RetryException, DownloadException {
        boolean lengthMismatched = false;
        // The expected size is the response Content-Length on a fresh download or the job's
        // current byte count on a resume; e.g. expected "5000" with 4096 received schedules a
        // retry.
        if (progress.contentLengthHeader != null && progress.downloaded != Integer.parseInt(progress.contentLengthHeader)) {
            lengthMismatched = true;
        }
        if (lengthMismatched) {
            scheduleRetry(state, "closed socket before end of file");
        }
    }

    /**
     * scheduleRetry throws in each of its branches, so an IOException never leads to a return
     * value; only read()'s count or -1 comes back.
     */
    private int readChunk(State state, DownloadProgress progress, byte[] data, InputStream entityStream) throws RetryException, DownloadException {
        int bytesRead;
        try {
            bytesRead = entityStream.read(data);
        } catch (IOException ex) {
            scheduleRetry(state, ex.toString());
            bytesRead = -2;
        }
        return bytesRead;
    }

    /**
     * retryCount is shared with executeGet and handleHttpError, so a run allows three retries in
     * total across these causes; the fourth failure gives 499, and a lost network gives 10495
     * regardless of the count.
     */
    private void scheduleRetry(State state, String message) throws RetryException, DownloadException {
        if (task.getNetworkErrorCode(context) != 1) {
            state.failedInfo = "NETWORK_NOT_OK1";
            throw new DownloadException(10495, state.failedInfo);
        } else if (state.retryCount >= 3) {
            throw new DownloadException(499, "The maximum number of retries :" + message);
        } else {
            state.retryCount++;
            state.failedInfo = "retry: " + message;
            if (DebugLog.DEBUG) {
                DebugLog.warn("DownloadThread", state.failedInfo);
            }
            throw new RetryException();
        }
    }

    /**
     * A failure to open the body stream is reported as 495 when connected and 10495 when not.
     */
    private InputStream getResponseStream(State state, HttpResponse response) {
        try {
            try {
                return response.getEntity().getContent();
            } catch (IOException ex) {
                state.failedInfo = "openResponsefailed:" + ex.toString();
                throw new DownloadException(resolveErrorCode(state), state.failedInfo);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private void openDestination(State state, DownloadProgress progress, HttpResponse response) throws DownloadException {
        // Only a fresh download parses headers and opens the file without append, truncating it; a
        // resume keeps the stream from setupDestinationFile.
        if (!progress.resuming) {
            parseResponseHeaders(state, progress, response);
            try {
                state.outputStream = new FileOutputStream(state.destPath);
            } catch (FileNotFoundException ex) {
                state.failedInfo = "open_destfile_failed2:" + ex.toString() + "," + state.destPath;
                throw new DownloadException(492, "while opening destination file: " + ex.toString(), ex);
            }
            if (DebugLog.DEBUG) {
                DebugLog.info("DownloadThread", "writing " + task.getLocalPath() + " to " + state.destPath);
            }
            // Rechecked after truncating the file so a network lost meanwhile ends with 10495
            // before reading starts.
            checkNetwork(state);
        }
    }

    /**
     * Records the headers used later for resume and length checks; a Content-Length is read only
     * when no Transfer-Encoding is present, and a non-numeric value throws, which run records as
     * 491.
     */
    private void parseResponseHeaders(State state, DownloadProgress progress, HttpResponse response) {
        String transferEncoding;
        try {
            Header header = response.getFirstHeader("Content-Disposition");
            if (header != null) {
                progress.contentDisposition = header.getValue();
            }
            Header header2 = response.getFirstHeader("Content-Location");
            if (header2 != null) {
                progress.contentLocation = header2.getValue();
            }
            // Content-Type is used only when State has no MIME type yet, lowercased and cut at the
            // first ';'.
            if (state.mimeType == null) {
                Header header3 = response.getFirstHeader("Content-Type");
                if (header3 != null) {
                    state.mimeType = normalizeMimeType(header3.getValue());
                }
            }
            Header header4 = response.getFirstHeader("ETag");
            if (header4 != null) {
                progress.etag = header4.getValue();
            }
            Header header5 = response.getFirstHeader("Transfer-Encoding");
            if (header5 != null) {
                transferEncoding = header5.getValue();
            } else {
                transferEncoding = null;
            }
            long length = -1;
            if (transferEncoding == null) {
                Header header6 = response.getFirstHeader("Content-Length");
                if (header6 != null) {
                    progress.contentLengthHeader = header6.getValue();
                    length = Long.parseLong(progress.contentLengthHeader);
                }
            }
            // The callback sees the MIME type and length (-1 when unknown) and can reject the file
            // with 189 before anything is written.
            boolean valid = listener.checkFile(task, state.mimeType, length);
            if (!valid) {
                throw new DownloadException(189, "length is error");
            }
            if (DebugLog.DEBUG) {
                DebugLog.info("DownloadThread", "Content-Disposition: " + progress.contentDisposition);
                DebugLog.info("DownloadThread", "Content-Length: " + progress.contentLengthHeader);
                DebugLog.info("DownloadThread", "Content-Location: " + progress.contentLocation);
                DebugLog.info("DownloadThread", "Content-Type: " + state.mimeType);
                DebugLog.info("DownloadThread", "ETag: " + progress.etag);
                DebugLog.info("DownloadThread", "Transfer-Encoding: " + transferEncoding);
            }
            // True when the size cannot be known: no Content-Length and not chunked; for a job not
            // yet finished this ends the run with 495.
            boolean cannotResumeAfterApkRedirect = progress.contentLengthHeader == null && (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked"));
            if (!task.finished) {
                if (cannotResumeAfterApkRedirect) {
                    state.failedInfo = "unknow_size_download";
                    throw new DownloadException(495, "can't know size of download, giving up");
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * 503 ends the run unless the job's error count is 20 or more; a 3xx with a Location header
     * retries on the new URL, and without one falls through to handleHttpError as 480.
     */
    private void checkResponseCode(State state, DownloadProgress progress, HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();
        if (code == 503 && task.errorCode < 20) {
            handleServiceUnavailable(state, response);
        }
        if (code == 301 || code == 302 || code == 303 || code == 307) {
            handleRedirect(state, response, code);
        }
        // A resume expects 206 Partial Content and a fresh download 200, so a server that ignores
        // Range is handled below.
        if (code != (progress.resuming ? 206 : 200)) {
            handleHttpError(state, progress, code);
        }
    }

    /**
     * Maps a status to a run result: codes DownloadCodes deems retryable keep their value, other
     * 3xx become 480, and anything else 494.
     */
    private void handleHttpError(State state, DownloadProgress progress, int code) {
        int networkErrorCode = 599;
        try {
            if (DownloadCodes.isRetryableError(code)) {
                networkErrorCode = code;
            } else if (code >= 300 && code < 400) {
                networkErrorCode = 480;
            } else if (progress.resuming && code == 200) {
                int mPreNetType = DeviceUtils.isWifiConnected(context) ? 4 : 0;
                if (mPreNetType >= 4 && state.retryCount < 3) {
                    state.retryCount++;
                    try {
                        new File(state.destPath).delete();
                    } catch (Exception e) {
                    }
                    state.failedInfo = null;
                    throw new RetryException();
                }
            } else {
                networkErrorCode = 494;
            }
            throw new DownloadException(networkErrorCode, "httperrorcode " + code);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * At most 5 redirects are followed per run; the sixth ends with 497. Redirects do not consume
     * retryCount.
     */
    private void handleRedirect(State state, HttpResponse response, int code) {
        try {
            if (DebugLog.DEBUG) {
                DebugLog.warn("DownloadThread", "got HTTP redirect " + code);
            }
            if (state.redirectCount >= 5) {
                throw new DownloadException(497, "too many redirects");
            }
            Header header = response.getFirstHeader("Location");
            if (header != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.warn("DownloadThread", "Location :" + header.getValue());
                }
                String locationStr = header.getValue().toString();
                // Each Location is appended with a "|" separator, giving the "RURLS" trail logged
                // on retries.
                state.redirectChain += locationStr + "|";
                URI uri = null;
                try {
                    uri = new URI(locationStr.replaceAll(" ", "%20"));
                } catch (Exception ex) {
                }
                if (uri == null) {
                    try {
                        // Second attempt re-reads the Latin-1 bytes as UTF-8, for servers that
                        // send UTF-8 names that were decoded as ISO-8859-1; the next attempt tries
                        // the reverse.
                        uri = new URI(new String(locationStr.getBytes("ISO-8859-1"), "utf-8").replaceAll(" ", "%20"));
                    } catch (Exception ex2) {
                    }
                }
                if (uri == null) {
                    try {
                        uri = new URI(new String(locationStr.getBytes("utf-8"), "ISO-8859-1").replaceAll(" ", "%20"));
                    } catch (Exception ex3) {
                    }
                }
                // A parsed Location replaces the URL and restarts the attempt through
                // RetryException; if none of the three parses succeeds the run ends with 495.
                if (uri != null) {
                    state.redirectCount++;
                    state.failedInfo = "";
                    state.url = uri.toString();
                    throw new RetryException();
                }
                state.failedInfo = "resolve_redirect_URI_failed";
                throw new DownloadException(495, "Couldn't resolve redirect URI");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Always throws 503, so checkResponseCode never continues past it.
     */
    private void handleServiceUnavailable(State state, HttpResponse response) {
        try {
            throw new DownloadException(503, "httperrorcode 503");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * IllegalArgumentException from execute is final with 495; an IOException is retried while
     * fewer than three retries were used, then mapped through resolveErrorCode.
     */
    private HttpResponse executeGet(State state, HttpSession httpSession, HttpGet request) throws RetryException, DownloadException {
        try {
            return httpSession.execute(request);
        } catch (IllegalArgumentException ex) {
            state.failedInfo = "illegalargument:" + ex.toString();
            throw new DownloadException(495, "while trying to execute request: " + ex.toString(), ex);
        } catch (IOException ex2) {
            if (DebugLog.DEBUG) {
                DebugLog.warn("DownloadThread", "execute exception: " + ex2.toString());
            }
            if (state.retryCount < 3) {
                state.failedInfo = "retry:" + ex2.toString();
                state.retryCount++;
                throw new RetryException();
            }
            state.failedInfo = "retry_too_many_time:" + ex2.toString();
            throw new DownloadException(resolveErrorCode(state), state.failedInfo);
        }
    }

    /**
     * 495 when a network is connected and 10495 when not; an error count of 20 or more only adds a
     * log line.
     */
    private int resolveErrorCode(State state) {
        int statusCode;
        if (NetworkUtils.isConnected(context)) {
            statusCode = 495;
            if (task.errorCode >= 20) {
                DebugLog.error("DownloadThread", "reached max retries for " + task.state);
            }
        } else {
            statusCode = 10495;
        }
        return statusCode;
    }

    /**
     * Closes any stream left by a previous attempt, then decides between fresh and resume: an
     * empty file is deleted for a fresh start, and a non-empty one is reopened for append and
     * marked as a resume from its length.
     */
    private void setupDestinationFile(State state, DownloadProgress progress) throws DownloadException {
        if (state.outputStream != null) {
            try {
                state.outputStream.close();
            } catch (IOException ignored) {
            }
            state.outputStream = null;
        }
        if (!TextUtils.isEmpty(state.destPath)) {
            File file = new File(state.destPath);
            if (file.exists()) {
                long fileLength = file.length();
                if (fileLength <= 0) {
                    if (DebugLog.DEBUG) {
                        DebugLog.warn("DownloadThread", "setupDestinationFile() -> delete:" + file.getName());
                    }
                    file.delete();
                    return;
                }
                try {
                    state.outputStream = new FileOutputStream(state.destPath, true);
                } catch (FileNotFoundException ex) {
                    state.failedInfo = "open_destfile_failed1:" + ex.toString() + "," + state.destPath;
                    throw new DownloadException(492, state.failedInfo);
                }
                // A 1048576-byte partial file sets downloaded to 1048576, which addRangeHeader
                // turns into "bytes=1048576-".
                progress.downloaded = (int) fileLength;
                if (task.getCurrentBytes() != -1) {
                    // The job's byte count becomes the expected total that verifyContentLength
                    // checks after a resume; -1 leaves no expectation.
                    progress.contentLengthHeader = Long.toString(task.getCurrentBytes());
                }
                progress.etag = task.packageName;
                progress.resuming = true;
            }
        }
    }

    /**
     * Only resumes send headers; If-Match with the stored tag lets the server refuse a Range
     * against changed content.
     */
    private void addRangeHeader(DownloadProgress progress, HttpGet request) {
        if (progress.resuming) {
            if (progress.etag != null) {
                request.addHeader("If-Match", progress.etag);
            }
            request.addHeader("Range", "bytes=" + progress.downloaded + "-");
        }
    }

    /**
     * Lowercases and drops parameters, e.g. " Text/HTML; charset=UTF-8" becomes "text/html"; a
     * null type returns null through the caught NullPointerException.
     */
    private static String normalizeMimeType(String type) {
        String trimmedType = null;
        try {
            trimmedType = type.trim().toLowerCase(Locale.ENGLISH);
            int semicolonIndex = trimmedType.indexOf(';');
            if (semicolonIndex != -1) {
                trimmedType = trimmedType.substring(0, semicolonIndex);
            }
        } catch (NullPointerException e) {
        }
        return trimmedType;
    }

    /**
     * Extends Throwable rather than Exception so it passes through the catch-Throwable rethrow
     * blocks untouched and is caught by its own clause in run().
     */
    class RetryException extends Throwable {
        private static final long serialVersionUID = -8677582355312008969L;

        private RetryException() {
        }
    }

    /**
     * Per-attempt bookkeeping: bytes written so far, the expected length as text, resume data and
     * report throttling.
     */
    static class DownloadProgress {
        public String contentDisposition;
        public String contentLengthHeader;
        public int downloaded = 0;
        public String etag;
        public int lastReportedBytes = 0;
        public long lastReportTime = 0;
        public String contentLocation;
        public boolean resuming = false;

        private DownloadProgress() {
        }
    }

    /**
     * Shared by all attempts of one run: URL, counters, output stream and failure text survive
     * retries, while the status itself lives on the job.
     */
    static class State {
        public String destPath;
        public String errorTrace;
        public String failedInfo;
        public FileOutputStream outputStream;
        public String redirectChain;
        public int redirectCount;
        public String resId;
        public long responseDuration;
        public int retryCount;
        public DownloadJob task;
        public String url;
        public String originalUrl;
        public String mimeType;

        /**
         * Seeds mimeType from the job's savePath through normalizeMimeType and sets status 192 on
         * the job before any attempt.
         */
        public State(DownloadJob task, String downloadUrl) {
            this.redirectCount = 0;
            this.retryCount = 0;
            this.responseDuration = -1;
            this.failedInfo = "";
            this.redirectChain = "";
            this.mimeType = DownloadThread2.normalizeMimeType(task.savePath);
            this.url = downloadUrl;
            this.originalUrl = downloadUrl;
            this.resId = task.getUrl();
            this.task = task;
            this.task.setStatusCode(192);
        }

        /**
         * Reads the status stored on the job, the value setStatus writes.
         */
        public int getErrorCode() {
            return this.task.getStatusCode();
        }

        public void setStatus(int status) {
            this.task.setStatusCode(status);
        }

        @Override
        public String toString() {
            // Summary used for logging; it also includes the job's current status code.
            return "DownloadThread.State -> " + "[resId : " + this.resId + "]" + "[url : " + this.url + "]" + "[ResponseDuration : " + this.responseDuration + "]" + "[FailedInfo : " + this.failedInfo + "]" + "[savePath : " + this.destPath + "]" + "[ErrorCode : " + getErrorCode() + "]";
        }
    }
}
