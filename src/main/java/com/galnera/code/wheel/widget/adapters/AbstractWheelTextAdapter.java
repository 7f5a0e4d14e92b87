package com.galnera.code.wheel.widget.adapters;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base wheel adapter whose items are text views.
 * <p>Subclasses give the text of each item, this class builds the views.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Default text color */
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    /** Default text size in pixels */
    public static final int DEFAULT_TEXT_SIZE = 24;

    /** Current context */
    protected Context context;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    /**
     * Constructor
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Gets the text of an item.
     * @param index the item index
     * @return the text of the item
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Sets the text color of the items.
     * @param textColor the color to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.notifyDataChangedEvent();
    }

    /**
     * Sets the text size of the items.
     * @param textSize the size to set, in pixels
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.notifyDataChangedEvent();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = this.getTextView(convertView);
        view.setText(this.getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = this.getTextView(convertView);
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Tells the registered observers that the items have changed.
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : this.observers) {
            observer.onChanged();
        }
    }

    /**
     * Reuses the old view if it is a text view, or makes a new one, and styles it.
     * @param convertView the old view
     * @return the styled text view
     */
    private TextView getTextView(View convertView) {
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(this.context);
        }
        view.setTextColor(this.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        return view;
    }
}
