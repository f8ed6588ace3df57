package com.teltevio.androidapp.data;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

/**
 * Data access for folders, including the synch state inherited from BaseDao.
 */
public interface FolderDao extends BaseDao {
	
	/**
	 * Create a folder from the given value bean.
	 */
	public Folder saveFolder(Folder folder) throws Exception;
	
	/**
	 * Retrieve folder by UUID. 
	 * 
	 * @param entityId : the synch. entity id.
	 * @return the folder
	 * @throws Exception
	 */
	public Folder getFolderByUuid(UUID entityId) throws Exception;
	
	/**
	 * List all folders.
	 */
	public List<Folder> getAllFolders() throws Exception;
	
	/**
	 * Update synch information.
	 * 
	 * @param folder : updated folder.
	 */
	public void applySynch(SyncedEntity folder) throws Exception;
	
	/**
	 * Apply the given id mapping after a synch.
	 * 
	 * @param mapping : the id mapping to apply. 
	 */
	@Override
	public void applySynch(IdMapping mapping) throws Exception;
	
	/**
	 * Update folder value.
	 */
	public Folder updateFolder(Folder folder) throws Exception;
	
	/**
	 * Deletes the folder with the given synch UUID; returns true when one row was deleted.
	 */
	public boolean deleteFolderByUuid(UUID folderUuid) throws Exception;
	/**
	 * Returns the number of recipes filed in the folder with the given UUID; 0 when it is absent.
	 */
	public Integer countFolderRecipes(UUID folderUuid) throws Exception;
	
	/**
	 * Returns whether the folder was deleted.
	 */
	public boolean deleteFolder(Folder folder) throws Exception;
	
}
