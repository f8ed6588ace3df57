/*
 * Runs the database side of a synch for the SyncDataSource interface. fetchSyncEntity gathers
 * local changes from the four handlers, and applySyncEntity writes the server's change set back.
 * All handlers are built from the ServiceRegistry and share one pending-synch source, which is
 * cleared only after a full apply. getRecipeByUuid hands a single recipe to the upload path.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.RecipeDao;
import com.teltevio.androidapp.data.SynchLogDao;
import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.FolderManager;
import com.teltevio.androidapp.services.RecipeService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.SyncDataSource;

import java.util.UUID;

public class SynchReplicator implements SyncDataSource {

    private MenuSynchHandler menuSync;
    private FolderSynchHandler folderSync;
    private TagSynchronizer tagSync;
    private RecipeSynchronizer recipeSync;
    private SynchPendingSource deletedEntities;

    /**
     * One pending source instance goes to every handler, and it is also kept here to list and
     * clear pending deletions.
     */
    public SynchReplicator() {
        FolderManager folderManager = ServiceRegistry.getFolderManager();
        SynchPendingSource deletedEntitiesDAO = ServiceRegistry.getDataManager().getPendingSynchDao();
        CategoryService tagManager = ServiceRegistry.getTagManager();
        RecipeService recipeManager = ServiceRegistry.getRecipeManager();
        RecipeDao recipeDAO = ServiceRegistry.getDataManager().getRecipeDao();
        PictureDao recipePicturesDAO = ServiceRegistry.getDataManager().getPictureDao();
        SynchLogDao menuDAO = ServiceRegistry.getDataManager().getSynchLogDao();

        this.folderSync = new FolderSynchHandler(folderManager, deletedEntitiesDAO);
        this.tagSync = new TagSynchronizer(tagManager, deletedEntitiesDAO);
        this.recipeSync = new RecipeSynchronizer(recipeManager, deletedEntitiesDAO, recipePicturesDAO, recipeDAO);
        this.menuSync = new MenuSynchHandler(menuDAO, deletedEntitiesDAO, recipeDAO);
        this.deletedEntities = deletedEntitiesDAO;
    }

    @Override
    public void applySyncEntity(SynchSession session) throws Exception {
        long start = System.nanoTime();
        try {
            ServerChangeSet changeSet = session.getChangeSet();

            folderSync.mergeServerFolders(session);
            ServiceRegistry.getDataManager().commit();

            tagSync.applyMergedChanges(session);
            ServiceRegistry.getDataManager().commit();

            folderSync.applyServerFolders(session);
            ServiceRegistry.getDataManager().commit();
            ServiceRegistry.getFolderManager().loadFolders();

            tagSync.applyServerChanges(session);
            ServiceRegistry.getDataManager().commit();
            ServiceRegistry.getTagManager().reloadCategories();

            // A cancel returns early with the earlier steps already committed. Pending deletions
            // and the stored server timestamp are left as they were.
            if (session.getClient().isCancelled()) {
                return;
            }

            recipeSync.applyServerChanges(session);

            if (session.getClient().isCancelled()) {
                return;
            }

            menuSync.mergeServerMenuDays(session);
            ServiceRegistry.getDataManager().commit();

            menuSync.applyServerMenuDays(session);
            ServiceRegistry.getDataManager().commit();

            if (session.getClient().isCancelled()) {
                return;
            }

            AppLog.logDebug("deletes");

            menuSync.deleteMenuDays(session);
            ServiceRegistry.getDataManager().commit();

            // Recipes are deleted before folders, and folder deletion skips any folder that is
            // still referenced.
            recipeSync.deleteRemovedEntities(session);
            ServiceRegistry.getDataManager().commit();

            folderSync.deleteFolders(session);
            ServiceRegistry.getDataManager().commit();

            tagSync.deleteRemovedEntities(session);
            ServiceRegistry.getDataManager().commit();

            AppLog.logDebug("deletes done");

            // Pending local deletions are dropped only once all server deletions are committed.
            this.deletedEntities.clearPending();

            // SynchService reads this value to start the next synch from it.
            AppSettings.setLongSetting("SERVER_SYNCH_DATA_TIMESTAMP",
                    changeSet.getServerLastDataUpdateTimestamp());

            ServiceRegistry.getDataManager().commit();

            AppLog.logDebug("replicateServerChangeset done");
            System.gc();
        } catch (Exception ex) {
            AppLog.logThrowable(ex);
            try {
                ServiceRegistry.getDataManager().rollback();
            } catch (Exception ex2) {
                AppLog.logError("Could not rollback db transaction.", ex2);
            }
            throw ex;
        }
        // Reached only when the whole apply finishes, not on a cancel or a failure.
        AppLog.logDebug("time for replicateServerChangeset:" + String.valueOf((System.nanoTime() - start) / 1000000));
    }

    @Override
    public ClientChangeSet fetchSyncEntity(SynchSession session) throws Exception {
        ClientChangeSet changeSet = new ClientChangeSet();

        // Queued local deletions are added first, and then each handler adds its own entities.
        changeSet.addDeletedEntities(this.deletedEntities.listPending());

        folderSync.fillChangeSet(changeSet, session);

        tagSync.collectLocalChanges(changeSet, session);

        recipeSync.collectLocalChanges(changeSet, session);

        menuSync.fillChangeSet(changeSet, session);

        return changeSet;
    }

    @Override
    public FullRecipe getRecipeByUuid(UUID id) throws Exception {
        return recipeSync.loadRecipeForUpload(id);
    }
}
