package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unnamed.ChargeCallbacks;
import unnamed.ChargeDetailAdapter;
import unnamed.DayStamp;
import unnamed.LoadDaysTask;
import unnamed.LoadDetailsTask;
import unnamed.ScanResult;

/**
 * 充电记录: the days with recorded charges (latest first) and the charges of the chosen day. The
 * day comes from EXTRA_SELECT_DATE (a Calendar) when given, else the latest day.
 */
public class ChargeDetailsActivity extends BaseActivity implements ChargeCallbacks.ChargeDaysCallback,
        ChargeCallbacks.DayDetailsCallback {
    public static final String EXTRA_SELECT_DATE = "EXTRA_SELECT_DATE";

    private final ArrayList<DayStamp> days = new ArrayList<DayStamp>();
    private ArrayAdapter<String> dayAdapter;
    private ChargeDetailAdapter detailAdapter;
    private TextView dayTitle;
    private TextView emptyView;
    private DayStamp selectedDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_details);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.charge_details_titlebar);
        titleBar.setTitle(getString(R.string.charge_details_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dayTitle = (TextView) findViewById(R.id.charge_details_day);
        emptyView = (TextView) findViewById(R.id.charge_details_empty);

        ListView dayList = (ListView) findViewById(R.id.charge_days_list);
        dayAdapter = new ArrayAdapter<String>(this, R.layout.charge_day_item, R.id.charge_day_text);
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDay(days.get(position));
            }
        });

        ListView detailList = (ListView) findViewById(R.id.charge_detail_list);
        detailAdapter = new ChargeDetailAdapter(this, R.layout.charge_detail_record, new ArrayList<ScanResult>());
        detailList.setAdapter(detailAdapter);

        Calendar date = (Calendar) getIntent().getSerializableExtra(EXTRA_SELECT_DATE);
        if (date != null) {
            selectedDay = new DayStamp();
            selectedDay.setDayMillis(date.getTimeInMillis());
        }
        new LoadDaysTask(this, this).execute();
    }

    private String formatDay(DayStamp day) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(day.getDayMillis()));
    }

    @Override
    public void onLoaded(ArrayList<DayStamp> chargeDays) {
        days.clear();
        if (chargeDays != null) {
            days.addAll(chargeDays);
        }
        Collections.sort(days, new Comparator<DayStamp>() {
            @Override
            public int compare(DayStamp a, DayStamp b) {
                return Long.valueOf(b.getDayMillis()).compareTo(a.getDayMillis());
            }
        });
        dayAdapter.clear();
        for (DayStamp day : days) {
            dayAdapter.add(formatDay(day));
        }
        if (selectedDay == null && !days.isEmpty()) {
            selectedDay = days.get(0);
        }
        if (selectedDay != null) {
            selectDay(selectedDay);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void selectDay(DayStamp day) {
        selectedDay = day;
        dayTitle.setText(formatDay(day));
        new LoadDetailsTask(this, this, day).execute();
    }

    @Override
    public void onLoaded(DayStamp day, ArrayList<ScanResult> details) {
        if (destroyed || day != selectedDay) {
            return;
        }
        detailAdapter.clear();
        if (details != null) {
            for (ScanResult detail : details) {
                detailAdapter.add(detail);
            }
        }
        emptyView.setVisibility(detailAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
