package com.teltevio.androidapp.services;

import de.greenrobot.event.EventBus;
import android.util.SparseArray;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.data.DataAccessException;
import com.teltevio.androidapp.data.FolderDao;
import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.RecipeDao;
import com.teltevio.androidapp.EventMessages.FolderEditEvent;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.services.results.IndexTransaction;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchException;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.synch.IdMapping;
import com.teltevio.androidapp.tasks.ChangeType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the folder tree and an id lookup in memory and writes changes to the DAO and the search
 * index.
 */
public class FolderService implements FolderManager {

	private Folder rootFolder;
	private SparseArray<Folder> folderLookup = new SparseArray<Folder>();

	/**
	 * Loads all folders and builds the folder tree and the id lookup.
	 *
	 * @throws Exception
	 */
	@Override
	public void loadFolders() throws Exception {
		// assemble everything in a temp structure to minimize chances that other threads get incomplete structures

		Folder root = new Folder(-1, null, CollectionneurApp.getInstance().getResources()
				.getString(R.string.foldermanager_rootlevel), "");
		// Root has id -1 and parent -2, so its own parent lookup never resolves.
		root.setParentId(-2);

		List<Folder> allFolders = ServiceRegistry.getDataManager().getFolderDao().getAllFolders();

        // This local copy shadows the field; the new tree is built off to the side and published
        // in two assignments at the end.
        SparseArray<Folder> folderLookup = new SparseArray<Folder>();
		folderLookup.put(root.getId(), root);
		for (Folder folder : allFolders) {
			folderLookup.put(folder.getId(), folder);
		}

		List<Folder> rootFolders = new ArrayList<Folder>();
		for (Folder folder : allFolders) {
			Folder parent = folderLookup.get(folder.getParentId());
			if (parent != null) {
				parent.addChild(folder);
			} else {
				// Folders whose parent is unknown go to the root level, so they stay in the tree.
				rootFolders.add(folder);
			}
		}
		for (Folder folder : rootFolders) {
			root.addChild(folder);
		}

		this.folderLookup = folderLookup;
		this.rootFolder = root;
	}

	@Override
	public Folder getRootFolder() {
		return rootFolder;
	}

	/**
	 * Returns the folder with the specified id.
	 */
	@Override
	public synchronized Folder getFolder(int folderId) {
		if (folderLookup.size() == 0) {
			// An empty lookup only re-reads the root field, which does not reload anything.
			getRootFolder();
		}
		return folderLookup.get(folderId);
	}

	/**
	 * Creates a new folder as a child of this folder with the specified name.
	 *
	 * @throws Exception
	 */
	@Override
	public synchronized Folder createFolder(String title, Folder parent) throws Exception {
		Folder folder = new Folder();
		folder.setTitle(title);
		parent.addChild(folder);
		saveFolder(folder);
		return folder;
	}

	public synchronized void saveFolder(Folder folder) throws Exception {

		// A UUID is assigned on first save, giving the folder a global id for sync.
		if (folder.getEntityId() == null) {
			folder.setEntityId(UUID.randomUUID());
		}

		ServiceRegistry.getDataManager().getFolderDao().saveFolder(folder);
		ServiceRegistry.getDataManager().commit();

		// add new folder to lookup
		folderLookup.put(folder.getId(), folder);

		EventBus.getDefault().post(new FolderEditEvent(folder, ChangeType.ADDED));
	}


	@Override
	public synchronized Folder updateFolder(int idFolder, String title, Folder parent) throws Exception {
		boolean ok = false;
		boolean folderMoved = false;

		Folder folder = getFolder(idFolder);

		FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
		RecipeDao recipeDAO = ServiceRegistry.getDataManager().getRecipeDao();
		IndexTransaction recipeIndexer = ServiceRegistry.getIndexer();

		if (folder != null) {
			try {
				folder.setTitle(title);
				folder.setLocalChange(true);

				// let's see if the folder has been moved
				if (folder.getParent() == null || folder.getParent().getId() == parent.getId()) {
					// same folder, no move to handle
					folderMoved = false;
				} else {
					// moved folder => update parent folder and push to search engine to force recipes with that id to
					// be reindexed
					folderMoved = true;
				}

				if (folderMoved) {
					folder.getParent().removeChild(folder);
					parent.addChild(folder);

					// changing the folder is bit more expensive as we need to change all recipes
					RecipeQuery query = new RecipeQuery();
					query.setFolderId(idFolder);
					// The search runs before the DAO update so it still finds recipes under this
					// folder id.
					SearchResult result = ServiceRegistry.getSearchEngine().search(query);

					recipeIndexer.begin();
					folderDAO.updateFolder(folder); // must be after the query! Otherwise, the query will return no
					// folders.
					for (RecipeSnapshot rcpForList : result.getRecipes()) {
						FullRecipe recipe = recipeDAO.getRecipe(rcpForList.getRecipeId());
						recipeIndexer.updateRecipe(recipe, false);
					}
					// The index is committed only when some recipe was reindexed; otherwise finish
					// closes the transaction.
					if (result.getRecipes().size() > 0) {
						recipeIndexer.commit();
					}
					ServiceRegistry.getDataManager().commit();
				} else {
					// much quicker as only the folder must be updated, no
					// effect on recipes.
					recipeIndexer.begin();
					folderDAO.updateFolder(folder);
					ServiceRegistry.getDataManager().commit();
				}
				ok = true;
			} catch (Exception e) {
				try {
					recipeIndexer.rollback();
				} catch (Exception e1) {
					AppLog.logError(e1.getMessage(), e1);
				}
				AppLog.logError(e.getMessage(), e);
				// The index is rolled back and the error is wrapped; finish always runs in the
				// finally block.
				throw new DataAccessException(e);
			} finally {
				try {
					recipeIndexer.end();
				} catch (Exception e) {
					AppLog.logError(e.getMessage(), e);
				}
			}
		}
		if (ok) {
			EventBus.getDefault().post(new FolderEditEvent(folder, ChangeType.UPDATED));
			if (folderMoved) {
				// A move searches again only after success, outside the index transaction, so the
				// search sees the move.
				ServiceRegistry.getSearchManager().synchronize();
			}
		}
		return folder;
	}

