/*
 * Adds nothing to RecipeItemList; a separate type with identical behaviour.
 */
package com.teltevio.androidapp.items;

public class RecipeItem extends RecipeItemList {
	
}
