/*
 * Sliding pane whose every constructor styles it through configure. It tells one
 * SlideableListener, set by setActivity, whether the pane can slide. The report happens in the
 * first onMeasure after setActivity. The listener is then dropped, so later measures report
 * nothing until setActivity is called again.
 */
package com.teltevio.androidapp.browser;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

import com.teltevio.androidapp.R;

import java.lang.ref.WeakReference;

/**
 * Sliding pane layout with a custom fade color and shadow that reports
 * its state to a listener once, after the first measure
 */
public class MainSlidingPaneLayout extends SlidingPaneLayout {

    public static interface SlideableListener {
        void onSlideableChanged(boolean slideable);
    }

    /**
     * Held weakly so the layout does not keep the listener from being garbage collected; it is
     * null once the report is made.
     */
    private WeakReference<SlideableListener> activityListener;

    public MainSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public MainSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public MainSlidingPaneLayout(Context context) {
        super(context);
        configure();
    }

    public void setActivity(SlideableListener activity) {
        this.activityListener = new WeakReference<SlideableListener>(activity);
    }

    private void configure() {
        setSliderFadeColor(0x55FFFFFF);
        setShadowResource(R.drawable.drawer_shadow_right);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (activityListener != null) {
            SlideableListener activity = activityListener.get();
            // A listener that was already collected is skipped, but the reference is still
            // cleared.
            if (activity != null)
                activity.onSlideableChanged(isSlideable());
            activityListener.clear();
            activityListener = null;
        }
    }
}
