package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

public interface FolderManager {

	/**
	 * Loads all folders and builds the folder tree.
	 *
	 * @throws Exception
	 */
	void loadFolders() throws Exception;

	Folder getRootFolder();

	/**
	 * Returns the folder associated with the specified folderId
	 *
	 * @param folderId
	 * @return the folder, or null if none is known
	 */
	Folder getFolder(int folderId);

	/**
	 * Returns folder matching specified uuid (globally unique)
	 *
	 * @param entityId
	 *            Uuid
	 * @return Recipe folder as identified by the uuid
	 * @throws Exception
	 */
	public Folder getFolderByUuid(UUID entityId) throws Exception;

  /**
   * Creates a new folder as a child of this folder with the specified name.
   *
   * @throws Exception
   */
  public Folder createFolder(String title, Folder parent) throws Exception;


  /**
   * Renames the folder and moves it under parent if the parent changed; a move reindexes the
   * folder's recipes and starts a sync. Returns null for an unknown id.
   */
  public Folder updateFolder(int idFolder, String title, Folder parent) throws Exception;

	/**
	 * Deletes this folder, its subfolders and their recipes and pictures. This is not undoable.
	 *
	 * @throws Exception
	 */
	void deleteFolder(int folderId) throws Exception;

	/**
	 * Fetches all folders
	 *
	 * @return list of all folders
	 * @throws Exception
	 */
	List<Folder> getAllFolders() throws Exception;

	/**
	 * Creates a new folder using the sync internal API
	 *
	 * @param folder
	 *            New folder
	 * @throws Exception
	 */
	void insertFolder(Folder folder) throws Exception;

	/**
	 * Updates an existing folder using the sync internal API
	 *
	 * @param folder
	 *            Existing folder
	 * @throws Exception
	 */
	void replaceFolder(Folder folder) throws Exception;

  /**
   * Records the sync mapping for a merged folder through the folder DAO.
   */
  void mergeEntity(IdMapping mergedEntity) throws Exception;

	/**
	 * @throws Exception
	 */
	void clearFolders() throws Exception;

	/**
	 * Deletes the folder with the specified entity id when no recipe is filed in it.
	 *
	 * @param deletedFolderId
	 * @throws Exception
	 */
  void deleteIfUnreferenced(UUID deletedFolderId) throws Exception;
}
