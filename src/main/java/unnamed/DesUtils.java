/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding, deriving the key from a string and
 * returning null rather than throwing when a step inside the guarded block fails.
 */
package unnamed;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {
    private static final String TAG = DesUtils.class.getSimpleName();

    /**
     * Uses the platform default charset; a null data string throws here, outside the guarded
     * block.
     */
    public static byte[] encryptDes(String data, String key) {
        byte[] result = encryptDes(data.getBytes(), key);
        return result;
    }

    public static byte[] encryptDes(byte[] data, String key) {
        byte[] result = null;
        try {
            // DESKeySpec uses the first 8 bytes of the key and throws if fewer exist, which ends
            // in a logged warning and a null result.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            // PKCS5 padding always adds 1 to 8 bytes, so 10 input bytes give 16 bytes of output
            // and 16 give 24.
            result = cipher.doFinal(data);
        } catch (Throwable t) {
            Log.w(TAG, "encryptDes failed", t);
        }
        return result;
    }
}
