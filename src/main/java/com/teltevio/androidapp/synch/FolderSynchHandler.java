/*
 * Moves folders between the local store and a synch session. fillChangeSet uploads every local
 * folder, and SynchReplicator later calls mergeServerFolders, applyServerFolders and deleteFolders
 * with the server's change set. Server folders are matched to local ones by entity UUID, and a
 * matched folder takes over the local integer id before it is written.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.services.FolderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FolderSynchHandler extends BaseSynchHandler {

    private FolderManager folderManager;

    public FolderSynchHandler(FolderManager folderManager, SynchPendingSource deletedEntitiesDAO) {
        super(deletedEntitiesDAO);
        this.folderManager = folderManager;
    }

    public void fillChangeSet(ClientChangeSet changeSet, SynchSession session) throws Exception {
        List<Folder> folders = folderManager.getAllFolders();
        changeSet.setFolders(folders);
    }

    public void mergeServerFolders(SynchSession session) throws Exception {
        for (IdMapping mergedFolder : session.getChangeSet().getMergedFolders()) {
            this.folderManager.mergeEntity(mergedFolder);
        }
    }

    /**
     * Runs two passes. The first gives every matched server folder its local id, so all ids are
     * set before the second pass writes anything. In the second pass, unmatched folders are
     * inserted and matched ones are replaced, with their ids recorded in the session.
     */
    public void applyServerFolders(SynchSession session) throws Exception {
        List<Folder> serverFolders = session.getChangeSet().getFolders();

        Map<UUID, Folder> lookupLocalFolder = lookupLocalFolders();

        for (Folder f : serverFolders) {
            Folder localVersion = lookupLocalFolder.get(f.getEntityId());
            if (localVersion != null) {
                f.setId(localVersion.getId());
            }
        }

        for (Folder f : serverFolders) {
            Folder localVersion = lookupLocalFolder.get(f.getEntityId());
            if (localVersion == null) {
                this.folderManager.insertFolder(f);
            } else {
                this.folderManager.replaceFolder(f);
                session.addFolderId(f.getId());
            }
        }

        this.folderManager.clearFolders();
    }

    private Map<UUID, Folder> lookupLocalFolders() throws Exception {
        Map<UUID, Folder> lookupByEntityId = new HashMap<UUID, Folder>();
        List<Folder> allFolders = this.folderManager.getAllFolders();
        for (Folder folder : allFolders) {
            // Folders with id -1 are left out, so they never match and their server counterparts
            // are inserted as new.
            if (folder.getId() != -1) {
                lookupByEntityId.put(folder.getEntityId(), folder);
            }
        }
        return lookupByEntityId;
    }

    public void deleteFolders(SynchSession session) throws Exception {
        List<SynchEntityRef> deletedFolders = session.getChangeSet().getDeletedEntities(SynchEntityRef.TableType.FOLDERS);
        for (SynchEntityRef entity : deletedFolders) {
            // Only folders that nothing refers to are removed; the others stay despite the server
            // deletion.
            this.folderManager.deleteIfUnreferenced(entity.getEntityId());
        }
    }
}
