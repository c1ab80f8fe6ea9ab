// Stand-in for the XXPermissions library (com.hjq.permissions, not served): checks permissions and asks the
// user through the activity (runtime dialog, or the overlay settings screen for SYSTEM_ALERT_WINDOW), then
// calls back hasPermission / noPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    /** Keeps asking for what the user denied, until it is granted or denied for good. */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public static boolean isHasPermission(Context context, String... names) {
        for (String name : names) {
            if (!granted(context, name)) {
                return false;
            }
        }
        return true;
    }

    private static boolean granted(Context context, String name) {
        if (OVERLAY.equals(name)) {
            return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
        }
        return context.checkPermission(name, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermission callback) {
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (!granted(activity, name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            deliver(activity, permissions, callback, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.init(new ArrayList<>(permissions), missing, constant, callback);
        activity.getFragmentManager().beginTransaction().add(fragment, "xxpermissions").commitAllowingStateLoss();
    }

    static void deliver(Context context, List<String> all, OnPermission callback, boolean quick) {
        List<String> yes = new ArrayList<>();
        List<String> no = new ArrayList<>();
        for (String name : all) {
            (granted(context, name) ? yes : no).add(name);
        }
        if (no.isEmpty()) {
            callback.hasPermission(yes, true);
            return;
        }
        if (!yes.isEmpty()) {
            callback.hasPermission(yes, false);
        }
        callback.noPermission(no, quick);
    }

    /** Headless fragment that owns the request, so the results come back to it. */
    public static class RequestFragment extends Fragment {
        private List<String> all;
        private List<String> missing;
        private boolean constant;
        private OnPermission callback;

        void init(List<String> all, List<String> missing, boolean constant, OnPermission callback) {
            this.all = all;
            this.missing = missing;
            this.constant = constant;
            this.callback = callback;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) { // recreated by the system after the caller went away
                return;
            }
            if (missing.contains(OVERLAY)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1);
            } else {
                requestPermissions(missing.toArray(new String[0]), 2);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            missing.remove(OVERLAY);
            List<String> rest = new ArrayList<>();
            for (String name : missing) {
                if (!granted(getActivity(), name)) {
                    rest.add(name);
                }
            }
            if (rest.isEmpty()) {
                finish(false);
            } else {
                missing = rest;
                requestPermissions(rest.toArray(new String[0]), 2);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> denied = new ArrayList<>();
            boolean askAgain = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                    askAgain |= shouldShowRequestPermissionRationale(names[i]);
                }
            }
            if (constant && askAgain) {
                missing = denied;
                requestPermissions(denied.toArray(new String[0]), 2);
                return;
            }
            // denied with no rationale left: the user chose "don't ask again"
            finish(!denied.isEmpty() && !askAgain);
        }

        private void finish(boolean quick) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(activity, all, callback, quick);
        }
    }
}
