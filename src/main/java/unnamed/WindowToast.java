/*
 * Shows a view as an overlay window for a set time without taking focus or touches, like a toast
 * that does not block input. The builder-style setters adjust the layout before show(). show()
 * posts the attach after delay and the detach after delay plus duration, both on a main-looper
 * handler, so every window change runs on the main thread. attachedView records what is currently
 * added, so attach and detach do not add or remove the same view twice.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 一个无阻塞的Dialog
 */
public class WindowToast {

    /**
     * The handler is bound to the main looper, so show and hide can be called from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int duration = 2000;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    private View attachedView;
    private int delay;
    private int gravity = Gravity.BOTTOM;
    private int xOffset = 0;
    private int yOffset = 0;
    private float verticalMargin = 0;
    private float horizontalMargin = 0;

    /**
     * The constructor is private, so instances are made through create.
     */
    private WindowToast(Context context, View contentView, int duration) {
        init(context, contentView, duration);
    }

    public static WindowToast create(Context context, View contentView, int duration) {
        return new WindowToast(context, contentView, duration);
    }

    private void init(Context context, View contentView, int duration) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The overlay keeps the screen on and takes neither focus nor touches, so input goes to
        // the windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // KitKat and later use TYPE_TOAST; older versions fall back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.setTitle("Toast");
        // The WindowManager comes from the application context, so the overlay is not tied to the
        // calling activity.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.contentView = contentView;
        this.duration = duration;
    }

    public WindowToast setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /**
     * setFlags replaces the whole flag set, including the not-focusable and not-touchable flags
     * set in init.
     */
    public WindowToast setFlags(int flags) {
        layoutParams.flags = flags;
        return this;
    }

    /**
     * These values are copied into layoutParams only when attach runs, so a change after attaching
     * takes effect on the next attach.
     */
    public WindowToast setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public WindowToast setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        return this;
    }

    /**
     * For example, a delay of 300 and a duration of 2000 attach the view at 300 ms and detach it
     * at 2300 ms. A duration of 0 or less leaves the view up until hide is called.
     */
    public WindowToast show() {
        handler.postDelayed(showRunnable, delay);
        if (duration > 0) {
            handler.postDelayed(hideRunnable, duration + delay);
        }
        return this;
    }

    /**
     * hide posts a detach at once but leaves delayed posts in the queue. A show that is still
     * pending will attach the view later.
     */
    public WindowToast hide() {
        handler.post(hideRunnable);
        return this;
    }


    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            WindowToast.this.attach();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            WindowToast.this.detach();
        }
    };

    private void attach() {
        try {
            // If this view is already attached, nothing happens. Otherwise any previously attached
            // view is removed first.
            if (attachedView != contentView) {
                detach();
                attachedView = contentView;
                layoutParams.gravity = gravity;
                layoutParams.x = xOffset;
                layoutParams.y = yOffset;
                layoutParams.verticalMargin = verticalMargin;
                layoutParams.horizontalMargin = horizontalMargin;
                windowManager.addView(attachedView, layoutParams);
            }
        } catch (Exception e) {
            // If addView throws, attachedView is cleared, so a later attach tries again.
            attachedView = null;
        }
    }

    private void detach() {
        try {
            // Removal happens only while the view still has a parent, which means it is actually
            // in a window.
            if (attachedView != null && attachedView.getParent() != null) {
                windowManager.removeView(attachedView);
                attachedView = null;
            }
        } catch (Exception e) {
        }
    }
}
