/*
 * Pairs one RootModuleState with one ShortcutModuleState, both created fresh when the holder is
 * constructed.
 */
package unnamed;

public class StateHolder {
    public RootModuleState rootModuleState;
    public ShortcutModuleState shortcutModuleState;

    public StateHolder(){
        rootModuleState = new RootModuleState();
        shortcutModuleState = new ShortcutModuleState();
    }
}
