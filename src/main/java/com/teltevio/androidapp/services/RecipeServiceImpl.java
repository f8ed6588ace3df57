/*
 * Reads and writes recipes through the recipe and picture DAOs, keeps a SparseArray cache of
 * RecipeSnapshot keyed by recipe id, and keeps the search index in step. saveRecipe and
 * deleteRecipe begin the indexer, apply their changes, commit the indexer and then the data
 * manager. On failure both are rolled back, and the indexer is ended in every case. The snapshot
 * cache is updated, and an event posted, only after a successful commit. insertRecipe,
 * replaceRecipe and the synced-picture methods write through the DAOs without committing or
 * touching the index, while deleteRecipeByUuid goes through deleteRecipe.
 */
package com.teltevio.androidapp.services;

import android.util.SparseArray;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.RecipeDao;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.PictureList;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.services.results.IndexTransaction;
import com.teltevio.androidapp.synch.SynchedRecipePicture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class RecipeServiceImpl
        implements RecipeService
{
    /**
     * Stays null until reloadLookup has run; getCachedRecipe assumes it has been loaded.
     */
    private SparseArray<RecipeSnapshot> recipeLookup;
    private String synchPk;

    public RecipeServiceImpl() {
    }

    public String getSynchUrl() {
        // Gives null when no value has been set. Otherwise the last two characters are cut off,
        // and the rest is passed with a fixed number to the search manager's xorChars, whose
        // result is returned.
        return (synchPk == null) ? null : ServiceRegistry.getSearchManager().xorChars(synchPk.substring(0, synchPk.length() - 2), 28917);
    }

    public void setSynchPk(String pk) {
        synchPk = pk;
    }

    private final static RecipeDao getRecipeDao()
    {
        return (ServiceRegistry.getDataManager().getRecipeDao());
    }

    private final static PictureDao getPictureDao() {
        return (ServiceRegistry.getDataManager().getPictureDao());
    }

    public void reloadLookup() throws Exception {
        long start = System.nanoTime();
        List<RecipeSnapshot> recipes = getRecipeDao().getAllSnapshots();
        AppLog.logDebug("time for reloadRecipeForListLookup:" +
                String.valueOf((System.nanoTime() - start) / 1000000));
        // The cache is built into a new map and assigned at the end, so the field changes in one
        // step. If two snapshots share an id, the later one wins because put replaces.
        SparseArray<RecipeSnapshot> lookup = new SparseArray<>();
        for (RecipeSnapshot recipe : recipes) {
            lookup.put(recipe.getRecipeId(), recipe);
        }
        recipeLookup = lookup;
    }

    @Override
    public List<FullRecipe> getAllRecipes() throws Exception {
        return getRecipeDao().getAllRecipes();
    }

    public FullRecipe getRecipe(int idRecipe)
            throws Exception
    {
        FullRecipe recipe = getRecipeDao().getRecipe(idRecipe);
        // A missing recipe is returned as null without querying pictures. Otherwise its pictures
        // are loaded and attached as a PictureList.
        if (recipe != null) {
            List<RecipePicture> pics = getPictureDao().getPictures(recipe.getId());
            PictureList pictureList = new PictureList(pics);
            recipe.setPictures(pictureList);
        }
        return recipe;
    }

    public RecipeSnapshot getCachedRecipe(int idRecipe) {
        return recipeLookup.get(idRecipe);
    }

    public void saveRecipe(FullRecipe recipe)
            throws Exception
    {
        long start = System.nanoTime();

        // An id of -1 marks a recipe that has never been saved, which is inserted. Any other id is
        // updated in place.
        boolean isNew = (recipe.getId() == -1);

        IndexTransaction indexer = ServiceRegistry.getIndexer();
        boolean success = false;
        try {
            // All changes run inside one indexer session, in this order: database writes, index
            // commit, removal of picture files, then database commit.
            indexer.begin();
            if (isNew) {
                getRecipeDao().saveRecipe(recipe);
                indexer.addRecipe(recipe, true);
            } else {
                getRecipeDao().updateRecipe(recipe);
                indexer.updateRecipe(recipe, true);
            }

            // Picture rows change before the index commit. Files of removed pictures are deleted
            // only after it, and failures there are logged and ignored, so they do not undo the
            // save.
            List<RecipePicture> deletedPics = updatePictures(recipe);

            indexer.commit();
            try {
                for (RecipePicture pic : deletedPics) {
                    ServiceRegistry.getPictureFileService().deletePicture(pic);
                }
            } catch (Exception ex) {
                AppLog.logThrowable(ex);
            }

            ServiceRegistry.getDataManager().commit();
            success = true;
        } catch (Exception ex) {
            AppLog.logThrowable(ex);
            try {
                indexer.rollback();
            } catch (Exception ex2) {
                AppLog.logError(ex2.getMessage(), ex2);
            }
            ServiceRegistry.getDataManager().rollback();
            throw ex;
        } finally {
            try {
                // end runs whether the save succeeded or failed.
                indexer.end();
            } catch (Exception ex3) {
                AppLog.logError(ex3.getMessage(), ex3);
            }
        }
        AppLog.logDebug("full time for saveRecipe:" +
                String.valueOf((System.nanoTime() - start) / 1000000));

        if (success) {
            // The snapshot is re-read from the DAO, so the cache holds what was stored, including
            // the main picture written by updatePictures.
            RecipeSnapshot rcp = getRecipeDao().getSnapshot(recipe.getId());
            updateCachedRecipe(rcp);
            EventBus.getDefault().post(new EventMessages.RecipeSavedEvent(recipe.getId()));
        }
    }

    public void saveRecipeStatus(FullRecipe recipe, boolean checked, boolean archived)
            throws Exception
    {
        // The flags are set on the passed object, and then a full save runs, with its index update
        // and event.
        recipe.setChecked(checked);
        recipe.setArchived(archived);
        saveRecipe(recipe);
    }

    public boolean isCached(int idRecipe) {
        return false;
    }

    private List<RecipePicture> updatePictures(FullRecipe recipe)
            throws Exception
    {
        PictureList pictures = recipe.getPictures().copy();

        int index = 0;
        // Indexes are renumbered from 0 in list order, so three pictures get 0, 1 and 2 whatever
        // their earlier positions.
        for (RecipePicture pic : pictures.getPictures()) {
            pic.setPictureIndex(index++);
        }
        List<RecipePicture> filesToDelete = new ArrayList<>();

        // Deleted pictures lose their row now but are returned, so their files can be removed
        // after the index commit.
        for (RecipePicture pic : pictures.getDeletedPictures()) {
            filesToDelete.add(pic);
            getPictureDao().deletePicture(pic.getId());
        }

        for (RecipePicture pic : pictures.getUpdatedPictures()) {
            getPictureDao().updatePicture(pic);
        }

        for (RecipePicture pic : pictures.getNewPictures()) {
            // The recipe id is set first because storePicture builds the new file name from it.
            pic.setRecipeId(recipe.getId());
            // storePicture runs before savePicture, so the saved row holds the internal file name
            // and location.
            ServiceRegistry.getPictureFileService().storePicture(pic);
            getPictureDao().savePicture(pic);
        }

        RecipePicture mainPic = pictures.getMainPicture();
        // The description field carries the main picture's file name, or null when there is none,
        // and updateMainPicture writes it.
        if (mainPic != null) {
            recipe.setDescription(mainPic.getFileName());
        } else {
            recipe.setDescription(null);
        }
        getRecipeDao().updateMainPicture(recipe);

        return filesToDelete;
    }

    @Override
    public List<SyncedEntity> getAllSynchItems()
            throws Exception
    {
        return getRecipeDao().getAllSynchItems();
    }

    @Override
    public void insertRecipe(FullRecipe recipe)
            throws Exception
    {
        // Unlike saveRecipe, this and replaceRecipe neither commit, touch the index, nor update
        // the cache.
        getRecipeDao().saveRecipe(recipe);
        getRecipeDao().applySynch(recipe);
    }

    @Override
    public void replaceRecipe(FullRecipe recipe)
            throws Exception
    {
        getRecipeDao().updateRecipe(recipe);
        getRecipeDao().applySynch(recipe);
    }

    @Override
    public void deleteRecipeByUuid(UUID deletedRecipeId)
            throws Exception
    {
        FullRecipe recipe = getRecipeDao().getRecipeByUuid(deletedRecipeId);
        // An unknown UUID is ignored. A found recipe is deleted without posting an event.
        if (recipe != null) {
            deleteRecipe(recipe, false);
        }
    }

    public void deleteRecipe(FullRecipe recipe, boolean fireEvent)
            throws Exception
    {

        IndexTransaction indexer = ServiceRegistry.getIndexer();
        boolean success = false;
        try {
            indexer.begin();

            // Picture rows are removed before the recipe row, and the recipe is then dropped from
            // the index.
            getPictureDao().deleteRecipePictures(recipe.getId());
            getRecipeDao().deleteRecipe(recipe.getId());
            indexer.removeRecipe(recipe, true);
            PictureList picList = recipe.getPictures();
            // Files are removed inside the try, before either commit, using the pictures already
            // attached to the passed recipe.
            for (RecipePicture pic : picList.getPictures()) {
                ServiceRegistry.getPictureFileService().deletePicture(pic);
            }
            indexer.commit();
            ServiceRegistry.getDataManager().commit();
            success = true;
        } catch (Exception ex2) {
            try {
                indexer.rollback();
            }
            catch (Exception ex) {
                AppLog.logError(ex.getMessage(), ex);
            }
            ServiceRegistry.getDataManager().rollback();
            throw ex2;
        } finally {
            try {
                indexer.end();
            }
            catch (Exception ex3) {
                AppLog.logError(ex3.getMessage(), ex3);
            }
        }
        if (success) {
            // The cache entry is dropped only after both commits. fireEvent decides whether
            // RecipeDeletedEvent is posted.
            removeCachedRecipe(recipe.getId());
            if (fireEvent) {
                EventBus.getDefault().post(new EventMessages.RecipeDeletedEvent(recipe.getId()));
            }
        }
    }

    @Override
    public String saveSynchedPicture(SynchedRecipePicture pic)
            throws Exception
    {
        // Saves the picture row and records its server stamps, then recomputes the recipe's main
        // picture. The return value is whatever refreshRecipe gives.
        getPictureDao().savePicture(pic);
        getPictureDao().updateServerStamps(pic);

        return refreshRecipe(pic.getRecipeId());
    }

    public String refreshRecipe(int idRecipe)
            throws Exception
    {
        // Reloads the recipe with its pictures, so the main picture reflects the rows just
        // changed, stores that file name as the description, and returns the recipe's note.
        FullRecipe recipe = getRecipe(idRecipe);
        RecipePicture mainPic = recipe.getPictures().getMainPicture();
        if (mainPic != null) {
            recipe.setDescription(mainPic.getFileName());
        } else {
            recipe.setDescription(null);
        }
        getRecipeDao().updateMainPicture(recipe);
        return recipe.getNote();
    }

    @Override
    public void deletePictureByUuid(UUID deletedPicId, boolean recipeDeleted)
            throws Exception
    {
        RecipePicture pic = getPictureDao().getPictureByUuid(deletedPicId);
        // Unknown UUIDs are ignored. When recipeDeleted is true, recomputing the main picture is
        // skipped.
        if (pic != null) {
            getPictureDao().deletePicture(pic.getId());
            ServiceRegistry.getPictureFileService().deletePicture(pic);
            if (!recipeDeleted) {
                refreshRecipe(pic.getRecipeId());
            }
        }
    }

    @Override
    public FullRecipe getRecipeByUuid(UUID uuid)
            throws Exception
    {
        // Resolves the UUID to the local id first, then loads the recipe with its pictures through
        // getRecipe.
        int id = getRecipeDao().getRecipeId(uuid);
        return getRecipe(id);
    }

    @Override
    public void releaseRecipe(UUID uuid)
            throws Exception
    {
    }

    public void updateCachedRecipe(RecipeSnapshot recipe) {
        // Does nothing until reloadLookup has built the cache. An existing snapshot object is kept
        // and copyFrom is called on it. A new id gets a fresh RecipeSnapshot filled by copyFrom
        // instead of the passed object.
        if (recipeLookup != null) {
            RecipeSnapshot existingRecipe = recipeLookup.get(recipe.getRecipeId());
            if (existingRecipe != null) {
                existingRecipe.copyFrom(recipe);
            } else {
                RecipeSnapshot cachedRecipe = new RecipeSnapshot();
                cachedRecipe.copyFrom(recipe);
                recipeLookup.put(cachedRecipe.getRecipeId(), cachedRecipe);
            }
        }
    }

    public void removeCachedRecipe(int idRecipe) {
        // Does nothing while the cache is still null.
        if (recipeLookup != null) {
            recipeLookup.remove(idRecipe);
        }
    }

}
