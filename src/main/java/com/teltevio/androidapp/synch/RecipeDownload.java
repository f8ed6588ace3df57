/*
 * Holds one server recipe with its pictures; the recipe synchronizer saves the recipe, then
 * downloads listed pictures missing locally.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.items.FullRecipe;

import java.util.List;

public class RecipeDownload {
	
	public FullRecipe recipe;
	public List<SynchedRecipePicture> pictures;
	
	public RecipeDownload(FullRecipe recipe, List<SynchedRecipePicture> pics)
	{
		this.recipe = recipe;
		this.pictures = pics;
	}
}
