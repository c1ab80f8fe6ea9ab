/*
 * Draws the charging screen on a translucent SurfaceView placed on top. A rounded content area is
 * clipped and then filled, either solid or with two scrolling Bézier waves up to the water line,
 * followed by rising bubbles, the battery percentage from digit bitmaps and two centred text
 * lines. Callers push state through setWaterLevel, setTime and setDrawLevelAlpha, and a background
 * DrawThread reads those fields on every frame. The surface callbacks set the order:
 * surfaceCreated starts the thread with drawing off, surfaceChanged computes margins, the content
 * rect and bubbles, startDrawing enables frames, and surfaceDestroyed stops the loop and recycles
 * cached digit bitmaps.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taotao.mobilesafe.opti.powerctl.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import unnamed.Particle;

/**
 * 充电屏-绘制surface，绘制波浪，气泡以及文字
 */
public class ChargeSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set as fractions of the surface width in surfaceChanged; width 1080 gives top 174.2, bottom
     * 200, and 80 for left and right.
     */
    private float topMargin, bottomMargin;
    private float leftMargin, rightMargin;
    /**
     * width
     */
    private int viewWidth;
    /**
     * height
     */
    private int viewHeight;

    private SurfaceHolder surfaceHolder;
    /**
     * Null before surfaceCreated and after surfaceDestroyed; startDrawing checks for that.
     */
    private DrawThread drawThread;


    /**
     * full content 电池框
     */
    private RectF contentRect;
    /**
     * All eight radii are 1, so the clipped content rect has 1 px corners.
     */
    private float[] cornerRadii;
    /**
     * Keys are "0" to "9" and "percent"; getDigitBitmap may only be called with one of these,
     * since it unboxes the looked-up id.
     */
    private HashMap<String, Integer> digitResIds;


    /**
     * cache digit bitmap，soft reference avoid memoray overflow
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * wave speed定义波浪运动快慢
     */
    private int[] waveSpeed;
    /**
     * wave amplitude
     */
    private int[] waveExtent;
    /**
     * wave step
     */
    private int[] wavePit;

    /**
     * Draing color定义波浪颜色
     */
    private volatile int[] waveColors;
    /**
     * water Fraction must be [0,1]
     */
    private float waterFraction;
    /**
     * the battery level
     */
    private float batteryLevel;

    /**
     * draw rounds
     */
    private SparseArray<Particle> lightCircles = new SparseArray<Particle>();
    /**
     * circle count
     */
    private final int circleCount = 25;
    /**
     * circle color
     */
    private final String circleColorHex = "#aac3f4";
    /**
     * clip path of the content rect
     */
    private Path wavePath;
    /**
     * Horizontal phase of each wave, lowered by its speed every frame and wrapped by the pit
     * width. With speed 5 and pit 300 it runs 0, -5, ... -295, then -300 % 300 = 0.
     */
    private int[] waveOffsets;  // wave's movments

    /**
     * Rebuilt from scratch each frame in drawWaves; one path per wave.
     */
    private Path[] wavePaths;// wave's path

    /**
     * base scale of the bubble sway
     */
    private final float baseScale = 1.0f;
    /**
     * zoom wave height
     */
    private float waveAmplitudeScale;
    /**
     * number of waves
     */
    private int waveCount;
    /**
     * Scales text size, line spacing and bubble radii, and picks the digit bitmap scale in
     * getDigitBitmap.
     */
    private float density;

    private Paint paint;
    /**
     * Used only to measure line widths for centring; the text itself is drawn with paint at the
     * same size.
     */
    private TextPaint textPaint;
    private int alpha = 0xff;
    /**
     * Given in dp and multiplied by density in initView; density 2 makes textSize 28 px and
     * lineSpacing 16 px.
     */
    private float textSize = 14;
    private float lineSpacing = 8;
    private final String textColorHex = "#ffffff";

    /**
     * Empty strings until setTime is called, so the text lines draw nothing at first.
     */
    private String firstLine = "";
    private String secondLine = "";

    /**
     * When true, drawWaves fills the whole content rect with the wave colour instead of drawing
     * moving waves.
     */
    private boolean charging = false;

    //尽可能少画帧
    private final long frameIntervalMs = 30;
    //上一次画帧时间
    private long lastFrameTime;
    /**
     * Multiplied by alpha (255) for the digits and text; 0 makes them fully transparent and 1
     * fully opaque.
     */
    private float drawAlpha = 0;


    /**
     * constructs
     *
     */
    public ChargeSurface(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs exactly once
        // per instance.
        this(context, null);
    }

    public ChargeSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化paint，波浪画布以及路径动画
     *
     */
    private void initView() {
        digitResIds = new HashMap<String, Integer>();
        digitResIds.put("0", R.drawable.p_num_0);
        digitResIds.put("1", R.drawable.p_num_1);
        digitResIds.put("2", R.drawable.p_num_2);
        digitResIds.put("3", R.drawable.p_num_3);
        digitResIds.put("4", R.drawable.p_num_4);
        digitResIds.put("5", R.drawable.p_num_5);
        digitResIds.put("6", R.drawable.p_num_6);
        digitResIds.put("7", R.drawable.p_num_7);
        digitResIds.put("8", R.drawable.p_num_8);
        digitResIds.put("9", R.drawable.p_num_9);
        digitResIds.put("percent", R.drawable.p_num_percent);

        Resources res = getResources();
        // Fixed at two waves; each wave resource array must therefore hold at least two entries,
        // because drawWaves indexes them per wave.
        waveCount = 2;
        // In the layout editor the resource arrays are not loaded and stay null.
        if (!isInEditMode()) {
            waveColors = res.getIntArray(R.array.p_charge_wave_colors_high);
            wavePit = res.getIntArray(R.array.p_charge_wave_pit);
            waveExtent = res.getIntArray(R.array.p_charge_wave_extent);
            waveSpeed = res.getIntArray(R.array.p_charge_wave_speed);
        }

        wavePaths = new Path[waveCount];
        waveOffsets = new int[waveCount];

        for (int i = 0; i < waveCount; ++i) {
            wavePaths[i] = new Path();
            waveOffsets[i] = 0;
        }

        // Doubles every extent read from resources; an extent of 20 becomes a 40 px swing.
        waveAmplitudeScale = 2f;

        wavePath = new Path();
        density = getResources().getDisplayMetrics().density;
        textSize *= density;
        lineSpacing *= density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(alpha);
        paint.setTextSize(textSize);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DITHER_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor(textColorHex));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setShadowLayer(0.1f, 0.0f, 0.1f, 0xffc0c0c0);

        // Placed above the window and made translucent, so pixels cleared each frame show the
        // window background underneath.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }
