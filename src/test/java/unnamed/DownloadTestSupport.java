package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Test helpers for the download jobs: a device on Wi-Fi with mounted storage, a download manager
 * started afresh for each app instance (its state is static), and a stand-in server over a folder.
 */
public class DownloadTestSupport {

    public static void wifiAndStorage(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /**
     * Forgets the loaded tasks and the open database, then runs DownloadTaskManager.init as an
     * app start does: the tasks come back from new_downloads.db.
     */
    public static void restartDownloads(Context context) throws Exception {
        for (String name : new String[] {"appContext", "tasks", "pendingTasks", "idCounter"}) {
            Field field = DownloadTaskManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field db = DownloadResDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        DownloadTaskManager.pendingRunnables.clear();
        DownloadTaskManager.init(context);
    }

    /** A server over a fresh folder holding one file at host/path. */
    public static StandInServer serve(File dataDir, String hostAndPath, byte[] content) throws IOException {
        File file = new File(dataDir, hostAndPath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        StandInServer server = new StandInServer(dataDir);
        server.start(0);
        System.setProperty(ServerHosts.SETTING, server.baseUrl());
        return server;
    }
}
