package com.teltevio.androidapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltevio.androidapp.R;

/**
 * Places children one after another along a line and wraps when the next child does not fit.
 * Positions are computed in onMeasure, stored in each child's params and applied in onLayout.
 */
public class FlowLayout extends ViewGroup
{
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private boolean showDebugLines = false;
        /** 0 = HORIZONTAL: top->bottom, 1 = VERTICAL: left->right*/
    private int orientation = 0;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return createLayoutParams(attributeSet);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return createLayoutParams(layoutParams);
    }

    /**Constructor for code. */
    public FlowLayout(Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    /** Constructor for resource file declarations. */
    public FlowLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        readAttributes(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Space available to children, inside the padding.
        int width             = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int height            = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode         = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode        = MeasureSpec.getMode(heightMeasureSpec);

        /* use width in the flow calculations when HORIZONTAL orientation */
        int flowWidth = (this.orientation==0) ? width : height;
        // In vertical orientation the flow runs along the height, so wrapping is decided against
        // the height.
        int flowMode = (this.orientation==0) ? widthMode : heightMode;
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;
        int maxLength = 0;
        int maxThickness = 0;
        int widthSize = -1;
        int heightSize = -1;
        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++)
        {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // An EXACTLY parent size is passed down as AT_MOST, so children wrap their content up
            // to the available space instead of filling it.
            child.measure(MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.EXACTLY
                                                             ? MeasureSpec.AT_MOST
                                                             : widthMode),
                                  MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY
                                                             ? MeasureSpec.AT_MOST
                                                             : heightMode));

            // Every child must carry FlowLayoutParams; checkLayoutParams and generateLayoutParams
            // make addView convert others.
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

            // A child's own spacing overrides the layout's spacing.
            int horizontalSpacing = getHorizontalSpacing(params);
            int verticalSpacing   = getVerticalSpacing(params);

            int childWidth  = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Length is size along the flow direction, thickness is size across it.
            int childLength       = 0;
            int childThickness    = 0;
            int deltaLength       = 0;
            int deltaThickness    = 0;

            /* orientation aware size resolving */

            /* orientation HORIZONTAL */
            if (this.orientation == 0) {
                childLength = childWidth;
                childThickness = childHeight;

                deltaLength = horizontalSpacing;
                deltaThickness = verticalSpacing;
            }
            /* orientation VERTICAL */
            else {
                childLength = childHeight;
                childThickness = childWidth;

                deltaLength = verticalSpacing;
                deltaThickness = horizontalSpacing;
            }

            // lineLength is where this child ends; lineLengthWithSpacing is where the next one
            // starts. With spacing 8 and children of 50 and 30, the second starts at 58 and ends
            // at 88.
            int lineLength = lineLengthWithSpacing + childLength;
            lineLengthWithSpacing = lineLength + deltaLength;

            /* The child dont fit on the line anymore, or a new line is requested */
            boolean newLine = params.newLine || (flowMode != MeasureSpec.UNSPECIFIED && lineLength > flowWidth);
            // Under UNSPECIFIED there is no limit, so only newLine breaks. The new line starts
            // after the previous line's thickness plus spacing; a newLine on the first child adds
            // 0.
            if (newLine) {
                prevLinePosition += lineThicknessWithSpacing;
                lineThickness = childThickness;
                lineLength = childLength;
                lineThicknessWithSpacing = childThickness + deltaThickness;
                lineLengthWithSpacing = lineLength + deltaLength;
            }

            // Line thickness is the largest child thickness on the line. Only the
            // spacing-inclusive value feeds the next line's offset.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childThickness + deltaThickness);
            lineThickness = Math.max(lineThickness, childThickness);

            int x = 0;
            int y = 0;

            /* orientation aware positioning */

            /* orientation HORIZONTAL */
            if (this.orientation == 0) {
                // Start of the child on its line: lineLength minus its length, e.g. 88 - 30 = 58.
                x = getPaddingLeft() + (lineLength - childLength);
                y = getPaddingTop()  + prevLinePosition;
            }
            /* orientation VERTICAL */
            else {
                x = getPaddingLeft() + prevLinePosition;
                // childHeight equals childLength in this orientation.
                y = getPaddingTop() + (lineLength - childHeight);
            }

            params.setPosition(x, y);

            maxLength = Math.max(maxLength, lineLength);
            // Total thickness is the last line's offset plus its thickness, with no trailing
            // spacing.
            maxThickness = prevLinePosition + lineThickness;
        }

        /* orientation aware measurement */

        /* orientation HORIZONTAL */
        if (this.orientation == 0) {
            // resolveSize fits the content size plus the padding to the parent's measure spec.
            widthSize = resolveSize(maxLength + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            heightSize = resolveSize(maxThickness + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        /* orientation VERTICAL */
        else {
            widthSize = resolveSize(maxThickness + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            heightSize = resolveSize(maxLength + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }


        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Child value if set, else the layout default.
     */
    private int getVerticalSpacing(FlowLayoutParams params)
    {
        int verticalSpacing;
        if (params.hasVerticalSpacing())
            verticalSpacing = params.verticalSpacing;
        else
            verticalSpacing = this.verticalSpacing;
        return verticalSpacing;
    }

    private int getHorizontalSpacing(FlowLayoutParams params)
    {
        int horizontalSpacing;
        if (params.hasHorizontalSpacing())
            horizontalSpacing = params.horizontalSpacing;
        else
            horizontalSpacing = this.horizontalSpacing;

        return horizontalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Uses the positions stored by the last onMeasure; bounds are that position plus the
        // measured size.
        final int countChildren = getChildCount();

        for (int i = 0; i < countChildren; i++) {
            View child = getChildAt(i);
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

            child.layout(params.positionX, params.positionY, params.positionX + child.getMeasuredWidth(), params.positionY + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        // Debug lines are drawn after each child, so they sit on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return more;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new FlowLayoutParams(getContext(), attributeSet);
    }

    protected FlowLayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new FlowLayoutParams(layoutParams);
    }

    private void readAttributes(Context context, AttributeSet attributeSet)
    {
        // Indices follow the styleable array order: horizontal spacing, vertical spacing,
        // orientation, debug lines. Recycling in finally returns the TypedArray even if a read
        // throws.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);

        try {
            horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
            verticalSpacing   = typedArray.getDimensionPixelSize(1, 0);
            orientation       = typedArray.getInteger(2, 0);
            showDebugLines = typedArray.getBoolean(3, false);
        }
        finally {
            typedArray.recycle();
        }
    }

    private void drawDebugLines(Canvas canvas, View child)
    {
        // Only with showDebugLines; the Paints are created again on every draw.
        if (showDebugLines) {
            Paint childPaint   = createDebugPaint(0xFFFFFF00);
            Paint layoutPaint  = createDebugPaint(0xFF00FF00);
            Paint newLinePaint = createDebugPaint(0xFFFF0000);

            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

            /* Visualize the child specific horizontal spacing */
            if (params.horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + (child.getHeight()/2.0f);
                canvas.drawLine(x, y, x + params.horizontalSpacing, y, childPaint);
                canvas.drawLine(x + params.horizontalSpacing - 4.0f, y - 4.0f, x + params.horizontalSpacing, y, childPaint);
                canvas.drawLine(x + params.horizontalSpacing - 4.0f, y + 4.0f, x + params.horizontalSpacing, y, childPaint);
            }
            /* Nope, visualize the global layout horizontal spacing instead */
            else if (horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + (child.getHeight()/2.0f);
                canvas.drawLine(x, y, x + horizontalSpacing, y, layoutPaint);
                canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f, x + horizontalSpacing, y, layoutPaint);
                canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f, x + horizontalSpacing, y, layoutPaint);
            }


            /* Visualize the child specific vertical spacing */
            if (params.verticalSpacing > 0) {
                float x = child.getLeft() + (child.getWidth()/2.0f);
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + params.verticalSpacing, childPaint);
                canvas.drawLine(x - 4.0f, y + params.verticalSpacing - 4.0f, x, y + params.verticalSpacing, childPaint);
                canvas.drawLine(x + 4.0f, y + params.verticalSpacing - 4.0f, x, y + params.verticalSpacing, childPaint);
            }
            /* Nope, visualize the global layout vertial spacing instead */
            else if (verticalSpacing > 0) {
                float x = child.getLeft() + (child.getWidth()/2.0f);
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + verticalSpacing, layoutPaint);
                canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing, layoutPaint);
                canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing, layoutPaint);
            }

            /* Visualize the child has caused the creation of a new line */
            if (params.newLine) {
                if (this.orientation == 0) {
                    float x = child.getLeft();
                    float y = child.getTop() + (child.getHeight()/2.0f);
                    canvas.drawLine(x, y - 6.0f, x, y + 6.0f, newLinePaint);
                }
                else {
                    float x = child.getLeft() + (child.getWidth()/2.0f);
                    float y = child.getTop();
                    canvas.drawLine(x - 6.0f, y, x + 6.0f, y, newLinePaint);
                }
            }
        }

    }

    private Paint createDebugPaint(int color)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2.0f);
        return paint;
    }

    public static class FlowLayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * -1 marks a spacing that was not given. Any other value, 0 included, overrides the layout
         * spacing.
         */
        private static int UNSET = -1;

        private int horizontalSpacing = UNSET;
        private int verticalSpacing   = UNSET;
        private boolean newLine       = false;

        /** Used during calculations. */
        private int positionX;
        private int positionY;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            readAttributes(context, attributeSet);
        }

        /**
         * Only width and height are copied; spacing stays unset and newLine stays false.
         */
        public FlowLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public boolean hasHorizontalSpacing()
        {
            return horizontalSpacing != UNSET;
        }

        public boolean hasVerticalSpacing()
        {
            return verticalSpacing != UNSET;
        }

        public void setPosition(int x, int y)
        {
            this.positionX = x;
            this.positionY = y;
        }

        private void readAttributes(Context context, AttributeSet attributeSet) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams);

            try {
                // Indices follow the styleable array: 0 newLine, 1 horizontal spacing, 2 vertical
                // spacing.
                horizontalSpacing = typedArray.getDimensionPixelSize(1, UNSET);
                verticalSpacing   = typedArray.getDimensionPixelSize(2, UNSET);
                newLine           = typedArray.getBoolean(0, false);
            }
            finally {
                typedArray.recycle();
            }
        }
    }
}
