package com.teltevio.androidapp.data;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

/**
 * Data access for recipes and their one-liner ingredient snapshots.
 */
public interface RecipeDao extends BaseDao {

	/**
	 * Looks up a recipe by its local index.
	 */
	public FullRecipe getRecipe(int recipeNdx) throws Exception;
	
	public FullRecipe getRecipeByUuid(UUID entityId) throws Exception;
	
	public List<FullRecipe> getAllRecipes() throws Exception;
	
	/**
	 * Removes a recipe by its local index.
	 */
	public void removeRecipe(long recipeNdx) throws Exception;
	
	/**
	 * Create or modify a recipe.
	 * 
	 * @param recipe : the recipe to save.
	 * @throws Exception
	 */
	public void saveRecipe(FullRecipe recipe) throws Exception;

	/**
	 * Update synch information.
	 * 
	 * @param recipe : updated recipe.
	 */
	public void applySynch(SyncedEntity recipe) throws Exception;
	
	/**
	 * Apply the given id mapping after a synch.
	 * 
	 * @param mapping : the id mapping to apply. 
	 */
	@Override
	public void applySynch(IdMapping mapping) throws Exception;
	
	/**
	 * Retrieve the recipe indentifier from the given recipe's UUID.
	 */
	public Integer getRecipeId(UUID recipeUuid) throws Exception;
	
	/**
	 * List all one-liner ingredient.
	 */
	public List<RecipeSnapshot> getAllIngredients() throws Exception;
	
	/**
	 * Deletes every ingredient row of the recipe with the given id.
	 */
	public void deleteRecipeIngredients(int id) throws Exception;
	
	public void deleteRecipeById(long id) throws Exception;

	public void updateRecipe(FullRecipe recipe) throws Exception;

	/**
	 * Deletes the recipes of the folder and their days in the menu; returns how many recipes were deleted.
	 */
	public int countRecipeIngredients(int recipNdx) throws Exception;
	
	/**
	 * Lists the synch state of every recipe.
	 */
	public List<SyncedEntity> getAllSynchItems() throws Exception;

	public void deleteRecipe(FullRecipe recipe) throws Exception;

	/**
	 * Returns the ingredient snapshot of the recipe.
	 */
	public RecipeSnapshot getIngredient(int recipeNdx) throws Exception;

	public void insertRecipe(FullRecipe recipe) throws Exception;
	
}
