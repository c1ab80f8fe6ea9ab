package unnamed;

import java.io.File;
import java.nio.charset.Charset;

/**
 * File checks of the download code.
 */
public class FileHelper {

    /**
     * Static checks: callers reach them through a null local of this type.
     */
    public static class FileValidator {
        private static final String BAD_NAME_CHARS = "\"*/:<>?\\|";

        /**
         * Applies a Unix mode to a file as far as java.io.File can (owner and others, read and
         * write bits; 420 = 0644). uid and gid of -1 mean "leave the owner"; no other owner can be
         * set from here.
         */
        public static boolean setPermissions(String path, int mode, int uid, int gid) {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            // Everybody's bits first, then the owner's over them.
            boolean ok = file.setReadable((mode & 0004) != 0, false);
            ok &= file.setReadable((mode & 0400) != 0, true);
            ok &= file.setWritable((mode & 0002) != 0, false);
            ok &= file.setWritable((mode & 0200) != 0, true);
            return ok;
        }

        /**
         * True when the file's name can be used as it is on the storage: not empty, none of the
         * characters FAT storage refuses or control characters, and at most 255 bytes with room
         * for the ".temp!" side files beside it.
         */
        public static boolean isValid(File file) {
            String name = file.getName();
            if (name.length() == 0) {
                return false;
            }
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c < 32 || BAD_NAME_CHARS.indexOf(c) >= 0) {
                    return false;
                }
            }
            return name.getBytes(Charset.forName("UTF-8")).length
                    + DownloadRecord.ENGINE_LOCK_EXTENSION.length() + ".apk".length() <= 255;
        }
    }
}
