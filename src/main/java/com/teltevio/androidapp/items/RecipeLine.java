/*
 * One line of a recipe's ingredients, either a single ingredient or a titled group.
 */
package com.teltevio.androidapp.items;

import java.util.List;

public interface RecipeLine {

	public String getText();
	public boolean isGroup();
	boolean isGrouped();
	public List<Ingredient> getIngredients ();

}
