/*
 * Maps FOLDERS rows to Folder objects and carries out folder reads, writes and sync bookkeeping.
 * Queries pass this object to BaseDao helpers as the row reader, so readRows builds one Folder per
 * row from the column bindings it receives. columnMapper finds a binding by column name through
 * FolderColumnMapper. Insert, update and delete build their SQL with SqlBuilder from
 * FolderColumnMapper bindings, while the sync methods run prepared statements that reset the
 * local-change flag or swap synch entity ids.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.synch.IdMapping;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FolderDao extends BaseDao implements com.teltevio.androidapp.data.FolderDao {
	@Override
	public Object newEntity() {
		return newFolder();
	}

	@Override
	public boolean readRows(ResultSet rs, List columnMappers, List into) throws Exception {
		Folder folder = new Folder();
		for (int i = 0; i < columnMappers.size(); i++) {
			ColumnBinding binding = (ColumnBinding) columnMappers.get(i);
			// JDBC columns are 1-based, so binding i reads column i + 1, and the bindings must
			// come in the result's column order.
			binding.readValue(rs, i + 1, folder);
		}
		into.add(folder);

		return true;
	}

	@Override
	public ColumnBinding columnMapper(String columnName) {
		return FolderColumnMapper.getMapperByName(columnName);
	}

	private static ColumnBinding columnMapper(FolderColumnMapper.FolderColumn folderColumn) {
		return FolderColumnMapper.getMapper(folderColumn);
	}

	@Override
	public List<Folder> getAllFolders() throws Exception {
		SqlBuilder query = new SqlBuilder("select * from FOLDERS");
		return queryList(query, this);
	}

	@Override
	public Folder saveFolder(Folder folder) throws Exception {
		SqlBuilder query = new SqlBuilder();
		query.appendText("insert into FOLDERS (ID_FOLDER_PARENT, TITLE, DESCRIPTION, SYNCH_ENTITY_ID) values (");
		query.appendValue(columnMapper(FolderColumnMapper.FolderColumn.ID_FOLDER_PARENT));
		query.appendValue(columnMapper(FolderColumnMapper.FolderColumn.TITLE));
		query.appendValue(columnMapper(FolderColumnMapper.FolderColumn.DESCRIPTION));

		query.appendLastValue(columnMapper(FolderColumnMapper.FolderColumn.SYNCH_ENTITY_ID)).appendText(")");

		// The database assigns the row id, and it is copied into the folder so the returned object
		// reflects the saved row.
		int id = insertRow(folder, query);
		folder.setId(id);
		return folder;
	}

	@Override
	public Folder updateFolder(Folder folder) throws Exception {
		SqlBuilder query = new SqlBuilder();
		query.appendText("update FOLDERS SET ID_FOLDER_PARENT=").appendValue(columnMapper(FolderColumnMapper.FolderColumn.ID_FOLDER_PARENT));
		query.appendText("TITLE=").appendValue(columnMapper(FolderColumnMapper.FolderColumn.TITLE));
		query.appendText("DESCRIPTION=").appendValue(columnMapper(FolderColumnMapper.FolderColumn.DESCRIPTION));
		// Any edit made through this method flags the row as changed locally, until clearSynch
		// resets the flag to 0 for all folders.
		query.appendText("LOCAL_CHANGE_SINCE_LAST_SYNCH=1 ");
		query.appendText("where FOLDERS.CIDFOLDER=").appendLastValue(columnMapper(FolderColumnMapper.FolderColumn.CIDFOLDER));

		updateRow(folder, query);
		return folder;
	}

	@Override
	public boolean deleteFolder(Folder folder) throws Exception {
		SqlBuilder query = new SqlBuilder();
		query.appendText("delete from FOLDERS where CIDFOLDER=").appendLastValue(columnMapper(FolderColumnMapper.FolderColumn.CIDFOLDER));

		// True only when exactly one row was removed; a missing folder gives 0 and so false.
		return deleteRow(folder, query) == 1;
	}

	@Override
	public void applySynch(SyncedEntity entity) throws Exception {
		super.updateServerStampsIn("FOLDERS", entity);
	}

	@Override
	public void clearSynch() throws Exception {
		PreparedStatement st = getConnection().prepareStatement("update FOLDERS SET LOCAL_CHANGE_SINCE_LAST_SYNCH=0");
		getHelper().update(st);
	}

	@Override
	public void applySynch(IdMapping mergedEntity) throws Exception {
		// Rows carrying the previous synch entity id are given the new one; if no row matches, the
		// table is unchanged.
		PreparedStatement st = getConnection().prepareStatement("update FOLDERS SET SYNCH_ENTITY_ID=? where SYNCH_ENTITY_ID=?");
		st.setObject(1, mergedEntity.getNewId());
		st.setObject(2, mergedEntity.getPreviousId());
		getHelper().update(st);
	}

	@Override
	public Folder getFolderByUuid(UUID entityID) throws Exception {
		PreparedStatement st = getConnection().prepareStatement("select * from FOLDERS where SYNCH_ENTITY_ID = ?");
		st.setObject(1, entityID);
		return (Folder) queryOne(st, this);
	}

	@Override
	public Integer countFolderRecipes(UUID entityId) throws Exception {
		// Counts the recipes whose CIDFOLDER points at the folder with the given synch id; the tab
		// keeps the two concatenated parts from running together before "and".
		String sql = "select count(cidrecipe) from recipes as r, folders as f where f.synch_entity_id = ?" +
				"\tand f.cidfolder = r.cidfolder";
		PreparedStatement st = getConnection().prepareStatement(sql);
		st.setObject(1, entityId);
		return queryInt(st);
	}

	@Override
	public boolean deleteFolderByUuid(UUID entityID) throws Exception {
		PreparedStatement st = getConnection().prepareStatement("delete from FOLDERS where SYNCH_ENTITY_ID=?");
		st.setObject(1, entityID);
		// Deletes by synch id, and is true only when exactly one row went.
		return getHelper().delete(st) == 1;
	}

	@Override
	public List<Folder> newList() {
		return new ArrayList<Folder>();
	}

	public Folder newFolder() {
		return new Folder();
	}
}
