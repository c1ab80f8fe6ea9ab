/*
 * Exposes a private enabled flag, false by default, through a read-only getter.
 */
package unnamed;

public class RootModuleState{
    private boolean enabled;
    public boolean isEnabled(){
        return enabled;
    }
}
