package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A handler on its own named thread. Subclasses override handleMessage; the thread is started on
 * the first message and quits after timeoutMillis without messages (started again on the next).
 */
public class WorkerHandler implements Handler.Callback {
    private static final int MSG_QUIT = -1;
    private final int mode;
    private final long timeoutMillis;
    private final String threadName;
    private HandlerThread thread;
    private Handler handler;

    protected WorkerHandler(int mode, long timeoutMillis, String threadName) {
        this.mode = mode;
        this.timeoutMillis = timeoutMillis;
        this.threadName = threadName;
    }

    public boolean handleMessage(Message message) {
        return false;
    }

    public final synchronized void sendMessage(int what) {
        if (thread == null) {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_QUIT) {
                        quit();
                        return true;
                    }
                    return WorkerHandler.this.handleMessage(msg);
                }
            });
        }
        handler.sendEmptyMessage(what);
        if (timeoutMillis > 0) {
            handler.removeMessages(MSG_QUIT);
            handler.sendEmptyMessageDelayed(MSG_QUIT, timeoutMillis);
        }
    }

    private synchronized void quit() {
        if (thread != null && !handler.hasMessages(MSG_QUIT)) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }
}
