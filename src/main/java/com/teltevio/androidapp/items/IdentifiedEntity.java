package com.teltevio.androidapp.items;

import java.util.UUID;

/**
 * Adds a second id field that hides the synced entity id; subclasses set it apart from it.
 */
public abstract class IdentifiedEntity extends SyncedEntity {

	protected UUID entityId;

	public abstract UUID  getEntityId2();

	public abstract String getLabel();

}
