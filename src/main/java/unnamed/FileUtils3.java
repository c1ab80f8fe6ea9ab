/*
 * Small file helpers: reading a whole file into a byte array, and copying a file by streaming it
 * through writeStreamToFile. Failures come back as return values, null or false, instead of
 * exceptions.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils3 {
    
    private static final String TAG = FileUtils3.class.getSimpleName();
    
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        FileInputStream fin = null;
        FileChannel fc = null;
        try {
            fin = new FileInputStream(file);
            fc = fin.getChannel();
            // The buffer is sized from the channel's current size and filled by one read call. If
            // opening fails, buffer stays null and null is returned.
            buffer = new byte[(int)fc.size()];
            fc.read(ByteBuffer.wrap(buffer));
        } catch (FileNotFoundException ex) {
            Utils.logThrowable(TAG, "", ex);
        } catch (Exception ex) {
            Utils.logThrowable(TAG, "", ex);
        } finally {
            if (fc != null)
                try {
                    fc.close();
                } catch (IOException ex) {
                }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ex) {
                }
            }
        }
        return buffer;
    }
    
    public static boolean copyFile(File from, File to) {
        // A null or missing source returns false without touching the destination. The stream
        // opened here is closed here, since writeStreamToFile leaves its input open.
        if ((from != null && from.exists())) {
            InputStream stream = null;
            boolean result = false;
            try {
                stream = new FileInputStream(from);
                result = writeStreamToFile(stream, to);
            } catch (Exception ex) {
                Utils.logThrowable(TAG, "", ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return result;
        } else {
            return false;
        }
    }
    
    public static boolean writeStreamToFile(InputStream stream, File output) {
        boolean result = false;
        try {
            // Any existing output is deleted first, and chunks of up to 4096 bytes are copied
            // until read returns -1. True comes back only after the output closes without an
            // IOException, which otherwise yields false.
            if (output.exists()) {
                output.delete();
            }
            OutputStream fos = new FileOutputStream(output);
            try {
                byte[] buffer = new byte[4096];
                int n1 = 0;
                while ((n1 = stream.read(buffer)) >= 0) {
                    fos.write(buffer, 0, n1);
                }
            } finally {
                fos.close();
            }
            result = true;
        } catch (IOException ex) {
        }
        return result;
    }
    
}
