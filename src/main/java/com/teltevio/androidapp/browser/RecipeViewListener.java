package com.teltevio.androidapp.browser;

/**
 * A recipe view that can be opened and closed.
 */
public interface RecipeViewListener {

    /**
     * Notified when the recipe view finishes opening or closing.
     */
    interface RecipeViewStateCallback{
        void onOpened();
        void onClosed();
    }

    /**
     * Sets the callback notified when the recipe view opens or closes.
     * @param callback the callback to notify
     */
    void onStateChanged(RecipeViewStateCallback callback);

    /**
     * Ask the recipe view panels to close.
     */
    void close();

    /**
     * Whether the recipe view is currently open.
     */
    boolean isOpen();
}
