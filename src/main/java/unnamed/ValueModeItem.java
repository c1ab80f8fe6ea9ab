/*
 * Value row: the raw mode number plus its display text.
 */
package unnamed;

public class ValueModeItem extends ModeItem {
    public int value;
    public String valueText;

}
