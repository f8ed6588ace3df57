/*
 * Changes which events the grid follows on tablets. While resumed, it listens only for recipe
 * references and recipe-view open and close events. While a recipe view is open, it also takes
 * query results and position events, re-selects the last referenced recipe, and scrolls the grid
 * to the reported positions.
 */
package com.teltevio.androidapp.browser;

import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.EventMessages;

public class RecipeListViewTabletFragment extends RecipeListViewFragment {
    /**
     * -1 means no recipe has been referenced yet.
     */
    private int selectedRecipeId = -1;

    @Override
    protected void subscribeEvents() {
        EventBus.getDefault().register(this, EventMessages.RecipeVisibilityEvent.class);
        EventBus.getDefault().register(this, AppCommands.RecipeReference.class);
    }

    /**
     * Records ids from any RecipeReference, including the ones this fragment's own taps post.
     */
    public void onEventMainThread(final AppCommands.RecipeReference command) {
        this.selectedRecipeId = command.getRecipeId();
    }

    public void onEventMainThread(final EventMessages.RecipeVisibilityEvent event) {
        if (event.isRecipeViewOpening()) {
            activateSelection();
        } else {
            deactivateSelection();
        }
    }

    private void activateSelection() {
        // The sticky registration delivers the latest query result at once, as the base class does
        // on resume.
        EventBus.getDefault().registerSticky(this, EventMessages.QueryResultEvent.class);
        EventBus.getDefault().register(this, EventMessages.RecipePositionEvent.class);

        // Runs 10 ms later on the current thread's looper. It is skipped when no recipe was
        // referenced or that recipe is not in the current list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedRecipeId != -1) {
                    int pos = recipeAdapter.findPositionById(selectedRecipeId);
                    if (pos != -1) {
                        recipeGrid.setSelection(pos);
                    }
                }
            }
        }, 10);
    }

    private void deactivateSelection() {
        EventBus.getDefault().unregister(this, EventMessages.QueryResultEvent.class);
        EventBus.getDefault().unregister(this, EventMessages.RecipePositionEvent.class);
    }

    public void onEventMainThread(final EventMessages.RecipePositionEvent event) {
        int pos = event.getPosition();
        // Scrolls only when the position is before the first visible cell or at or after the last
        // one. For example, with cells 4 to 11 visible, 11 scrolls and 10 does not.
        if (pos < recipeGrid.getFirstVisiblePosition() || pos >= recipeGrid.getLastVisiblePosition()) {
            recipeGrid.smoothScrollToPosition(pos);
        }
    }
}
