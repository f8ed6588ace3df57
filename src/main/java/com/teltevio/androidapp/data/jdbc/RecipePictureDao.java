/*
 * Data access for recipe pictures in the recipe_pictures table, implementing PictureDao on top of
 * BaseDao. Reads go through queryAll or queryOne with this DAO as the RowReader, so each column
 * label resolves through PictureColumns.forName and each row becomes a new RecipePicture. Writes
 * either build SQL with SqlBuilder and bind values from the picture through PictureColumns
 * bindings, or set parameters by hand. The synch methods maintain the server insert and update
 * stamps, the entity ids and the local change flag.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.jdbc.PictureColumns.Column;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.synch.IdMapping;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecipePictureDao extends BaseDao<RecipePicture> implements PictureDao {

    @Override
    public RecipePicture newEntity() {
        return createPicture();
    }

    /**
     * Same column-by-column fill as the base version, but the RecipePicture is constructed
     * directly rather than through newEntity.
     */
    @Override
    public boolean readRows(ResultSet rows, List<ColumnBinding> columnMappers, List<RecipePicture> result) throws Exception {
        RecipePicture pic = new RecipePicture();
        for (int i = 0; i < columnMappers.size(); i++) {
            ColumnBinding mapper = columnMappers.get(i);
            mapper.readValue(rows, i + 1 /* index is 1 based */, pic);
        }
        result.add(pic);
        return true;
    }

    @Override
    public ColumnBinding columnMapper(String name) {
        return PictureColumns.forName(name);
    }

    @Override
    public List<RecipePicture> newList() {
        return new ArrayList<RecipePicture>();
    }

    public RecipePicture createPicture() {
        return new RecipePicture();
    }

    /**
     * Rows come back ordered by picndx. The boxed idRecipe is the item handed to the builder's
     * single CIDRECIPE binding.
     */
    @Override
    public List<RecipePicture> getPictures(int idRecipe) throws Exception {
        SqlBuilder query = new SqlBuilder();
        query.appendText("select * from recipe_pictures where cIdRecipe = ")
            .appendLastValue(columnMapping(Column.CIDRECIPE))
            .appendText(" order by picndx");
        PreparedStatement st = getHelper().getConnection().prepareStatement(query.toSql());
        query.bindParameters(st, idRecipe);
        return queryAll(st, this);
    }

    /**
     * The join keeps only pictures whose recipe belongs to the folder; selecting recipe_pictures.*
     * limits the columns to picture columns, which forName resolves.
     */
    @Override
    public List<RecipePicture> getFolderPictures(int idFolder) throws Exception {
        String sql = "select recipe_pictures.* from recipe_pictures join recipes on (recipes.cIdRecipe = recipe_pictures.cIdRecipe and recipes.CIDFOLDER = ?)";
        PreparedStatement st = getConnection().prepareStatement(sql);
        st.setInt(1, idFolder);
        return queryAll(st, this);
    }

    /**
     * Six values are bound in this order: CIDRECIPE, FILENAME, MAINPIC, EMBEDDED, PICNDX,
     * SYNCH_ENTITY_ID, matching the column list. The statement asks for generated keys, and
     * whatever insert returns becomes the picture's id.
     */
    @Override
    public void savePicture(RecipePicture picture) throws Exception {
        SqlBuilder query = new SqlBuilder();
        query.appendText("insert into recipe_pictures( cIdRecipe, filename, mainpic, ")
            .appendText("embedded, picndx, synch_entity_id) values (")
            .appendValue(columnMapping(Column.CIDRECIPE))
            .appendValue(columnMapping(Column.FILENAME))
            .appendValue(columnMapping(Column.MAINPIC))
            .appendValue(columnMapping(Column.EMBEDDED))
            .appendValue(columnMapping(Column.PICNDX))
            .appendLastValue(columnMapping(Column.SYNCH_ENTITY_ID))
            .appendText(")");
        PreparedStatement st = getConnection().prepareStatement(query.toSql(), Statement.RETURN_GENERATED_KEYS);
        query.bindParameters(st, picture);
        int key = getHelper().insert(st);
        // update the picture with its id
        picture.setId(key);
    }

    /**
     * Sets the local change flag to 1 so the next synch treats the row as changed. Parameters are
     * bound as MAINPIC, PICNDX, then CIDPICTURE.
     */
    @Override
    public void updatePicture(RecipePicture picture) throws Exception {
        SqlBuilder query = new SqlBuilder();
        query.appendText("update recipe_pictures set ").appendText("mainpic=")
            .appendValue(columnMapping(Column.MAINPIC))
            .appendText("picNdx=").appendValue(columnMapping(Column.PICNDX))
            .appendText("local_change_since_last_synch=1 ")
            .appendText("where cIdPicture=").appendLastValue(columnMapping(Column.CIDPICTURE));
        updateRow(picture, query);
    }

    @Override
    public void deletePicture(int idPicture) throws Exception {
        PreparedStatement st = getConnection().prepareStatement("delete from recipe_pictures where cIdPicture=?");
        st.setInt(1, idPicture);
        getHelper().delete(st);
    }

    @Override
    public void deleteRecipePictures(int idRecipe) throws Exception {
        PreparedStatement st = getConnection().prepareStatement("delete from recipe_pictures where cIdRecipe=?");
        st.setInt(1, idRecipe);
        getHelper().delete(st);
    }

    /**
     * The subquery removes the pictures of every recipe in the folder in one statement.
     */
    @Override
    public void deleteFolderPictures(int idFolder) throws Exception {
        String sql = "delete from recipe_pictures where cIdRecipe in (select cIdRecipe from recipes where cIdFolder=?)";
        PreparedStatement st = getConnection().prepareStatement(sql);
        st.setInt(1, idFolder);
        getHelper().delete(st);
    }

    /**
     * Returns null when no row matches; if several rows matched, queryOne would return the last
     * one.
     */
    @Override
    public RecipePicture getPictureByUuid(UUID entityId) throws Exception {
        String sql = "select * from recipe_pictures where SYNCH_ENTITY_ID=?";
        PreparedStatement st = getConnection().prepareStatement(sql);
        st.setObject(1, entityId);
        return queryOne(st, this);
    }

    /**
     * Matches by local cIdPicture and, unlike BaseDao.updateServerStampsIn, leaves the local
     * change flag as it is.
     */
    @Override
    public void updateServerStamps(RecipePicture pic) throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update recipe_pictures SET SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=? where cIdPicture=?");
        statement.setLong(1, pic.getInsertedOn());
        statement.setLong(2, pic.getUpdatedOn());
        statement.setInt(3, pic.getId());
        getHelper().update(statement);
    }

    /**
     * Stamps every row flagged as changed and clears the flag. Running this before
     * stampNewPictures would clear the flags that stampNewPictures filters on, leaving nothing for
     * it to stamp.
     */
    @Override
    public void stampChangedPictures(long serverUpdatedOn) throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update recipe_pictures SET SERVER_UPDATED_ON=?, LOCAL_CHANGE_SINCE_LAST_SYNCH=0 where LOCAL_CHANGE_SINCE_LAST_SYNCH=1");
        statement.setLong(1, serverUpdatedOn);
        getHelper().update(statement);
    }

    /**
     * Targets only rows that are flagged and have never received an insert stamp
     * (SERVER_INSERTED_ON still 0).
     */
    @Override
    public void stampNewPictures(long serverInsertedOn) throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update recipe_pictures SET SERVER_INSERTED_ON=?, LOCAL_CHANGE_SINCE_LAST_SYNCH=0 where LOCAL_CHANGE_SINCE_LAST_SYNCH=1 and SERVER_INSERTED_ON=0");
        statement.setLong(1, serverInsertedOn);
        getHelper().update(statement);
    }

    /**
     * Clears the change flag on every row without touching any stamps.
     */
    @Override
    public void clearSynch() throws Exception {
        PreparedStatement statement = getConnection().prepareStatement("update recipe_pictures SET LOCAL_CHANGE_SINCE_LAST_SYNCH=0");
        getHelper().update(statement);
    }

    /**
     * Replaces the previous entity id with the merged one and copies both server stamps, matching
     * on the old id.
     */
    @Override
    public void applySynch(IdMapping mergedEntity) throws Exception {
        String sql = "update recipe_pictures SET SYNCH_ENTITY_ID=?, SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=? where SYNCH_ENTITY_ID=?";
        PreparedStatement statement = getConnection().prepareStatement(sql);
        statement.setObject(1, mergedEntity.getNewId());
        statement.setLong(2, mergedEntity.getServerInsertedOn());
        statement.setLong(3, mergedEntity.getServerUpdatedOn());
        statement.setObject(4, mergedEntity.getPreviousId());
        getHelper().update(statement);
    }

    private static ColumnBinding columnMapping(Column column) {
        return PictureColumns.forColumn(column);
    }
}
