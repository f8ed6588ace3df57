/*
 * Holds what the server sends back: its data timestamps and the id mappings for merged folders,
 * tags, recipes, pictures and menu days. It also holds the inherited folder, tag, menu day and
 * deletion lists. Server entities carry UUIDs, so folders and tags are linked into trees by entity
 * id rather than by local id. Handlers read the merged lists first to map ids, then the entity
 * lists.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerChangeSet extends SynchChangeSet {

    /**
     * Stays -1 unless the server sets it. SynchReplicator stores whatever value is here as the
     * next synch's starting timestamp.
     */
    private long serverLastDataUpdateTimestamp = -1;
    /**
     * MenuSynchHandler stamps changed menu days with this value.
     */
    private long currentSynchTimestamp;

    public void setServerLastDataUpdateTimestamp(long serverLastDataUpdateTimestamp) {
        this.serverLastDataUpdateTimestamp = serverLastDataUpdateTimestamp;
    }

    /**
     * Each merged list starts empty, so handlers can loop over it even when the server sent none.
     */
    private List<IdMapping> mergedFolders = new ArrayList<IdMapping>();
    private List<IdMapping> mergedTags = new ArrayList<IdMapping>();
    private List<IdMapping> mergedRecipes = new ArrayList<IdMapping>();
    private List<IdMapping> mergedPictures = new ArrayList<IdMapping>();
    private List<IdMapping> mergedMenuDays = new ArrayList<IdMapping>();
    private List<FullRecipe> recipes = new ArrayList<>();
    private List<SynchedRecipePicture> pictures = new ArrayList<>();

    public long getServerLastDataUpdateTimestamp() {
        return this.serverLastDataUpdateTimestamp;
    }

    public long getCurrentSynchTimestamp() {
        return this.currentSynchTimestamp;
    }

    public void setCurrentSynchTimestamp(long currentSynchTimestamp) {
        this.currentSynchTimestamp = currentSynchTimestamp;
    }

    public List<IdMapping> getMergedFolders() {
        return this.mergedFolders;
    }

    public List<IdMapping> getMergedTags() {
        return this.mergedTags;
    }

    public List<IdMapping> getMergedRecipes() {
        return this.mergedRecipes;
    }

    public List<IdMapping> getMergedPictures() {
        return this.mergedPictures;
    }

    public List<IdMapping> getMergedMenuDays() {
        return this.mergedMenuDays;
    }

    @Override
    protected void linkFolders(List<Folder> folders) {
        // If two folders share a UUID, the later one wins the lookup. A parent UUID that is not
        // found gives the folder a null parent.
        Map<UUID, Folder> lookup = new HashMap<UUID, Folder>();
        for (Folder folder : folders) {
            lookup.put(folder.getEntityId(), folder);
        }
        for (Folder f : folders) {
            if (f.getParentEntityId() != null) {
                f.setParent(lookup.get(f.getParentEntityId()));
            }
        }
    }

    @Override
    protected void linkTags(List<Tag> tags) {
        Map<UUID, Tag> lookup = new HashMap<UUID, Tag>();
        for (Tag tag : tags) {
            lookup.put(tag.getEntityId(), tag);
        }
        for (Tag tag : tags) {
            if (tag.getParentEntityId() != null) {
                Tag parent = lookup.get(tag.getParentEntityId());
                // Like folders, a parent UUID absent from the list leaves the tag without a parent.
                if (parent != null) {
                    parent.addChild(tag);
                }
            }
        }
    }
}
