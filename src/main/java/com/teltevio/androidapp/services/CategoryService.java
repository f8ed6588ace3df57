/*
 * Declares the operations on recipe categories, held as Tag objects: lookup by local integer id or
 * by UUID, access to a root category, reload and clear of the whole set, edits, recipe counts, and
 * sync-driven add, replace and delete.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.synch.IdMapping;

import java.util.List;
import java.util.UUID;

public interface CategoryService {

    public abstract List<Tag> getAllCategories() throws Exception;
    public abstract Tag getCategoryByUuid(UUID uuid) throws Exception;
    public abstract Tag getCategory(int idCategory);
    void reloadCategories() throws Exception;
    Tag getRootCategory();
    /**
     * Deletion is offered by local integer id here and by UUID below, matching the two lookup keys
     * above.
     */
    void deleteCategoryById(int idCategory) throws Exception;
    void replaceCategory(Tag category) throws Exception;
    void deleteCategoryByUuid(UUID uuid) throws Exception;

    void addCategory(Tag cat) throws Exception;
    void syncCategory(IdMapping pk) throws Exception;
    /**
     * Renames the category with id idCategory to newName.
     */
    void renameCategory(int idCategory, String newName, Tag newParent) throws Exception;
    void createCategory(String categoryName, Tag selectedCategory) throws Exception;

    int countRecipes(Tag category);
    void clearCategories() throws Exception;
}
