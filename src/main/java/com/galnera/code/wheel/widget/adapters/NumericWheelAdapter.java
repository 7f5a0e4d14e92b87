package com.galnera.code.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the integers from a minimum to a maximum value.
 * <p>Item 0 is the minimum value.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format for String.format, or null for the plain number
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = this.minValue + index;
        return this.format != null ? String.format(this.format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return this.maxValue - this.minValue + 1;
    }
}
