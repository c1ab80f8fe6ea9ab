package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** The rules the trash scan and clean rest on: what counts as trash, selection sums, what is deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static File file(File dir, String path, int bytes) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    static TrashClearCategory category(TrashCleaner cleaner, int type) {
        for (TrashClearCategory c : cleaner.getCategories()) {
            if (c.type == type) {
                return c;
            }
        }
        return null;
    }

    static TrashInfo item(TrashClearCategory category, int type) {
        for (TrashInfo info : category.trashInfoList) {
            if (info.type == type) {
                return info;
            }
        }
        throw new AssertionError("no entry of type " + type);
    }

    @Test
    public void systemTrashAndCachesAreGroupedAndOnlyTheSelectionIsDeleted() throws Exception {
        ScannerSdk.getInstance(RuntimeEnvironment.getApplication()).setOption("scan_file_cache", "1");
        ScannerSdk.getInstance(RuntimeEnvironment.getApplication()).setOption("scan_system_trash", "1");
        File root = folder.getRoot();
        File tmp = file(root, "a/x.tmp", 10);
        File log = file(root, "a/y.log", 20);
        File bak = file(root, "b/z.bak", 30);
        File empty = new File(root, "c/empty");
        empty.mkdirs();
        File keep = file(root, "a/keep.txt", 40);
        String own = RuntimeEnvironment.getApplication().getPackageName();
        File cache = file(root, "Android/data/" + own + "/cache/c.dat", 7);

        TrashCleaner cleaner = new TrashCleaner(RuntimeEnvironment.getApplication());
        cleaner.startScan(12, root);

        TrashClearCategory system = category(cleaner, 36);
        assertEquals(60, system.size);
        TrashInfo logs = item(system, 363);
        assertEquals(1, logs.bundle.getParcelableArrayList("subList").size());
        item(system, 365);
        TrashInfo cacheEntry = item(category(cleaner, 32), 321);
        assertEquals(own, cacheEntry.packageName);
        assertEquals(7, cacheEntry.size);

        // a group toggles with its files; one file off leaves the group unselected
        cleaner.selectCategory(system);
        cleaner.toggleInfo((TrashInfo) logs.bundle.getParcelableArrayList("subList").get(0));
        assertFalse(logs.isSelected);
        assertEquals(40, cleaner.getSummary().selectedSize);
        assertEquals(67, cleaner.getSummary().totalSize);
        // part selected: the category is selected whole; then cleared
        cleaner.toggleCategory(system);
        assertEquals(60, system.selectedSize);
        cleaner.toggleCategory(system);
        assertEquals(0, system.selectedSize);

        cleaner.toggleInfo(item(system, 361));
        cleaner.toggleInfo(item(system, 369));
        cleaner.toggleInfo(item(system, 365));
        cleaner.clean();

        assertFalse(tmp.exists());
        assertFalse(bak.exists());
        assertFalse(empty.exists());
        assertTrue(log.exists());
        assertTrue(keep.exists());
        assertTrue(cache.exists());
        assertEquals(20, system.size);
        assertEquals(1, system.trashInfoList.size());
        assertTrue(cleaner.isCleanFinished());
    }

    @Test
    public void scanFindsLeftoversApksAndBigFilesReportsProgressAndSkipsKindsTurnedOff() throws Exception {
        ScannerSdk.getInstance(RuntimeEnvironment.getApplication()).setOption("scan_file_cache", "0");
        ScannerSdk.getInstance(RuntimeEnvironment.getApplication()).setOption("scan_system_trash", "0");
        File root = folder.getRoot();
        file(root, "Android/data/com.example.gone/files/f.dat", 5);
        file(root, "Download/broken.apk", 3);
        file(root, "x.log", 8);
        RandomAccessFile big = new RandomAccessFile(file(root, "Movies/big.mp4", 0), "rw");
        big.setLength(TrashCleaner.BIG_FILE_SIZE);
        big.close();

        final List<Long> progress = new ArrayList<Long>();
        final int[] startsAndEnds = new int[2];
        TrashCleaner cleaner = new TrashCleaner(RuntimeEnvironment.getApplication());
        cleaner.addListener(new ScanObserver(new ScanObserver.Callback() {
            public void onScanStart() {
                startsAndEnds[0]++;
            }

            public void onScanProgress(long scanned, long trash, TrashInfo info) {
                progress.add(trash);
            }

            public void onScanFinished() {
                startsAndEnds[1]++;
            }
        }), null);
        cleaner.startScan(12, root);
        assertFalse(cleaner.isScanFinished());
        cleaner.finishScan();

        assertTrue(cleaner.isScanFinished());
        assertEquals(3, cleaner.getCategories().size());
        TrashInfo leftover = item(category(cleaner, 33), 33);
        assertEquals("com.example.gone", leftover.packageName);
        assertEquals(5, leftover.size);
        assertEquals(2, item(category(cleaner, 34), 34).dataType);
        assertEquals(TrashCleaner.BIG_FILE_SIZE, item(category(cleaner, 35), 35).size);
        assertEquals(1, startsAndEnds[0]);
        assertEquals(1, startsAndEnds[1]);
        assertEquals(3, progress.size());
        assertEquals(Long.valueOf(TrashCleaner.BIG_FILE_SIZE + 8), progress.get(2));
    }
}
