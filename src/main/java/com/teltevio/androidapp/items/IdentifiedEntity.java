package com.teltevio.androidapp.items;

import java.util.UUID;

/**
 * Adds the synch id of the parent entity, for entities kept in a tree.
 */
public abstract class IdentifiedEntity extends SyncedEntity {

	protected UUID parentEntityId;

	public abstract UUID  getParentEntityId();

	public abstract String getLabel();

}
