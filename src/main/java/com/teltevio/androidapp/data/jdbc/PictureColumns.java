/*
 * Translates between RecipePicture objects and the rows of a picture table over JDBC, with one
 * ColumnBinding per column. The static initializer adds the bindings to a list in the same order
 * as the Column enum, then indexes those same bindings by column name. forColumn looks a binding
 * up by enum ordinal and forName looks it up by name; both read static tables filled once at class
 * initialization. readValue copies a result-set value into a destination picture, and bindValue
 * copies a picture's value into a statement parameter, each at a column index the caller chooses.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.RecipePicture;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class PictureColumns {

    /**
     * Returns the binding whose list position equals the constant's ordinal, so it depends on the
     * list being filled in enum order; for example SERVER_INSERTED_ON has ordinal 6 and selects
     * the seventh binding added, the one named "SERVER_INSERTED_ON".
     */
    public static ColumnBinding forColumn(Column column) {
        return mappers.get(column.ordinal());
    }

    /**
     * Matches the exact string returned by getColumnName, case-sensitively since HashMap compares
     * with String.equals; an unknown name returns null rather than throwing.
     */
    public static ColumnBinding forName(String columnName) {
        return mappersByName.get(columnName);
    }

    /**
     * Positional table: index i holds the binding for the Column constant with ordinal i.
     */
    private static List<ColumnBinding> mappers;
    /**
     * Holds the same binding objects as mappers, keyed by column name, and is built from mappers
     * at the end of the static block.
     */
    private static Map<String, ColumnBinding> mappersByName;

    /**
     * Declaration order here is the lookup order for forColumn, so reordering or inserting a
     * constant requires moving the matching add call below to the same position.
     */
    public enum Column {
        CIDPICTURE,
        CIDRECIPE,
        FILENAME,
        EMBEDDED,
        MAINPIC,
        PICNDX,
        SERVER_INSERTED_ON,
        SERVER_UPDATED_ON,
        LOCAL_CHANGE_SINCE_LAST_SYNCH,
        SYNCH_ENTITY_ID
    }

    static {
        // Sized to the ten constants, but the capacity is only a hint; the list's actual size
        // comes from the add calls that follow.
        mappers = new ArrayList<>(Column.values().length);
        mappersByName = new HashMap<>(Column.values().length);
        mappers.add(new ColumnBinding() {

            @Override
            public String getColumnName() {
                return "CIDPICTURE";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                // The cast throws ClassCastException when dest is not a RecipePicture; every read
                // and write here assumes that type, except the recipe-id binder's else branch.
                RecipePicture recipePic = (RecipePicture) dest;
                // ResultSet.getInt returns 0 for SQL NULL, so a NULL id is read back as 0.
                recipePic.setId(rs.getInt(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setInt(columnNdx, recipePic.getId());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "CIDRECIPE";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                recipePic.setRecipeId(rs.getInt(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                // accepts either a picture or a bare recipe id
                if (src instanceof RecipePicture) {
                    RecipePicture recipePic = (RecipePicture) src;
                    st.setInt(columnNdx, recipePic.getRecipeId());
                } else {
                    // A src that is not a picture must be an Integer: unboxing null throws
                    // NullPointerException, and any other type throws ClassCastException.
                    st.setInt(columnNdx, (Integer) src);
                }
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "FILENAME";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // This binding marks every filename it reads as an INTERNAL location, whatever
                // location the picture had when it was saved.
                recipePic.setFileLocation(rs.getString(columnNdx), RecipePicture.PictureLocation.INTERNAL);
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                // The write side stores getFileName while the read side passes the value to
                // setFileLocation, so a round trip preserves the name only as far as those two
                // RecipePicture methods agree.
                st.setString(columnNdx, recipePic.getFileName());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "EMBEDDED";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // getBoolean maps SQL NULL to false, so a NULL flag reads as not embedded.
                recipePic.setEmbedded(rs.getBoolean(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setBoolean(columnNdx, recipePic.isEmbedded());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "MAINPIC";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                recipePic.setMainPicture(rs.getBoolean(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setBoolean(columnNdx, recipePic.isMainPicture());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "PICNDX";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // A NULL index reads back as 0, the same value an explicit 0 gives.
                recipePic.setPictureIndex(rs.getInt(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setInt(columnNdx, recipePic.getPictureIndex());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SERVER_INSERTED_ON";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // getLong returns 0 for SQL NULL, so a missing value cannot be distinguished from
                // 0.
                recipePic.setInsertedOn(rs.getLong(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setLong(columnNdx, recipePic.getInsertedOn());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SERVER_UPDATED_ON";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                recipePic.setUpdatedOn(rs.getLong(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setLong(columnNdx, recipePic.getUpdatedOn());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // A NULL flag reads as false, meaning no local change.
                recipePic.setLocalChange(rs.getBoolean(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setBoolean(columnNdx, recipePic.hasLocalChange());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SYNCH_ENTITY_ID";
            }

            @Override
            public void readValue(ResultSet rs, int columnNdx, Object dest) throws Exception {
                RecipePicture recipePic = (RecipePicture) dest;
                // Relies on the driver returning a java.util.UUID from getObject for this column;
                // any other type throws ClassCastException, while SQL NULL gives a null entity id.
                recipePic.setEntityId((UUID) rs.getObject(columnNdx));
            }

            @Override
            public void bindValue(PreparedStatement st, int columnNdx, Object src) throws Exception {
                RecipePicture recipePic = (RecipePicture) src;
                st.setObject(columnNdx, recipePic.getEntityId());
            }
        });
        // Runs only after all ten add calls, so every binding gets indexed; a duplicate column
        // name would replace the earlier map entry, leaving that binding reachable only through
        // forColumn.
        for (ColumnBinding mapper : mappers) {
            mappersByName.put(mapper.getColumnName(), mapper);
        }
    }
}
