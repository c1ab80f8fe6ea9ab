/*
 * Looks up the sleep-data service by name through the shared server channel and returns a typed
 * interface to it, or null when there is no channel or no registered binder, or when a
 * RemoteException stops the lookup.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public class IntelligentSleepClient
{
    public static IntelligentSleepData getSleepService()
    {
        IntelligentSleepData sleepData = null;
        IServerChannel channel = RemoteServiceLocator.getChannel();
        if (channel != null) {
            try
            {
                IBinder binder = channel.getService("_intelligentloader");
                if (binder != null) {
                    sleepData = IntelligentSleepData.Stub.asInterface(binder);
                }
            }
            catch (RemoteException e)
            {
                return null;
            }
        }
        return sleepData;
    }
}
