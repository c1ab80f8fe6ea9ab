/*
 * An accessibility service that turns the system Settings app into an automatic force-stopper
 * while it is enabled. It reacts only to window-state changes from the settings package. On an app
 * details page it taps the force-stop button, and on the dialog that follows it taps the confirm
 * button. It presses back on every other settings window. The detailsOpened flag ties these events
 * together: the first details-page event triggers the tap, and the next one is answered with back.
 * Other code reaches the connected service through getInstance and switches the automation with
 * setEnabled.
 */
package com.taotao.mobilesafe.opti.powerctl.automatic;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.taotao.mobilesafe.opti.powerctl.automatic.ui.ColdPalaceActivity;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.ColdPalaceShortCutActivity;

import java.util.List;

import unnamed.AppCache;

public class AutomaticService extends AccessibilityService {

    /**
     * Window identities compared in onAccessibilityEvent; a settings window whose class is none of
     * these three gets a back press.
     */
    private final CharSequence settingsPackage = "com.android.settings";
    private final CharSequence appDetailsClassName = "com.android.settings.applications.InstalledAppDetailsTop";
    private final CharSequence alertDialogClassName = "android.app.AlertDialog";
    private final CharSequence bottomSheetClassName = "com.letv.leui.widget.LeBottomSheet";

    /**
     * Tried in order with findAccessibilityNodeInfosByText; the first text that finds at least one
     * node is used.
     */
    private String[] forceStopTexts = {"强行停止", "强制停止", "停止运行"};
    /**
     * View ids tried in order for the dialog's confirm button; the first id that finds a node
     * wins.
     */
    private String[] confirmButtonIds = {"android:id/button1", "android:id/le_bottomsheet_default_confirm"};

    /**
     * Set only in onServiceConnected and cleared in onUnbind, so getInstance returns null while the
     * system has the service unbound.
     */
    private static AutomaticService instance;

    /**
     * Gate for onAccessibilityEvent: false by default, so every event is ignored until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * True once the current details page has had its force-stop tap; the next details-page event
     * is then taken as a return and answered with back instead of a second tap.
     */
    private boolean detailsOpened = false;

    public AutomaticService() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Set before the launch switch so an activity started below can already reach the service
        // through getInstance.
        instance = this;
        // Launch type 1 opens ColdPalaceActivity, 2 opens ColdPalaceShortCutActivity with
        // fromFlag=1; any other value starts nothing.
        switch (AppCache.getInstance().getLaunchType()) {
            case 1:
                Intent intent = new Intent(AutomaticService.this, ColdPalaceActivity.class);
                // NEW_TASK is required when starting an activity from a service; CLEAR_TOP with
                // SINGLE_TOP brings an existing instance forward instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case 2:
                Intent shortCutIntent = new Intent(AutomaticService.this, ColdPalaceShortCutActivity.class);
                shortCutIntent.putExtra("fromFlag", 1);
                shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(shortCutIntent);
                break;
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each pass starts from its first details page.
        this.detailsOpened = false;
    }

    public static AutomaticService getInstance() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes with a source node are handled, since both helpers search the
        // node tree under event.getSource().
        if (!enabled || event == null || event.getSource() == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            return;

        if (event.getPackageName().equals(settingsPackage)) {//进入系统设置
            CharSequence className = event.getClassName();

            if (className.equals(appDetailsClassName)) {//进入应用详情
                // Trace: details page arrives with the flag false → flag set, force-stop tapped;
                // dialog → confirm tapped; the next details-page event finds the flag true → flag
                // cleared, back pressed.
                if (detailsOpened) {//再次进入详情，则返回
                    detailsOpened = false;
                    performGlobalAction(GLOBAL_ACTION_BACK);
                } else {
                    detailsOpened = true;
                    clickForceStopButton(event);
                }

            } else if (className.equals(alertDialogClassName) || className.equals(bottomSheetClassName)) {//弹出系统提示框
                clickConfirmButton(event);
            } else {
                // Any other Settings window met during a pass is left with back.
                performGlobalAction(GLOBAL_ACTION_BACK);
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void clickConfirmButton(AccessibilityEvent event) {
        // Ends as the first non-empty search result, or as the last id's result when no id
        // matches.
        List<AccessibilityNodeInfo> list = null;
        for (String str : confirmButtonIds) {
            list = event.getSource().findAccessibilityNodeInfosByViewId(str);
            if (list != null && !list.isEmpty())
                break;
        }
        if (list == null || list.isEmpty()) {
            performGlobalAction(GLOBAL_ACTION_BACK);
            return;
        }

        AccessibilityNodeInfo button = list.get(0);
        // Only an android.widget.Button is acted on; for any other class nothing is clicked and no
        // back is pressed.
        if (button.getClassName().equals("android.widget.Button")) {
            // A disabled confirm button is skipped and the dialog is left with back.
            if (button.isEnabled())
                button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            else
                performGlobalAction(GLOBAL_ACTION_BACK);
            button.recycle();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clickForceStopButton(AccessibilityEvent event) {
        // Same ordered search as clickConfirmButton, but by visible text instead of view id.
        List<AccessibilityNodeInfo> list = null;
        for (String str : forceStopTexts) {
            list = event.getSource().findAccessibilityNodeInfosByText(str);
            if (list != null && !list.isEmpty())
                break;
        }
        if (list == null || list.isEmpty()) {
            // Backed out without a dialog: the next details page is a new app's first arrival.
            detailsOpened = false;
            performGlobalAction(GLOBAL_ACTION_BACK);
            return;
        }

        AccessibilityNodeInfo button = list.get(0);
        if (button.getClassName().equals("android.widget.Button")) {
            if (button.isEnabled())
                button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            else {
                // Leaving without a tap ends this app's details page, so the flag is cleared as in
                // the no-match case above.
                detailsOpened = false;
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
            button.recycle();
        }

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {


        // The static reference is cleared only if it still points to this object.
        if (instance == this)
            instance = null;
        return super.onUnbind(intent);
    }

}
