/*
 * A synced entity that groups other synced entities in a live list and carries a download flag,
 * which starts out true.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.items.SyncedEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityBundle extends SyncedEntity {
	private List<SyncedEntity> entities = new ArrayList<SyncedEntity>();
	
	/**
	 * Defaults to true, so a bundle counts as needing download until setMustDownload(false) is
	 * called.
	 */
	private boolean mustDownload = true;
	
	public List<SyncedEntity> getEntities() {
		return entities;
	}
	
	public void setMustDownload(boolean mustDownload) {
		this.mustDownload = mustDownload;
	}
	
	public boolean getMustDownload() {
		return this.mustDownload;
	}
}
