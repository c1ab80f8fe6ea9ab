package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class F2ScratchTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void pop() throws Exception {
        ImageLoader.with(BatteryDoctorApplication.getContext()).load("http://www.cms.example/pop/icon.png").into(new ImageTarget() {
            public void onBitmapLoaded(Bitmap b, ImageLoader.LoadedFrom f) { System.out.println("DBG loaded " + b); }
            public void onBitmapFailed(Drawable d) { System.out.println("DBG failed"); }
            public void onPrepareLoad(Drawable d) { System.out.println("DBG prepare"); }
        });
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("Picasso") && !e.getKey().getName().contains("Dispatcher") && !e.getKey().getName().contains("Stats")) {
                System.out.println("DBG thread " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) System.out.println("DBG    " + el);
            }
        }
    }
}
