/*
 * Persists Tag categories in the TAGS table, implementing ItemDao over BaseDao. Queries map
 * columns by label through TagColumns.getMapper, and each row becomes a new Tag through readRows
 * or readRow. getAllCategories picks the French or English label columns from the language.
 * Inserts and updates bind values from the Tag through TagColumns bindings, while the synch
 * methods adjust server stamps, entity ids and the local change flag.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.data.ItemDao;
import com.teltevio.androidapp.data.jdbc.TagColumns.TagColumn;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.synch.IdMapping;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TagDao extends BaseDao<Tag> implements ItemDao {

    @Override
    public Tag newEntity() {
        return createTag();
    }

    @Override
    public final boolean readRows(ResultSet rows, List<ColumnBinding> columnMappers, List<Tag> result) throws Exception {
        Tag tag = new Tag();
        for (int i = 0; i < columnMappers.size(); i++) {
            ColumnBinding mapper = columnMappers.get(i);
            mapper.readValue(rows, i + 1 /* index is 1 based */, tag);
        }
        result.add(tag);
        return true;
    }

    private static ColumnBinding columnMapping(TagColumn column) {
        return TagColumns.getMapper(column);
    }

    @Override
    public final ColumnBinding columnMapper(String name) {
        return TagColumns.getMapper(name);
    }

    @Override
    public final List<Tag> newList() {
        return new ArrayList<Tag>();
    }

    public final Tag createTag() {
        return new Tag();
    }

    /**
     * Only "fr" selects the French columns; any other language gets the English ones, and a null
     * language throws on equals. The query has no placeholders, so queryList needs no binding. The
     * elapsed time is logged in milliseconds: 25,000,000 ns / 1,000,000 gives 25.
     */
    @Override
    public List<Tag> getAllCategories(String language) throws Exception {
        long start = System.nanoTime();
        SqlBuilder query = new SqlBuilder("select CIDTAG, CIDTAGPARENT,");
        if (language.equals("fr")) {
            query.appendText(" LABEL_FR, ALTERNATE_KEYWORDS_FR,");
        } else {
            query.appendText(" LABEL_EN, ALTERNATE_KEYWORDS_EN,");
        }
        query.appendText(" SERVER_INSERTED_ON, SERVER_UPDATED_ON, LOCAL_CHANGE_SINCE_LAST_SYNCH, SYNCH_ENTITY_ID");
        query.appendText(" from TAGS order by CIDTAG, CIDTAGPARENT");

        List<Tag> tags = queryList(query, this);

        AppLog.logDebug("time for loading tags :" + (System.nanoTime() - start) / 1000000);
        return tags;
    }
    
    /**
     * Binds five values in column order, ending with SYNCH_ENTITY_ID. The id from insertRow is
     * written back into the same Tag instance, which is then returned.
     */
    @Override
    public Tag saveCategory(Tag item)
    throws Exception {
        SqlBuilder query = new SqlBuilder();
        query.appendText("insert into TAGS(CIDTAGPARENT, LABEL_FR, LABEL_EN,")
                .appendText(" ALTERNATE_KEYWORDS_FR, SYNCH_ENTITY_ID) values (")
                .appendValue(columnMapping(TagColumn.CIDTAGPARENT))
                .appendValue(columnMapping(TagColumn.LABEL_FR))
                .appendValue(columnMapping(TagColumn.LABEL_EN))
                .appendValue(columnMapping(TagColumn.ALTERNATE_KEYWORDS_FR))
                .appendLastValue(columnMapping(TagColumn.SYNCH_ENTITY_ID))
                .appendText(")");
        int idTag = insertRow(item, query);
        // update the item with its id
        item.setId(idTag);
        return item;
    }

    /**
     * Sets the local change flag to 1 so the row is picked up by the next synch; CIDTAG is bound
     * last for the where clause.
     */
    @Override
    public Tag updateCategory(Tag item)
    throws Exception {
        SqlBuilder query = new SqlBuilder();
        query.appendText("update TAGS set CIDTAGPARENT=").appendValue(columnMapping(TagColumn.CIDTAGPARENT))
                .appendText(" LABEL_FR=").appendValue(columnMapping(TagColumn.LABEL_FR))
                .appendText(" LABEL_EN=").appendValue(columnMapping(TagColumn.LABEL_EN))
                .appendText(" ALTERNATE_KEYWORDS_FR=").appendValue(columnMapping(TagColumn.ALTERNATE_KEYWORDS_FR))
                .appendText(" LOCAL_CHANGE_SINCE_LAST_SYNCH = 1")
                .appendText(" where CIDTAG=").appendLastValue(columnMapping(TagColumn.CIDTAG));
        updateRow(item, query);
        return item;
    }

    /**
     * Copies the server stamps onto the row with this entity id and resets its change flag.
     */
    @Override
    public void applySynch(SyncedEntity item) throws Exception {
        super.updateServerStampsIn("TAGS", item);
    }

    @Override
    public void clearSynch() throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update TAGS SET LOCAL_CHANGE_SINCE_LAST_SYNCH=0");
        getHelper().update(statement);
    }

    /**
     * Only swaps the entity id; the stamps are left unchanged here.
     */
    @Override
    public void applySynch(IdMapping mergedEntity) throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update TAGS SET SYNCH_ENTITY_ID=? where SYNCH_ENTITY_ID=?");
        statement.setObject(1, mergedEntity.getNewId());
        statement.setObject(2, mergedEntity.getPreviousId());
        getHelper().update(statement);
    }

    /**
     * Selects both label languages, with columns mapped by label; returns null when no tag has
     * this id.
     */
    @Override
    public Tag getCategoryByUuid(UUID entityID)
    throws Exception {
        PreparedStatement st = getConnection().prepareStatement("select CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, SERVER_INSERTED_ON, SERVER_UPDATED_ON, LOCAL_CHANGE_SINCE_LAST_SYNCH, SYNCH_ENTITY_ID from TAGS where SYNCH_ENTITY_ID = ?");
        st.setObject(1, entityID);
        return queryOne(st, this);
    }
    
    /**
     * True only when exactly one row was deleted; zero or several rows give false.
     */
    @Override
    public boolean deleteCategoryByUuid(UUID entityID)
    throws Exception {
        PreparedStatement st = getConnection().prepareStatement("delete from TAGS where SYNCH_ENTITY_ID=?");
        st.setObject(1, entityID);
        return getHelper().delete(st) == 1;
    }

    /**
     * Deletes by local id; the row count is ignored.
     */
    @Override
    public void deleteCategory(int idTag) throws Exception {
        PreparedStatement st = getConnection().prepareStatement("delete from TAGS where CIDTAG=?");
        st.setInt(1, idTag);
        getHelper().delete(st);
    }
}
