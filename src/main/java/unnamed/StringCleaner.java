package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a file the app itself may not read: through the root service ("cat path"), else as a
 * plain file. Returns the trimmed text, or null when neither way gives it.
 */
public class StringCleaner {

    public static String readPath(String path) {
        List<String> args = new ArrayList<String>();
        args.add(path);
        byte[] bytes = RootHelper.fetchBytes("cat", args, 5000L);
        String text = bytes != null ? new String(bytes) : FileUtils2.readFileText(path);
        return text != null ? text.trim() : null;
    }
}
