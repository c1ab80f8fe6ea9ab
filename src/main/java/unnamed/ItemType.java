/*
 * Row kinds; the adapter draws seekbar and multi rows alike.
 */
package unnamed;

public enum ItemType {
    TYPE_SEEKBAR_VALUE,
    TYPE_MULTI_VALUE,
    TYPE_SWITCH_VALUE,
}
