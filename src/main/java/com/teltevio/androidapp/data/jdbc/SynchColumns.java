/*
 * Maps the four sync bookkeeping columns between JDBC rows and SyncedEntity objects. The static
 * block builds one ColumnBinding per column and then indexes the finished list by column name.
 * Each binding's readValue copies a row value into the entity, and its bindValue writes the
 * entity's value into a statement parameter. Callers get a binding from getMapper and pass it the
 * column's position in their own result set or statement.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.SyncedEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SynchColumns {

	public enum SynchColumn {

		SERVER_INSERTED_ON,

		SERVER_UPDATED_ON,

		LOCAL_CHANGE_SINCE_LAST_SYNCH,

		SYNCH_ENTITY_ID,

	}

	/**
	 * Sized to the enum's constant count and filled once, in the enum's declaration order.
	 */
	private static List<ColumnBinding> mappers = new ArrayList<ColumnBinding>(SynchColumn.values().length);
	/**
	 * Built from mappers only after all four bindings are added, so any lookup made after class
	 * loading sees every name.
	 */
	private static Map<String, ColumnBinding> mappersByName = new HashMap<String, ColumnBinding>(SynchColumn.values().length);

	static {

		// SERVER_INSERTED_ON
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SERVER_INSERTED_ON";
			}

			// The entity is cast to SyncedEntity, so any other object type fails with
			// ClassCastException. Under JDBC, a SQL NULL reads as 0 here, and as false in the
			// boolean binding.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object entity) throws Exception {
				((SyncedEntity) entity).setInsertedOn(rs.getLong(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object entity) throws Exception {
				st.setLong(columnNdx, ((SyncedEntity) entity).getInsertedOn());
			}

		});

		// SERVER_UPDATED_ON
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SERVER_UPDATED_ON";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object entity) throws Exception {
				((SyncedEntity) entity).setUpdatedOn(rs.getLong(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object entity) throws Exception {
				st.setLong(columnNdx, ((SyncedEntity) entity).getUpdatedOn());
			}

		});

		// LOCAL_CHANGE_SINCE_LAST_SYNCH
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
			}

			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object entity) throws Exception {
				((SyncedEntity) entity).setLocalChange(rs.getBoolean(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object entity) throws Exception {
				st.setBoolean(columnNdx, ((SyncedEntity) entity).hasLocalChange());
			}

		});

		// SYNCH_ENTITY_ID
		mappers.add(new ColumnBinding() {

			@Override
			public final String getColumnName() {
				return "SYNCH_ENTITY_ID";
			}

			// The driver must return a UUID from getObject, or the cast fails; a SQL NULL passes
			// through as a null id.
			@Override
			public final void readValue(ResultSet rs, int columnNdx, Object entity) throws Exception {
				((SyncedEntity) entity).setEntityId((UUID) rs.getObject(columnNdx));
			}

			@Override
			public final void bindValue(PreparedStatement st, int columnNdx, Object entity) throws Exception {
				st.setObject(columnNdx, ((SyncedEntity) entity).getEntityId());
			}

		});

		// Map column names to their mapper
		for (ColumnBinding mapper : mappers) {
			mappersByName.put(mapper.getColumnName(), mapper);
		}

	}

	/**
	 * Returns null for any name other than the four upper-case column names, because HashMap keys
	 * match case-sensitively.
	 */
	public static ColumnBinding getMapper(String columnName) {
		return mappersByName.get(columnName);
	}
}
