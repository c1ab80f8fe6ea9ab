/*
 * Supplies wheel labels from an array whose elements are unboxed as Integer. Each label is
 * optionally passed through a format string. The max length is stored as given and only reported
 * back.
 */
package unnamed;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;
    private int maxLength;
    private String format;

    public ArrayWheelAdapter(T[] items, int length,String format) {
        this.items = items;
        this.maxLength = length;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            // An element that is not an Integer throws ClassCastException here. Indexes outside
            // the array return null.
            int item = (Integer) items[index];
            if(format != null){
                return String.format(format,item);
            }
            return String.valueOf(item);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }
}
