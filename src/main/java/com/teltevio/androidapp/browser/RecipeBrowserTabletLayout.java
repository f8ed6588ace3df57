/*
 * Tablet layout that slides the recipe view parent over the sliding pane of recipes. open animates
 * the parent in from the right edge and hides the pane when the slide ends. close shows the pane
 * again and slides the parent out. isOpen flips as each animation starts, so a repeated open or
 * close call does nothing, except that close always makes the pane visible. Each transition posts
 * a RecipeVisibilityEvent on the default EventBus.
 */
package com.teltevio.androidapp.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

/**
 * Contains the full screen list of recipes and detail panel
 */
public class RecipeBrowserTabletLayout extends BaseRecipeViewPanel {

    /**
     * The recipe display main panel
     */
    private ViewGroup recipeViewParent;

    /**
     * The sliding pane, hidden while the recipe view is open
     */
    private SlidingPaneLayout slidingPane;

    /**
     * Whether the recipe view is open
     */
    private boolean isOpen = false;

    public RecipeBrowserTabletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        recipeViewParent = (ViewGroup) findViewById(R.id.activity_recipe_browser_tablet_layout_recipeViewParent);
        slidingPane = (SlidingPaneLayout) findViewById(R.id.activity_recipe_browser_SlidingPaneLayout);
        // Moves the parent to the top of its own parent's drawing order, so it is drawn over
        // earlier siblings while it slides.
        recipeViewParent.bringToFront();

        // The colour is read from the application's resources rather than from this view's
        // context.
        int white = CollectionneurApp.getInstance().getResources().getColor(R.color.white);
        recipeViewParent.findViewById(R.id.activity_recipe_browser_tablet_layout_RecipeListFragment).setBackgroundColor(white);

        // make sure the recipe view panel is visible
        recipeViewParent.findViewById(R.id.activity_recipe_browser_recipeviewmainpanel).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void open(final RecipeViewListener.RecipeViewStateCallback listener) {
        // we only support open in this mode
        animateOpen(listener);
    }

    /**
     * Reveal the recipe view with an animation.
     *
     * @param callback the callback to notify, may be null
     */
    private void animateOpen(final RecipeViewListener.RecipeViewStateCallback callback) {

        // Only a closed view animates. isOpen is set before the animation ends, so a second call
        // during the slide is ignored.
        if (!isOpen) {

            // slide to the left
            recipeViewParent.setTranslationX(recipeViewParent.getWidth() - 1);
            recipeViewParent.setVisibility(View.VISIBLE);

            // Example: for a width of 800 the parent starts at translation 799 and decelerates to
            // 0 over 300 ms.
            recipeViewParent.animate().setInterpolator(new DecelerateInterpolator(2)).setDuration(300L).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The pane is hidden only after the slide ends, so it stays visible under the
                    // moving view.
                    slidingPane.setVisibility(View.INVISIBLE);

                    // onOpenFinished fires at the end of the opening animation, after onOpenStarted.
                    if (callback != null)
                        callback.onOpenFinished();
                }
            }).translationX(0.f);
            isOpen = true;

            // onOpenStarted runs right away, before any animation frame, while onOpenFinished
            // waits for the end listener.
            if (callback != null)
                callback.onOpenStarted();

            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(RecipeViewState.RECIPE_VIEW_OPENING));
        }
    }

    @Override
    public void close() {
        // The pane is made visible even when the view is already closed, so close always restores
        // it.
        slidingPane.setVisibility(View.VISIBLE);
        if (isOpen) {
            // Slides the parent off to the right over 300 ms. No callback is notified on close.
            recipeViewParent.animate()
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setDuration(300L)
                    .translationX(recipeViewParent.getWidth())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (slidingPane.getVisibility() != View.VISIBLE)
                                slidingPane.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE takes the parent out of layout once it is off screen; the next
                            // open sets it visible again.
                            recipeViewParent.setVisibility(View.GONE);
                        }
                    });
            isOpen = false;

            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(RecipeViewState.RECIPE_VIEW_CLOSING));
        }
    }
}
