/*
 * Reads the four sync-tracking columns of a named table into SyncedEntity objects.
 * querySyncColumns builds the select and passes it to the inherited queryList together with this
 * DAO, whose overrides supply new entities, lists and SynchColumns bindings.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.SyncedEntity;

import java.util.ArrayList;
import java.util.List;

public class SynchDao extends BaseDao {

    public static SynchDao INSTANCE = new SynchDao();

    @Override
    public Object newEntity() {
        return createEntity();
    }

    @Override
    public List<SyncedEntity> newList() {
        return new ArrayList<SyncedEntity>();
    }

    public SyncedEntity createEntity(){
        return new SyncedEntity();
    }

    @Override
    public ColumnBinding columnMapper(String aColumnName) {
        return SynchColumns.getMapper(aColumnName);
    }

    public List<SyncedEntity> querySyncColumns(String aTableName) throws Exception {
        SqlBuilder query = new SqlBuilder();
        // These column names match the last four bindings in RecipeColumns.
        query.appendText("select LOCAL_CHANGE_SINCE_LAST_SYNCH, SYNCH_ENTITY_ID, SERVER_INSERTED_ON, SERVER_UPDATED_ON from ");
        query.appendText(aTableName);
        return queryList(query, this);
    }
}
