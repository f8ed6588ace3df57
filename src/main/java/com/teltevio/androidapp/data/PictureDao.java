package com.teltevio.androidapp.data;

import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

/**
 * Data access for recipe pictures.
 */
public interface  PictureDao extends BaseDao {

	public RecipePicture getPictureByUuid(UUID entityId) throws Exception;
	
	public List<RecipePicture> getPictures(int recipeId) throws Exception;
	
	/**
	 * Stamps every locally changed picture with the given server update time and clears its change flag.
	 */
	public void stampChangedPictures(long serverUpdatedOn) throws Exception;

	/**
	 * Create a picture from the given value bean.
	 */
	public void savePicture(RecipePicture value) throws Exception;

	/**
	 * Apply the given id mapping after a synch.
	 */
	@Override
	public void applySynch(IdMapping mapping) throws Exception;
	
	public List<RecipePicture> getFolderPictures(int folderId) throws Exception;
	public void stampNewPictures(long serverInsertedOn) throws Exception;
	public void updatePicture(RecipePicture picture) throws Exception;
	public void deletePicture(int id) throws Exception;
	public void updateServerStamps(RecipePicture picture) throws Exception;

	/**
	 * Deletes every picture of the recipe with the given id.
	 */
	public void deleteRecipePictures(int recipeId) throws Exception;

	/**
	 * Removes the pictures of every recipe in the folder with the given id.
	 */
	public void deleteFolderPictures(int folderId) throws Exception;
	
}
