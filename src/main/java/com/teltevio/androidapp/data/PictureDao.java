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
	 * Deletes a picture by its synch entity id.
	 */
	public void deletePicture(long syncEntityId) throws Exception;

	/**
	 * Create a picture from the given value bean.
	 */
	public void savePicture(RecipePicture value) throws Exception;

	/**
	 * Apply the given id mapping after a synch.
	 */
	@Override
	public void applySynch(IdMapping mapping) throws Exception;
	
	public List<RecipePicture> getRecipePictures(int recipeId) throws Exception;
	public void deletePictureById(long id) throws Exception;
	public void updatePicture(RecipePicture picture) throws Exception;
	public void deleteRecipePictures(int id) throws Exception;
	public void insertPicture(RecipePicture picture) throws Exception;

	/**
	 * Flags the picture as deleted without removing its row.
	 */
	public void markPictureDeleted(int id) throws Exception;

	/**
	 * Removes the pictures of the recipe with the given index.
	 */
	public void purgePictures(int recipeNdx) throws Exception;
	
}
