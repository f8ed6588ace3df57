/*
 * Adds nothing to RecipeItemList; only its type name sets it apart.
 */
package com.teltevio.androidapp.items;

public class IngredientItem extends RecipeItemList {

}
