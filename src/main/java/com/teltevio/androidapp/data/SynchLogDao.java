package com.teltevio.androidapp.data;

import com.teltevio.androidapp.data.jdbc.RowHandler;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.synch.SynchedRecipe;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Data access for the change log that records which recipes changed since the last synch.
 */
public interface SynchLogDao extends BaseDao {

	/**
	 * Lists recipes with a pending change entry.
	 */
	public List<SynchedRecipe> listChanges() throws Exception;
	
	/**
	 * Set the updated_on date for this recipe.
	 * 
	 * @param recipeId : the id of the recipe to set the change. 
	 * @param updatedOn : the date of the update. 
	 */
	public void markChangedAt(int recipeId, Date updatedOn) throws Exception;
	
	/**
	 * Removes the change entry of a recipe given its local id.
	 */
	public void deleteChange(long recipeId) throws Exception;
	
	/**
	 * Passes every (cidrecipe, day) row of the menu to the handler.
	 */
	public void forEachRow(RowHandler rs) throws Exception;
	
	/**
	 * Mark the recipe of the given ingredient snapshot as changed.
	 * 
	 * @param ingredient : the recipe ingredient snapshot of the recipe to mark. 
	 * @param updatedOn : the date of the update.
	 */
	public void markIngredientChanged(RecipeSnapshot ingredient, Date updatedOn) throws Exception;

	/**
	 * Create that entry.
	 */
	public void saveChange(SynchedRecipe recipe) throws Exception;

	/**
	 * Delete the change entry for the given recipe uuid.
	 */
	public void deleteChangeByUuid(UUID recipeUuid) throws Exception; 
	
}
