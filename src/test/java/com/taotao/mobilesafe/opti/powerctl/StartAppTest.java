package com.taotao.mobilesafe.opti.powerctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user does: the launcher opens the splash, the user grants what it asks, the
 * splash hands over to the main screen. Prints what each of the four tabs shows and writes a
 * picture of each under target/ (start-tab0.png .. start-tab3.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartAppTest {

    /** Grants everything the manifest asks for, as a user tapping "allow" would. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The battery state a phone always holds (sticky): level %, tenths of a degree, mV, plug. */
    public static void battery(int level, int temperature, int voltage, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level).putExtra("scale", 100).putExtra("temperature", temperature)
                .putExtra("voltage", voltage).putExtra("plugged", plugged).putExtra("technology", "Li-ion")
                .putExtra("status", plugged != 0 ? 2 : 3).putExtra("health", 2);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** Runs the launcher activity until it starts the main screen; returns that intent. */
    public static Intent runSplash(Intent launch, int level, int temperature, int plugged) throws Exception {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // the system runs the services the splash starts
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        // after the services registered (a device delivers sticky broadcasts after registerReceiver returns)
        battery(level, temperature, 4100, plugged);
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        return next;
    }

    public static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return main;
    }

    /** Starts the app from the launcher with the battery as given and returns the main screen. */
    public static MainActivity launchApp(int level, int temperature, int plugged) throws Exception {
        return startMain(runSplash(new Intent(Intent.ACTION_MAIN), level, temperature, plugged));
    }

    /** Shows tab {@code index} as a tap on its title does. */
    public static void showTab(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Lets {@code millis} of screen time pass, drawing frames as a device does (scrollers advance while drawing). */
    public static void frames(Activity activity, int millis) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
            Thread.sleep(1); // background tasks post their results meanwhile
        }
    }

    /** A finger tap on the middle of {@code view}, through the window (whatever lies on top gets it first). */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void splashHandsOverToTheMainScreenWithFourTabs() throws Exception {
        Intent next = runSplash(new Intent(Intent.ACTION_MAIN), 64, 312, 0);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = startMain(next);

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Fragment page = ((MainActivity.MainAdapter) pager.getAdapter()).getItem(tab);
            List<String> texts = new ArrayList<>();
            collectTexts(main.findViewById(R.id.main_title_bar), texts);
            collectTexts(page.getView(), texts);
            System.out.println("Tab " + (tab + 1) + " [" + pager.getAdapter().getPageTitle(tab) + "]: " + texts);
            writePng(main, new File("target/start-tab" + tab + ".png"));
        }
    }
}
