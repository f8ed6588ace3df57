/*
 * Holds the views of one calendar day row, so a recycled row can be refilled without looking its
 * views up again.
 */
package com.teltevio.androidapp.grocerylist;

import android.widget.TextView;

import java.util.ArrayList;

class DayViewHolder
{
    TextView title;
    TextView dateLabel;
    TextView noRecipeLabel;
    ArrayList<RecipeIngredientsCalendarView> recipeViews;
}
