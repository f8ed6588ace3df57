package com.teltevio.androidapp.grocerylist;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeItemList;

/**
 * A structure containing the full recipe and a list of its ingredients.
 *
 */
class RecipeIngredientsPair {
    // full recipe.
    FullRecipe recipe;
    // recipe ingredients.
    RecipeItemList ingredients;

    /**
     * Both references are stored as given, without copying.
     */
    public RecipeIngredientsPair(FullRecipe aRecipe, RecipeItemList anIngredientList) {
        recipe = aRecipe;
        ingredients = anIngredientList;
    }
}
