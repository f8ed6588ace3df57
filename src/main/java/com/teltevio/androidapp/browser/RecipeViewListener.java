package com.teltevio.androidapp.browser;

/**
 * A recipe view that can be opened and closed.
 */
public interface RecipeViewListener {

    /**
     * Notified when the recipe view starts opening and when its opening animation ends.
     */
    interface RecipeViewStateCallback{
        void onOpenStarted();
        void onOpenFinished();
    }

    /**
     * Opens the recipe view.
     * @param callback the callback to notify, may be null
     */
    void open(RecipeViewStateCallback callback);

    /**
     * Ask the recipe view panels to close.
     */
    void close();

    /**
     * Whether the recipe view is currently open.
     */
    boolean isOpen();
}
