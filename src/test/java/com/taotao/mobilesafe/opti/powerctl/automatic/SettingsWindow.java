package com.taotao.mobilesafe.opti.powerctl.automatic;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows the Settings app sends to an accessibility service: an event for the window plus
 * the nodes it shows, found by text or view id as the platform finds them.
 */
@Implements(AccessibilityNodeInfo.class)
public class SettingsWindow extends ShadowAccessibilityNodeInfo {
    static final List<AccessibilityNodeInfo> shown = new ArrayList<AccessibilityNodeInfo>();

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
        for (AccessibilityNodeInfo n : shown) {
            if (n.getText() != null && n.getText().toString().contains(text)) found.add(n);
        }
        return found;
    }

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
        List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
        for (AccessibilityNodeInfo n : shown) {
            if (id.equals(n.getViewIdResourceName())) found.add(n);
        }
        return found;
    }

    static AccessibilityNodeInfo node(String className, String text, String viewId, boolean enabled) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(className);
        n.setText(text);
        n.setViewIdResourceName(viewId);
        n.setEnabled(enabled);
        return n;
    }

    /** Shows a window of the given class holding the given nodes and returns its state-changed event. */
    static AccessibilityEvent show(String pkg, String windowClass, AccessibilityNodeInfo... nodes) {
        shown.clear();
        for (AccessibilityNodeInfo n : nodes) shown.add(n);
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(windowClass);
        ((ShadowAccessibilityRecord) Shadow.extract(e)).setSourceNode(AccessibilityNodeInfo.obtain());
        return e;
    }

    static List<Integer> actions(AccessibilityNodeInfo n) {
        return ((ShadowAccessibilityNodeInfo) Shadow.extract(n)).getPerformedActions();
    }
}
