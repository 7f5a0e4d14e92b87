/*
 * Draws a fixed menu screen: a title bitmap, then a background bitmap with five labelled icons
 * laid out as two on top, one in the middle and two at the bottom. Resources are decoded in field
 * initialisers, which Java runs after the super constructor, so getResources() is available there.
 * Touches go to a GestureDetector, and onSingleTapUp maps the tap onto the same five regions and
 * reports the index to the listener.
 */
package com.galnera.code.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galnera.code.R;

public class MenuView extends View
        implements
            GestureDetector.OnGestureListener {

    private Bitmap bg = BitmapFactory.decodeResource(getResources(),
            R.drawable.menu);
    private Bitmap title = BitmapFactory.decodeResource(getResources(),
            R.drawable.title);
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text);
    private int textColor = getResources().getColor(R.color.text);
    private int padding = getResources().getDimensionPixelSize(R.dimen.padding);
    /**
     * menus and menuIcons share indexes, and index i is the value onSingleTapUp reports for that
     * item.
     */
    private String[] menus = new String[]{
            getResources().getString(R.string.create),
            getResources().getString(R.string.record),
            getResources().getString(R.string.capture),
            getResources().getString(R.string.setting),
            getResources().getString(R.string.help)};
    private Bitmap[] menuIcons = new Bitmap[]{
            BitmapFactory.decodeResource(getResources(), R.drawable.create),
            BitmapFactory.decodeResource(getResources(), R.drawable.record),
            BitmapFactory.decodeResource(getResources(), R.drawable.capture),
            BitmapFactory.decodeResource(getResources(), R.drawable.setting),
            BitmapFactory.decodeResource(getResources(), R.drawable.help)};

    private OnMenuSelectedListener onMenuSelectedListener;

    /**
     * Routes gestures back to this view's OnGestureListener methods.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setAntiAlias(true);
        // 画标题
        canvas.drawBitmap(title, 0, 0, p);

        // 画BG
        canvas.drawBitmap(bg, 0, title.getHeight() + padding, p);

        p.setTextSize(textSize);
        p.setColor(textColor);

        // 画第一行
        canvas.drawBitmap(menuIcons[0], bg.getWidth() / 4
                        - menuIcons[0].getWidth() / 2,
                title.getHeight() + padding
                        + (bg.getHeight() / 3 - padding - textSize - menuIcons[0]
                        .getHeight()) / 2, p);
        // Icon, padding and label form one block centred vertically in the top third of bg, so the
        // label top is icon top plus icon height plus padding; adding leading minus the negative
        // ascent turns that top into a baseline. With a 600 px bg, padding 10, text 30 and a 100
        // px icon: icon top (200-10-30-100)/2 = 30, label top (200+10-30+100)/2 = 140.
        canvas.drawText(menus[0], bg.getWidth() / 4 - p.measureText(menus[0])
                        / 2f,
                title.getHeight() + padding
                        + (bg.getHeight() / 3 + padding - textSize + menuIcons[0]
                        .getHeight()) / 2 + p.getFontMetrics().leading
                        - p.getFontMetrics().ascent, p);

        // Same block, centred at three quarters of the width.
        canvas.drawBitmap(menuIcons[1], bg.getWidth() * 3 / 4
                        - menuIcons[1].getWidth() / 2,
                title.getHeight() + padding
                        + (bg.getHeight() / 3 - padding - textSize - menuIcons[1]
                        .getHeight()) / 2, p);
        canvas.drawText(menus[1], bg.getWidth() * 3 / 4 - p.measureText(menus[1])
                        / 2f,
                title.getHeight() + padding
                        + (bg.getHeight() / 3 + padding - textSize + menuIcons[1]
                        .getHeight()) / 2 + p.getFontMetrics().leading
                        - p.getFontMetrics().ascent, p);

        // 画第二行
        canvas.drawBitmap(menuIcons[2], bg.getWidth() / 2 -
                        menuIcons[2].getWidth() / 2,
                title.getHeight() + padding + bg.getHeight() / 2 -
                        (padding + textSize + menuIcons[2].getHeight()) / 2, p);
        // The middle block is centred on half the bg height, so the label top again lands at icon
        // top plus icon height plus padding.
        canvas.drawText(menus[2], bg.getWidth() / 2 - p.measureText(menus[2])
                        / 2f,
                title.getHeight() + padding + bg.getHeight() / 2 -
                        (textSize - padding - menuIcons[2]
                                .getHeight()) / 2 + p.getFontMetrics().leading
                        - p.getFontMetrics().ascent, p);

        // 画第三行
        canvas.drawBitmap(menuIcons[3],
                bg.getWidth() / 4 - menuIcons[3].getWidth() / 2,
                title.getHeight() + padding + bg.getHeight() * 2 / 3, p);
        // The bottom row starts its icons at two thirds of the bg height and puts each label one
        // padding below its icon, with no centring.
        canvas.drawText(menus[3], bg.getWidth() / 4 - p.measureText(menus[3])
                        / 2f,
                title.getHeight() + padding + bg.getHeight() * 2 / 3 + padding +
                        menuIcons[3].getHeight()
                        + p.getFontMetrics().leading - p.getFontMetrics().ascent, p);

        canvas.drawBitmap(menuIcons[4], bg.getWidth() * 3 / 4
                        - menuIcons[4].getWidth() / 2,
                title.getHeight() + padding + bg.getHeight() * 2 / 3, p);
        canvas.drawText(menus[4], bg.getWidth() * 3 / 4 - p.measureText(menus[4])
                        / 2f,
                title.getHeight() + padding + bg.getHeight() * 2 / 3 + padding +
                        menuIcons[4].getHeight()
                        + p.getFontMetrics().leading - p.getFontMetrics().ascent, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onMenuSelectedListener != null) {
            // Gestures are tracked only while a listener is set; the event is consumed either way,
            // so the view keeps receiving the rest of the touch sequence.
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: bg width by title height plus padding plus bg height, the
        // area onDraw paints.
        setMeasuredDimension(bg.getWidth(), bg.getHeight() + padding
                + title.getHeight());
    }

    public OnMenuSelectedListener getOnMenuSelectedListener() {
        return onMenuSelectedListener;
    }

    public void setOnMenuSelectedListener(
            OnMenuSelectedListener onMenuSelectedListener) {
        this.onMenuSelectedListener = onMenuSelectedListener;
    }

    /**
     * Only onSingleTapUp acts; the other gesture callbacks do nothing.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        if (onMenuSelectedListener != null) {
            float x = e.getX();
            // Shifts y so 0 is the top of bg, matching onDraw's layout.
            float y = e.getY() - title.getHeight() - padding;
            // The centre circle is tested first, so it wins over the quadrants it overlaps; its
            // centre is (width/2, width/2) in bg coordinates and its radius width*5/23 in integer
            // maths, so a 460 px wide bg gives centre (230, 230) and radius 100.
            if (Math.sqrt((x - bg.getWidth() / 2) * (x - bg.getWidth() / 2) + (y - bg
                    .getWidth() / 2) * (y - bg.getWidth() / 2)) <= (bg.getWidth() * 5 / 23)) {
                onMenuSelectedListener.onMenuItemSelected(2);
            } else if (x >= 0 && x <= bg.getWidth() / 2 && y >= 0
                    && y <= bg.getHeight() / 2) {
                // Quadrant bounds are inclusive and tested in order, so a tap exactly on the
                // vertical midline goes to the left item; taps above bg or beyond its edges select
                // nothing.
                onMenuSelectedListener.onMenuItemSelected(0);
            } else if (x >= bg.getWidth() / 2 && x <= bg.getWidth() && y >= 0
                    && y <= bg.getHeight() / 2) {
                onMenuSelectedListener.onMenuItemSelected(1);
            } else if (x >= 0 && x <= bg.getWidth() / 2
                    && y >= bg.getHeight() / 2 && y <= bg.getHeight()) {
                onMenuSelectedListener.onMenuItemSelected(3);
            } else if (x >= bg.getWidth() / 2 && x <= bg.getWidth()
                    && y >= bg.getHeight() / 2 && y <= bg.getHeight()) {
                onMenuSelectedListener.onMenuItemSelected(4);
            }
        }
        // onTouchEvent ignores this result, so returning false has no effect on touch handling.
        return false;
    }

    public interface OnMenuSelectedListener {
        /**
         * 菜单按了某一项。0：create，1：record，2：capture，3：setting，4：help。
         */
        void onMenuItemSelected(int menuItem);
    }
}
