package com.teltevio.androidapp.synch;

import android.util.SparseBooleanArray;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.RecipeDao;
import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.RecipeService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.IndexTransaction;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * Synchronizes recipes and their pictures: collects local changes to upload, applies merge results
 * and downloads newer server versions into the local store and search index.
 */
public class RecipeSynchronizer  extends BaseSynchHandler {
	
	public RecipeSynchronizer(RecipeService recipeManager, SynchPendingSource deletedEntitiesDAO, PictureDao recipePicturesDAO, RecipeDao recipeDAO)
	{
		super(deletedEntitiesDAO);
		this.recipeManager = recipeManager;
		this.recipePicturesDAO = recipePicturesDAO;
		this.recipeDAO = recipeDAO;
	}

	private RecipeService recipeManager;
	private PictureDao recipePicturesDAO;
	private RecipeDao recipeDAO;
	
	/**
	 * collect the local recipes modified since last synch session
	 * and add them to the sync session data that is sent to the server
	 */
	
	public void collectLocalChanges(ClientChangeSet changeSet, SynchSession session) throws Exception {
		// Decides per local recipe whether it is uploaded or the server copy is downloaded; a
		// recipe never gets both, since uploading clears the server entry's download flag.
		Map<UUID, EntityBundle> serverRcpRegistry = session.getServerRecipes();

		List<SyncedEntity> recipesSynchData = recipeManager.getAllSynchItems();
		
		for (SyncedEntity recipe : recipesSynchData)
		{
			boolean addRecipe = recipe.hasLocalChange();
			
			EntityBundle serverEntry = serverRcpRegistry.get(recipe.getEntityId());
			
			if (!addRecipe){
				
				// A recipe unknown to the server is uploaded only if the server has not reported
				// it deleted, so a server-side deletion is not undone by re-uploading it.
				if (serverEntry == null) // recently added on the client side
				{
					if (!session.isRecipeDeletedOnServer(recipe.getEntityId()))  // not deleted on server
						addRecipe = true;
				}
				else if (serverEntry.getUpdatedOn()< recipe.getUpdatedOn())
				{
					addRecipe = true;
				}
				
				
				if (addRecipe) {
					// the recipe was updated locally.  it may have an old cache in memory.  clear it to be sure.
					recipeManager.releaseRecipe(recipe.getEntityId());
					// at this point, the recipe hasnt been changed.  it just need to be removed from the data manager so that we don't modify the stored modification stamp
					ServiceRegistry.getDataManager().commit();
				}
			}
			
			if (addRecipe){
				
				// this recipe was changed locally since the last sync session
				
				session.getPendingRecipeIds().add(recipe.getEntityId());
				
				if (serverEntry!=null)  // we may receive a change from the server.  but that change will be for the same or new recipe.  in the latter case, it will have been correctly saved at server side and thus we will merge it with our new recipe data.
					serverEntry.setMustDownload(false);
			}
			else  {
				// this recipe was not changed locally. so we will take the server version if it is newer
				
				if (serverEntry!=null)
					serverEntry.setMustDownload(serverEntry.getUpdatedOn() > recipe.getUpdatedOn());   
			}
			
		}

		// Counts every pending id, including ones added by earlier calls in the same session,
		// since the list is never cleared here.
		changeSet.setNbrRecipesToUpload(session.getPendingRecipeIds().size());
	}
	
