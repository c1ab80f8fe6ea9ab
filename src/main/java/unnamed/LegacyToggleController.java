/*
 * Toggles mobile data, then polls until the device reports the requested state and sends a custom
 * broadcast once it matches. toggleMobileData and setDefaultDataSim store the wanted state in
 * targetState, cancel any pending poll and post message 1 after 1000 ms. handleMessage then
 * compares the live state with the target every 200 ms until they agree or retryCount passes 10.
 * When the writer refuses a change, the wireless settings screen opens and no update is
 * dispatched.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

public class LegacyToggleController extends ToggleController implements Handler.Callback{
    private Handler handler = null;
    /**
     * -1 means no target yet, so a poll does nothing; 0 waits for data off and 1 for data on.
     */
    private int targetState = -1;
    private int retryCount = 0;
    public LegacyToggleController(Context context, SystemStateMonitor reporter,
            ToggleListener listener) {
        super(context, reporter, listener);
        // Handler(Callback) binds to the constructing thread's Looper, so this object must be
        // built on a thread that has one.
        this.handler = new Handler(this);
    }
    
    @Override
    public void setDefaultDataSim(int slot) {
        super.setDefaultDataSim(slot);
        // Slot -1 is treated as no data SIM, so the poll waits for data off; any other slot waits
        // for data on.
        if (slot == -1) {
            targetState = 0;
        } else {
            targetState = 1;
        }
        retryCount = 0;
        // Dropping pending message 1 keeps a single poll chain running, restarted for the new
        // target.
        handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 1000);
    }
    
    @Override
    public void toggleMobileData() {
        if (!this.enabled) {
            return;
        }

        if (PowerUtils.isMobileDataOn(context)) {
            if (writer.setMobileDataEnabled(false)) {
                listener.onSecondaryChanged(false);
                targetState = 0;
                retryCount = 0;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // NEW_TASK is needed because the context may not be an Activity.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        } else {
            if (writer.setMobileDataEnabled(true)) {
                listener.onSecondaryChanged(true);
                targetState = 1;
                retryCount = 0;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);

            } else {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }

        reporter.dispatchUpdate(2);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Trace: a mismatch at retryCount 10 raises it to 11 and reposts; the next message
            // fails the guard and stops without broadcasting.
            case 1:
                // 轮询直到状态与目标一致，最多重试10次
                if (targetState != -1 && retryCount <= 10) {
                    int dataOn = PowerUtils.isMobileDataOn(context) ? 1:0;
                    if (dataOn == targetState) {
                        broadcastChange();
                        retryCount = 0;
                    } else {
                        retryCount++;
                        handler.sendEmptyMessageDelayed(1, 200);
                    }
                }
                break;

            default:
                break;
        }
        // Returning false lets Handler run its own handleMessage, which does nothing on a plain
        // Handler.
        return false;
    }
    
    private void broadcastChange() {
        Intent intent = new Intent("com.taotao.mobilesafe.net.work.changed_customer");
        context.sendBroadcast(intent);

    }
}
