/*
 * Declares recipe lookup by UUID and the fetching and applying of sync changes for a session; each
 * method may throw.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.synch.ClientChangeSet;
import com.teltevio.androidapp.synch.SynchSession;

import java.util.UUID;

public interface SyncDataSource {
    public FullRecipe getRecipeByUuid(UUID entityId) throws Exception;

    public ClientChangeSet fetchSyncEntity(SynchSession session) throws Exception;

    public void applySyncEntity(SynchSession session) throws Exception;

}
