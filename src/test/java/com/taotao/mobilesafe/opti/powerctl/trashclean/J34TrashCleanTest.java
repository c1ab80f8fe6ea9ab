package com.taotao.mobilesafe.opti.powerctl.trashclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J34: the trash screen scans storage, the user drops a category, the rest is deleted, the result page shows. */
@RunWith(RobolectricTestRunner.class)
public class J34TrashCleanTest {

    static File file(File dir, String path, int bytes) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    @Test
    public void scanThenCleanDeletesTheSelectedTrashOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File leftover = file(root, "Android/data/com.example.gone/files/f.dat", 5);
        File apk = file(root, "Download/broken.apk", 3);
        File photo = file(root, "DCIM/photo.jpg", 9);
        File log = file(root, "x.log", 8);

        final TrashCleanActivity activity = Robolectric.buildActivity(TrashCleanActivity.class).setup().get();
        final View clear = activity.findViewById(R.id.btn_clear);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return clear.getVisibility() == View.VISIBLE;
            }
        });
        // groups: leftovers, APKs, big files; untick the APK group
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        View apkGroup = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        apkGroup.findViewById(R.id.group_title_checked).performClick();

        clear.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE;
            }
        });

        assertFalse(leftover.exists());
        assertTrue(apk.exists());
        assertTrue(photo.exists());
        assertTrue(log.exists());
        assertEquals(activity.getString(R.string.clear_result_title_size, "5B"),
                ((TextView) activity.findViewById(R.id.big_clean_result_size_view)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result_fragment)
                instanceof OptimizeResultFragment);
    }
}
