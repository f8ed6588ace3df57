package com.teltevio.androidapp.data;

import com.teltevio.androidapp.data.jdbc.RowHandler;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.synch.SynchedRecipe;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Data access for the menu, the recipes planned for each day.
 */
public interface SynchLogDao extends BaseDao {

	/**
	 * Lists the menu days changed since the last synch.
	 */
	public List<SynchedRecipe> listChangedMenuDays() throws Exception;
	
	/**
	 * Plans the recipe on the given day.
	 * 
	 * @param recipeId : the id of the recipe to plan. 
	 * @param day : the day. 
	 */
	public void addMenuDay(int recipeId, Date day) throws Exception;
	
	/**
	 * Stamps every locally changed menu day with the given server time.
	 */
	public void stampChangedMenuDays(long serverTime) throws Exception;
	
	/**
	 * Passes every (cidrecipe, day) row of the menu to the handler.
	 */
	public void forEachRow(RowHandler rs) throws Exception;
	
	/**
	 * Removes the recipe from the menu of the given day.
	 * 
	 * @param recipe : the snapshot of the recipe to remove. 
	 * @param day : the day.
	 */
	public void deleteMenuDay(RecipeSnapshot recipe, Date day) throws Exception;

	/**
	 * Create that entry.
	 */
	public void saveMenuDay(SynchedRecipe menuDay) throws Exception;

	/**
	 * Delete the menu day with the given uuid.
	 */
	public void deleteMenuDayByUuid(UUID menuDayUuid) throws Exception; 
	
}
