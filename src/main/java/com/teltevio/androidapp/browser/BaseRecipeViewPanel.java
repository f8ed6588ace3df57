/*
 * Abstract FrameLayout base for panels that take part in RecipeViewListener's open and close
 * contract. Its three constructors only forward to FrameLayout's. RecipeViewState names the two
 * transitions, opening and closing.
 */
package com.teltevio.androidapp.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base frame layout for recipe view panels.
 */
public abstract class BaseRecipeViewPanel extends FrameLayout implements RecipeViewListener {

    public enum RecipeViewState {
        RECIPE_VIEW_OPENING,
        RECIPE_VIEW_CLOSING
    }

    public BaseRecipeViewPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseRecipeViewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecipeViewPanel(Context context) {
        super(context);
    }
}
