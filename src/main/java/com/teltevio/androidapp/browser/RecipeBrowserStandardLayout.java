package com.teltevio.androidapp.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

/**
 * Contains the full screen list of recipes and detail panel
 */
public class RecipeBrowserStandardLayout extends BaseRecipeViewPanel {

    /**
     * The recipe display main panel
     */
    private View recipeViewPanel = null;

    /**
     * The sliding pane, hidden while the recipe view is open
     */
    private SlidingPaneLayout slidingPane;

    /**
     * Whether the recipe view is open
     */
    private boolean isOpen = false;

    public RecipeBrowserStandardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        recipeViewPanel = findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
        slidingPane = (SlidingPaneLayout) findViewById(R.id.activity_recipe_browser_SlidingPaneLayout);
        // Brought to front so the panel slides over the sliding pane.
        recipeViewPanel.bringToFront();
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Opens the panel; this layout never closes from here.
     */
    @Override
    public void open(final RecipeViewListener.RecipeViewStateCallback listener) {
        // we only support open in this mode
        animateOpen(listener);
    }

    /**
     * Reveal the recipe view with an animation.
     *
     * @param listener the callback to notify, may be null
     */
    private void animateOpen(final RecipeViewListener.RecipeViewStateCallback listener) {

        // Calls while already open do nothing, including the callbacks.
        if (!isOpen) {

            // slide to the left
            recipeViewPanel.setTranslationX(recipeViewPanel.getWidth() - 1);

            if (recipeViewPanel.getVisibility() != View.VISIBLE)
                recipeViewPanel.setVisibility(View.VISIBLE);

            recipeViewPanel.animate().setInterpolator(new DecelerateInterpolator(2)).setDuration(300L).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The pane is hidden only after the slide ends, so it stays visible under the
                    // moving panel.
                    slidingPane.setVisibility(View.INVISIBLE);

                    // onOpenFinished fires at the end of the opening animation, after onOpenStarted.
                    if (listener != null)
                        listener.onOpenFinished();
                }
            }).translationX(0.f);
            // The state flips before the animation finishes, so isOpen is true during the slide.
            isOpen = true;

            if (listener != null)
                listener.onOpenStarted();

            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(RecipeViewState.RECIPE_VIEW_OPENING));
        }
    }

    @Override
    public void close() {
        // The pane is made visible before the state check, even if already closed.
        slidingPane.setVisibility(View.VISIBLE);

        if (isOpen) {
            recipeViewPanel.animate()
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setDuration(300L)
                    .translationX(recipeViewPanel.getWidth())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            slidingPane.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE once off-screen. The next open sets the panel visible
                            // again.
                            recipeViewPanel.setVisibility(View.INVISIBLE);
                        }
                    });
            isOpen = false;

            EventBus.getDefault().post(new EventMessages.RecipeVisibilityEvent(RecipeViewState.RECIPE_VIEW_CLOSING));
        }
    }

}
