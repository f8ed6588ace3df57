// Stand-in for android.support.v4.widget.SlidingPaneLayout (support library r13 and later), which
// the support-v4 r7 jar on the classpath lacks and no registry serves in a usable form. It keeps
// only what the app calls: two children, a side pane (first) and a content view (last). When their
// widths do not fit side by side the layout is "slideable": the content covers the pane and slides
// right to reveal it (openPane/closePane/isOpen, PanelSlideListener); otherwise both lie side by
// side and the pane counts as open. A tap on the uncovered content closes an open pane; a sideways
// drag of the content moves it, and let go past a third of the pane's width it opens, else it closes.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Unlike the library class, which drags with ViewDragHelper and saves whether the pane is open in
 * its instance state, this one slides with a ValueAnimator and saves no state, so a slideable
 * layout that is recreated starts closed unless openPane is called before its first layout.
 */
public class SlidingPaneLayout extends ViewGroup {

    /**
     * Told about the content view's movement; slideOffset runs from 0 (closed) to 1 (open).
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelOpened(View panel) {
        }

        @Override
        public void onPanelClosed(View panel) {
        }
    }

    private static final long SLIDE_DURATION = 250L;

    private boolean canSlide;
    private float slideOffset;
    private int slideRange;
    private int sliderFadeColor = 0xCCCCCCCC;
    private int shadowResId;
    private PanelSlideListener panelSlideListener;
    private ValueAnimator animator;
    private final Paint fadePaint = new Paint();
    private boolean closeOnTap;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragStartOffset;
    private final int touchSlop;
    private boolean firstLayout = true;
    private boolean preservedOpenState;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSliderFadeColor(int color) {
        sliderFadeColor = color;
        invalidate();
    }

    public int getSliderFadeColor() {
        return sliderFadeColor;
    }

    /**
     * Kept for the callers; this stand-in draws no shadow.
     */
    public void setShadowResource(int resId) {
        shadowResId = resId;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isSlideable() {
        return canSlide;
    }

    /**
     * True when the pane is shown: always when the children lie side by side.
     */
    public boolean isOpen() {
        return !canSlide || slideOffset == 1f;
    }

    /**
     * Returns true if the pane was slideable and is now opening or open.
     */
    public boolean openPane() {
        if (firstLayout) {
            // Not laid out yet: the pane opens at the first layout, as in the library.
            preservedOpenState = true;
            return true;
        }
        return slideTo(1f);
    }

    /**
     * Returns true if the pane was slideable and is now closing or closed.
     */
    public boolean closePane() {
        preservedOpenState = false;
        // Before the first measure canSlide is still false, so this returns false there, where the
        // library returns true; either way the pending open request from openPane is cleared.
        return slideTo(0f);
    }

    private View getSlideableView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean slideTo(final float target) {
        if (!canSlide) {
            return false;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (slideOffset == target) {
            return true;
        }
        if (getWidth() == 0 || getWindowToken() == null) {
            // Not laid out or not shown yet: jump to the end state.
            setSlideOffset(target);
            dispatchEnd(target);
            return true;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled) {
                    dispatchEnd(target);
                }
            }
        });
        animator.start();
        return true;
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        requestLayout();
        invalidate();
        View slideable = getSlideableView();
        if (panelSlideListener != null && slideable != null) {
            panelSlideListener.onPanelSlide(slideable, offset);
        }
    }

    private void dispatchEnd(float target) {
        View slideable = getSlideableView();
        if (panelSlideListener == null || slideable == null) {
            return;
        }
        if (target == 1f) {
            panelSlideListener.onPanelOpened(slideable);
        } else {
            panelSlideListener.onPanelClosed(slideable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The library throws when the width spec is not EXACTLY or the height spec is UNSPECIFIED;
        // here any spec is accepted, and the width taken is the spec's size whatever its mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthAvailable = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        int heightAvailable = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());

        int widthUsed = 0;
        float weightSum = 0;
        int maxHeight = 0;
        int count = getChildCount();

        // First pass: children with a width of their own; the others share what is left.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            weightSum += lp.weight;
            if (lp.width == 0) {
                continue;
            }
            int horizontalMargin = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthAvailable - horizontalMargin), MeasureSpec.AT_MOST);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthAvailable - horizontalMargin), MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec(lp, heightMode, heightAvailable));
            widthUsed += child.getMeasuredWidth() + horizontalMargin;
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }

        canSlide = widthUsed > widthAvailable;
        View slideable = getSlideableView();
        int widthRemaining = Math.max(0, widthAvailable - widthUsed);

        // Second pass: weighted or zero-width children.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int horizontalMargin = lp.leftMargin + lp.rightMargin;
            int childWidth;
            if (canSlide && child == slideable && (lp.width == 0 || lp.weight > 0 || lp.width == LayoutParams.MATCH_PARENT)) {
                // The sliding content takes the whole width and covers the pane.
                childWidth = Math.max(0, widthAvailable - horizontalMargin);
            } else if (!canSlide && lp.weight > 0 && weightSum > 0) {
                int base = lp.width == 0 ? 0 : child.getMeasuredWidth();
                childWidth = base + (int) (widthRemaining * lp.weight / weightSum);
            } else if (lp.width == 0) {
                childWidth = 0;
            } else {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    childHeightSpec(lp, heightMode, heightAvailable));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }

        int measuredHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = maxHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        setMeasuredDimension(widthSize, measuredHeight);
    }

    private int childHeightSpec(LayoutParams lp, int heightMode, int heightAvailable) {
        int available = Math.max(0, heightAvailable - lp.topMargin - lp.bottomMargin);
        if (lp.height == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available,
                    heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        } else if (lp.height == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available,
                    heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The library sets its first-layout flag again on each attach to a window, so a pane
        // opened while detached waits for the next layout; here the flag is cleared once and never
        // set again, so such a call jumps straight to the end state instead.
        if (firstLayout) {
            firstLayout = false;
            if (preservedOpenState && canSlide) {
                slideOffset = 1f;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View slideable = getSlideableView();
        slideRange = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childLeft;
            if (canSlide && child == slideable) {
                // The content starts over the pane and moves right by the pane's width.
                slideRange = left - getPaddingLeft();
                childLeft = getPaddingLeft() + lp.leftMargin + (int) (slideRange * slideOffset);
            } else {
                childLeft = left + lp.leftMargin;
            }
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
            left += lp.leftMargin + childWidth + lp.rightMargin;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The sliding content fades towards the fade colour as the pane opens.
        if (canSlide && child == getSlideableView() && slideOffset > 0 && Color.alpha(sliderFadeColor) > 0) {
            int alpha = (int) (Color.alpha(sliderFadeColor) * slideOffset);
            fadePaint.setColor((alpha << 24) | (sliderFadeColor & 0xFFFFFF));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View slideable = getSlideableView();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            closeOnTap = canSlide && slideOffset > 0 && slideable != null && ev.getX() >= slideable.getLeft();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev);
        }
        return dragging || closeOnTap || super.onInterceptTouchEvent(ev);
    }

    /**
     * A move of the finger sideways past the touch slop, begun on the content, starts a drag.
     */
    private void startDrag(MotionEvent ev) {
        View slideable = getSlideableView();
        float dx = ev.getX() - downX;
        if (!dragging && canSlide && slideable != null && downX >= slideable.getLeft()
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            closeOnTap = false;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            dragStartOffset = slideOffset;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            startDrag(ev);
            if (dragging && slideRange > 0) {
                setSlideOffset(Math.max(0f, Math.min(1f, dragStartOffset + (ev.getX() - downX) / slideRange)));
            }
        } else if (action == MotionEvent.ACTION_UP) {
            float target = slideOffset > 1f / 3 ? 1f : 0f;
            if (dragging && slideOffset == target) {
                // Let go at the end: no slide left, but the listener hears where it came to rest.
                dispatchEnd(target);
            } else if (dragging) {
                slideTo(target);
            } else if (closeOnTap) {
                closePane();
            }
            dragging = false;
            closeOnTap = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            closeOnTap = false;
        }
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Margins plus android:layout_weight, which shares the width left over when the children lie
     * side by side.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        private static final int[] ATTRS = new int[] { android.R.attr.layout_weight };

        public float weight = 0;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.weight = source.weight;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            this.weight = a.getFloat(0, 0);
            a.recycle();
        }
    }
}
