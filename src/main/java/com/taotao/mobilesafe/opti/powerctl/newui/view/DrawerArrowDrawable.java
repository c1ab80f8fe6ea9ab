package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three-bar menu icon that turns into a back arrow as the drawer opens (progress 0 to 1).
 */
public abstract class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float size;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = 24 * density;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public abstract boolean isLayoutRtl();

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float half = size / 3;
        float gap = size / 4;
        float p = progress;
        path.rewind();
        // middle bar; the outer bars swing from parallel (menu) to the two strokes of a back arrow
        path.moveTo(cx - half, cy);
        path.lineTo(cx + half, cy);
        path.moveTo(cx - half, cy - gap + p * gap);
        path.lineTo(cx + half - p * half, cy - gap - p * (half - gap));
        path.moveTo(cx - half, cy + gap - p * gap);
        path.lineTo(cx + half - p * half, cy + gap + p * (half - gap));
        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1, 1, cx, cy);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
