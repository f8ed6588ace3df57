/*
 * A folder node in a tree that keeps both a parent object and a cached parent id (int and entity
 * UUID), so the parent id is known even when no parent object is attached. Children are re-sorted
 * by title with a case-insensitive Canada-French collator each time one is added. Depth is found
 * by walking up the parent chain and cached until setParent clears it or a caller asks to
 * recompute. Equality compares only the int id.
 */
package com.teltevio.androidapp.items;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Folder extends IdentifiedEntity implements TreeNode {

    private int id;
    private String title;
    private String description;
    private Folder parent;
    /**
     * -1 means no parent. setParent(null) resets it to -1, and the constructor leaves it at -1
     * when given no parent.
     */
    private int parentId = -1;
    private List<Folder> children = new ArrayList<Folder>();
    /**
     * -1 means the depth is not yet computed; setParent resets it so the next getDepth walks the
     * chain again.
     */
    private int cachedDepth = -1;

    // type de node pour les dossiers
    public static int FOLDER_TYPE = 9876;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so the clone shares the parent object and has no children.
        return copy();
    }

    public Folder() {
    }

    public Folder(int id, Folder parentFolder, String title, String description) {
        this.id = id;
        if (parentFolder != null) {
            parentId = parentFolder.getId(); // cache a copy of the parent ID.
        }
        parent = parentFolder;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        // use the parent ID if not null (and that would sync the existing parent ID)
        if (parent != null) {
            // A parent object, when present, overrides any value stored through setParentId,
            // keeping the id in step with the parent's current id.
            parentId = parent.getId();
        }
        return parentId;
    }

    // force the parent ID if the parent instance is null
    public void setParentId(int idParent) {
        // Has lasting effect only while parent is null; otherwise the next getParentId overwrites
        // it.
        parentId = idParent;
    }

    public Folder getParent() {
        return parent;
    }

    public void setParent(Folder parent) {
        if (parent != null) {
            parentId = parent.getId();
        } else {
            parentId = -1;
        }
        this.parent = parent;
        // clear cache
        cachedDepth = -1;
    }

    @Override
    public UUID getParentEntityId() {
        // if the parent instance is set, its entity ID is used ALWAYS.
        if (parent != null) {
            // Same rule as getParentId: an attached parent's entity id replaces the stored one on
            // every read.
            parentEntityId = parent.getEntityId();
        }
        return parentEntityId;
    }

    // cannot be used when the parent instance is set.
    public void setParentEntityId(UUID aParentEntityId) {
        // A value set here would be overwritten on the next read anyway, so the setter refuses it
        // outright while a parent is attached.
        if (parent != null) {
            throw new RuntimeException("parentEntityId ne peut être modifié quand le folder contient déjà une instance de son parent.");
        }
        parentEntityId = aParentEntityId;
    }

    @Override
    public String getLabel() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Folder> getChildren() {
        return children;
    }

    public void addChild(Folder newChild) {
        // Setting the parent also clears the child's cached depth. The whole list is then
        // re-sorted, so children stay in title order after each add.
        newChild.setParent(this);
        children.add(newChild);
        Collections.sort(children, FOLDER_NAME_ORDER);
    }

    /**
     * Walks up from this folder, putting each ancestor in front but skipping the top one (the one
     * with no parent). For root > A > B, B yields [A, B]; a root folder yields just [itself].
     */
    public List<Folder> getPathToRoot() {
        List<Folder> pathToRoot = new ArrayList<Folder>();
        pathToRoot.add(0, this);

        Folder current = this.parent;
        while (current != null) {
            // Ne pas retourner le root.
            if (current.getParent() != null) {
                pathToRoot.add(0, current);
            }
            current = current.getParent();
        }

        return pathToRoot;
    }

    @Override
    public boolean equals(Object folder) {
        // Compares ids only, so two folders with the same id but different titles or parents are
        // equal.
        return (folder instanceof Folder && this.id == ((Folder) folder).getId());
    }

    // remove child folder
    public void removeChild(Folder childFolder) {
        // A folder that is not one of the children leaves the list as it is.
        int removeIndex = -1;
        // Matches by id rather than by reference and removes only the first match. The removed
        // child's parent is left as it was.
        for (int index = 0; index < this.children.size(); index++) {
            if (this.children.get(index).getId() == childFolder.getId()) {
                removeIndex = index;
                break;
            }
        }
        if (removeIndex != -1)
            this.children.remove(removeIndex);
    }

    /**
     * Only id, parent, title and description are set. The copy has no children, and its parent is
     * the same object, not a copy.
     */
    public Folder copy() {
        Folder folder = new Folder();

        folder.setId(this.getId());
        folder.setParent(this.getParent()); // also assigns the parent ID
        folder.setTitle(this.getLabel());
        folder.setDescription(this.getDescription());

        return folder;
    }

    //////////////////////////////
    // TreeNode
    //////////////////////////////

    @Override
    public int getDepth(boolean reCompute) {
        // The root has depth 0, and each parent link adds 1: root > A > B gives B a depth of 2.
        // The result is reused until reCompute is true or setParent resets the cache.
        if (cachedDepth == -1 || reCompute) {
            // compute depth (root has depth == 0)
            cachedDepth = 0;

            Folder current = this.getParent();
            while (current != null) {
                cachedDepth++;
                current = current.getParent();
            }
        }
        return cachedDepth;
    }

    @Override
    public int getNodeId() {
        return this.getId();
    }

    @Override
    public List<? extends TreeNode> getChildNodes() {
        return children;
    }

    @Override
    public String getName() {
        return this.title;
    }

    @Override
    public int getType() {
        return FOLDER_TYPE;
    }

    //////////////////////////////
    // Comparateur pour ordonner les dossiers.
    //////////////////////////////

    public static class FolderNameComparator implements Comparator {
        Collator collator;

        public FolderNameComparator() {
            // Compares with Canada-French rules whatever the device locale is.
            collator = Collator.getInstance(Locale.CANADA_FRENCH);
        }

        public int compare(Object object1, Object object2) {
            return compareFolders((Folder) object1, (Folder) object2);
        }

        public int compareFolders(Folder folder1, Folder folder2) {
            // compare the Folder titles in lowercase
            return collator.compare(folder1.getLabel().toLowerCase(Locale.CANADA_FRENCH), folder2.getLabel().toLowerCase(Locale.CANADA_FRENCH));
        }
    }

    /**
     * One shared instance; addChild uses it to keep every children list sorted.
     */
    public static final FolderNameComparator FOLDER_NAME_ORDER = new FolderNameComparator();
}
