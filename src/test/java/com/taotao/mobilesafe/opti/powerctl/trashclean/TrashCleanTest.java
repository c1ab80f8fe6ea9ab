package com.taotao.mobilesafe.opti.powerctl.trashclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.StandInServerRule;
import unnamed.TrashCleanerTest;

/** the trash screen scans storage, the user drops a category, the rest is deleted, the result page shows. */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanTest {



    @Test
    public void scanThenCleanDeletesTheSelectedTrashOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File leftover = TrashCleanerTest.file(root, "Android/data/com.example.gone/files/f.dat", 5);
        File apk = TrashCleanerTest.file(root, "Download/broken.apk", 3);
        File photo = TrashCleanerTest.file(root, "DCIM/photo.jpg", 9);
        File log = TrashCleanerTest.file(root, "x.log", 8);

        final TrashCleanActivity activity = Robolectric.buildActivity(TrashCleanActivity.class).setup().get();
        final View clear = activity.findViewById(R.id.btn_clear);
        StandInServerRule.waitFor(new Callable<Boolean>() {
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
        StandInServerRule.waitFor(new Callable<Boolean>() {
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

    /** The clean ends after the user has left the screen and its state was saved. */
    @Test
    public void cleanEndingAfterTheStateIsSavedStillShowsTheResult() throws Exception {
        File leftover = TrashCleanerTest.file(Environment.getExternalStorageDirectory(),
                "Android/data/com.example.gone/files/f.dat", 5);
        ActivityController<TrashCleanActivity> controller = Robolectric.buildActivity(TrashCleanActivity.class).setup();
        final TrashCleanActivity activity = controller.get();
        final View clear = activity.findViewById(R.id.btn_clear);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clear.getVisibility() == View.VISIBLE;
            }
        });
        clear.performClick();
        controller.pause().saveInstanceState(new Bundle()).stop();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(leftover.exists());
    }
}
