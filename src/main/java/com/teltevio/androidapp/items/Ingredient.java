/*
 * A single ingredient line that counts as grouped once an IngredientGroup adopts it;
 * getIngredients returns null because only groups hold ingredients.
 */
package com.teltevio.androidapp.items;

import java.util.List;

public class Ingredient implements RecipeLine {
	
	private IngredientGroup group;
	private String text;

	public Ingredient(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isGrouped() {
		return group != null;
	}

	@Override
	public List<Ingredient> getIngredients() {
		return null;
	}

	public void setGroup(IngredientGroup group) {
		this.group = group;
	}

}
