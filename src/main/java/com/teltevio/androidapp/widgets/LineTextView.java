/*
 * A text view that also draws a one-pixel line in a settable color along its bottom edge, over
 * what TextView has drawn. setLineColor stores the color and invalidates the view, so onDraw
 * repaints the line in that color.
 */
package com.teltevio.androidapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineTextView extends TextView
{
    /**
     * Created on the first draw and reused afterwards; its color and stroke settings are applied
     * again on every draw.
     */
    private Paint paint;
    private int lineColor;

    public void setLineColor(int color)
    {
        this.lineColor = color;
        invalidate();
    }
    //Constructor
    public LineTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        //So that system call onDraw()
        setWillNotDraw(false);
    }

    //Constructor
    public LineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    //Constructor
    public LineTextView(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (this.paint == null)
            this.paint = new Paint();
        paint.setColor(lineColor);

        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        // The line runs from the left edge to the width minus the right padding, on the last pixel
        // row, so the 1-pixel stroke stays inside the canvas.
        canvas.drawLine(0.0f, canvas.getHeight() - 1, this.getWidth() - this.getPaddingRight(), canvas.getHeight() - 1, paint);
    }
}
