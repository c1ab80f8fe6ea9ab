/*
 * Lazily created singleton whose constructor builds one StateHolder. Every getRootModuleState or
 * getShortcutModuleState call therefore returns the same state object for the life of the
 * instance.
 */
package unnamed;

public class ModuleConfig {
    private static ModuleConfig instance = null;
    private String url = "http://www.cms.example/cms/powerctl/module.php?mod=root,shortcut&channel=%d";
    private final int timeoutMs;

    private StateHolder states;

    private ModuleConfig() {
        timeoutMs = 10 * 1000;
        states = new StateHolder();
    }

    public static ModuleConfig getInstance() {
        if (instance == null) {
            instance = new ModuleConfig();
        }
        return instance;
    }

    public RootModuleState getRootModuleState() {
        return states.rootModuleState;
    }

    public ShortcutModuleState getShortcutModuleState() {
        return states.shortcutModuleState;
    }

}
