package unnamed;

import android.graphics.Bitmap;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The one folder for the pop page's images: MainFragment saves them here, TaobaoPopActivity
 * reads them from here.
 */
public class PopImageCache {
    public static final File CACHE_DIR = new File(BatteryDoctorApplication.getContext().getFilesDir(), "pop");

    public static void saveBitmap(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(out);
        }
    }
}
