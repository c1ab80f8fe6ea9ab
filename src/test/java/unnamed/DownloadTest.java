package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.tool.DownloadManagerActivity;
import com.taotao.powersave.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * a package downloaded from the stand-in server, paused, found again after a restart,
 * resumed from the download manager, and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String PKG = "com.example.blockgame";
    private static final String URL = "http://apps.example/files/blockgame.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private byte[] apk = new byte[256 * 1024];

    @Before
    public void setUp() throws Exception {
        new Random(35).nextBytes(apk);
        server = DownloadTestSupport.serve(tmp.newFolder("data"), "apps.example/files/blockgame.apk", apk);
        DownloadTestSupport.wifiAndStorage(app);
        DownloadTestSupport.restartDownloads(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerHosts.SETTING);
    }

    private static DownloadInfo request(String pkg, String url, long size) {
        DownloadInfo info = new DownloadInfo();
        info.setMd5("方块消除");
        info.setPackageName(pkg);
        info.setUrl(url);
        info.setExpectedSize(size);
        return info;
    }

    private static Callable<Boolean> status(final String pkg, final int code) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask task = DownloadTaskManager.getTask(pkg);
                return task != null && task.getStatusCode() == code && !task.running.get();
            }
        };
    }

    @Test
    public void downloadPausesResumesAfterRestartAndInstalls() throws Exception {
        server.setBytesPerSecond(64 * 1024);
        DownloadTaskManager.startDownload(request(PKG, URL, apk.length), true, true);
        final DownloadTask running = StandInServerRule.waitFor(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = DownloadTaskManager.getTask(PKG);
                return task != null && new File(task.getEtag()).length() > 0 ? task : null;
            }
        });
        DownloadTaskManager.pauseTask(PKG);
        StandInServerRule.waitFor(status(PKG, 193));
        File file = new File(running.getEtag());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Example_Download/" + PKG + ".apk"), file);
        long partial = file.length();
        assertTrue(partial > 0 && partial < apk.length);

        DownloadTestSupport.restartDownloads(app);
        DownloadTask loaded = DownloadTaskManager.getTask(PKG);
        assertEquals(193, loaded.getStatusCode());
        assertEquals(file.getPath(), loaded.getEtag());

        server.setBytesPerSecond(0);
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.download_manager_list);
        View row = list.getAdapter().getView(0, null, list);
        Button button = (Button) row.findViewById(R.id.item_btn);
        assertEquals(app.getString(R.string.download_continue), button.getText().toString());
        button.performClick();
        StandInServerRule.waitFor(status(PKG, 200));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.task_classification);
        assertEquals(app.getString(R.string.download_history, 1), header.getText().toString());

        Intent install = StandInServerRule.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + file.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aSilentRequestDownloadsOutsideTheList() throws Exception {
        StartAppTest.battery(50, 300, 4100, 0); // on Wi-Fi with battery to spare, a silent download runs
        DownloadInfo info = request(PKG, URL, apk.length);
        info.setSilent(true);
        DownloadTaskManager.startDownload(info, true, true);
        final File file = new File(Environment.getExternalStorageDirectory(), "Example_Download/" + PKG + ".apk");
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.length() == apk.length;
            }
        });
        assertNull(DownloadTaskManager.getTask(PKG));
    }

    @Test
    public void removingOneDownloadKeepsTheOthersRecorded() throws Exception {
        DownloadTaskManager.startDownload(request(PKG, URL, apk.length), true, true);
        DownloadTaskManager.startDownload(request("com.example.other", URL, apk.length), true, true);
        StandInServerRule.waitFor(status(PKG, 200));
        StandInServerRule.waitFor(status("com.example.other", 200));
        DownloadTaskManager.removeTask(PKG, true);

        DownloadTestSupport.restartDownloads(app);
        assertNull(DownloadTaskManager.getTask(PKG));
        DownloadTask other = DownloadTaskManager.getTask("com.example.other");
        assertNotNull(other);
        assertEquals(200, other.getStatusCode());
    }

    @Test
    public void deletingARunningDownloadStopsItAndDeletesThePartialFile() throws Exception {
        server.setBytesPerSecond(32 * 1024);
        DownloadTaskManager.startDownload(request(PKG, URL, apk.length), true, true);
        final DownloadTask task = StandInServerRule.waitFor(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = DownloadTaskManager.getTask(PKG);
                return task != null && new File(task.getEtag()).length() > 0 ? task : null;
            }
        });
        final File file = new File(task.getEtag());
        DownloadTaskManager.removeTask(PKG, true);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !task.running.get();
            }
        });
        assertEquals(490, task.getStatusCode());
        assertTrue(!file.exists());
        assertNull(DownloadTaskManager.getTask(PKG));
    }

    @Test
    public void aFileFailingItsSignatureCheckIsDeletedNotInstalled() throws Exception {
        DownloadInfo info = request(PKG, URL, apk.length);
        info.setSignature("0123456789ABCDEF0123456789ABCDEF");
        DownloadTaskManager.startDownload(info, true, true);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadTaskManager.getTask(PKG) == null;
            }
        });
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.signature_md5_not_equal), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "Example_Download/" + PKG + ".apk").exists());
    }

    @Test
    public void aPackageWhoseNameHasNoDotIsStoredUnderThatName() throws Exception {
        // a .3pk package (not handled as an APK) whose stored name, the title, has no dot
        Files.write(new File(tmp.getRoot(), "data/apps.example/files/blockgame.3pk").toPath(), apk);
        DownloadTaskManager.startDownload(request(PKG, "http://apps.example/files/blockgame.3pk", apk.length), true, true);
        DownloadTask task = StandInServerRule.waitFor(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = DownloadTaskManager.getTask(PKG);
                return task != null && task.getStatusCode() >= 200 && !task.running.get() ? task : null;
            }
        });
        assertEquals(200, task.getStatusCode());
        assertEquals("方块消除", new File(task.getEtag()).getName());
        assertArrayEquals(apk, Files.readAllBytes(new File(task.getEtag()).toPath()));
    }
}
