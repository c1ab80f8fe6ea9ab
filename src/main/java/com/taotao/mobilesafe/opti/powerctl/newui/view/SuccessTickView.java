package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check mark that draws itself stroke by stroke: first the short arm down to the corner, then
 * the long arm up to the right.
 */
public class SuccessTickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float shortArm;
    private float longArm;
    private float progress = 1f;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Arm lengths and stroke width, in dp. */
    public void setRectWidth(int shortArm, int longArm, int stroke) {
        this.shortArm = shortArm * density;
        this.longArm = longArm * density;
        paint.setStrokeWidth(stroke * density);
        invalidate();
    }

    public void startTickAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progress = 0f;
        animator.start();
    }

    public void startTick() {
        startTickAnimation();
    }

    public void animateTick() {
        startTickAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float s = shortArm > 0 ? shortArm : size * 0.3f;
        float l = longArm > 0 ? longArm : size * 0.5f;
        float unit = (float) Math.sqrt(0.5);
        // corner of the tick, placed so that the whole mark is centred
        float cx = getWidth() / 2f - (l - s) * unit / 2f;
        float cy = getHeight() / 2f + l * unit / 2f;
        float shortPart = s / (s + l);
        float p1 = Math.min(progress / shortPart, 1f);
        canvas.drawLine(cx - s * unit, cy - s * unit, cx - s * unit * (1 - p1), cy - s * unit * (1 - p1), paint);
        if (progress > shortPart) {
            float p2 = (progress - shortPart) / (1 - shortPart);
            canvas.drawLine(cx, cy, cx + l * unit * p2, cy - l * unit * p2, paint);
        }
    }
}
