/*
 * Binds each folder table column to a ColumnBinding that reads a ResultSet column into a Folder
 * and writes a Folder field into a PreparedStatement parameter. A static initializer builds the
 * bindings once, in FolderColumn order, so getMapper can find one by the enum ordinal. The same
 * bindings are then indexed by column name for getMapperByName. Callers supply the column index,
 * and each binding casts its object to Folder, so any other type throws ClassCastException.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.Folder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class FolderColumnMapper {

	/**
	 * Declaration order must match the order of the mappers.add calls below, because getMapper
	 * uses the ordinal as the list index; for example, TITLE has ordinal 2 and gets the third
	 * binding added.
	 */
	public enum FolderColumn { CIDFOLDER, 
		ID_FOLDER_PARENT, 
		TITLE, 
		DESCRIPTION, 
		SERVER_INSERTED_ON, 
		SERVER_UPDATED_ON, 
		LOCAL_CHANGE_SINCE_LAST_SYNCH, 
		SYNCH_ENTITY_ID };
	
	/**
	 * Sized to the eight enum constants.
	 */
	private static List<ColumnBinding> mappers = new ArrayList<ColumnBinding>(FolderColumn.values().length);
	/**
	 * Keys are the exact uppercase names returned by getColumnName.
	 */
	private static Map<String,ColumnBinding> mappersByName = new HashMap<String,ColumnBinding>(FolderColumn.values().length);
	static {
		{	// CIDFOLDER
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "CIDFOLDER";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					value.setId(rs.getInt(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setInt(columnNdx, value.getId());
				}
			});
		}
		
		{	// ID_FOLDER_PARENT
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "ID_FOLDER_PARENT";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					// getInt returns 0 for SQL NULL, so a folder with no parent reads back with
					// parent id 0.
					value.setParentId(rs.getInt(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setInt(columnNdx, value.getParentId());
				}
			});
		}
		
		{	// TITLE
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "TITLE";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					// Read through setTitle but written from getLabel below, so the two accessors
					// must refer to the same text for a save and load to round-trip.
					value.setTitle(rs.getString(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setString(columnNdx, value.getLabel());
				}
			});
		}
		
		{	// DESCRIPTION
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "DESCRIPTION";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					value.setDescription(rs.getString(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setString(columnNdx, value.getDescription());
				}
			});
		}
		
		{ // SERVER_INSERTED_ON 
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "SERVER_INSERTED_ON";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					// A NULL timestamp reads as 0.
					value.setInsertedOn(rs.getLong(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setLong(columnNdx, value.getInsertedOn());
				}
			});
		}
		
		{ // SERVER_UPDATED_ON 
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "SERVER_UPDATED_ON";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					value.setUpdatedOn(rs.getLong(columnNdx));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setLong(columnNdx, value.getUpdatedOn());
				}
			});
		}
		
		{ // LOCAL_CHANGE_SINCE_LAST_SYNCH
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					// getBoolean returns false for SQL NULL.
					value.setLocalChange( rs.getBoolean(columnNdx) );
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setBoolean(columnNdx, value.hasLocalChange());
				}
			});
		}
		
		{	// SYNCH_ENTITY_ID
			mappers.add(new ColumnBinding() {
				
				@Override
				public String getColumnName() {
					return "SYNCH_ENTITY_ID";
				}

				@Override
				public void readValue(ResultSet rs, int columnNdx, Object into)
						throws Exception {
					Folder value = (Folder) into;
					// The driver's value is cast to UUID, so the column must come back as
					// java.util.UUID; SQL NULL gives a null entity id.
					value.setEntityId((UUID) rs.getObject( columnNdx ));
				}

				@Override
				public void bindValue(PreparedStatement st, int columnNdx, Object from)
					throws Exception {
					Folder value = (Folder) from;
					st.setObject( columnNdx, value.getEntityId() );
				}
			});
		}
		
		// Index column mappers by name.
		for( ColumnBinding mapper : mappers ) {
			// The eight names are distinct, so no binding overwrites another.
			mappersByName.put( mapper.getColumnName(), mapper );
		}
	}
	
	public static ColumnBinding getMapper(FolderColumn column) {
		// Every constant has a binding, so any non-null column resolves; a null column throws
		// NullPointerException.
		return mappers.get( column.ordinal() );
	}
	
	public static ColumnBinding getMapperByName(String columnName) {
		// Returns null for any name not among the eight, including lowercase spellings.
		return mappersByName.get(columnName);
	}
	
}
