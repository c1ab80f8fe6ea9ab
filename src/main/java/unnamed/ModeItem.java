/*
 * Row data shared by value rows and switch rows.
 */
package unnamed;

public class ModeItem {
    public String title;
    public ItemType itemType;
    public ContentType contentType;

}
