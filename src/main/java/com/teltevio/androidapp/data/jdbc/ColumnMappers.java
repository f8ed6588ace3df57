/*
 * Static registry of column bindings: each one reads a result column into an entity and binds the
 * same property into a prepared statement. The static initializer adds the bindings in the same
 * order as the Column constants, so forColumn can index the list by ordinal. After that it fills a
 * name map keyed by getColumnName. The CIDRECIPE and DAY bindings cast the item to MenuDay; the
 * other four cast it to Tag.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.Tag;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ColumnMappers {

    /**
     * Declaration order is significant: each constant's ordinal is the index of its binding in
     * mappers, so adding or reordering constants requires the same change in the static block.
     */
    public enum Column {
        CIDRECIPE,
        DAY,
        SERVER_INSERTED_ON,
        SERVER_UPDATED_ON,
        LOCAL_CHANGE_SINCE_LAST_SYNCH,
        SYNCH_ENTITY_ID
    }

    /**
     * Index equals Column ordinal; sized to the number of constants.
     */
    private static List<ColumnBinding> mappers = new ArrayList<ColumnBinding>(Column.values().length);
    /**
     * Keyed by the exact string each binding returns from getColumnName, so lookups are
     * case-sensitive.
     */
    private static Map<String, ColumnBinding> mappersByName = new HashMap<String, ColumnBinding>(Column.values().length);

    /**
     * For example, Column.DAY has ordinal 1 and so returns the second binding added, the DAY one.
     */
    public static ColumnBinding forColumn(Column column) {
        return mappers.get(column.ordinal());
    }

    static {
        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "CIDRECIPE";
            }

            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((MenuDay) item).setRecipeId(rs.getInt(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                st.setInt(columnNdx, ((MenuDay) item).getRecipeId());
            }
        });

        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "DAY";
            }

            // rs.getDate yields a java.sql.Date, which is a java.util.Date, so it can be stored in
            // the MenuDay directly.
            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((MenuDay) item).setDay(rs.getDate(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                // Converts the java.util.Date to java.sql.Date through its millisecond value; a
                // null day throws NullPointerException here.
                st.setDate(columnNdx, new Date(((MenuDay) item).getDay().getTime()));
            }
        });

        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "SERVER_INSERTED_ON";
            }

            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((Tag) item).setInsertedOn(rs.getLong(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                st.setLong(columnNdx, ((Tag) item).getInsertedOn());
            }
        });

        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "SERVER_UPDATED_ON";
            }

            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((Tag) item).setUpdatedOn(rs.getLong(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                st.setLong(columnNdx, ((Tag) item).getUpdatedOn());
            }
        });

        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
            }

            // The stored flag is read as a boolean through the JDBC getBoolean conversion.
            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((Tag) item).setLocalChange(rs.getBoolean(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                st.setBoolean(columnNdx, ((Tag) item).hasLocalChange());
            }
        });

        mappers.add(new ColumnBinding() {

            @Override
            public final String getColumnName() {
                return "SYNCH_ENTITY_ID";
            }

            // The cast assumes the driver returns a java.util.UUID object for this column.
            @Override
            public final void readValue(ResultSet rs, int columnNdx, Object item) throws Exception {
                ((Tag) item).setEntityId((UUID) rs.getObject(columnNdx));
            }

            @Override
            public final void bindValue(PreparedStatement st, int columnNdx, Object item) throws Exception {
                st.setObject(columnNdx, ((Tag) item).getEntityId());
            }
        });

        // fill the by name map for direct retrieval
        for (ColumnBinding mapping : mappers) {
            // A binding whose name was already present would replace the earlier entry; the six
            // names added here are all distinct.
            mappersByName.put(mapping.getColumnName(), mapping);
        }
    }
}
