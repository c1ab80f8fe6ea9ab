package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Walks shared storage and sorts what it finds into trash categories by type code: 32 app caches
 * (321), 33 leftovers of uninstalled apps, 34 APK files (dataType 1 duplicate, 2 damaged, 3 older
 * than installed, 4 installed, 5 not installed, 6 backup), 35 big files and 36 system trash (361
 * temp, 362 thumbnails, 363 logs, 364 LOST.DIR, 365 empty folders, 369 .bak; each one entry whose
 * bundle "subList" holds the files). Categories 32 and 36 follow the ScannerSdk options. Keeps the
 * selection and sizes, and deletes the selected entries on clean().
 */
public class TrashCleaner {

    static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    private final Context context;
    private final List<ScanObserver> observers = new ArrayList<ScanObserver>();
    private final List<Handler> handlers = new ArrayList<Handler>();
    private final List<TrashClearCategory> categories = new ArrayList<TrashClearCategory>();
    private final Set<String> seenApks = new HashSet<String>();
    private Set<String> installed = new HashSet<String>();
    private File root;
    private long scannedBytes;
    private long trashBytes;
    private volatile boolean scanCancelled;
    private volatile boolean scanFinished;
    private volatile boolean cleanStopped;
    private volatile boolean cleanFinished = true;

    public TrashCleaner(Context context) {
        this.context = context;
    }

    /**
     * Events go to the observer on the given handler's thread, or on the scanning thread when the
     * handler is null.
     */
    public void addListener(ScanObserver observer, Handler handler) {
        observers.add(observer);
        handlers.add(handler);
    }

