package com.galnera.code.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galnera.code.R;
import com.galnera.code.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel view.
 * <p>Shows the items of a {@link WheelViewAdapter} around the current item, which sits
 * highlighted in the middle. Dragging scrolls the items, a tap on an item reports its index.
 */
public class WheelView extends View {

    /** Number of items shown */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;

    /** Height of one item, known after measuring */
    private int itemHeight = 0;
    /** Pixel shift of the items from their rest position, positive when moved down */
    private int scrollingOffset = 0;

    /** Holds the item views of the shown range; laid out and drawn by this view */
    private LinearLayout itemsLayout;
    private List<View> recycledItems = new ArrayList<View>();

    private Drawable backgroundDrawable;
    private Drawable centerDrawable;

    private Scroller scroller;
    private int touchSlop;
    private int downY;
    private int lastY;
    private boolean moved;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            WheelView.this.requestLayout();
            WheelView.this.invalidate();
        }

        @Override
        public void onInvalidated() {
            WheelView.this.requestLayout();
            WheelView.this.invalidate();
        }
    };

    /**
     * Constructor
     * @param context the current context
     * @param attrs the layout attributes
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.itemsLayout = new LinearLayout(context);
        this.itemsLayout.setOrientation(LinearLayout.VERTICAL);
        this.backgroundDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
        this.centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
        this.scroller = new Scroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the adapter giving the item views. The current item is kept.
     * @param viewAdapter the adapter
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(this.dataObserver);
        }
        this.viewAdapter = viewAdapter;
        this.viewAdapter.registerDataSetObserver(this.dataObserver);
        this.itemsLayout.removeAllViews();
        this.recycledItems.clear();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Gets the index of the current item.
     * @return the current item index
     */
    public int getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Sets the current item without animation.
     * @param index the item index
     */
    public void setCurrentItem(int index) {
        this.setCurrentItem(index, false);
    }

    /**
     * Sets the current item. Indexes outside the adapter's items are ignored.
     * @param index the item index
     * @param animated true to scroll the items to their new place
     */
    public void setCurrentItem(int index, boolean animated) {
        if (this.viewAdapter == null || index < 0 || index >= this.viewAdapter.getItemsCount() || index == this.currentItem) {
            return;
        }
        // Takes the offset of a running animation as it is now before stopping it.
        this.computeScroll();
        this.scroller.forceFinished(true);
        if (animated) {
            // Keeps the items where they are on screen, then scrolls them to rest.
            this.scrollingOffset += (index - this.currentItem) * this.itemHeight;
            this.scroller.startScroll(0, this.scrollingOffset, 0, -this.scrollingOffset);
        } else {
            this.scrollingOffset = 0;
        }
        this.changeItem(index);
    }

    /**
     * Adds a listener called on every change of the current item.
     * @param listener the listener
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        this.changingListeners.add(listener);
    }

    /**
     * Adds a listener called when an item is tapped.
     * @param listener the listener
     */
    public void addClickingListener(OnWheelClickedListener listener) {
        this.clickingListeners.add(listener);
    }

    /**
     * Makes an item current and tells the changing listeners.
     * @param index the new current item
     */
    private void changeItem(int index) {
        int old = this.currentItem;
        this.currentItem = index;
        for (OnWheelChangedListener listener : this.changingListeners) {
            listener.onChanged(this, old, index);
        }
        this.invalidate();
    }

    /**
     * Fills the items layout with the views of the items first to last; indexes outside
     * the adapter's items get empty views.
     */
    private void buildItems(int first, int last) {
        for (int i = this.itemsLayout.getChildCount() - 1; i >= 0; i--) {
            this.recycledItems.add(this.itemsLayout.getChildAt(i));
        }
        this.itemsLayout.removeAllViews();
        int count = this.viewAdapter.getItemsCount();
        for (int i = first; i <= last; i++) {
            View convertView = this.recycledItems.isEmpty() ? null : this.recycledItems.remove(this.recycledItems.size() - 1);
            View view;
            if (i >= 0 && i < count) {
                view = this.viewAdapter.getItem(i, convertView, this.itemsLayout);
            } else {
                view = this.viewAdapter.getEmptyItem(convertView, this.itemsLayout);
            }
            this.itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.viewAdapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        this.buildItems(this.currentItem - VISIBLE_ITEMS / 2, this.currentItem + VISIBLE_ITEMS / 2);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.itemsLayout.measure(unspecified, unspecified);
        this.itemHeight = this.itemsLayout.getMeasuredHeight() / VISIBLE_ITEMS;
        int width = this.itemsLayout.getMeasuredWidth() + this.getPaddingLeft() + this.getPaddingRight();
        int height = this.itemHeight * VISIBLE_ITEMS + this.getPaddingTop() + this.getPaddingBottom();
        this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewAdapter == null) {
            return;
        }
        int width = this.getWidth();
        int center = this.getHeight() / 2;
        this.backgroundDrawable.setBounds(0, 0, width, this.getHeight());
        this.backgroundDrawable.draw(canvas);
        this.centerDrawable.setBounds(0, center - this.itemHeight / 2, width, center + this.itemHeight / 2);
        this.centerDrawable.draw(canvas);

        // Enough items above and below the current one to fill the view at any offset.
        int half = this.getHeight() / this.itemHeight / 2 + 1 + Math.abs(this.scrollingOffset / this.itemHeight);
        int first = this.currentItem - half;
        this.buildItems(first, this.currentItem + half);
        this.itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - this.getPaddingLeft() - this.getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.itemsLayout.layout(0, 0, this.itemsLayout.getMeasuredWidth(), this.itemsLayout.getMeasuredHeight());

        canvas.save();
        canvas.translate(this.getPaddingLeft(), center - this.itemHeight / 2 - (this.currentItem - first) * this.itemHeight + this.scrollingOffset);
        this.itemsLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            this.scrollingOffset = this.scroller.getCurrY();
            this.postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Keeps a scrolling parent from taking the drag.
            this.getParent().requestDisallowInterceptTouchEvent(true);
            // A tap lets a running scroll finish; only a drag stops it.
            this.computeScroll();
            this.downY = y;
            this.lastY = y;
            this.moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!this.moved && Math.abs(y - this.downY) > this.touchSlop) {
                this.moved = true;
                this.scroller.forceFinished(true);
            }
            if (this.moved) {
                this.doScroll(y - this.lastY);
                this.lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (this.moved) {
                this.justify();
            } else {
                // Rounds the distance from the middle to whole items.
                int distance = y - this.getHeight() / 2 - this.scrollingOffset;
                distance += distance > 0 ? this.itemHeight / 2 : -this.itemHeight / 2;
                int index = this.currentItem + distance / this.itemHeight;
                if (index >= 0 && index < this.viewAdapter.getItemsCount()) {
                    for (OnWheelClickedListener listener : this.clickingListeners) {
                        listener.onItemClicked(this, index);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            this.justify();
            break;
        }
        return true;
    }

    /**
     * Moves the items by a drag; every whole item height moved changes the current item.
     * @param delta the pixels moved, positive downwards
     */
    private void doScroll(int delta) {
        this.scrollingOffset += delta;
        int last = this.viewAdapter.getItemsCount() - 1;
        int pos = this.currentItem - this.scrollingOffset / this.itemHeight;
        if (pos < 0) {
            pos = 0;
        } else if (pos > last) {
            pos = last;
        }
        this.scrollingOffset -= (this.currentItem - pos) * this.itemHeight;
        // No dragging past the first or the last item.
        if (pos == 0 && this.scrollingOffset > 0 || pos == last && this.scrollingOffset < 0) {
            this.scrollingOffset = 0;
        }
        if (pos != this.currentItem) {
            this.changeItem(pos);
        }
        this.invalidate();
    }

    /**
     * Moves to the item nearest the middle after a drag and scrolls the items to rest.
     */
    private void justify() {
        int index = this.currentItem;
        if (this.scrollingOffset > this.itemHeight / 2 && index > 0) {
            this.scrollingOffset -= this.itemHeight;
            index--;
        } else if (this.scrollingOffset < -this.itemHeight / 2 && index < this.viewAdapter.getItemsCount() - 1) {
            this.scrollingOffset += this.itemHeight;
            index++;
        }
        this.scroller.forceFinished(true);
        if (this.scrollingOffset != 0) {
            this.scroller.startScroll(0, this.scrollingOffset, 0, -this.scrollingOffset);
        }
        if (index != this.currentItem) {
            this.changeItem(index);
        }
        this.invalidate();
    }
}
