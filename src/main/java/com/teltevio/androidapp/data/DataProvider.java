package com.teltevio.androidapp.data;

import android.content.Context;

/**
 * Entry point to the data layer, handing out one DAO per kind of stored entity.
 */
public interface DataProvider {

	/**
	 * Close this provider's connection; a later isReady() reconnects.
	 */
	public void close();
	
	/**
	 * State if the data source is ready to be used.
	 *  
	 * @param context
	 * @return true if the data source is ready, false otherwise.
	 */
	public boolean isReady(Context context) throws DataAccessException; 
	
	/**
	 * Begin a data operation. Any pending work is committed first.
	 */
	public void begin() throws Exception;
		
	/**
	 * Commit any data operation performed since the begin() method was invoked.
	 * Method must be invoked by client that invoked begin() method.
	 */
	public void commit() throws Exception;

	/**
	 * Undo any data operation performed since the last commit.
	 */
	public void rollback() throws Exception;
	
	public FolderDao getFolderDao();
	
	public ItemDao getItemDao();
	
	public RecipeDao getRecipeDao();
	
	public PictureDao getPictureDao();

	public SynchLogDao getSynchLogDao();

	/**
	 * Returns the source of entity references that still await synchronisation.
	 */
	public SynchPendingSource getPendingSynchDao();
	
	/**
	 * Returns the source from which the data source version number is read.
	 */
	public VersionSource getVersionDao();
	
	public GroceryListDao getGroceryListDao();
	
}
