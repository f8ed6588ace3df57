/*
 * Keeps an in-memory tree of categories (tags) built from the database and applies user edits to
 * both the tree and the database. reloadCategories must run before the tree getters return
 * anything; until then the root is null and the id lookup is empty. Create, rename and delete
 * update the tree, write through the item DAO, commit, and post a TagEditEvent on the default
 * EventBus. The add, replace, clear, uuid and sync methods go only to the DAO and leave the tree
 * untouched.
 */
package com.teltevio.androidapp.services;

import android.util.SparseArray;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.TagEditEvent;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.data.ItemDao;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.synch.IdMapping;
import com.teltevio.androidapp.tasks.ChangeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class DefaultTagManager implements CategoryService {

    /**
     * Id-to-tag lookup for every tag in the current tree, including the root under id -1;
     * reloadCategories replaces it as a whole.
     */
    private SparseArray<Tag> tagsById = new SparseArray<Tag>();
    private Tag rootTag;
    
	@Override
	public void reloadCategories() throws Exception {
		String locale = "en";
		if (AppSettings.isFrenchLocale()) {
			locale = "fr";
		}
		List<Tag> tags = ServiceRegistry.getDataManager().getItemDao().getAllCategories(locale);
		// organize as a hierarchy.
		SparseArray<Tag> lookup = new SparseArray<Tag>(350);
		// The synthetic root uses id -1, so in the loop below it becomes the parent of tags whose
		// parent id is -1 and of tags whose parent id matches no loaded tag.
		Tag root = new Tag(-1, CollectionneurApp.getInstance().getResources().getString(R.string.tagmanager_rootlevel));
		lookup.put(root.getId(), root);
		// All tags are indexed before any linking, so a child can find a parent that comes later
		// in the list.
		for (Tag tag : tags) {
		    lookup.put(tag.getId(), tag);
		}
        for (Tag tag : tags) {
            Tag parent = lookup.get(tag.getParentId());
            if (parent != null) {
            	parent.addChild(tag);
            } else {
            	root.addChild(tag);
            }
        }
		// sort each group of tags.
        TagComparator comparator = new TagComparator();
        // The child list of every node, the root's included, is sorted by label with the
        // collator-based comparator.
        for (int ndx = 0; ndx < lookup.size(); ndx++) {
            int idTag = lookup.keyAt(ndx);
            Tag tag = lookup.get(idTag);
            Collections.sort(tag.getChildren(), comparator);
        }
        // The fields are swapped only after the new tree is complete, so callers keep seeing the
        // old tree while it is built.
        tagsById = lookup;
        rootTag = root;
	}

	@Override
	public Tag getRootCategory() {
		return rootTag;
	}

    @Override
    public Tag getCategory(int id) {
        return tagsById.get(id);
    }
    
	@Override
	public List<Tag> getAllCategories() throws Exception {
		String locale = "en";
		if (AppSettings.isFrenchLocale()) {
			locale = "fr";
		}
        return ServiceRegistry.getDataManager().getItemDao().getAllCategories(locale);
	}

	@Override
	public void createCategory(String tagTitle, Tag parent) throws Exception {
		Tag newTag = new Tag();
		newTag.setLabel(tagTitle);
		// With a null parent, the new tag is saved and indexed but not linked to any node of the
		// in-memory tree.
		if (parent != null) {
		    parent.addChild(newTag);
		    Collections.sort(parent.getChildren(), new TagComparator());
		}
	    ServiceRegistry.getDataManager().getItemDao().saveCategory(newTag);	
		ServiceRegistry.getDataManager().commit();
		// The tag is indexed by the id it holds after it has been saved and committed.
		tagsById.put(newTag.getId(), newTag);
        EventBus.getDefault().post(new TagEditEvent(newTag, ChangeType.ADDED));
	}

	@Override
	public void renameCategory(int idTag, String tagTitle, Tag newParent) throws Exception {
		Tag tag = getCategory(idTag);
		if (tag == rootTag) {
			return;
		}
		int newParentId;
		if (newParent != null) {
			newParentId = newParent.getId();
		} else {
			newParentId = -1;
		}
		// A null parent and a parent whose id is -1 both mean the root.
		if (newParentId == -1) {
			newParent = rootTag;
		}
		// The tag moves only when its parent id differs from the target's; otherwise only the
		// label changes.
		if (tag.getParentId() != newParentId) {
			tag.getParent().removeChild(tag);
		    newParent.addChild(tag);
		    Collections.sort(newParent.getChildren(), new TagComparator());
		}
		tag.setLabel(tagTitle);
		ServiceRegistry.getDataManager().getItemDao().updateCategory(tag);
		ServiceRegistry.getDataManager().commit();
        EventBus.getDefault().post(new TagEditEvent(tag, ChangeType.UPDATED));
	}

	@Override
	public void deleteCategoryById(int idTag) throws Exception {
		Tag tag = getCategory(idTag);
		if (tag == rootTag) {
			return;
		}
		ServiceRegistry.getDataManager().getItemDao().deleteCategory(idTag);
		// Child ids are copied first because each recursive call removes that child from this
		// tag's child list, which would shift the indexes of a live loop.
		int[] childs = new int[tag.getChildren().size()];
		int i;
		for (i = 0; i < childs.length; i++) {
			childs[i] = tag.getChildren().get(i).getId();
		}
		// Each descendant is deleted through this same method, so it commits and posts its own
		// DELETED event before this tag's event.
		for (i = 0; i < childs.length; i++) {
			deleteCategoryById(childs[i]);
		}
		if (tag.getParent() != null) {
		    tag.getParent().removeChild(tag);
		}
		tagsById.remove(tag.getId());
		ServiceRegistry.getDataManager().commit();
        EventBus.getDefault().post(new TagEditEvent(tag, ChangeType.DELETED));
	}

	@Override
	public void addCategory(Tag tag) throws Exception {
		ItemDao tagDAO = ServiceRegistry.getDataManager().getItemDao();
		tagDAO.saveCategory(tag);
		tagDAO.applySynch(tag);
	}

	@Override
	public void replaceCategory(Tag tag) throws Exception {
		ItemDao tagDAO = ServiceRegistry.getDataManager().getItemDao();
		tagDAO.updateCategory(tag);
		tagDAO.applySynch(tag);
	}

	@Override
	public void clearCategories() throws Exception {
		ServiceRegistry.getDataManager().getItemDao().clearSynch();
	}

    @Override
    public Tag getCategoryByUuid(UUID entityID) throws Exception {
        return ServiceRegistry.getDataManager().getItemDao().getCategoryByUuid(entityID);
    }

	@Override
	public void deleteCategoryByUuid(UUID deletedTagId) throws Exception {
		ServiceRegistry.getDataManager().getItemDao().deleteCategoryByUuid(deletedTagId);
	}

	@Override
	public void syncCategory(IdMapping mergedTag) throws Exception {
		ServiceRegistry.getDataManager().getItemDao().applySynch(mergedTag);
	}

    @Override
    public int countRecipes(Tag tag) {
        RecipeQuery query = new RecipeQuery();
        List<Tag> tags = new ArrayList<Tag>();
        tags.add(tag);
        query.setAndTags(tags);
        SearchResult result = ServiceRegistry.getSearchEngine().search(query);
        return result.getNbrRecipes();
    }

}
