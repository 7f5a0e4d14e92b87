/*
 * Shows a horizontal colour strip as a fixed-size bitmap and lets the user pick a colour by
 * touching it. The constructor sizes the strip to the display width and to a drawable's height
 * plus padding, then paints the gradient into img once. Each touch moves the marker x and samples
 * color from img, and the listener hears only the value present when the finger lifts.
 */
package com.galnera.code.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galnera.code.R;

public class ColorPickerView extends View {

    private Paint paint;
    private Shader rectShader;
    /**
     * Spread evenly because the gradient gets null positions: eight stops make seven equal
     * segments, 100 px each on a 700 px strip.
     */
    private int[] colors = new int[] {
            0xffFFFF00,
            0xff00ff00,
            0xff00ffff,
            0xff0000ff,
            0xffff00ff,
            0xffff0000,
            0xff333333,
            0xff000000 };
    private OnColorChangedListener mListener;
    private int color;
    private int width = 100;
    private Bitmap img;
    private int height = 60;
    private int x;
    
    public interface OnColorChangedListener 
    {
        public void colorChanged(int color);
    }
    
    public ColorPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // The marker starts one pixel past the last bitmap column.
        x = width;
        height = BitmapFactory.decodeResource(getResources(), R.drawable.web_back).getHeight() +
                2 * getResources().getDimensionPixelSize(R.dimen.padding);
        
        img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint = new Paint();
        rectShader = new LinearGradient(0, 0, width, 0, colors, null,
                Shader.TileMode.REPEAT);
        paint = new Paint();
        paint.setShader(rectShader);
        Canvas canvas = new Canvas(img);
        // The gradient varies only along x, so every row of img holds the same colours and
        // onTouchEvent can sample row 0.
        canvas.drawRect(0, 0, width, height, paint);
    }
    
    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        this.mListener = listener;
    }
    
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(img, 0, 0, null);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(3);
        canvas.drawLine(x, 0, x, height, p);
        super.onDraw(canvas);
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
        // Clamps the touch to the bitmap's columns so getPixel never gets an out-of-range x; on a
        // 1080 px strip a drag to 1200 picks column 1079 and a drag to -5 picks column 0.
        if (event.getX() < 0)
        {
            color = img.getPixel(0, 0);
            x = 0;
        }
        else if ((int) event.getX() >= img.getWidth())
        {
            color = img.getPixel(img.getWidth() - 1, 0);
            x = img.getWidth() - 1;
        }
        else
        {
            color = img.getPixel((int) event.getX(), 0);
            x = (int) event.getX();
        }
        
        // Moves update the marker and color, but the listener is told only on release.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (mListener != null)
            {
                mListener.colorChanged(color);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and asks for the strip size set in the constructor.
        setMeasuredDimension(width, height);
    }
}
