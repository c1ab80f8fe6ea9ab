package unnamed;

import android.view.View;

import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar listener that gets the tapped date as a Calendar.
 */
public abstract class DateSelectListener extends CaldroidListener {
    public abstract void onDateSelected(Calendar date, View view);

    public abstract void onMonthChanged(int month, int year);

    @Override
    public void onSelectDate(Date date, View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        onDateSelected(calendar, view);
    }

    @Override
    public void onChangeMonth(int month, int year) {
        onMonthChanged(month, year);
    }
}
