/*
 * Maps each column of the tag table between JDBC rows and Tag objects. These are the tag and
 * parent ids, the French and English labels and keywords, and the four sync bookkeeping columns.
 * The static block creates one ColumnBinding per column and then indexes them by name, so a
 * binding can be found by enum constant or by column name. Each binding casts the passed object to
 * Tag and moves one value between it and the ResultSet column or PreparedStatement parameter at
 * the index the caller gives.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.Tag;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class TagColumns {

	/**
	 * The declaration order here must match the order in which the static block adds bindings,
	 * because getMapper(TagColumn) picks a binding by ordinal. For example, SERVER_UPDATED_ON has
	 * ordinal 7 and so gets the eighth binding added.
	 */
	public static enum TagColumn {

		CIDTAG,

		CIDTAGPARENT,

		LABEL_FR,

		LABEL_EN,

		ALTERNATE_KEYWORDS_FR,

		ALTERNATE_KEYWORDS_EN,

		SERVER_INSERTED_ON,

		SERVER_UPDATED_ON,

		LOCAL_CHANGE_SINCE_LAST_SYNCH,

		SYNCH_ENTITY_ID,

	}

	/**
	 * Indexed by TagColumn ordinal; it holds ten entries once the class is loaded.
	 */
	private static List<ColumnBinding> mappers = new ArrayList<ColumnBinding>(TagColumn.values().length);
	private static Map<String, ColumnBinding> mappersByName = new HashMap<String, ColumnBinding>(TagColumn.values().length);

	static {

		// CIDTAG
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "CIDTAG";
			}

			// getInt turns a SQL NULL into 0, so a tag read from a NULL id holds 0.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setId(rs.getInt(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setInt(columnNdx, ((Tag) tag).getId());
			}

		});

		// CIDTAGPARENT
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "CIDTAGPARENT";
			}

			// A NULL parent column is read as 0, and a parent of 0 is bound back as the integer 0,
			// not as NULL.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setParentId(rs.getInt(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setInt(columnNdx, ((Tag) tag).getParentId());
			}

		});

		// LABEL_FR
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "LABEL_FR";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setLabel(rs.getString(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setString(columnNdx, ((Tag) tag).getLabel());
			}

		});

		// LABEL_EN
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "LABEL_EN";
			}

			// Reads and writes the same label property as LABEL_FR. When a result set carries both
			// columns, the tag keeps whichever one is read last, and binding either parameter
			// sends the same string.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setLabel(rs.getString(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setString(columnNdx, ((Tag) tag).getLabel());
			}

		});

		// ALTERNATE_KEYWORDS_FR
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "ALTERNATE_KEYWORDS_FR";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setAlternateKeywords(rs.getString(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setString(columnNdx, ((Tag) tag).getAlternateKeywords());
			}

		});

		// ALTERNATE_KEYWORDS_EN
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "ALTERNATE_KEYWORDS_EN";
			}

			// Shares the alternate-keywords property with ALTERNATE_KEYWORDS_FR, in the same way
			// the two label bindings share the label.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setAlternateKeywords(rs.getString(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setString(columnNdx, ((Tag) tag).getAlternateKeywords());
			}

		});

		// SERVER_INSERTED_ON
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SERVER_INSERTED_ON";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setInsertedOn(rs.getLong(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setLong(columnNdx, ((Tag) tag).getInsertedOn());
			}

		});

		// SERVER_UPDATED_ON
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SERVER_UPDATED_ON";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setUpdatedOn(rs.getLong(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setLong(columnNdx, ((Tag) tag).getUpdatedOn());
			}

		});

		// LOCAL_CHANGE_SINCE_LAST_SYNCH
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setLocalChange(rs.getBoolean(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setBoolean(columnNdx, ((Tag) tag).hasLocalChange());
			}

		});

		// SYNCH_ENTITY_ID
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SYNCH_ENTITY_ID";
			}

			// The driver must return a UUID object for the cast to succeed; a SQL NULL gives a
			// null entity id.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object tag) throws Exception {
				((Tag) tag).setEntityId((UUID) rs.getObject(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object tag) throws Exception {
				st.setObject(columnNdx, ((Tag) tag).getEntityId());
			}

		});

		// Map column names to their mapper
		for (ColumnBinding mapper : mappers) {
			mappersByName.put(mapper.getColumnName(), mapper);
		}

	}

	/**
	 * Each of the ten constants has a binding at its ordinal, so this never returns null for a
	 * constant; a null argument throws NullPointerException.
	 */
	public static ColumnBinding getMapper(TagColumn column) {
		return mappers.get(column.ordinal());
	}

	/**
	 * Returns null for any name outside the ten column names.
	 */
	public static ColumnBinding getMapper(String columnName) {
		return mappersByName.get(columnName);
	}

}
