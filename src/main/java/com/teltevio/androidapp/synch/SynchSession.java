/*
 * Holds the state of one synch run: the client, a session id that can be set once, the server
 * change set, server recipe bundles keyed by entity id, ids deleted on the server, pending local
 * recipe ids and folder ids. The recipe synchronizer fills the pending list and reads the server
 * map and deletion set, and nextPendingRecipeId then steps through the pending list.
 */
package com.teltevio.androidapp.synch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SynchSession {
	
	private SynchClient client;

	private UUID sessionId;
	private ServerChangeSet changeSet;
	/**
	 * Starts at -1 so the first nextPendingRecipeId call moves to index 0.
	 */
	public int pendingRecipeIndex = -1;
	
	/**
	 * Every stored value is true; only whether a key is present matters.
	 */
	private Map<UUID,Boolean> deletedRecipeIds = new HashMap<UUID,Boolean>();  
	private Map<UUID, EntityBundle> serverRecipes = new HashMap<UUID, EntityBundle>();
	private List<UUID> pendingRecipeIds = new ArrayList<UUID>();
	private List<Integer> folderIds = new ArrayList<Integer>();
	
	public SynchSession(SynchClient client)
	{
		this.client = client;
	}
	
	public UUID getSessionId(){
		return sessionId;
	}
	
	public void setSessionId(UUID sessionId)
	{
		// A second assignment throws, even with the same id; a first call with null leaves the id
		// assignable.
		if (this.sessionId!=null)
			throw new RuntimeException("session id cannot be reassigned");
		else
			this.sessionId = sessionId;
	}
	
	public SynchClient getClient()
	{
		return client;
	}
	
	/**
	 * return the list of modified local recipes that are the object of the sync session  
	 */
	public List<UUID> getPendingRecipeIds()
	{
		return pendingRecipeIds;
	}
	
	/**
	 * identifies if the recipe was deleted on the server
	 */
	public boolean isRecipeDeletedOnServer(UUID recipeId){
		return deletedRecipeIds.containsKey(recipeId);
	}
	
	/**
	* saves the ids of deleted recipes...
	*/
	public void markDeletedOnServer(List<UUID> deletedRecipesOnServerSinceLastSynch)
	{
		for (UUID id : deletedRecipesOnServerSinceLastSynch)
			deletedRecipeIds.put(id, true);
	}
	
	public Map<UUID, EntityBundle> getServerRecipes()
	{
		return serverRecipes;
	}
	
	public ServerChangeSet getChangeSet(){
		return changeSet;
	}
	
	public void setChangeSet(ServerChangeSet changeSetDownload)
	{
		this.changeSet = changeSetDownload;
	}
	
	public UUID nextPendingRecipeId()
	{
		pendingRecipeIndex++;
		// With two pending ids, the third and every later call return null while the index keeps
		// rising.
		return pendingRecipeIndex < pendingRecipeIds.size()?pendingRecipeIds.get(pendingRecipeIndex):null;
	}
	
	public void clearPendingRecipeIds()
	{
		pendingRecipeIds = null;
	}
	
	public List<Integer> getFolderIds(){
		return folderIds;
	}
	
	public void addFolderId(int folderId)
	{
		folderIds.add(folderId);
	}
}
