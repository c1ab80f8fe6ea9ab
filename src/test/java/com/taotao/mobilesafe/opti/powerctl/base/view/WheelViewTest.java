package com.taotao.mobilesafe.opti.powerctl.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.ArrayWheelAdapter;

/** The night-window wheels: a slow drag moves by whole rows, wraps when cyclic, and settles. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private static void drag(WheelView wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, fromY, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 0, (fromY + toY) / 2, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 0, toY, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 0, toY, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        wheel.computeScroll();
    }

    @Test
    public void dragMovesByRowsWrapsAndSettles() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        Integer[] hours = {21, 22, 23, 0, 1, 2};
        wheel.setAdapter(new ArrayWheelAdapter<Integer>(hours, hours.length, "%02d"));
        wheel.setCyclic(true);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        wheel.setCurrentItem(0);
        wheel.measure(0, 0);
        int h = wheel.getMeasuredHeight() / 5;

        drag(wheel, 500, 500 - 2 * h - h / 4); // up by a bit more than two rows
        assertEquals(2, wheel.getCurrentItem());
        assertFalse(wheel.isScrolling());

        drag(wheel, 100, 100 + 3 * h + h * 3 / 4); // down by almost four rows: rounds to four
        assertEquals(4, wheel.getCurrentItem()); // 2 - 4 wraps to 4
        assertFalse(wheel.isScrolling());
    }
}
