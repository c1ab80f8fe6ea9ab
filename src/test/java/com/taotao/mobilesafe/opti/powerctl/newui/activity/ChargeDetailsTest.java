package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ChargeDao;
import unnamed.ChargeDayDao;
import unnamed.DayStamp;
import unnamed.BatteryTestSupport;
import unnamed.ScanResult;

/** recorded charges listed by day (the chosen day's records), and the summary's counts. */
@RunWith(RobolectricTestRunner.class)
public class ChargeDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
    }

    private void record(Calendar end, int before, int after, int type) {
        DayStamp day = new DayStamp();
        day.setDayMillis(end.getTimeInMillis());
        new ChargeDayDao(app).addChargeDay(day);
        ScanResult detail = new ScanResult();
        detail.setMediaId(day.getDayMillis());
        detail.setSizeBytes(end.getTimeInMillis() - 3600000L);
        detail.setModifiedTime(end.getTimeInMillis());
        detail.setCreatedTime(end.getTimeInMillis());
        detail.setState(before);
        detail.setRetryCount(after);
        detail.setPriority(type);
        detail.addTimes(new ArrayList<Long>());
        new ChargeDao(app).addChargeDetail(detail);
    }

    /** The loads run as AsyncTasks: waits until the list holds {@code count} rows. */
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void daysAreListedLatestFirstWithTheChosenDaysCharges() throws Exception {
        record(new GregorianCalendar(2026, Calendar.MARCH, 1, 9, 0), 20, 100, 1);
        record(new GregorianCalendar(2026, Calendar.MARCH, 3, 22, 15), 0, 80, 2);
        record(new GregorianCalendar(2026, Calendar.MARCH, 3, 23, 30), 35, 90, 3);

        Intent intent = new Intent(app, ChargeDetailsActivity.class)
                .putExtra(ChargeDetailsActivity.EXTRA_SELECT_DATE, new GregorianCalendar(2026, Calendar.MARCH, 1, 15, 0));
        ChargeDetailsActivity activity = Robolectric.buildActivity(ChargeDetailsActivity.class, intent).setup().get();
        ListView days = (ListView) activity.findViewById(R.id.charge_days_list);
        ListView details = (ListView) activity.findViewById(R.id.charge_detail_list);
        waitForRows(days, 2);
        assertEquals("2026年03月03日", days.getAdapter().getItem(0));
        waitForRows(details, 1);
        View row = details.getAdapter().getView(0, null, details);
        assertEquals("09:00:00", text(row, R.id.end_time));
        assertEquals("20%", text(row, R.id.charge_percent_before));
        assertEquals("100%", text(row, R.id.charge_percent_after));
        assertEquals("过度充电", text(row, R.id.charge_type));

        days.performItemClick(days, 0, 0);
        waitForRows(details, 2);
        assertEquals("2026年03月03日", text(activity.getWindow().getDecorView(), R.id.charge_details_day));
        assertEquals("从0%开始充电", text(details.getAdapter().getView(0, null, details), R.id.charge_type));
    }

    @Test
    public void summaryShowsTheCountsTheChargeTabHandsOver() {
        Intent intent = new Intent(app, ChargeSummaryActivity.class).putExtra("KEY_BOOST_COUNT", 7L)
                .putExtra("KEY_COOL_COUNT", 0).putExtra("KEY_HEALTH_COUNT", 2L);
        ChargeSummaryActivity activity = Robolectric.buildActivity(ChargeSummaryActivity.class, intent).setup().get();
        assertEquals("7", text(activity.getWindow().getDecorView(), R.id.charge_summary_boost_count));
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.charge_summary_cool_count));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.charge_summary_health_count));
    }
}
