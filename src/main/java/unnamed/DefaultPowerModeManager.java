/*
 * Concrete PowerModeManager with no overrides, so it behaves exactly like the base class.
 */
package unnamed;

public class DefaultPowerModeManager extends PowerModeManager {

}
