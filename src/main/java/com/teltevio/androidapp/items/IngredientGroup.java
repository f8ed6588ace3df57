/*
 * A titled heading line that owns a list of ingredients. addIngredient links each ingredient back
 * to this group so its isGrouped becomes true, while the group reports isGroup true and isGrouped
 * false.
 */
package com.teltevio.androidapp.items;

import java.util.ArrayList;
import java.util.List;

public class IngredientGroup implements RecipeLine {

	private String title;
	private List<Ingredient> ingredients;
	
	public IngredientGroup(String title) {
		this.title = title;
		ingredients = new ArrayList<Ingredient>();
	}

	@Override
	public String getText() {
		return title;
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public boolean isGrouped() {
		return false;
	}

	@Override
	public List<Ingredient> getIngredients() {
		return ingredients;
	}
	
	public void addIngredient (Ingredient ingredient) {
		ingredient.setGroup(this);
		ingredients.add(ingredient);
	}

}
