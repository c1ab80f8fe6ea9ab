/*
 * Answers 1 or 0 for the mobile data switch through a reflective call to ConnectivityManager's
 * hidden getMobileDataEnabled.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public class LegacyMobileDataStateReader extends BaseDataChecker {

    public LegacyMobileDataStateReader(Context context) {
        super(context);
    }
    
    @Override
    public int isMobileDataEnabled(){
        // Any exception from the reflective call is swallowed, so this -1 is returned when the
        // state cannot be read.
        int dataEnabled = -1;
        ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            boolean enabled = (Boolean) method.invoke(conn);
            dataEnabled  = enabled ? 1:0;
        } catch (Exception e) {}
        
        return dataEnabled;
    }

}