/**外部接口*/
    /**
     * 设置电池电量以及更新波浪上升值
     *
     */
    public void setWaterLevel(float level) {
        // Takes a percentage; 75 gives a fraction of 0.75, so the water fills three quarters of
        // the content height.
        waterFraction = level / 100;
        batteryLevel = level;
    }

    /**
     * get level
     *
     */
    public float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * set time，设置充电文字
     *
     */
    public void setTime(String firstLine, String secondLine, boolean charging) {
        // The draw thread picks up these values on its next frame; nothing is redrawn directly
        // here.
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.charging = charging;
    }

    /**
     * 绘制气泡函数调用
     *
     */
    private void addCircles(int n) {
        spawnCircles(n);
    }

    private void spawnCircles(int count) {

        // New keys continue from the current size, so repeated calls append rather than overwrite:
        // the first call uses keys 0 to 24, the next 25 to 49.
        clearAnimation();
        int currentSize = lightCircles.size();
        for (int i = 0; i < count; i++) {
            // Each particle gets the content width between the side margins and the full view
            // height.
            Particle p = Particle.create(viewWidth - rightMargin - leftMargin, viewHeight);
            p.kind = i + currentSize;
            lightCircles.append(p.kind, p);
        }

    }

    /**
     * 设置文字绘制透明度
     *
     */
    public void setDrawLevelAlpha(float m) {
        drawAlpha = m;
    }

