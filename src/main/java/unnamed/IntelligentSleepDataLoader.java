/*
 * Serves the sleep-data binder interface from this process. On construction it loads four package
 * lists from JSON entries inside a bundled zip asset, reads the stored sleep records and, on first
 * run or an older data version, rebuilds records for white-listed packages. Loading happens in
 * LoadHandler's message 0, while the constructor polls loadState until it reaches 2, so an
 * instance is handed out only after every list field is set. Sleep entries and home packages are
 * queried again on each call, and the enabled flag is static and kept only in memory.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taotao.antivirus.autostart.IntelligentSleepProviderBD;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

public class IntelligentSleepDataLoader
        extends IntelligentSleepData.Stub
{
    private static final Object LOCK = new Object();
    /**
     * Static, so every instance shares one flag; it starts false in each new process.
     */
    private static boolean enabled = false;
    private List<String> blackList;
    private List<AppSleepEntry> entries;
    private LoadHandler loadHandler;
    /**
     * Holds 0 for not started, 1 for loading and 2 for loaded. It is volatile so the polling
     * constructor sees the handler's writes, and because the list fields are assigned before the
     * final write of 2, a reader that sees 2 also sees those lists.
     */
    private volatile int loadState;
    private List<String> sleepVideoWhiteList;
    private List<String> sleepWhiteList;
    private List<String> whiteList;

    public IntelligentSleepDataLoader()
    {
        this.loadState = 0;
        this.loadHandler = new LoadHandler(0, 60000L, "intelligent_load");
        // Block until the handler has finished loading the data.
        synchronized (LOCK)
        {
            // Polls every 100 ms: while the state is still 0 it sends message 0 again, during
            // state 1 it only waits, and at 2 it returns. An interrupt only ends one wait early,
            // and the loop then continues.
            for (;;)
            {
                int state = getLoadState();
                if (state == 2) {
                    return;
                }
                if (state == 0) {
                    this.loadHandler.sendMessage(0);
                }
                try
                {
                    LOCK.wait(100L);
                }
                catch (InterruptedException e) {}
            }
        }
    }

    private int getLoadState()
    {
        return this.loadState;
    }

    /**
     * Lists the packages of activities that handle MAIN with category HOME; flag 65536 is
     * PackageManager.MATCH_DEFAULT_ONLY. One item is added per resolved activity, so a package
     * with two home activities appears twice, and nothing is cached.
     */
    private List<String> queryHomePackages()
    {
        List<String> packages = new ArrayList<String>();
        PackageManager packageManager = BatteryDoctorApplication.getContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 65536);
        if (resolveInfos != null)
        {
            for (ResolveInfo info : resolveInfos)
            {
                packages.add(info.activityInfo.packageName);
                System.out.println(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /**
     * Returns the UTF-8 text of one named entry of the asset archive after passing its bytes
     * through a zlib inflater in readInflated.
     */
    private String readEntry(String entryName)
            throws IOException
    {
        InputStream inputStream = openEntryStream(entryName);
        try
        {
            return new String(readInflated((ZipInputStream)inputStream), "UTF-8");
        }
        finally
        {
            inputStream.close();
        }
    }

    /**
     * Opens the asset archive and advances its ZipInputStream to the entry with exactly this name,
     * skipping entries whose name is empty or contains "../"; the returned stream is positioned at
     * that entry's data. It returns null when no entry matches or when any exception occurs.
     */
    private InputStream openEntryStream(String entryName)
    {
        try
        {
            BufferedInputStream bufferedStream = new BufferedInputStream(AssetFileReader.openStream(BatteryDoctorApplication.getContext(), "av_ism.dat"));
            ZipInputStream zipStream = new ZipInputStream(bufferedStream);
            String name;
            do
            {
                ZipEntry zipEntry = zipStream.getNextEntry();
                if (zipEntry == null) {
                    return null;
                }
                name = zipEntry.getName();
            } while ((TextUtils.isEmpty(name)) || (name.contains("../")) || (!name.equals(entryName)));
            return zipStream;
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * Reads the current zip entry through an InflaterInputStream, so the entry's data must itself
     * be zlib-compressed; a null stream yields an empty array. Closing the inflater also closes
     * the zip stream beneath it.
     */
    private final byte[] readInflated(ZipInputStream zipStream)
            throws IOException
    {
        if (zipStream == null) {
            return new byte[0];
        }
        InflaterInputStream inflaterStream = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            inflaterStream = new InflaterInputStream(zipStream);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes
            // can arrive as 1024, 1024 and 452.
            for (;;)
            {
                int read = inflaterStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        }
        finally
        {
            if (inflaterStream != null) {
                inflaterStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Queries the provider on every call, so the result reflects records changed after loading.
     */
    public List<AppSleepEntry> getSleepEntries()
    {
        return IntelligentSleepProviderBD.queryAll();
    }

    public List<String> getBlackList()
    {
        return this.blackList;
    }

    /**
     * Resolved again on every call, so a newly installed launcher shows up without a reload.
     */
    public List<String> getHomePackages()
    {
        return queryHomePackages();
    }

    public List<String> getSleepVideoWhiteList()
    {
        return this.sleepVideoWhiteList;
    }

    public List<String> getSleepWhiteList()
    {
        return this.sleepWhiteList;
    }

    public List<String> getWhiteList()
    {
        return this.whiteList;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        IntelligentSleepDataLoader.enabled = enabled;
    }

    class LoadHandler
            extends WorkerHandler
    {
        protected LoadHandler(int mode, long timeoutMillis, String threadName)
        {
            super(mode, timeoutMillis, threadName);
        }

        /**
         * Only message 0 does any work. It builds all lists in locals and assigns the fields at
         * the end, so the constructor never returns with a half-filled list.
         */
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                default:
                    return false;
                case 0:
                    // A repeat of message 0 after loading has finished returns at once, so the
                    // constructor's extra sends do not cause a second load.
                    if (IntelligentSleepDataLoader.this.loadState == 2) {
                        return true;
                    }
                    IntelligentSleepDataLoader.this.loadState = 1;
                    List<String> loadedBlackList = new ArrayList<String>();
                    List<String> loadedWhiteList = new ArrayList<String>();
                    List<String> loadedSleepWhiteList = new ArrayList<String>();
                    List<String> loadedSleepVideoWhiteList = new ArrayList<String>();
                    List<AppSleepEntry> loadedEntries = new ArrayList<AppSleepEntry>();
                    try
                    {
                        // Each of the four lists is read in its own try block, so a missing or
                        // malformed entry leaves only that list empty or partly filled and does
                        // not stop the others.
                        String content = IntelligentSleepDataLoader.this.readEntry("ibl.dat");
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            loadedBlackList.add(array.getString(i));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        String content = IntelligentSleepDataLoader.this.readEntry("iuwl.dat");
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            loadedWhiteList.add(array.getString(i));
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("IntelligentSleepDataLoader", "white list exception : ", e);
                    }
                    try
                    {
                        String content = IntelligentSleepDataLoader.this.readEntry("iswl.dat");
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            loadedSleepWhiteList.add(array.getString(i));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        String content = IntelligentSleepDataLoader.this.readEntry("iswvl.dat");
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            loadedSleepVideoWhiteList.add(array.getString(i));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        // If this query throws, the entries stay as the empty list created above.
                        loadedEntries = IntelligentSleepProviderBD.queryAll();
                    }
                    catch (Exception e) {}
                    // On first load or an older data version, rebuild the white-list records.
                    if ((DefaultPrefs.getInstance().getBoolean("preference_intelligentsleep_need_reload_data", true)) || (DefaultPrefs.getInstance().getInt("preference_intelligentsleep_need_reload_version", 0) < 3))
                    {
                        // Clears the records removed by deleteByUserForce(2) so they are rebuilt
                        // from the current white list, then re-reads the records so the membership
                        // check below sees what remains.
                        IntelligentSleepProviderBD.deleteByUserForce(2);
                        try
                        {
                            loadedEntries = IntelligentSleepProviderBD.queryAll();
                        }
                        catch (Exception e) {}
                        // Example: with white list [a, b] and a record already present for a, only
                        // b is inserted. loadedEntries is not re-read inside the loop, so a
                        // package listed twice is passed to insertRecord twice.
                        for (String packageName : loadedWhiteList)
                        {
                            boolean missing = true;
                            for (AppSleepEntry entry : loadedEntries)
                            {
                                if (entry.packageName.equals(packageName)) {
                                    missing = false;
                                }
                            }
                            if (missing) {
                                IntelligentSleepProviderBD.insertRecord(packageName, 0, 2, 0L);
                            }
                        }
                        // Both preferences are written after the inserts, so a run that stops
                        // before this point repeats the rebuild next time; once the flag is false
                        // and version 3 is stored, the block is skipped.
                        DefaultPrefs.getInstance().putBoolean("preference_intelligentsleep_need_reload_data", false);
                        try
                        {
                            loadedEntries = IntelligentSleepProviderBD.queryAll();
                        }
                        catch (Exception e) {}
                        DefaultPrefs.getInstance().putInt("preference_intelligentsleep_need_reload_version", 3);
                    }
                    IntelligentSleepDataLoader.this.entries = loadedEntries;
                    IntelligentSleepDataLoader.this.whiteList = loadedWhiteList;
                    IntelligentSleepDataLoader.this.sleepWhiteList = loadedSleepWhiteList;
                    IntelligentSleepDataLoader.this.sleepVideoWhiteList = loadedSleepVideoWhiteList;
                    IntelligentSleepDataLoader.this.blackList = loadedBlackList;
                    // Must stay the last write, because the constructor returns as soon as it
                    // reads 2.
                    IntelligentSleepDataLoader.this.loadState = 2;
                    return false;
            }
        }
    }
}
