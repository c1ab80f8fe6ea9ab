/*
 * Presenter contract for the charge screen: data setters, clock refresh, touch handling and
 * lifecycle hooks.
 */
package unnamed;

import android.view.MotionEvent;

public interface ChargeViewContract extends ProgressListener {

    void setWaterLevel(float value);

    void setChargeTime(Long time, boolean isFull);

    boolean onTouchEvent(MotionEvent event);

    void refreshClock();

    void onPause();

    void onResume();

    void onStop();

}
