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
	 * Stamps every locally changed recipe with the given server update time and clears its change flag.
	 */
	public void stampChangedRecipes(long serverUpdatedOn) throws Exception;
	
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
	 * List the snapshot of every recipe.
	 */
	public List<RecipeSnapshot> getAllSnapshots() throws Exception;
	
	/**
	 * Deletes the recipe with the given id and its days in the menu.
	 */
	public void deleteRecipe(int id) throws Exception;
	
	public void stampNewRecipes(long serverInsertedOn) throws Exception;

	public void updateRecipe(FullRecipe recipe) throws Exception;

	/**
	 * Deletes the recipes of the folder and their days in the menu; returns how many recipes were deleted.
	 */
	public int deleteFolderRecipes(int folderId) throws Exception;
	
	/**
	 * Lists the synch state of every recipe.
	 */
	public List<SyncedEntity> getAllSynchItems() throws Exception;

	public void updateNotes(FullRecipe recipe) throws Exception;

	/**
	 * Returns the snapshot of the recipe.
	 */
	public RecipeSnapshot getSnapshot(int recipeNdx) throws Exception;

	public void updateMainPicture(FullRecipe recipe) throws Exception;
	
}