/**view生命周期*/
    /**
     * 监听surface视图
     *
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The surface callbacks are registered only while the view is attached.
        surfaceHolder.addCallback(this);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceHolder.removeCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A new thread is created for each surface; it loops but draws nothing until startDrawing
        // sets drawing.
        drawThread = new DrawThread(surfaceHolder);
        drawThread.running = true;
        // Starts with drawing false. Nothing is drawn until startDrawing sets it.
        drawThread.drawing = false;
        drawThread.start();
    }

    /**
     * 计算边距并绘制气泡个数
     *
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Margins and contentRect must be set before any frame is drawn, because drawWaves clips
        // to contentRect.
        viewWidth = width;
        viewHeight = height;
        topMargin = width / 6.2f;
        bottomMargin = width / 5.4f;
        leftMargin = width / 13.5f;
        rightMargin = width / 13.5f;

        contentRect = new RectF();
        contentRect.left = leftMargin;
        contentRect.top = topMargin;
        contentRect.right = viewWidth - rightMargin;
        contentRect.bottom = viewHeight - bottomMargin;
        cornerRadii = new float[] { 1, 1, 1, 1, 1, 1, 1, 1};
        // Runs on every surfaceChanged, so each size change adds another 25 bubbles.
        addCircles(circleCount);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (drawThread != null) {
                // Clearing running lets the loop end after its current pass; this method does not
                // wait for it.
                drawThread.running = false;
            }
            drawThread = null;
        } finally {
            {
                // Entries stay in the map after recycling; getDigitBitmap sees isRecycled and
                // decodes them again.
                final Iterator<String> keys = bitmapCache.keySet().iterator();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    SoftReference<Bitmap> sf = bitmapCache.get(key);
                    if (sf != null) {
                        Bitmap b = sf.get();
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * sets the flag that lets the draw thread render frames
     *
     */
    public void startDrawing() {
        // Has no effect before surfaceCreated or after surfaceDestroyed.
        if (drawThread != null) {
            drawThread.drawing = true;
        }
    }

    /**
     * class Draw Thread
     *
     */
    class DrawThread extends Thread {
        /**
         * hold screen graphics
         */
        private SurfaceHolder holder;
        /**
         * loop running
         */
        public volatile boolean running = false;
        /**
         * frames are drawn only while this is set
         */
        public volatile boolean drawing = false;

        private DrawThread(SurfaceHolder holder) {
            this.holder = holder;
            running = true;
        }

        /**
         * defined run
         */
        public void run() {

            // The 30 ms check below limits rendering to about 33 frames per second; the loop sleeps
            // between checks instead of spinning.
            while (running) {
                try {
                    // Sleeping 5 ms while drawing lets the frame check below pass soon after each
                    // 30 ms interval; an interrupt ends the thread.
                    Thread.sleep(drawing ? 5 : frameIntervalMs);
                } catch (InterruptedException e) {
                    return;
                }
                if (drawing) {
                    Canvas c = null;
                    try {
                        synchronized (holder) {
                            long now = System.currentTimeMillis();
                            // The comparison is strict: with the last frame at 1000 ms, a frame
                            // draws at 1031 but not at 1030.
                            if (now - lastFrameTime > frameIntervalMs) {
                                lastFrameTime = now;
                                c = holder.lockCanvas();
                                if (c != null) {
                                    // Layer order: clear to transparent, waves, bubbles, then text
                                    // on top.
                                    clearBackground(c);
                                    drawWaves(c);
                                    drawCircles(c);
                                    drawBatteryText(c);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A locked canvas is always posted, so the surface lock is released.
                        if (c != null) {
                            try {
                                holder.unlockCanvasAndPost(c);
                            } catch (RuntimeException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * clear canvas
     *
     */
    private void clearBackground(Canvas c) {

        // CLEAR wipes the whole canvas to transparent; the previous xfermode is restored so later
        // draws blend normally.
        Xfermode xfermode = paint.getXfermode();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawPaint(paint);
        paint.setXfermode(xfermode);
    }

    /**
     * draw wave
     *
     */
    private void drawWaves(Canvas canvas) {

        paint.setAlpha(alpha);
        wavePath.reset();
        wavePath.addRoundRect(contentRect, cornerRadii, Path.Direction.CCW);
        // Every frame clips its freshly locked canvas to the content rect with 1 px
        // corners.
        canvas.clipPath(wavePath);
        // The water line lies base pixels below the top margin. With a content height of 1000 and
        // a fraction of 0.75, base is 250.
        float remaining = viewHeight - bottomMargin - topMargin;
        float base = remaining * (1 - waterFraction);

        if (charging) {
            paint.setColor(getContext().getResources().getColor(R.color.charge_wave_color));
            canvas.drawPaint(paint);
        } else {

            /*move the wave*/
            for (int i = 0; i < waveCount; ++i) {
                waveOffsets[i] -= waveSpeed[i];
                waveOffsets[i] %= wavePit[i];
                wavePaths[i].reset();
                // The path starts at the bottom-left, rises to the water line at the current
                // offset, and adds one cubic per pit width with control points one extent above
                // and one below the line. It then drops to the bottom-right and closes.
                wavePaths[i].moveTo(0, viewHeight - bottomMargin);
                wavePaths[i].lineTo(waveOffsets[i], topMargin + base);
                int x = 0;
                float extent = waveExtent[i] * waveAmplitudeScale;
                do {
                    wavePaths[i].cubicTo(waveOffsets[i] + wavePit[i] * x + wavePit[i] / 2,
                            topMargin + base - extent, waveOffsets[i] + wavePit[i] * x + wavePit[i] / 2, topMargin + extent + base,
                            waveOffsets[i] + wavePit[i] * x + wavePit[i],
                            topMargin + base);
                    x++;
                } while (waveOffsets[i] + wavePit[i] * (x - 1) < viewWidth);
                wavePaths[i].lineTo(viewWidth, viewHeight - bottomMargin);
                wavePaths[i].close();
                // The save and restore keep each wave's clip from narrowing the next wave's
                // drawing.
                int sc = canvas.save();
                canvas.clipPath(wavePaths[i]);
                paint.setColor(getContext().getResources().getColor(R.color.charge_wave_color));
                canvas.drawPath(wavePaths[i], paint);
                canvas.restoreToCount(sc);
            }
        }
    }

    /**
     * draw bubble
     *
     */
    private void drawCircles(Canvas c) {
        // Uses the same water line as drawWaves, so bubbles are reset when they reach the wave
        // surface.
        float remaining = viewHeight - bottomMargin - topMargin;
        float base = topMargin + remaining * (1 - waterFraction);
        for (int i = 0; i < lightCircles.size(); i++) {
            // SparseArray.get looks up by key, not by index; this works because spawnCircles
            // assigns consecutive keys from 0.
            Particle p = lightCircles.get(i);
            if (p != null) {
                // Each bubble rises by its speed per frame and is reset once it reaches the water
                // line plus its base radius.
                p.y -= p.speed;
                if (p.y <= base + p.baseRadius) {
                    p.reset();
                }
                c.save();
                paint.setColor(Color.parseColor(circleColorHex));
                paint.setAlpha((int) p.length);
                // The horizontal sway is the sine of the advanced angle times five radii, shifted
                // by the left margin. It is then clamped inside the content rect, inset by twice
                // the drawn radius. With leftMargin 80, minRadius 3 and density 2, the inset is
                // 12, so px stays between 92 and viewWidth - 92.
                float px = (float) (p.x + Math.sin(p.advanceAngle(p.angle)) * p.radius * baseScale * 5 + leftMargin);
                float offset = (p.minRadius * density) * 2;
                if (px < leftMargin + offset) {
                    px = leftMargin + offset;
                }
                if (px > viewWidth - rightMargin - offset) {
                    px = viewWidth - rightMargin - offset;
                }
                c.drawCircle(px, p.y, p.minRadius * density, paint);
                c.restore();
            }
        }
    }

    /**
     * draw text onto
     *
     */
    private void drawBatteryText(Canvas c) {
        //通过设置透明度绘制文字
        paint.setAlpha((int) (alpha * drawAlpha));
        //画电量百分比02d ,2
        {
            // %02d pads to two digits, so 5 becomes "05" and 100 becomes "100". For two digits,
            // the first ends at the centre and the second starts there; for three, the first
            // starts 1.8 digit widths left of the centre.
            String s = String.format(Locale.US, "%02d", (int) batteryLevel);
            char[] chars = s.toCharArray();
            if (chars.length == 2) {
                Bitmap digit0 = getDigitBitmap(String.valueOf(chars[0]));
                int x0 = viewWidth / 2 - digit0.getWidth();
                int x1 = viewWidth / 2;
                Bitmap digit1 = getDigitBitmap(String.valueOf(chars[1]));
                int y = viewHeight / 2 - digit0.getHeight() / 2;
                c.drawBitmap(digit0, x0, y, paint);
                c.drawBitmap(digit1, x1, y, paint);

                int x2 = x1 + digit1.getWidth();
                Bitmap digitPer = getDigitBitmap(String.valueOf("percent"));
                c.drawBitmap(digitPer, x2, y, paint);
            } else if (chars.length == 3) {
                //画百分百 3
                {
                    Bitmap digit0 = getDigitBitmap(String.valueOf(chars[0]));
                    int x0 = viewWidth / 2 - (int) (digit0.getWidth() * 1.8f);
                    Bitmap digit1 = getDigitBitmap(String.valueOf(chars[1]));
                    int x1 = x0 + digit1.getWidth();
                    Bitmap digit2 = getDigitBitmap(String.valueOf(chars[2]));
                    int x2 = x1 + digit2.getWidth();
                    int y = viewHeight / 2 - digit0.getHeight() / 2;
                    c.drawBitmap(digit0, x0, y, paint);
                    c.drawBitmap(digit1, x1, y, paint);
                    c.drawBitmap(digit2, x2, y, paint);

                    int x3 = x2 + digit2.getWidth();
                    Bitmap digitPer = getDigitBitmap(String.valueOf("percent"));
                    c.drawBitmap(digitPer, x3, y, paint);
                }
            }
        }

        {
            //画第一行文字
            paint.setColor(Color.parseColor(textColorHex));
            paint.setAlpha((int) (alpha * drawAlpha));
            // The first baseline sits 2.5 bottom margins above the bottom; with viewHeight 1920
            // and bottomMargin 200 that is 1420. At density 2 the second baseline is 1420 + 16 +
            // 28 = 1464.
            int h1 = (int) (viewHeight - bottomMargin - bottomMargin * 1.5f);
            int w1 = (int) Math.ceil(Layout.getDesiredWidth(firstLine, textPaint));
            // Centred using the width measured with textPaint.
            int x = (viewWidth - w1) / 2;
            c.drawText(firstLine, x, h1, paint);

            //画第二行文字
            int h2 = (int) (h1 + lineSpacing + textSize);
            int w2 = (int) Math.ceil(Layout.getDesiredWidth(secondLine, textPaint));
            int x2 = (viewWidth - w2) / 2;
            c.drawText(secondLine, x2, h2, paint);
        }
    }

    /**
     * On a cache miss, or when the soft reference was cleared or its bitmap recycled, the resource
     * is decoded and scaled by density: 2 gives 1.2, 1.5 gives 0.8, 2.5 or 3 gives 1.5, above 3
     * gives 2, and anything else gives 0.5. The comparisons are exact, so density 2.625 falls
     * through to 0.5. The new bitmap then replaces the cache entry.
     */
    private Bitmap getDigitBitmap(String number) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> sf = bitmapCache.get(number);
        if (sf == null) {
            if (density == 2f) {
                bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 1.2f);
            } else if (density == 1.5) {
                bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 0.8f);
            } else if (density == 2.5f || density == 3f) {
                bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 1.5f);
            } else {
                if (density > 3) {
                    bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 2f);
                } else {
                    bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 0.5f);
                }
            }
            sf = new SoftReference<Bitmap>(bitmap);
            bitmapCache.put(number, sf);
        } else {
            bitmap = sf.get();
            if (bitmap == null || bitmap.isRecycled()) {
                if (density == 2f) {
                    bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 1.2f);
                } else if (density == 1.5) {
                    bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 0.8f);
                } else if (density == 2.5f || density == 3f) {
                    bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 1.5f);
                } else {
                    if (density > 3) {
                        bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 2f);
                    } else {
                        bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), digitResIds.get(number)), 0.5f);
                    }
                }
                sf = new SoftReference<Bitmap>(bitmap);
                bitmapCache.put(number, sf);
            }
        }
        return bitmap;
    }

    /**
     * scale Bitmap
     *
     */
    private Bitmap scaleBitmap(Bitmap b, float scale) {
        int w = b.getWidth();
        int h = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // createBitmap with the scale matrix and filtering returns a new bitmap of w·scale by
        // h·scale; a 100 px digit at scale 1.5 becomes 150 px.
        b = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
        return b;
    }

}