	public void applyMergedChanges(SynchSession session) throws Exception {
		ServerChangeSet serverChanges = session.getChangeSet();
		
		// update the id,stamp of the merged recipes
		
		for (IdMapping mergedRecipe : serverChanges.getMergedRecipes())
		{
			// Applies the server's id and stamp mapping before the download flag is checked under
			// the new id, so the lookup below uses the merged identity.
			recipeDAO.applySynch(mergedRecipe);
			
			// clear the must download flag on the recipes we a newer version locally
			EntityBundle rcp = session.getServerRecipes().get(mergedRecipe.getNewId());
			
			if (rcp!=null)
				rcp.setMustDownload(false);
		}
		
		// update the id,stamp of the merged pictures
		
		for (IdMapping mergedPic : serverChanges.getMergedPictures())
			recipePicturesDAO.applySynch(mergedPic);
		
		// "touch" all recipes that require synching so that their modification stamp is reloaded at the time they are merged.
		
		ServiceRegistry.getDataManager().commit();
	}
	
	
	public void applyServerChanges(SynchSession session) throws Exception {
		
		String progressMessage = CollectionneurApp.getInstance().getString(R.string.synch_receiving_recipe);
		String of = CollectionneurApp.getInstance().getString(R.string.of);
		
		SparseBooleanArray reindexedRecipes = new SparseBooleanArray();
		
		if (!session.getClient().isCancelled()) {
			
			// Steps run in order (stamp, merge, download, reindex) and each is skipped once the
			// client cancels; a cancel mid-download returns without reindexing folders.
			stampServerTimes(session);
			
			if (!session.getClient().isCancelled()) {
				
				applyMergedChanges(session);
				
				if (!session.getClient().isCancelled()) 
				{
		
			
				
					// Progress runs 51 to 54 during the purge, 55 to 90 while downloading and 90
					// for reindexing.
					session.getClient().reportProgress(progressMessage,55);
		
					int errorCount = 0;
					int count = 0;
					
					// The ids are copied first so the download loop does not iterate the map while
					// recipes are being saved.
					List<UUID> recipeIdsToDownload = new ArrayList<UUID>(session.getServerRecipes().size());
					
					for (EntityBundle rcpServerEntry : session.getServerRecipes().values())
						if (rcpServerEntry.getMustDownload())
							recipeIdsToDownload.add(rcpServerEntry.getEntityId());
				
					int total = recipeIdsToDownload.size();
					
					// start an independent index transaction for each recipe
					
					IndexTransaction indexer = ServiceRegistry.getIndexer();
					
					for (UUID recipeIdToDownload : recipeIdsToDownload)
					{
						count ++;
						
						if (!session.getClient().isCancelled()) 
						{
		
							FullRecipe recipe = null;
							
							// reports progress
							
							float percent = (((float) count) / total) * 100;
							// Maps download progress onto 55 to 90; for example, recipe 2 of 4
							// gives 50 percent and 55 + 17.5 = 72.5, reported as 72.
							float progress = 55.0f + (35.0f * percent) / 100;
							
							session.getClient().reportProgress(progressMessage + " (" + count + " " + of + " " + total + ")", (int) progress);
							
							
							
							try 
							{
								// Each recipe gets its own index transaction, so one failed recipe
								// rolls back only its own index changes.
								indexer.begin();
								
								RecipeDownload data = session.getClient().fetchRecipeData(recipeIdToDownload);
								
								if (data!=null)
								{
									recipe = data.recipe;
									
									// update the local recipe category
									
									recipe.setCategoryId(ServiceRegistry.getFolderManager().getFolderByUuid(recipe.getEntityFolderId()).getId());
									
									// update the local recipe tag references
									
									mapServerTags(recipe);
									
									// save recipe in local repository
									
									Integer recipeId = recipeDAO.getRecipeId(recipe.getEntityId());
									
									
									// A null local id means the recipe is new on this device;
									// otherwise the local id is reused so the existing row and
									// index entry are updated.
									if (recipeId == null)
									{
										recipeManager.insertRecipe(recipe);  
										indexer.addRecipe(recipe,true);
									}
									else
									{
										recipe.setId(recipeId);
										
										recipeManager.replaceRecipe(recipe); 
										indexer.updateRecipe(recipe,true);
										
										// Records the recipe as already reindexed so the folder
										// pass below does not index it again.
										reindexedRecipes.put(recipe.getId(), true);
									}
									
									// download the pictures missing locally
									
									List<RecipePicture> localPics = recipePicturesDAO.getPictures(recipe.getId());
									
									// Only pictures whose entity id is absent locally are
									// downloaded; existing ones are kept as is.
									for (SynchedRecipePicture serverPic : data.pictures)
									{
										boolean needDownload = true;
										
										for (RecipePicture picture : localPics)
											if (picture.getEntityId().equals(serverPic.getEntityId()))
												needDownload = false;  // already have this picture on disk
										
										if (needDownload)
											downloadPicture(recipe, session, serverPic);
									}
									
									
									// its important that everything is saved properly.  so that if the user relaunches the sync session there wont be a "conflict" with an entity that was incompletely saved
									
									ServiceRegistry.getDataManager().commit();
									// The index commits only after the data store is saved, so the
									// index never refers to an unsaved recipe.
									indexer.commit();
									
									// refresh the stored recipe so that it is removed from or added to folder lists
									
									RecipeSnapshot reloadedRecipe = recipeDAO.getSnapshot(recipe.getId());
									ServiceRegistry.getRecipeManager().updateCachedRecipe(reloadedRecipe);
								}
							}
							catch (Exception error) 
							{
								try
								{
									indexer.rollback();
								}
								catch (Exception e)
								{
									AppLog.logError(e.getMessage(),e);
								}
								
								// A recipe that failed before its data arrived is logged by id
								// only, since no description is available.
								if (recipe == null)
									AppLog.logError("Error while synching recipe: " + recipeIdToDownload, error);
								else
									AppLog.logError("Error while synching recipe: " + recipe.getDescription() + " " + recipeIdToDownload, error);
								
								errorCount++;
								
								// Up to two failed recipes are logged and skipped; the third
								// failure aborts the download loop and propagates.
								if (errorCount > 2)
									throw error;
							}
							finally
							{
								try
								{
									indexer.end();
								}
								catch (Exception e)
								{
									AppLog.logError(e.getMessage(),e);
								}
							}
						}
						else
							return;
					}
					
					
					reindexFolderRecipes(reindexedRecipes, session);
				}
			}
		}
	}
	
	
	/**
	 * Reindexes every recipe in the session's folders that was not already reindexed during
	 * download, in a single index transaction; failures are logged, not rethrown.
	 */
	private void reindexFolderRecipes(SparseBooleanArray reindexedRecipes, SynchSession session)
	{
	
		if (session.getFolderIds().size()!=0)
		{
			session.getClient().reportProgress(CollectionneurApp.getInstance().getString(R.string.synch_reindexation_progress),90);
			
			//Reindex recipes
			
			IndexTransaction indexer = ServiceRegistry.getIndexer();
			
			try
			{
				boolean commitNeeded = false;
				indexer.begin();
				
				for (int folderId : session.getFolderIds())
				{
					//chercher toutes les recettes contenues dans ce dossier
					
					RecipeQuery query = new RecipeQuery();
					query.setFolderId(folderId);
					
					SearchResult result = ServiceRegistry.getSearchEngine().search(query);
		
					for (RecipeSnapshot rcpForList:result.getRecipes()) 
					{
						if (reindexedRecipes.get(rcpForList.getId()))
							continue;
						
						FullRecipe recipe = recipeDAO.getRecipe(rcpForList.getId());
						indexer.updateRecipe(recipe,false);
						
						reindexedRecipes.put(recipe.getId(), true);
						commitNeeded=true;
					}
				}
				
				// Skips the commit when every recipe in the folders was already reindexed.
				if (commitNeeded)
					indexer.commit();
			}
			catch (Exception error)
			{
				try
				{
					indexer.rollback();
				}
				catch (Exception e)
				{
					AppLog.logThrowable(e);
				}
				AppLog.logThrowable(error);
			}
			finally
			{
				try
				{
					ServiceRegistry.getIndexer().end();
				}
				catch (Exception e)
				{
					AppLog.logThrowable(e);
				}
			}
		}
	}

