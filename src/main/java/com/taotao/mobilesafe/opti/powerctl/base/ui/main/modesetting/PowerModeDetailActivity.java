package com.taotao.mobilesafe.opti.powerctl.base.ui.main.modesetting;

import android.os.Bundle;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;

import unnamed.BatteryEstimator;
import unnamed.ModeDetailPresenter;
import unnamed.PowerMode;
import unnamed.PowerModeManager;

/**
 * Edits a power mode. Input extras EXTRA_EDIT_MODE, EXTRA_EDIT_POS, EXTRA_CUSTOM_NAME; on save the
 * result carries EXTRA_CUSTOM_MODE, EXTRA_CUSTOM_NAME and, when editing, EXTRA_EDIT_POS.
 */
public class PowerModeDetailActivity extends BaseActivity {
    private ModeDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ModeDetailPresenter(this);
        presenter.onProgress(R.layout.p_mode_detail_activity);
    }

    public PowerMode getCurrentMode() {
        return new PowerModeManager().buildCurrentMode(this);
    }

    /** Estimated minutes left on a full battery with the given mode's settings. */
    public long getRemainingMinutes(PowerMode mode) {
        BatteryEstimator estimator = new BatteryEstimator() {
            @Override
            protected long getUsageLoad() {
                return 0;
            }
        };
        // the mode's wifi is counted from the mode itself, so no extra wifi cost is passed
        return estimator.estimateFromStatus(mode, 100, false, false);
    }
}
