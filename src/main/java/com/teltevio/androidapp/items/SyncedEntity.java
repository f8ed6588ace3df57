/*
 * Holds the state shared by synchronized items: an entity UUID, a flag for local changes and two
 * long timestamps. The id stays null until it is set, though FullRecipe and Tag override
 * getEntityId to generate one on first read.
 */
package com.teltevio.androidapp.items;

import java.util.UUID;

public class SyncedEntity {

	private long insertedOn;
	private long updatedOn;
	private UUID entityId;
	private boolean localChange;

	public UUID getEntityId() {
		return entityId;
	}

	public void setEntityId(UUID entityId) {
		this.entityId = entityId;
	}

	public boolean hasLocalChange() {
		return localChange;
	}

	public void setLocalChange(boolean localChangeSinceLastSynch) {
		this.localChange = localChangeSinceLastSynch;
	}

	public long getInsertedOn() {
		return insertedOn;
	}

	public void setInsertedOn(long serverInsertedOn) {
		this.insertedOn = serverInsertedOn;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(long serverUpdatedOn) {
		this.updatedOn = serverUpdatedOn;
	}

}
