/*
 * Switch row; enabled mirrors one boolean field of the mode.
 */
package unnamed;

public class SwitchModeItem extends ModeItem{
    public boolean enabled;

}
