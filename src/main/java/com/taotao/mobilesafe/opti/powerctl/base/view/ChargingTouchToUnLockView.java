package com.taotao.mobilesafe.opti.powerctl.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock on the charging screen: a ball the finger drags upwards. Released past half the
 * view's height it unlocks, else it springs back.
 */
public class ChargingTouchToUnLockView extends View {

    public interface OnTouchToUnlockListener {
        void onUnlock();

        void onTouchStart();

        /**
         * @param left the slide as a fraction of the unlock distance (1 = far enough)
         */
        void onSlide(float left);

        void onReset();
    }

    private OnTouchToUnlockListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float offset;

    public ChargingTouchToUnLockView(Context context) {
        this(context, null);
    }

    public ChargingTouchToUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setOnTouchToUnlockListener(OnTouchToUnlockListener listener) {
        this.listener = listener;
    }

    private float unlockDistance() {
        return Math.max(1, getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                offset = 0;
                if (listener != null) {
                    listener.onTouchStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, downY - event.getY());
                invalidate();
                if (listener != null) {
                    listener.onSlide(offset / unlockDistance());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean unlock = event.getAction() == MotionEvent.ACTION_UP && offset >= unlockDistance();
                offset = 0;
                invalidate();
                if (listener != null) {
                    if (unlock) {
                        listener.onUnlock();
                    } else {
                        listener.onReset();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 16 * getResources().getDisplayMetrics().density;
        float y = Math.max(radius, getHeight() - radius - offset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 4);
        paint.setAlpha(0x80);
        canvas.drawCircle(getWidth() / 2f, getHeight() - radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0xff);
        canvas.drawCircle(getWidth() / 2f, y, radius * 0.6f, paint);
    }
}