	/**
	 * Deletes this folder, its subfolders and their recipes and pictures. This is not undoable.
	 *
	 * @throws Exception
	 */
	@Override
	public synchronized void deleteFolder(int idFolder) throws Exception {
		Folder folder = null;

		IndexTransaction recipeIndexer = ServiceRegistry.getIndexer();
		RecipePictureFileService picMgr = ServiceRegistry.getPictureFileService();

		boolean ok = false;
		try {
			folder = getFolder(idFolder);

			if (folder != null) {
				DeletedItems deleted = new DeletedItems();

				recipeIndexer.begin();

				// This recurses depth-first, deleting database rows for the folder and all its
				// descendants while collecting their ids and pictures.
				collectDeleted(folder, deleted);

				recipeIndexer.removeFolder(idFolder, true);

				recipeIndexer.commit();
				ServiceRegistry.getDataManager().commit();

				// Everything got deleted
				ok = true;

				// update lookup table
				for (Integer deleteFolder : deleted.deletedFolderIds) {
					folderLookup.remove(deleteFolder);
				}
				// cleanup pictures

				for (RecipePicture pic : deleted.deletedPictures) {
					try {
						picMgr.deletePicture(pic);
					} catch (Exception e) {
						AppLog.logError("Could not delete a picture", e);
					}
				}

				// This assumes the deleted folder has a parent; root has none, so deleting root
				// throws here.
				folder.getParent().removeChild(folder);
			}
		} catch (Exception e) {
			try {
				recipeIndexer.rollback();
			} catch (Exception e1) {
				AppLog.logError(e1.getMessage(), e1);
			}
			AppLog.logError(e.getMessage(), e);
			throw new DataAccessException(e);
		} finally {
			try {
				recipeIndexer.end();
			} catch (Exception e) {
				AppLog.logError(e.getMessage(), e);
			}
		}
		if (ok) {
			// the menu lost the days of the deleted recipes
			ServiceRegistry.getMealPlanService().reloadLookup();
			EventBus.getDefault().post(new FolderEditEvent(folder, ChangeType.DELETED));
		}
	}

	/**
	 * Recurses to delete a folder and its children
	 */
	private void collectDeleted(Folder folder, DeletedItems deleted) throws Exception, SearchException {

		if (folder != null) {
			int idFolder = folder.getId();
			FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
			RecipeDao recipeDAO = ServiceRegistry.getDataManager().getRecipeDao();
			PictureDao picDAO = ServiceRegistry.getDataManager().getPictureDao();

			List<RecipePicture> picsToDelete = picDAO.getFolderPictures(idFolder);
			// Picture rows are read before they are purged, so the files can still be removed
			// after commit.
			picDAO.deleteFolderPictures(idFolder);
			recipeDAO.deleteFolderRecipes(idFolder);

			folderDAO.deleteFolder(folder);

			deleted.deletedFolderIds.add(folder.getId());
			deleted.deletedPictures.addAll(picsToDelete);
			for (Folder f : folder.getChildren()) {
				collectDeleted(f, deleted);
			}
		}
	}


  /**
   * Returns all folders.
   *
   * @throws Exception
   */
  @Override
  public List<Folder> getAllFolders() throws Exception {
    FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
    return folderDAO.getAllFolders();
  }

  /**
   * Creates a new folder using the sync internal API
   *
   * @throws Exception
   */
  @Override
  public void insertFolder(Folder folder) throws Exception {
    FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
    folderDAO.saveFolder(folder);
    folderDAO.applySynch(folder);
  }

  @Override
  public void replaceFolder(Folder folder) throws Exception {
    FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
    folderDAO.updateFolder(folder);
    folderDAO.applySynch(folder);
  }

  @Override
  public void mergeEntity(IdMapping mergedEntity) throws Exception {
    ServiceRegistry.getDataManager().getFolderDao().applySynch(mergedEntity);
  }

  @Override
  public void clearFolders() throws Exception {
    FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
    folderDAO.clearSynch();
  }

  @Override
  public Folder getFolderByUuid(UUID entityId) throws Exception {
    return ServiceRegistry.getDataManager().getFolderDao().getFolderByUuid(entityId);
  }

  @Override
  public void deleteIfUnreferenced(UUID deletedFolderId) throws Exception {
    FolderDao folderDAO = ServiceRegistry.getDataManager().getFolderDao();
    // The folder is deleted only when no recipe is filed in it.
    if (folderDAO.countFolderRecipes(deletedFolderId) == 0) {
      folderDAO.deleteFolderByUuid(deletedFolderId);
    }
  }
}
