/*
 * Maps each column of the recipe table to a ColumnBinding that copies one value between JDBC and a
 * recipe object. readValue reads column inColumn of a ResultSet into the record, and bindValue
 * sets parameter inColumn of a PreparedStatement from it. The static block builds all 35 bindings
 * once, in Column order, and then indexes them by name. Callers get a binding by Column constant
 * through getMapper or by string through getMapperByName, and they supply the 1-based JDBC index
 * themselves. Shared item fields are cast to ItemData, and recipe-only fields to FullRecipe, so
 * those bindings need a FullRecipe record.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.ItemData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class RecipeColumns {
    /**
     * NOTE: the order of the "Column" constants must match the order in which the "mappers" are added,
     * since getMapper looks them up by ordinal. Their names are also the database column names.
     */
    public static enum Column {
        /**
         * CIDRECIPE has ordinal 0 and SYNCH_ENTITY_ID has ordinal 34. Inserting or reordering a
         * constant shifts every later ordinal, so its binding must move to the same position in
         * the static block.
         */
        CIDRECIPE,
        CIDFOLDER,
        TITLE,
        PRESENTATION,
        PORTIONNAME,
        INGREDIENTS,
        INSTRUCTIONS,
        TAGS,
        CREATIONDATE,
        MODIFICATIONDATE,
        FORMID,
        SOURCELINKNAME,
        SOURCELINKURL,
        PREPTIME,
        COOKTIME,
        MARINADETIME,
        COOLINGTIME,
        DIFFICULTY,
        MAINPICTUREFILENAME,
        RATING,
        FAVORITE,
        TRIED,
        FREETAGS,
        NUTRITION_DESCRIPTION,
        NUTRITION_CALORIES,
        NUTRITION_LIPIDES,
        NUTRITION_GLUCIDES,
        NUTRITION_PROTEIN,
        NUTRITION_CHOLEST,
        NUTRITION_FIBERS,
        NOTES,
        SERVER_INSERTED_ON,
        SERVER_UPDATED_ON,
        LOCAL_CHANGE_SINCE_LAST_SYNCH,
        SYNCH_ENTITY_ID;
    }

    /**
     * Indexed by Column ordinal in getMapper and sized to the 35 constants. It must hold exactly
     * one binding per constant in enum order; otherwise getMapper returns a neighbour's binding or
     * throws IndexOutOfBoundsException.
     */
    private static List<ColumnBinding> mappers = new ArrayList<ColumnBinding>(Column.values().length);
    /**
     * Keyed by the exact string each binding returns from getColumnName. The loop at the end of
     * the static block fills it, after every add; a repeated name would keep only the later
     * binding.
     */
    private static Map<String, ColumnBinding> mappersByName = new HashMap<String, ColumnBinding>(Column.values().length);
    static {
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "CIDRECIPE";
            }

            // getInt returns 0 for SQL NULL, so a row without an id yields id 0.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setId(rs.getInt(inColumn));
            }

            // Accepts either a FullRecipe, binding its id, or a bare Integer, so the same binding
            // can set an id parameter without any record. For example, Integer 42 binds 42. Any
            // other type, including an ItemData that is not a FullRecipe, fails the Integer cast,
            // and null fails on intValue.
            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object value) throws Exception {
                if(value instanceof FullRecipe) st.setInt(inColumn, ((ItemData)value).getId());
                else st.setInt(inColumn, ((Integer)value).intValue());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "CIDFOLDER";
            }

            // The folder column is stored as the ItemData category id; NULL reads as 0.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setCategoryId(rs.getInt(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setInt(inColumn, ((ItemData)record).getCategoryId());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "TITLE";
            }

            // Title and presentation work on any ItemData; a NULL column reads as a null string.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setTitle(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((ItemData)record).getTitle());
            }
        });

        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "PRESENTATION";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setPresentation(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((ItemData)record).getPresentation());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "PORTIONNAME";
            }

            // Like the other bindings that cast to FullRecipe, this one throws ClassCastException
            // when given a record that is only an ItemData.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setPortionName(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getPortionName());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "INGREDIENTS";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setIngredients(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getIngredients());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "INSTRUCTIONS";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setInstructions(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getInstructions());
            }
        });
        // Tags live in one text column. readValue hands the text to setTags, while bindValue
        // writes getTagsString, so the two directions go through different record methods.
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "TAGS";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setTags(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getTagsString());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "CREATIONDATE";
            }

            // The java.sql.Date from getDate is passed straight to the setter.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setCreationDate(rs.getDate(inColumn));
            }

            // Converts through epoch milliseconds because setDate takes a java.sql.Date.
            // getCreationDate must be non-null, since getTime is called on it.
            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setDate(inColumn, new java.sql.Date(((ItemData)record).getCreationDate().getTime()));
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "MODIFICATIONDATE";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setModificationDate(rs.getDate(inColumn));
            }

            // Same conversion as the creation date, but on FullRecipe; the modification date must
            // also be non-null.
            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setDate(inColumn, new java.sql.Date(((FullRecipe)record).getModificationDate().getTime()));
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "FORMID";
            }

            // The FORMID column is stored as the record's editor id; NULL reads as 0.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setEditorId(rs.getInt(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setInt(inColumn, ((FullRecipe)record).getEditorId());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SOURCELINKNAME";
            }

            // Goes through the nested object returned by getSourceLink, which must already exist.
            // The column replaces only that object's name.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getSourceLink().setName(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getSourceLink().getName());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SOURCELINKURL";
            }

            // The URL half of the same link object; SOURCELINKNAME and SOURCELINKURL together fill
            // one link.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getSourceLink().setUrl(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getSourceLink().getUrl());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "PREPTIME";
            }

            // The four time columns hold text, not numbers, and are copied unchanged in both
            // directions.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setPrepTime(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getPrepTime());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "COOKTIME";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setCookTime(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getCookTime());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "MARINADETIME";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setMarinadeTime(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getMarinadeTime());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "COOLINGTIME";
            }

            // COOLINGTIME maps to setCoolTime and getCoolTime.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setCoolTime(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getCoolTime());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "DIFFICULTY";
            }

            // Difficulty is kept as an int code; NULL reads as 0.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setDifficultyCode(rs.getInt(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setInt(inColumn, ((FullRecipe)record).getDifficultyCode());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "MAINPICTUREFILENAME";
            }

            // Picture file name, rating, favorite and tried cast only to ItemData, so they work
            // with any ItemData record.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setMainPictureFileName(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((ItemData)record).getMainPictureFileName());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "RATING";
            }

            // A NULL rating reads as 0 through getInt.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setRating(rs.getInt(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setInt(inColumn, ((ItemData)record).getRating());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "FAVORITE";
            }

            // getBoolean returns false for SQL NULL, so a missing flag reads as not favorite.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setFavorite(rs.getBoolean(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setBoolean(inColumn, ((ItemData)record).isFavorite());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "TRIED";
            }

            // As with FAVORITE, a NULL column reads as false.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((ItemData)record).setTried(rs.getBoolean(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setBoolean(inColumn, ((ItemData)record).isTried());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "FREETAGS";
            }

            // Free tags are copied as plain text with getFreeTags, unlike TAGS, which writes
            // through getTagsString.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setFreeTags(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getFreeTags());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_DESCRIPTION";
            }

            // The seven NUTRITION_ bindings read and write through the nested object from
            // getDetails, which must be non-null, and all hold text. This column fills the serving
            // size.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setServingSize(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getServingSize());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_CALORIES";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setCalories(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getCalories());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_LIPIDES";
            }

            // NUTRITION_LIPIDES is stored as the details' fat value.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setFat(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getFat());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_GLUCIDES";
            }

            // NUTRITION_GLUCIDES is stored as the details' carbohydrates value.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setCarbohydrates(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getCarbohydrates());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_PROTEIN";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setProtein(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getProtein());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_CHOLEST";
            }

            // NUTRITION_CHOLEST is stored as cholesterol.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setCholesterol(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getCholesterol());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NUTRITION_FIBERS";
            }

            // NUTRITION_FIBERS is stored as fiber.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).getDetails().setFiber(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getDetails().getFiber());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "NOTES";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setNotes(rs.getString(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setString(inColumn, ((FullRecipe)record).getNotes());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SERVER_INSERTED_ON";
            }

            // The server insert and update columns are longs copied with getLong and setLong; NULL
            // reads as 0.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setInsertedOn(rs.getLong(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setLong(inColumn, ((FullRecipe)record).getInsertedOn());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SERVER_UPDATED_ON";
            }

            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setUpdatedOn(rs.getLong(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setLong(inColumn, ((FullRecipe)record).getUpdatedOn());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
            }

            // The local-change flag reads through setLocalChange and writes from hasLocalChange;
            // NULL reads as false.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setLocalChange(rs.getBoolean(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                st.setBoolean(inColumn, ((FullRecipe)record).hasLocalChange());
            }
        });
        mappers.add(new ColumnBinding() {
            @Override
            public String getColumnName() {
                return "SYNCH_ENTITY_ID";
            }

            // The cast requires the driver to return a java.util.UUID for this column, or it
            // throws ClassCastException. SQL NULL gives null, which the cast lets through.
            @Override
            public void readValue(ResultSet rs, int inColumn, Object record) throws Exception {
                ((FullRecipe)record).setEntityId((UUID)rs.getObject(inColumn));
            }

            @Override
            public void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception {
                // setObject receives the UUID as is and leaves its conversion to the driver.
                st.setObject(inColumn, ((FullRecipe)record).getEntityId());
            }
        });
        // Each name here equals its Column constant's name, so getMapperByName(c.name()) and
        // getMapper(c) return the same object.
        for(ColumnBinding mapper : mappers) {
            mappersByName.put(mapper.getColumnName(), mapper);
        }
    }

    /**
     * Positional lookup: Column.TITLE has ordinal 2, so mappers.get(2) returns the third binding
     * added, the one named TITLE.
     */
    public static ColumnBinding getMapper(Column aColumn){
        return mappers.get(aColumn.ordinal());
    }

    /**
     * The match is exact and case-sensitive. "title", or any unknown name, returns null rather
     * than throwing, so callers must check the result.
     */
    public static ColumnBinding getMapperByName(String aColumnName){
        return mappersByName.get(aColumnName);
    }
}
