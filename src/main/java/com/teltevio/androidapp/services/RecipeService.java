/*
 * Declares recipe access: full recipes with their pictures, a cache of lightweight snapshots keyed
 * by id, and local save, status change and delete. A second set of calls, used by synchronisation,
 * inserts, replaces and deletes by UUID and handles synced pictures.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.synch.SynchedRecipePicture;

import java.util.List;
import java.util.UUID;

public interface RecipeService {

    List<FullRecipe> getAllRecipes() throws Exception;
    void reloadLookup() throws Exception;
    FullRecipe getRecipe(int idRecipe) throws Exception;
    RecipeSnapshot getCachedRecipe(int idRecipe);
    boolean isCached(int idRecipe);
    void saveRecipe(FullRecipe recipe) throws Exception;
    void saveRecipeStatus(FullRecipe rcp, boolean checked, boolean archived) throws Exception;
    /**
     * fireEvent chooses whether a deletion event is posted.
     */
    void deleteRecipe(FullRecipe recipe, boolean fireEvent) throws Exception;
    void updateCachedRecipe(RecipeSnapshot snapshot);

    List<SyncedEntity> getAllSynchItems() throws Exception;

    void insertRecipe(FullRecipe recipe) throws Exception;
    void replaceRecipe(FullRecipe recipe) throws Exception;
    void deleteRecipeByUuid(UUID uuid) throws Exception;

    FullRecipe getRecipeByUuid(UUID uuid) throws Exception;
    void releaseRecipe(UUID uuid) throws Exception;

    void deletePictureByUuid(UUID uuid, boolean cascade) throws Exception;
    String saveSynchedPicture(SynchedRecipePicture pic) throws Exception;

}