    /**
     * Scans below root (shared storage when null) down to maxDepth folder levels, and returns when
     * the walk is done or cancelled.
     */
    public void startScan(int maxDepth, File root) {
        scanCancelled = false;
        scanFinished = false;
        scannedBytes = 0;
        trashBytes = 0;
        seenApks.clear();
        this.root = root != null ? root : Environment.getExternalStorageDirectory();
        PackageManager pm = context.getPackageManager();
        installed = new HashSet<String>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            installed.add(info.packageName);
        }
        ScannerSdk sdk = ScannerSdk.getInstance(context);
        synchronized (categories) {
            categories.clear();
            if (sdk.isEnabled("scan_file_cache")) {
                categories.add(new TrashClearCategory(32));
            }
            categories.add(new TrashClearCategory(33));
            categories.add(new TrashClearCategory(34));
            categories.add(new TrashClearCategory(35));
            if (sdk.isEnabled("scan_system_trash")) {
                categories.add(new TrashClearCategory(36));
            }
        }
        dispatch(0, null);
        if (this.root != null) {
            walk(this.root, 0, maxDepth);
        }
        recalculate();
    }

    /** Marks the scan done and tells the listeners. */
    public void finishScan() {
        scanFinished = true;
        dispatch(2, null);
    }

    public void cancelScan() {
        scanCancelled = true;
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    public List<TrashClearCategory> getCategories() {
        synchronized (categories) {
            return new ArrayList<TrashClearCategory>(categories);
        }
    }

    public void selectCategory(TrashClearCategory category) {
        setCategorySelected(category, true);
    }

    /** Selects all of the category unless all of it is selected already; then clears it. */
    public void toggleCategory(TrashClearCategory category) {
        recalculate();
        setCategorySelected(category, !(category.size > 0 && category.selectedSize == category.size));
    }

    /** Flips one entry; a group takes its entries along, and an entry's group follows them. */
    public void toggleInfo(TrashInfo info) {
        boolean selected = !info.isSelected;
        setSelected(info, selected);
        for (TrashClearCategory category : getCategories()) {
            for (TrashInfo item : category.trashInfoList) {
                List<TrashInfo> subs = subList(item);
                if (subs != null && subs.contains(info)) {
                    boolean all = true;
                    for (TrashInfo sub : subs) {
                        all &= sub.isSelected;
                    }
                    item.isSelected = all;
                }
            }
        }
        recalculate();
    }

    public TrashSummary getSummary() {
        recalculate();
        TrashSummary summary = new TrashSummary();
        for (TrashClearCategory category : getCategories()) {
            summary.totalSize += category.size;
            summary.selectedSize += category.selectedSize;
        }
        return summary;
    }

    /** Sums the sizes of every category and group again from their entries. */
    public void recalculate() {
        for (TrashClearCategory category : getCategories()) {
            long size = 0;
            long selected = 0;
            for (TrashInfo item : category.trashInfoList) {
                List<TrashInfo> subs = subList(item);
                long itemSelected = 0;
                if (subs != null) {
                    item.size = 0;
                    for (TrashInfo sub : subs) {
                        item.size += sub.size;
                        itemSelected += sub.isSelected ? sub.size : 0;
                    }
                }
                size += item.size;
                selected += item.isSelected ? item.size : itemSelected;
            }
            category.size = size;
            category.selectedSize = selected;
        }
    }

    /**
     * Deletes every selected entry (a selected group with all its files, else its selected files)
     * and drops what is gone from the lists.
     */
    public void clean() {
        cleanFinished = false;
        cleanStopped = false;
        for (TrashClearCategory category : getCategories()) {
            Iterator<TrashInfo> items = category.trashInfoList.iterator();
            while (items.hasNext() && !cleanStopped) {
                TrashInfo item = items.next();
                List<TrashInfo> subs = subList(item);
                if (subs != null) {
                    Iterator<TrashInfo> it = subs.iterator();
                    while (it.hasNext() && !cleanStopped) {
                        TrashInfo sub = it.next();
                        if ((item.isSelected || sub.isSelected) && delete(sub.path)) {
                            it.remove();
                        }
                    }
                    if (subs.isEmpty()) {
                        items.remove();
                    }
                } else if (item.isSelected && delete(item.path)) {
                    items.remove();
                }
            }
        }
        recalculate();
        cleanFinished = true;
    }

    public boolean isCleanFinished() {
        return cleanFinished;
    }

    public void stopClean() {
        cleanStopped = true;
    }

    private static boolean delete(String path) {
        return path != null && FileUtils2.deleteRecursively(new File(path));
    }

    private void setCategorySelected(TrashClearCategory category, boolean selected) {
        for (TrashInfo item : category.trashInfoList) {
            setSelected(item, selected);
        }
        recalculate();
    }

    private static void setSelected(TrashInfo info, boolean selected) {
        info.isSelected = selected;
        List<TrashInfo> subs = subList(info);
        if (subs != null) {
            for (TrashInfo sub : subs) {
                sub.isSelected = selected;
            }
        }
    }

    private static List<TrashInfo> subList(TrashInfo info) {
        return info.bundle == null ? null : info.bundle.<TrashInfo>getParcelableArrayList("subList");
    }

    private void walk(File dir, int depth, int maxDepth) {
        File[] children = dir.listFiles();
        if (children == null || scanCancelled) {
            return;
        }
        if (children.length == 0 && depth > 0) {
            addToGroup(365, dir, 0);
            return;
        }
        File parent = dir.getParentFile();
        boolean appDirs = parent != null && parent.getParentFile() != null && root.equals(parent.getParentFile())
                && "Android".equals(parent.getName()) && (dir.getName().equals("data") || dir.getName().equals("obb"));
        for (File file : children) {
            if (scanCancelled) {
                return;
            }
            String name = file.getName();
            String lower = name.toLowerCase(Locale.US);
            if (file.isDirectory()) {
                if (appDirs) {
                    scanAppDir(file);
                } else if (name.equals("LOST.DIR")) {
                    addGroupFiles(364, file);
                } else if (name.equals(".thumbnails")) {
                    addGroupFiles(362, file);
                } else if (depth + 1 < maxDepth) {
                    walk(file, depth + 1, maxDepth);
                }
                continue;
            }
            long length = file.length();
            scannedBytes += length;
            if (lower.endsWith(".apk")) {
                addApk(file);
            } else if (lower.endsWith(".tmp") || lower.endsWith(".temp")) {
                addToGroup(361, file, length);
            } else if (lower.endsWith(".log")) {
                addToGroup(363, file, length);
            } else if (lower.endsWith(".bak")) {
                addToGroup(369, file, length);
            } else if (length >= BIG_FILE_SIZE) {
                TrashInfo info = newInfo(35, file, length);
                info.desc = name;
                add(35, info);
            }
        }
    }

    /** A folder under Android/data or Android/obb, named for its package. */
    private void scanAppDir(File dir) {
        String pkg = dir.getName();
        if (!installed.contains(pkg)) {
            TrashInfo info = newInfo(33, dir, DirectorySizeUtil.getDirectorySize(dir.getPath()));
            info.packageName = pkg;
            info.desc = pkg;
            add(33, info);
        } else {
            File cache = new File(dir, "cache");
            long size = DirectorySizeUtil.getDirectorySize(cache.getPath());
            if (size > 0) {
                TrashInfo info = newInfo(321, cache, size);
                info.packageName = pkg;
                info.desc = TrashDisplayUtils.getAppLabel(pkg, context.getPackageManager());
                add(32, info);
            }
        }
    }

    private void addApk(File file) {
        TrashInfo info = newInfo(34, file, file.length());
        info.desc = file.getName();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (archive == null) {
            info.dataType = 2;
        } else {
            ApplicationInfo ai = archive.applicationInfo;
            info.packageName = archive.packageName;
            info.bundle.putString("apkVersionName", archive.versionName);
            if (ai != null) {
                ai.sourceDir = file.getPath();
                ai.publicSourceDir = file.getPath();
                info.bundle.putInt("apkIconID", ai.icon);
                info.desc = String.valueOf(ai.loadLabel(pm));
            }
            if (!seenApks.add(archive.packageName + ":" + archive.versionCode)) {
                info.dataType = 1;
            } else if (file.getPath().toLowerCase(Locale.US).contains("backup")) {
                info.dataType = 6;
            } else {
                try {
                    PackageInfo current = pm.getPackageInfo(archive.packageName, 0);
                    info.dataType = current.versionCode > archive.versionCode ? 3 : 4;
                } catch (PackageManager.NameNotFoundException e) {
                    info.dataType = 5;
                }
            }
        }
        add(34, info);
    }

    private void addGroupFiles(int type, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                long size = DirectorySizeUtil.getDirectorySize(file.getPath());
                scannedBytes += size;
                addToGroup(type, file, size);
            }
        }
    }

    /** Adds a file to the system-trash group of its type, making the group on first use. */
    private void addToGroup(int type, File file, long size) {
        TrashClearCategory category = find(36);
        if (category == null) {
            return;
        }
        TrashInfo group = null;
        for (TrashInfo item : category.trashInfoList) {
            if (item.type == type) {
                group = item;
            }
        }
        if (group == null) {
            group = new TrashInfo();
            group.type = type;
            group.bundle.putParcelableArrayList("subList", new ArrayList<TrashInfo>());
            category.trashInfoList.add(group);
        }
        TrashInfo info = newInfo(type, file, size);
        info.desc = file.getName();
        subList(group).add(info);
        group.size += size;
        found(info);
    }

    private void add(int categoryType, TrashInfo info) {
        TrashClearCategory category = find(categoryType);
        if (category != null) {
            category.trashInfoList.add(info);
            found(info);
        }
    }

    private void found(TrashInfo info) {
        trashBytes += info.size;
        dispatch(1, info);
    }

    private TrashClearCategory find(int type) {
        for (TrashClearCategory category : getCategories()) {
            if (category.type == type) {
                return category;
            }
        }
        return null;
    }

    private static TrashInfo newInfo(int type, File file, long size) {
        TrashInfo info = new TrashInfo();
        info.type = type;
        info.path = file.getPath();
        info.size = size;
        return info;
    }

    /** what: 0 start, 1 progress, 2 finished. */
    private void dispatch(final int what, final TrashInfo info) {
        final long scanned = scannedBytes;
        final long trash = trashBytes;
        for (int i = 0; i < observers.size(); i++) {
            final ScanObserver observer = observers.get(i);
            Runnable event = new Runnable() {
                @Override
                public void run() {
                    if (what == 0) {
                        observer.onScanStart();
                    } else if (what == 1) {
                        observer.onScanProgress(scanned, trash, info);
                    } else {
                        observer.onScanFinished();
                    }
                }
            };
            Handler handler = handlers.get(i);
            if (handler == null) {
                event.run();
            } else {
                handler.post(event);
            }
        }
    }
}