	private void downloadPicture(FullRecipe localRecipe, SynchSession session, SynchedRecipePicture pic) throws Exception{
		
		// fetch pertinent local recipe id
		
		pic.setRecipeId(localRecipe.getId());
		
		// fetch picture bytes from server
		
		session.getClient().savePicture(pic);
		
		// update the local picture file name and assoicate the new picture to the local recipe
		
		String fileName = recipeManager.saveSynchedPicture(pic);
		
		localRecipe.setDescription(fileName);
	}
	
	/**
	 * Stamps the new and changed recipes and pictures with the change set's current synch timestamp, reporting
	 * progress after each of the four steps.
	 */
	private void stampServerTimes(SynchSession session) throws Exception{
		
		String progressMessage = CollectionneurApp.getInstance().getString(R.string.synch_receiving_recipe);
		
		long timestamp = session.getChangeSet().getCurrentSynchTimestamp();
		SynchClient client = session.getClient();
		
		recipeDAO.stampNewRecipes(timestamp);
		client.reportProgress(progressMessage,51);
		
		recipeDAO.stampChangedRecipes(timestamp);
		client.reportProgress(progressMessage,52);
		
		recipePicturesDAO.stampNewPictures(timestamp);
		client.reportProgress(progressMessage,53);
		
		recipePicturesDAO.stampChangedPictures(timestamp);
		client.reportProgress(progressMessage,54);
	}
	
