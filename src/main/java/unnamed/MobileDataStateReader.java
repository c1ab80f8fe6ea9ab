/*
 * Reports the mobile data switch as 1 or 0, first through ConnectivityManager's hidden
 * getMobileDataEnabled via reflection and, if that throws, through the telephony binder's
 * getDataEnabled. Unlike a reader starting at -1, this one never reports an unknown state: every
 * failure along both paths ends as 0.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.ServiceManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class MobileDataStateReader extends BaseDataChecker  {

    public MobileDataStateReader(Context context) {
        super(context);
    }
    
    @Override
    public int isMobileDataEnabled(){
        // Starts at 0, so a failed telephony fallback also reads as data off.
        int dataEnabled = 0;
        ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            boolean enabled = (Boolean) method.invoke(conn);
            dataEnabled  = enabled ? 1:0;
        } catch (Exception e) {
            // Runs only when the connectivity call threw, for example when the hidden method is
            // absent.
            dataEnabled = isDataEnabledViaTelephony() ? 1:0;}
        
        return dataEnabled;
    }
    
    private boolean isDataEnabledViaTelephony() {
        // A null interface here, from a missing service, makes the whole check return false.
        ITelephony telephony = getTelephony();
        Boolean isDataEnabled = false;
        if (telephony != null) {
            Method method;
            try {
                // Looked up reflectively so a missing getDataEnabled only leaves the result false
                // instead of failing at link time.
                method = ITelephony.class.getMethod("getDataEnabled");
                isDataEnabled = (Boolean) method.invoke(telephony);
            } catch (Exception e) {
                // ignore
            }
            return isDataEnabled;
        }
        return false;
    }
    
    private ITelephony getTelephony() {
        ITelephony telephony = null;
        final String serviceName = Context.TELEPHONY_SERVICE;

        try {
            // checkService returns null instead of waiting when the service is not registered, and
            // asInterface maps a null binder to null.
            IBinder binder = ServiceManager.checkService(serviceName);
            telephony = ITelephony.Stub.asInterface(binder);

            return telephony;
        } catch (Exception e) {
        }
        return null;
    }

}
