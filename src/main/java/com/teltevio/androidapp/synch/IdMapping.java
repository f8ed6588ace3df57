/*
 * Pairs an entity's earlier id with the id it has after a server merge, plus server insert and
 * update stamps; synchronizers pass each pair to applySynch or syncCategory, and the recipe
 * synchronizer looks up server entries by the new id.
 */
package com.teltevio.androidapp.synch;

import java.util.UUID;

public class IdMapping
{
	private UUID previousId;
	private UUID newId;
	/**
	 * Both stamps stay 0 until their setters run, since the constructor sets only the ids.
	 */
	private long serverInsertedOn;
	private long serverUpdatedOn;
	
	public IdMapping(UUID previousEntityId, UUID newEntityId){
		this.previousId = previousEntityId;
		this.newId = newEntityId;
	}
	
	public UUID getPreviousId(){
		return previousId;
	}
	
	public UUID getNewId(){
		return newId;
	}

	public long getServerInsertedOn() {
		return serverInsertedOn;
	}

	public void setServerInsertedOn(long serverInsertedOn) {
		this.serverInsertedOn = serverInsertedOn;
	}

	public long getServerUpdatedOn() {
		return serverUpdatedOn;
	}

	public void setServerUpdatedOn(long serverUpdatedOn) {
		this.serverUpdatedOn = serverUpdatedOn;
	}
	
}