	private void mapServerTags(FullRecipe recipe){
		
		// Tags arrive as space separated entity ids; unknown or malformed ids are logged or
		// skipped so one bad tag does not fail the recipe.
		StringTokenizer token = new StringTokenizer(recipe.getTagsString()," ");
		ArrayList<Tag> tags = new ArrayList<Tag>();
		
		while (token.hasMoreTokens())
		{
			String tagId = token.nextToken();
			
			try
			{
				UUID entityId = UUID.fromString(tagId);
				Tag localTag = ServiceRegistry.getTagManager().getCategoryByUuid(entityId);
				
				if (localTag != null)
					tags.add(localTag);
			}
			catch (Exception e)
			{
				AppLog.logError("failed to map a server tag to local tag. " + tagId, e);
			}
		}
		recipe.setTagList(tags);
	}

	
	/**
	 * Removes all deleted recipes from the local database Uses the list in the
	 * session's change set
	 */
	public synchronized void deleteRemovedEntities(SynchSession session) throws Exception
	{
		List<SynchEntityRef> deletedRecipes = session.getChangeSet().getDeletedEntities(SynchEntityRef.TableType.RECIPES);	
		
		for (SynchEntityRef entity : deletedRecipes)
			recipeManager.deleteRecipeByUuid(entity.getEntityId());
		
		List<SynchEntityRef> deletedPictures = session.getChangeSet().getDeletedEntities(SynchEntityRef.TableType.RECIPE_PICTURES);
		
		for (SynchEntityRef entity : deletedPictures)
			recipeManager.deletePictureByUuid(entity.getEntityId(),false);
	}

	/**
	 * Loads a recipe and replaces its folder and tag references by their entity ids
	 */
	public FullRecipe loadRecipeForUpload(UUID idRecipe)
			throws Exception {
		
		// Builds the outgoing form of a recipe by replacing its local folder and tag ids with
		// entity ids; tags not found locally are left out.
		FullRecipe recipe = recipeManager.getRecipeByUuid(idRecipe);
		
		Folder folder = ServiceRegistry.getFolderManager().getFolder(
				recipe.getPosition());
		
		recipe.setEntityFolderId(folder.getEntityId());
		
		
		
		CategoryService tagManager = ServiceRegistry.getTagManager();
		
		StringBuilder translatedTags = new StringBuilder();
		
		List<Integer> tags = recipe.getTagIds();
		
		for (Integer idTag : tags)
		{
			Tag tag = tagManager.getCategory(idTag);
			
			if (tag != null)
				translatedTags.append(tag.getEntityId()).append(" ");
		}
		
		// Trimmed so the space-separated list has no trailing separator, matching the format
		// parsed by mapServerTags.
		recipe.setTags(translatedTags.toString().trim());
		
		return recipe;
	}
	
}
