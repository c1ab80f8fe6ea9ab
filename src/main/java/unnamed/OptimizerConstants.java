/*
 * Two keys, both the app version name, fixed at class load.
 */
package unnamed;

/**
 * Optimizer 常量
 */
public class OptimizerConstants {
    public static final String primaryKey = AppBuildInfo.getVersionName();
    public static final String secondaryKey = AppBuildInfo.getVersionName();
}
