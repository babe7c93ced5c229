// A small working replacement of the wheel-picker library's OnItemSelectedListener:
// told the index the user picked on a WheelView.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
