package unnamed;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

/**
 * Listener registered with a TrashCleaner; hands the scan events on to its Callback.
 */
public class ScanObserver {

    private final Callback callback;

    public ScanObserver(Callback callback) {
        this.callback = callback;
    }

    void onScanStart() {
        callback.onScanStart();
    }

    void onScanProgress(long scannedBytes, long trashBytes, TrashInfo info) {
        callback.onScanProgress(scannedBytes, trashBytes, info);
    }

    void onScanFinished() {
        callback.onScanFinished();
    }

    public interface Callback {
        void onScanStart();

        /**
         * @param scannedBytes bytes of all files looked at so far
         * @param trashBytes   bytes of trash found so far
         * @param info         the entry just found
         */
        void onScanProgress(long scannedBytes, long trashBytes, TrashInfo info);

        void onScanFinished();
    }
}
