package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.browser.BaseRecipeViewPanel;
import com.teltevio.androidapp.browser.RecipeViewListener;

public class WebSearchTabletLayout extends BaseRecipeViewPanel {
    private boolean isRecipeOpen = false;
    private View recipeViewPanel = null;
    private View illusionHeaderBar;
    private View recipeListView;
    private View sideFilterView;
    private SlidingPaneLayout slidingPane;

    /**
     * -1 means not measured yet; ensureWidthsMeasured fills all three once the views have a real
     * width.
     */
    private int sideWidth = -1;
    private int paneWidth = -1;
    private int listWidth = -1;

    public WebSearchTabletLayout(Context context) {
        super(context);
    }


    public WebSearchTabletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSearchTabletLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        recipeViewPanel = findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
        recipeListView = findViewById(R.id.activity_recipe_browser_RecipeListFragment);
        sideFilterView = findViewById(R.id.activity_recipe_browser_SideFilterFragment);
        slidingPane = (SlidingPaneLayout) findViewById(R.id.activity_recipe_browser_SlidingPaneLayout);
        illusionHeaderBar = findViewById(R.id.websearch_tablet_layout_illusionHeaderBar);

        recipeViewPanel.bringToFront();
    }

    /**
     * Runs on the first open only; the later opens reuse these widths, so a change in pane size
     * after that is not picked up.
     */
    private void ensureWidthsMeasured() {
        if (sideWidth == -1) {
            sideWidth = sideFilterView.getWidth();
            listWidth = recipeListView.getWidth();
            paneWidth = slidingPane.getWidth();

            // fix the sliding pane to its measured width
            ((FrameLayout.LayoutParams) slidingPane.getLayoutParams()).width = paneWidth;

            // fix the filter and list panels to their measured widths
            ((SlidingPaneLayout.LayoutParams) sideFilterView.getLayoutParams()).width = sideWidth;
            ((SlidingPaneLayout.LayoutParams) recipeListView.getLayoutParams()).width = listWidth;


            // the recipe-view panel gets the width of the list
            ((FrameLayout.LayoutParams) recipeViewPanel.getLayoutParams()).width = listWidth;
        }
    }

    @Override
    public boolean isOpen() {
        return isRecipeOpen;
    }

    @Override
    public void open(final RecipeViewListener.RecipeViewStateCallback callback) {
        // A second open while already open is ignored, and so is the callback.
        if (!isRecipeOpen) {
            ensureWidthsMeasured();

            // start just outside the right edge of the sliding pane
            recipeViewPanel.setTranslationX(paneWidth - 1);
            recipeViewPanel.setVisibility(View.VISIBLE);

            // size the header overlay like the search header of the recipe list,
            // or hide it when that header isn't shown
            View searchHeader = recipeListView.findViewById(R.id.websearch_recipe_listview_search_header);
            if (searchHeader.getVisibility() == View.VISIBLE) {
                illusionHeaderBar.setVisibility(View.VISIBLE);
                ((FrameLayout.LayoutParams)illusionHeaderBar.getLayoutParams()).height = searchHeader.getHeight();
            } else {
                illusionHeaderBar.setVisibility(View.GONE);
            }

            // narrow the list to the filter width, double the pane width
            // and slide the pane one filter width to the left
            ((SlidingPaneLayout.LayoutParams) recipeListView.getLayoutParams()).width = sideWidth;
            ((FrameLayout.LayoutParams)slidingPane.getLayoutParams()).width = sideWidth * 2;

            slidingPane.animate()
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .setDuration(300)
                    .translationX(sideWidth * -1);

            // slide recipe view in from the right, next to the list view
            recipeViewPanel.animate()
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            illusionHeaderBar.setVisibility(View.GONE);

                            if (callback != null) {
                                // onOpenFinished is called once the open animation ends; showRecipe
                                // loads its recipe at that point.
                                callback.onOpenFinished();
                            }
                        }
                    })
                    .translationX(sideWidth);

            // Set before the animation ends, so isOpen is true while the panel is still sliding
            // in.
            isRecipeOpen = true;
            if (callback != null) {
                callback.onOpenStarted();
            }

            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(
                    RecipeViewState.RECIPE_VIEW_OPENING));
        }
    }

    @Override
    public void close() {
        // Assumes ensureWidthsMeasured ran on the open; close does nothing unless the panel was
        // opened.
        if (isRecipeOpen) {
            // put back the original widths
            ((FrameLayout.LayoutParams) slidingPane.getLayoutParams()).width = paneWidth;
            ((SlidingPaneLayout.LayoutParams) recipeListView.getLayoutParams()).width = listWidth;
            requestLayout();

            // slide the pane back to its start position
            slidingPane.animate()
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .setDuration(300)
                    .translationX(0);

            // slide the recipe view out to the right and hide it afterwards
            recipeViewPanel.animate()
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .setDuration(300)
                    .translationX(paneWidth)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            recipeViewPanel.setVisibility(View.INVISIBLE);
                        }
                    });

            isRecipeOpen = false;
            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(
                    RecipeViewState.RECIPE_VIEW_CLOSING));
        }
    }
}
