/*
 * Lists installed user apps with a check mark per row and saves the chosen set to AppCache. The
 * selection lives in selectedApps until the save button persists it and ends the activity with
 * RESULT_OK. On API 26 and above without usage-stats access, a guide dialog first points to the
 * usage-access settings screen. onResume then waits for the permission before starting
 * AppUsageTracker, whose onLoadFinished callback fills the list. When no check is pending, every
 * onResume reloads both the app list and the saved selection.
 */
package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;
import unnamed.InstalledAppRegistry;
import unnamed.LoadingDialog;
import unnamed.PackageUtils2;
import unnamed.PermissionRequestDialog;
import unnamed.WindowToast;

public class AddToColdShortCutActivity extends BaseActivity implements AppUsageTracker.OnLoadFinishedListener {

    private ListView listView;

    /**
     * Rebuilt on each loadApps call; it reads and changes selectedApps directly.
     */
    private ShortCutAppAdapter adapter;

    /**
     * Wired once in initViews, unlike the list, which is filled only by loadApps.
     */
    private Button saveButton;

    /**
     * Filled by loadApps from AppCache and toggled by the adapter; the save button writes it back.
     */
    private List<AppUsageItem> selectedApps;

    /**
     * True from onCreate while the guide dialog waits for usage access; it decides whether
     * onResume loads at once.
     */
    private boolean pendingUsageCheck; // 标记Usage权限检查
    private PermissionRequestDialog usageGuideDialog;
    /**
     * Lazily created in showLoadingDialog and kept for reuse.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cold_place_short_cut);
        // Views are bound before the guide dialog opens, so the back and save controls work with
        // it.
        initViews();

        // 检查并显示Usage权限引导
        if (showUsageGuideIfNeeded()) {
            pendingUsageCheck = true;
        }

        // Registration on the shared tracker routes its completion to onLoadFinished here;
        // onDestroy removes it.
        AppUsageTracker.getInstance().setListener(this);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.cold_shortcut_list);
        findViewById(R.id.cold_short_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton = (Button) findViewById(R.id.cold_shortcut_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists whatever selectedApps holds when tapped, then reports RESULT_OK to the
                // caller.
                AppCache.getInstance().saveColdApps(selectedApps);

                setResult(RESULT_OK);

                finish();
            }
        });

    }

    private void loadApps() {
        List<AppUsageItem> baseList = InstalledAppRegistry.getUserApps();
        // Sorted in place by the natural order of AppUsageItem before the adapter shows it.
        Collections.sort(baseList);

        // A fresh copy, so toggling rows does not touch the list AppCache returned until save is
        // pressed.
        selectedApps = new ArrayList<AppUsageItem>(AppCache.getInstance().getColdApps());
        adapter = new ShortCutAppAdapter(this, R.layout.add_app_short_cut_item, baseList);

        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Once the tracker is done, the loading dialog is closed and the list is built.
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If access is still missing on return, the method does nothing: no list is built and the
        // guide stays up.
        if (pendingUsageCheck) {
            if (Utils.hasUsageStatsPermission(this)) {
                pendingUsageCheck = false;
                if (usageGuideDialog != null) {
                    usageGuideDialog.dismiss();
                }
                // Clearing the flag first means later resumes reload directly instead of starting
                // the tracker again.
                onUsageAccessGranted();
            }
        } else {
            // Runs after onCreate and on each later resume, so unsaved toggles are replaced by the
            // stored cold apps.
            loadApps();
        }
    }

    private void onUsageAccessGranted() {
        showLoadingDialog();
        // The list appears only when the tracker reports back through onLoadFinished.
        AppUsageTracker.getInstance().startLoading();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingTextRes(R.string.loadding);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the back key-down closes the dialog; returning false leaves the event
                    // for the dialog's default handling.
                    if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialogInterface.dismiss();
                    }
                    return false;
                }
            });
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (usageGuideDialog != null) {
            usageGuideDialog.dismiss();
        }
        // The loading dialog exists only if onUsageAccessGranted ran, hence the check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Afterwards the tracker no longer holds this activity as its listener, so no load result
        // reaches it.
        AppUsageTracker.getInstance().setListener(null);
    }

    private boolean showUsageGuideIfNeeded() {
        // Both conditions are needed: API level 26 or higher and usage-stats access not yet
        // granted; returning true defers loading to onResume.
        if (Build.VERSION.SDK_INT >= 26 && !Utils.hasUsageStatsPermission(this)) {
            usageGuideDialog = new PermissionRequestDialog(this, 2);
            usageGuideDialog.setCanceledOnTouchOutside(false);
            usageGuideDialog.setSettingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings screen is opened only if some activity resolves the
                    // usage-access intent; otherwise a short toast explains the failure.
                    if (canResolveUsageSettings(getApplicationContext())) {
                        openUsageAccessSettings();
                        // Uses the application context and passes 1000 through to the toast's
                        // setDelay.
                        createUsageGuideToast(getApplicationContext(), 1000);
                    } else {
                        Toast.makeText(AddToColdShortCutActivity.this, R.string.app_usage_guide_fail_unable_jump_settings, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            usageGuideDialog.show();
            return true;
        }
        return false;
    }

    public static boolean canResolveUsageSettings(Context mContext) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = null;

        try {
            // A Throwable from the query leaves the list null, so the method returns false.
            resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Throwable t) {
        }

        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    public void openUsageAccessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // The settings screen opens in a separate task, and NO_HISTORY removes it from history
            // once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建提示
     */
    public WindowToast createUsageGuideToast(Context context, long delayTime) {
        View contentView = View.inflate(context, R.layout.app_usage_guide_toast,null);
        View closeBtn = contentView.findViewById(R.id.app_usage_guide_close);
        // The close button is hidden on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            closeBtn.setVisibility(View.GONE);
        }
        final WindowToast toast = WindowToast.create(context, contentView, 5000);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.hide();
            }
        });
        // NOT_FOCUSABLE keeps input going to the window beneath, and KEEP_SCREEN_ON holds the
        // display on; the long delay is cast to int for setDelay.
        return toast.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.CENTER, 0, 0)
                .setDelay((int) delayTime).show();
    }

    /**
     * Inner class, so rows share the activity's selectedApps and use its getString for the status
     * text.
     */
    class ShortCutAppAdapter extends ArrayAdapter<AppUsageItem> {

        private LayoutInflater inflater;

        public ShortCutAppAdapter(Context context, int resource, List<AppUsageItem> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortCutItemHolder shortCutItemHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the layout params on the XML root are ignored.
                convertView = inflater.inflate(R.layout.add_app_short_cut_item, null);
                shortCutItemHolder = new ShortCutItemHolder();
                shortCutItemHolder.iconView = (ImageView) convertView.findViewById(R.id.short_cut_item_icon);
                shortCutItemHolder.nameView = (TextView) convertView.findViewById(R.id.short_cut_item_name);
                shortCutItemHolder.typeView = (TextView) convertView.findViewById(R.id.short_cut_item_type);
                shortCutItemHolder.checkView = convertView.findViewById(R.id.short_cut_item_check);
                convertView.setTag(shortCutItemHolder);
            } else {
                shortCutItemHolder = (ShortCutItemHolder) convertView.getTag();
            }

            final AppUsageItem app = getItem(position);
            // A recycled view without a holder tag, or a missing item, is returned as is.
            if (shortCutItemHolder == null || app == null) {
                return convertView;
            }

            shortCutItemHolder.iconView.setImageDrawable(PackageUtils2.getAppIcon(app.getPackageName()));
            shortCutItemHolder.nameView.setText(app.getAppLabel());
            // The status label reflects isForeground when the row is bound.
            if (app.isForeground()) {
                shortCutItemHolder.typeView.setText(getString(R.string.running));
            }else {
                shortCutItemHolder.typeView.setText(getString(R.string.already_stop));

            }
            // Selection state is set again on every bind because rows are recycled. contains and
            // remove rely on AppUsageItem equality.
            if (selectedApps.contains(app)) {
                shortCutItemHolder.checkView.setSelected(true);
            }else {
                shortCutItemHolder.checkView.setSelected(false);
            }
            final ShortCutItemHolder finalHolder = shortCutItemHolder;
            // The listener goes on the whole row and is replaced on every bind, so a recycled row
            // toggles the app it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedApps.contains(app)) {
                        selectedApps.remove(app);
                        finalHolder.checkView.setSelected(false);
                    }else {
                        selectedApps.add(app);
                        finalHolder.checkView.setSelected(true);
                    }
                    // The visible rows are redrawn, and getView sets each check view again from
                    // selectedApps.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Keeps the looked-up child views in the row tag so each inflated row runs findViewById
         * only once.
         */
        class ShortCutItemHolder {
            TextView nameView;
            TextView typeView;
            View checkView;
            ImageView iconView;
        }
    }

}
