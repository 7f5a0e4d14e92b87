package com.galnera.code.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the items of an array.
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    /**
     * Constructor
     * @param context the current context
     * @param items the items, shown by their toString()
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return this.items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return this.items.length;
    }
}
