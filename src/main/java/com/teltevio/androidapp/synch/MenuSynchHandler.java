/*
 * Synchronizes menu days through the synch log DAO. Local changes go up through fillChangeSet. The
 * server's merged ids, menu days and deletions come back through the other three methods, which
 * SynchReplicator calls in that order.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.data.RecipeDao;
import com.teltevio.androidapp.data.SynchLogDao;
import com.teltevio.androidapp.data.SynchPendingSource;

import java.util.List;

public class MenuSynchHandler extends BaseSynchHandler {

    private SynchLogDao menuDAO;
    private RecipeDao recipeDAO;

    public MenuSynchHandler(SynchLogDao menuDAO, SynchPendingSource deletedEntitiesDAO, RecipeDao recipeDAO) {
        super(deletedEntitiesDAO);
        this.menuDAO = menuDAO;
        this.recipeDAO = recipeDAO;
    }

    public void mergeServerMenuDays(SynchSession session) throws Exception {
        for (IdMapping mergedMenuDay : session.getChangeSet().getMergedMenuDays()) {
            this.menuDAO.applySynch(mergedMenuDay);
        }
    }

    public void fillChangeSet(ClientChangeSet changeSet, SynchSession session) throws Exception {
        List<SynchedRecipe> days = this.menuDAO.listChangedMenuDays();
        changeSet.setMenuDays(days);
    }

    public void applyServerMenuDays(SynchSession session) throws Exception {
        for (SynchedRecipe menuDay : session.getChangeSet().getMenuDays()) {
            // The server refers to recipes by UUID, so each menu day gets the local recipe id
            // looked up by that UUID before it is saved.
            int idRecipe = this.recipeDAO.getRecipeId(menuDay.getEntityRecipeId());
            menuDay.setLocalRecipeId(idRecipe);
            this.menuDAO.saveMenuDay(menuDay);
        }
        // After all saves, the changed menu days are stamped with the server's current synch time,
        // and then the synch log is cleared.
        long timestamp = session.getChangeSet().getCurrentSynchTimestamp();
        this.menuDAO.stampChangedMenuDays(timestamp);
        this.menuDAO.clearSynch();
    }

    public void deleteMenuDays(SynchSession session) throws Exception {
        List<SynchEntityRef> deletedMenuDays = session.getChangeSet().getDeletedEntities(SynchEntityRef.TableType.MENU);
        for (SynchEntityRef entity : deletedMenuDays) {
            this.menuDAO.deleteMenuDayByUuid(entity.getEntityId());
        }
    }
}
