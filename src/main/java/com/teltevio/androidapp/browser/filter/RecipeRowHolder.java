/*
 * Plain holder for one row's views: ten cell text views, two day text views and a marker text
 * view.
 */
package com.teltevio.androidapp.browser.filter;

import android.widget.TextView;

class RecipeRowHolder {
    TextView[] cells = new TextView[10];

    TextView dayTitle;
    TextView dayDate;

    TextView noRecipeMarker;
}
