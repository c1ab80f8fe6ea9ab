package com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist;

import android.app.Activity;
import android.os.Bundle;

import com.taotao.powersave.R;

import java.util.HashMap;

import unnamed.BatteryInfo;
import unnamed.NotiManager;
import unnamed.PowerMode;
import unnamed.PowerModeManager;
import unnamed.SwitchAssitPresenter;
import unnamed.ViewConfig;

/**
 * Switch assistant, opened from the notification bar: 12 tiles for the system switches and a
 * bottom bar to the one-key optimize. The tiles repaint whenever a watched setting changes.
 */
public class SwitchAssitActivity extends Activity implements NotiManager.ActionListener,
        NotiManager.ConfigListener {
    /** The setting types the tiles show (see NotiManager). */
    private static final int[] WATCHED_TYPES = {1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 15};

    private SwitchAssitPresenter presenter;
    private NotiManager monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SwitchAssitPresenter(this);
        presenter.onProgress(R.layout.p_swith_assit_activity);
        monitor = NotiManager.Factory.create(this);
        HashMap<Integer, NotiManager.ActionListener> items = new HashMap<Integer, NotiManager.ActionListener>();
        for (int type : WATCHED_TYPES) {
            items.put(type, this);
        }
        monitor.setListener(this);
        monitor.setItemsWithFlag(items, true);
        // The toggles go through the monitor's controller; it must be set before the first tap.
        presenter.onAdFailed(monitor.getStore());
        onSwitchChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a settings screen (GPS, data, write-settings grant).
        onSwitchChanged();
    }

    @Override
    protected void onDestroy() {
        monitor.clear();
        super.onDestroy();
    }

    /** Repaints every tile from the current settings. */
    public void onSwitchChanged() {
        presenter.onAdClicked(BatteryInfo.BatteryMonitorFactory.create(this));
    }

    @Override
    public void onAdded(int type, ViewConfig state) {
        onSwitchChanged();
    }

    @Override
    public void onRemoved(int type, ViewConfig state) {
        onSwitchChanged();
    }

    @Override
    public void onChanged(ViewConfig state) {
        onSwitchChanged();
    }

    public PowerMode getCurrentMode() {
        return new PowerModeManager().buildCurrentMode(this);
    }

    public PowerMode getSmartMode() {
        return new PowerModeManager().loadMode("mode.balance");
    }

    public PowerMode getLimitMode() {
        return new PowerModeManager().loadMode("mode.limit");
    }
}
