package com.teltevio.androidapp.data;

import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

/**
 * Data access for categories, stored as Tag values.
 */
public interface ItemDao extends BaseDao {
	
	/**
	 * @return the created category.
	 */
	public Tag saveCategory(Tag tag) throws Exception;

	/**
	 * Looks up a category by its synch UUID.
	 */
	public Tag getCategoryByUuid(UUID entityId) throws Exception;
	
	public void deleteCategory(int id) throws Exception;

	/**
	 * Update synch information.
	 * 
	 * @param value : updated value.
	 */
	public void applySynch(SyncedEntity value) throws Exception;
	
	/**
	 * Apply the given id mapping after a synch.
	 * 
	 * @param mapping : the id mapping to apply. 
	 */
	@Override
	public void applySynch(IdMapping mapping) throws Exception;

	/**
	 * Lists all categories, with their labels in the given language.
	 */
	public List<Tag> getAllCategories(String language) throws Exception;
	
	public Tag updateCategory(Tag value) throws Exception;

	/**
	 * Deletes the category with the given synch UUID; returns true when one row was deleted.
	 */
	public boolean deleteCategoryByUuid(UUID categoryEntityId) throws Exception;
	
}
