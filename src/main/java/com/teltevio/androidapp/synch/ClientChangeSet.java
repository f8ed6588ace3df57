/*
 * A client-side change set that decides whether there is anything to upload and links folders and
 * tags into trees by their local integer ids. SynchReplicator fills it through the handlers, and
 * setFolders and setTags in the base class start the linking methods here.
 */
package com.teltevio.androidapp.synch;

import android.util.SparseArray;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.Tag;

import java.util.List;

public class ClientChangeSet extends SynchChangeSet {

    private int nbrRecipesToUpload;

    /**
     * Returns true at the first pending item found. That item can be recipes counted for upload,
     * queued deletions, a folder or tag changed locally or with an insertedOn of 0, or any menu
     * day. It returns false only when all of these are absent.
     */
    public boolean hasPendingChanges() {
        if (this.nbrRecipesToUpload > 0) {
            return true;
        }
        if (hasDeletedEntities()) {
            return true;
        }
        for (Folder f : getFolders()) {
            if (f.hasLocalChange() || f.getInsertedOn() == 0) {
                return true;
            }
        }
        for (Tag t : getTags()) {
            if (t.hasLocalChange() || t.getInsertedOn() == 0) {
                return true;
            }
        }
        if (getMenuDays().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void linkFolders(List<Folder> folders) {
        SparseArray<Folder> lookup = new SparseArray<Folder>();
        for (Folder folder : folders) {
            lookup.put(folder.getId(), folder);
        }
        for (Folder f : folders) {
            // A parent id of -1 means no parent. An id not in the list makes SparseArray.get
            // return null, so the folder gets a null parent.
            if (f.getParentId() != -1) {
                f.setParent(lookup.get(f.getParentId()));
            }
        }
    }

    @Override
    protected void linkTags(List<Tag> tags) {
        SparseArray<Tag> lookup = new SparseArray<Tag>();
        for (Tag tag : tags) {
            lookup.put(tag.getId(), tag);
        }
        for (Tag f : tags) {
            if (f.getParentId() != -1) {
                Tag parent = lookup.get(f.getParentId());
                // Like folders, a parent id not among the tags leaves the tag without a parent.
                if (parent != null) {
                    parent.addChild(f);
                }
            }
        }
    }

    public int getNbrRecipesToUpload() {
        return this.nbrRecipesToUpload;
    }

    public void setNbrRecipesToUpload(int nbrRecipesToUpload) {
        this.nbrRecipesToUpload = nbrRecipesToUpload;
    }
}
