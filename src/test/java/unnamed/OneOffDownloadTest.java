package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taotao.mobilesafe.service.DownloadService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * a one-off download behind a progress dialog, opened for install when done; and the
 * install-confirm dialog that hands the cooling tool to the download service.
 */
@RunWith(RobolectricTestRunner.class)
public class OneOffDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] tool = new byte[96 * 1024];
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        new Random(37).nextBytes(tool);
        Uri toolUrl = Uri.parse(DownloadService.TOOL_URL);
        server = DownloadTestSupport.serve(tmp.newFolder("data"), toolUrl.getHost() + toolUrl.getPath(), tool);
        DownloadTestSupport.wifiAndStorage(app);
        DownloadTestSupport.restartDownloads(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerHosts.SETTING);
    }

    @Test
    public void downloadShowsItsProgressThenOpensTheInstaller() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        server.setBytesPerSecond(48 * 1024);
        final File target = new File(tmp.getRoot(), "tools/cooling.apk");
        FileDownloader downloader = new FileDownloader(activity, DownloadService.TOOL_URL, "cooling", true, true, target.getPath());
        downloader.setDialogTitle("降温工具下载中");
        downloader.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(downloader.isDialogShowing());
        assertEquals("降温工具下载中", ((TextView) dialog.findViewById(R.id.dialog_factory_msg)).getText().toString());

        final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.downloadprogress);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getProgress() > 0 && bar.getProgress() < 100;
            }
        });
        assertEquals(bar.getProgress() + "%", ((TextView) dialog.findViewById(R.id.progress_desc)).getText().toString());

        Intent install = StandInServerRule.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertFalse(downloader.isDialogShowing());
        assertArrayEquals(tool, Files.readAllBytes(target.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(target), install.getData());
    }

    @Test
    public void cancellingTheProgressDialogStopsAndDeletesTheDownload() throws Exception {
        server.setBytesPerSecond(16 * 1024);
        final File target = new File(tmp.getRoot(), "tools/cooling.apk");
        FileDownloader downloader = new FileDownloader(activity, DownloadService.TOOL_URL, "cooling", true, true, target.getPath());
        downloader.start();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target.length() > 0;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !target.exists();
            }
        });
        assertFalse(downloader.isDialogShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installConfirmOnWifiHandsTheToolToTheDownloadService() throws Exception {
        new InstallConfirmDialog(activity, R.string.lds_dialog_title, R.string.lds_dialog_cooling_msg).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        DownloadTask task = StandInServerRule.waitFor(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = DownloadTaskManager.getTask(DownloadService.TOOL_PACKAGE);
                return task != null && task.getStatusCode() == 200 && !task.running.get() ? task : null;
            }
        });
        assertArrayEquals(tool, Files.readAllBytes(new File(task.getEtag()).toPath()));
    }

    @Test
    public void installConfirmOnMobileDataAsksAgainFirst() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        // the bar shows install and cancel, and cancel closes the dialog
        InstallConfirmDialog cancelled = new InstallConfirmDialog(activity, R.string.lds_dialog_title, R.string.lds_dialog_cooling_msg);
        cancelled.show();
        assertFalse(cancelled.findViewById(R.id.btn_right).isShown());
        cancelled.findViewById(R.id.btn_middle).performClick();
        assertFalse(cancelled.isShowing());

        new InstallConfirmDialog(activity, R.string.lds_dialog_title, R.string.lds_dialog_cooling_msg).show();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_left).performClick();
        assertEquals(null, shadowOf(app).getNextStartedService());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning != confirm && warning.isShowing());
        assertTrue(warning.findViewById(R.id.btn_middle).isShown());
        warning.findViewById(R.id.btn_left).performClick();
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
