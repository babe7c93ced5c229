// A small working replacement of the wheel-picker library's WheelAdapter:
// the items a WheelView shows (displayed with toString()).
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    /** The item at index, or null when the index is out of range. */
    T getItem(int index);
}
