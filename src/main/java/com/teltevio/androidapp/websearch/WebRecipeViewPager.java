/*
 * ViewPager that owns a ResultsPagerAdapter and turns page changes into EventBus messages: a
 * RecipeIdEvent for each selected hit and a ScrollingEvent whenever scrolling starts or stops. Its
 * own page-change listener is installed in setupPager, which must run before the other methods; a
 * listener set from outside is stored and called from it. Results reach the adapter only once the
 * pager has a measured width, and every measure pass with a width re-reads the manager's current
 * result.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.teltevio.androidapp.EventMessages.RecipeIdEvent;
import com.teltevio.androidapp.EventMessages.ScrollingEvent;
import com.teltevio.androidapp.services.ServiceRegistry;

public class WebRecipeViewPager extends ViewPager {
    private ResultsPagerAdapter pagerAdapter;
    private OnPageChangeListener pageListener;
    private boolean isScrolling = false;

    public WebRecipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebRecipeViewPager(Context context) {
        super(context);
    }

    public void setupPager() {
        // One page on each side of the current one is kept alive.
        setOffscreenPageLimit(1);

        pagerAdapter = new ResultsPagerAdapter(LayoutInflater.from(getContext()));
        setAdapter(pagerAdapter);

        // super is called directly because the override below only stores a listener in
        // pageListener; that single slot is what this wrapper forwards to, and a later
        // setOnPageChangeListener replaces it.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(pageListener != null) {
                    pageListener.onPageSelected(position);
                }

                SearchHit sr = pagerAdapter.getRecipe(position);
                if(sr != null) {
                    // The matching WebRecipePage reacts to this id and loads its page, once per
                    // bound hit.
                    EventBus.getDefault().post(new RecipeIdEvent(sr.getRecipeId()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only changes between idle and moving are posted: idle to dragging posts true,
                // dragging to settling posts nothing, and settling back to idle posts false.
                boolean scrolling = state != ViewPager.SCROLL_STATE_IDLE;
                if(scrolling != isScrolling) {
                    EventBus.getDefault().post(new ScrollingEvent(scrolling));
                    isScrolling = scrolling;
                }

                if(pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setSearchResult(SearchResults result) {
        // Without a measured width the result is dropped here; onMeasure applies the manager's
        // result later.
        if(getMeasuredWidth() > 0) {
            pagerAdapter.setResults(result);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs on every measure pass with a nonzero width, so setResults is called repeatedly
        // with the manager's latest result.
        if (getMeasuredWidth() > 0) {
            SearchResults res = ServiceRegistry.getWebSearchManager().getResult();

            if (res != null) {
                pagerAdapter.setResults(res);
            }
        }
    }

    /**
     * The fragment calls this from onDestroy.
     */
    public void release() {
        pagerAdapter.onReset();
    }
}
