// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// ArrayWheelAdapter supplies WheelView's rows from an array: row i shows String.valueOf(items[i]).
package com.lyuzhuo.view;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    /** Number of rows; 0 for a null array. */
    int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** Text of row index, or null outside the rows. */
    String getItem(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        return String.valueOf(items[index]);
    }
}
