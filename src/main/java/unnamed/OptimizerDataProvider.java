/*
 * Creates one process-wide Binder stub that serves optimizer data, and looks up a remote one by
 * the name optimizer_white_data. The stub answers list and description queries from an
 * OptimizerDataCache, which it loads on demand. It passes switch and package-rule calls to the
 * IntelligentSleepController singleton.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Optimizer数据提供者
 */
public class OptimizerDataProvider {

    private static OptimizerDataFetcher.OptimizerDataFetcherStub instance = null;

    /**
     * Builds the stub once under the class lock. The context from the first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static OptimizerDataFetcher.OptimizerDataFetcherStub getInstance(Context context) {
        synchronized (OptimizerDataProvider.class) {
            if (instance == null) {
                instance = new OptimizerDataFetcherImpl(context);
            }
        }
        return instance;
    }

    /**
     * Returns null when no binder is registered under that name or the lookup throws
     * RemoteException; otherwise returns the local object or proxy from asInterface.
     */
    public static OptimizerDataFetcher getFetcher() {
        IBinder binder = null;
        try {
            binder = RemoteServiceLocator.getChannel().getService("optimizer_white_data");
            if (binder == null) {
                return null;
            }

            return OptimizerDataFetcher.OptimizerDataFetcherStub.asInterface(binder);
        } catch (RemoteException ex) {
        }
        return null;
    }

    public static class OptimizerDataFetcherImpl extends OptimizerDataFetcher.OptimizerDataFetcherStub {

        Context context = null;
        OptimizerDataCache dataCache = null;
        /**
         * Serialises cache reads, so that load and the read after it are not interleaved with
         * another Binder thread's load.
         */
        private Object lock = new Object();

        public OptimizerDataFetcherImpl(Context context) {
            this.context = context;
            dataCache = new OptimizerDataCache(context);
        }

        @Override
        public List getList(String str) {
            synchronized (lock) {
                // A non-forced load reads the asset on first use, and again whenever the package
                // set is empty.
                dataCache.load(false);
                return dataCache.getList(str);
            }
        }

        @Override
        public boolean isSwitchEnabled() {
            return IntelligentSleepController.getInstance().getEnabled();
        }

        @Override
        public void setSwitch(boolean isSwitchOpen) {
            IntelligentSleepController.getInstance().setEnabled(isSwitchOpen);
        }

        @Override
        public boolean setPackageRule(String pkg, boolean isOpen) {
            return IntelligentSleepController.getInstance().setPackageEnabled(pkg, isOpen);
        }

        @Override
        public boolean setPackageRuleLogged(String s, boolean flag) {
            return IntelligentSleepController.getInstance().setPackageEnabledLogged(s, flag);
        }

        @Override
        public String getDescription(String s) {
            synchronized (lock) {
                dataCache.load(false);
                return dataCache.getDescription(s);
            }
        }

    }

}
