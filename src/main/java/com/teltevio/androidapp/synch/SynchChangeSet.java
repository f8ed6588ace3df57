/*
 * The shared base of the client and server change sets, holding folders, tags, menu days and
 * deleted-entity references. Setting folders or tags stores the list and then calls the subclass's
 * linking method, which wires parents and children by local id or by UUID.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.Tag;

import java.util.ArrayList;
import java.util.List;

public abstract class SynchChangeSet {

    private List<Folder> folders = new ArrayList<Folder>();
    private List<Tag> tags = new ArrayList<Tag>();
    private List<SynchEntityRef> deletedEntities = new ArrayList<SynchEntityRef>();
    private List<SynchedRecipe> menuDays = new ArrayList<SynchedRecipe>();

    public void setFolders(List<Folder> folders) {
        // The list is stored as given rather than copied, so the linking changes the caller's
        // folder objects.
        this.folders = folders;
        linkFolders(folders);
    }

    protected abstract void linkFolders(List<Folder> folders);

    public void setTags(List<Tag> tags) {
        this.tags = tags;
        linkTags(tags);
    }

    protected abstract void linkTags(List<Tag> tags);

    public List<Folder> getFolders() {
        return folders;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<SynchedRecipe> getMenuDays() {
        return menuDays;
    }

    public void setMenuDays(List<SynchedRecipe> menuDays) {
        this.menuDays = menuDays;
    }

    public void addDeletedEntities(List<SynchEntityRef> deleted) {
        this.deletedEntities.addAll(deleted);
    }

    public void addDeletedEntity(SynchEntityRef entity) {
        this.deletedEntities.add(entity);
    }

    /**
     * Returns a new list holding only the references of the given table type, empty when none
     * match; the stored list is left untouched.
     */
    public List<SynchEntityRef> getDeletedEntities(SynchEntityRef.TableType type) {
        List<SynchEntityRef> deleted = new ArrayList<SynchEntityRef>();
        for (SynchEntityRef entity : this.deletedEntities) {
            if (entity.getType() == type) {
                deleted.add(entity);
            }
        }
        return deleted;
    }

    public boolean hasDeletedEntities() {
        return this.deletedEntities.size() > 0;
    }
}
