// A small working replacement of the wheel-picker library's WheelView:
// a scrolling picker over a WheelAdapter, built on android.widget.NumberPicker.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * Holds one NumberPicker (child 0) whose values are the adapter items' toString().
 * A value picked by the user calls the OnItemSelectedListener with its index;
 * setCurrentItem selects without calling the listener. An empty or null adapter shows one
 * blank, disabled entry and getCurrentItem() returns 0.
 */
public class WheelView extends FrameLayout {

    private final NumberPicker picker;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                if (listener != null && getItemsCount() > 0) {
                    listener.onItemSelected(newVal);
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setAdapter(null);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(adapter.getItem(i));
        }
        // The displayed values must be cleared before the range changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(cyclic);
        picker.setEnabled(count > 0);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Selects the item at index (clamped to the valid range) without calling the listener. */
    public void setCurrentItem(int index) {
        int max = Math.max(getItemsCount() - 1, 0);
        picker.setValue(Math.max(0, Math.min(index, max)));
    }

    public int getCurrentItem() {
        return getItemsCount() > 0 ? picker.getValue() : 0;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Text size in sp; applied where the platform supports it (API 29+). */
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }
}
