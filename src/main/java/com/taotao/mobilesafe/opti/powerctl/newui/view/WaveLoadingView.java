/*
 * Draws a circle filled from the bottom up to a level set by setPercent, and redraws itself about
 * every 10 ms. onMeasure takes the width and height only when they are exact. onDraw builds a
 * rectangle from the water line down to the bottom and paints the circle into an offscreen 500x500
 * bitmap. It then paints the rectangle over the circle with SRC_IN, so the fill shows only where
 * the circle is, and copies the bitmap onto the view's canvas.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private int measuredWidth;
    private int measuredHeight;
    private Path wavePath;
    private Paint wavePaint;
    //水面的纵坐标
    private int  waveTop;
    private final Paint circlePaint;
    private Paint textPaint;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * SRC_IN keeps the source pixels only where the bitmap already has coverage, so the rectangle
     * is trimmed to the circle's shape.
     */
    private PorterDuffXfermode xfermode;
    /**
     * Counter stepped by one on each frame, swinging between about -1 and 51, while phaseReversed
     * holds the current direction.
     */
    private int wavePhase;
    private boolean phaseReversed;
    /**
     * Fill level in percent: 0 puts the water line at the bottom and 100 puts it at the top.
     */
    private int percent;

    public WaveLoadingView(Context context) {
        this(context,null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //画笔描述
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        wavePaint = new Paint();
        //描边宽度
        wavePaint.setStrokeWidth(10);
        wavePath = new Path();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.parseColor("#8845a7f5"));
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        //生成bitmap，参数为宽 高 颜色信息
        bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        //准备使用canvas在bitmap上绘制
        bitmapCanvas = new Canvas(bitmap);
        circlePaint.setColor(Color.parseColor("#8882c4f9"));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize= MeasureSpec.getSize(widthMeasureSpec);
        int widthMode= MeasureSpec.getMode(widthMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        int heightMode= MeasureSpec.getMode(heightMeasureSpec);
        //精确值，采用widhthsize
        if(widthMode==MeasureSpec.EXACTLY){
            // Sizes are taken only in EXACTLY mode. For AT_MOST or UNSPECIFIED the fields keep
            // their earlier values, which start at 0.
            measuredWidth=widthSize;
        }
        if(heightMode==MeasureSpec.EXACTLY){
            measuredHeight=heightSize;
        }
        // The level starts at the bottom, and onDraw recomputes it from percent on every frame.
        waveTop=measuredHeight;
        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once the counter passes 50 it counts down, and once it drops below 0 it counts up again,
        // e.g. 50 → 51 → 50 … 0 → -1 → 0.
        if (wavePhase > 50) {
            phaseReversed = true;
        } else if (wavePhase < 0) {
            phaseReversed = false;
        }
        if (phaseReversed) {
            wavePhase--;
        } else {
            wavePhase++;
        }
        //画波浪
        wavePath.reset();
        //水面高度由百分比决定
        waveTop = (int) (measuredHeight*(1-(float)percent/100));
        //从左上角开始
        wavePath.moveTo(0,waveTop);
        //波浪的上边缘
        wavePath.lineTo(measuredWidth, waveTop);
        //右下角的点
        wavePath.lineTo(measuredWidth, measuredHeight);
        // With height 400 and percent 30 the water line is 400*(1-0.3)=280, so the rectangle spans
        // y 280 to 400.
        wavePath.lineTo(0, measuredHeight);
        wavePath.close();
        //清空bitmap
        bitmap.eraseColor(Color.parseColor("#00000000"));
        //画一个圆
        bitmapCanvas.drawCircle(measuredWidth/2,measuredHeight/2,measuredWidth/2,circlePaint);
        // The circle must already be in the bitmap for SRC_IN to clip against it. The mode is
        // cleared afterwards so later uses of the paint draw normally.
        wavePaint.setXfermode(xfermode);
        bitmapCanvas.drawPath(wavePath,wavePaint);
        wavePaint.setXfermode(null);
        // The bitmap is fixed at 500x500, so this copies at most that area to the view.
        canvas.drawBitmap(bitmap,0,0,null);
        textPaint.setTextSize(80);
        textPaint.setTextSize(40);
        // Schedules the next frame about 10 ms later, so the view keeps redrawing itself without
        // outside calls.
        postInvalidateDelayed(10);
    }

    /**
     * Only stores the value. It shows on the next frame, which onDraw's self-scheduled redraw
     * supplies.
     */
    public void setPercent(int percent) {
        this.percent = percent;

    }
}
