/*
 * Lets synch handlers check cancellation, fetch recipe data and picture bytes, and report a phase
 * message with an integer progress.
 */
package com.teltevio.androidapp.synch;

import java.util.UUID;

public interface SynchClient {
	
	public boolean isCancelled();
	
	public RecipeDownload fetchRecipeData(UUID entityId) throws Exception;  
			
	public void savePicture(SynchedRecipePicture p) throws Exception;
	
	public void reportProgress(String phase, int progress);

}
