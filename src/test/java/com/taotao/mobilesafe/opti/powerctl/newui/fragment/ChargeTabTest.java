package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeDetailsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.ChargeDao;
import unnamed.ChargeDayDao;
import unnamed.DayStamp;
import unnamed.ScanResult;

/** the charge tab shows the charging state and the stored charges (counts, calendar), and leads to their details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChargeTabTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsChargingAndTheStoredChargesAndOpensDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DayStamp stamp = new DayStamp();
        stamp.setDayMillis(System.currentTimeMillis());
        long day = stamp.getDayMillis();
        new ChargeDayDao(context).addChargeDay(stamp);
        ScanResult charge = new ScanResult(); // from 15% to full, kept on the charger once after
        charge.setMediaId(day);
        charge.setSizeBytes(day + 1000);
        charge.setCreatedTime(day + 3000000);
        charge.setModifiedTime(day + 3600000);
        charge.setState(15);
        charge.setRetryCount(100);
        ArrayList<Long> maintain = new ArrayList<>();
        maintain.add(day + 3200000);
        charge.addTimes(maintain);
        new ChargeDao(context).addChargeDetail(charge);

        MainActivity main = StartAppTest.launchApp(64, 300, 1);
        StartAppTest.showTab(main, 2);
        StartAppTest.frames(main, 500); // the tab loads the charges in the background
        View tab = main.findViewById(R.id.charge_fragment_button).getRootView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.charge_time_text).getVisibility());
        assertEquals(main.getString(R.string.txt_battery_state_high_charging), text(tab, R.id.charge_time_text));
        assertEquals("1", text(tab, R.id.charge_boost_count));
        assertEquals("1", text(tab, R.id.health_charge_count));
        // each count under the name the summary gives it
        assertEquals(main.getString(R.string.charge_summary_boost), text(tab, R.id.charge_boost_label));
        assertEquals(main.getString(R.string.charge_summary_health), text(tab, R.id.health_charge_label));
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.charge_date_fragment);
        assertEquals(1, calendar.getBackgroundForDateTimeMap().size());
        assertEquals(1, calendar.getTextColorForDateTimeMap().size());

        main.findViewById(R.id.charge_details_card_ripple).performClick();
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(1L, summary.getLongExtra("KEY_BOOST_COUNT", 0));

        calendar.getCaldroidListener().onSelectDate(new Date(day), null); // a tap on today's cell
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(day, ((Calendar) details.getSerializableExtra("EXTRA_SELECT_DATE")).getTimeInMillis());

        main.findViewById(R.id.charge_fragment_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(ChargeDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
