package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.RecipePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Tracks the items deleted in a recursive "deleteFolder" for cleanup after the action has taken place.
 */
class DeletedItems {
	/**
	 * Ids of the deleted folders, used to update the folder lookup once the deletion has
	 * succeeded.
	 */
	List<Integer> deletedFolderIds;

	/**
	 * Picture files to remove after commit; each failure is logged and skipped.
	 */
	List<RecipePicture> deletedPictures;

	public DeletedItems() {
		deletedFolderIds = new ArrayList<Integer>();
		deletedPictures = new ArrayList<RecipePicture>();
	}
}
