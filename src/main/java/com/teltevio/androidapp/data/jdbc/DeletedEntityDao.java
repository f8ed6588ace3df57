/*
 * Serves the deleted_entities table as a source of pending sync work: listPending turns each row
 * into a SynchEntityRef holding the entity id and a type derived from the table name, and
 * clearPending empties the table. Both cast the registry's data manager to H2Database and use its
 * connection, so the data manager must be that type and must be connected.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.synch.SynchEntityRef;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeletedEntityDao implements SynchPendingSource {
	@Override
	public List<SynchEntityRef> listPending() throws Exception {
		final List<SynchEntityRef> result = new ArrayList<SynchEntityRef>();
		H2Database database = (H2Database) ServiceRegistry.getDataManager();
		PreparedStatement st = database.getConnection().prepareStatement("select synch_entity_id, table_name from deleted_entities");

		// query closes the statement when it is done, and this handler always returns true, so
		// every row is read.
		database.query(st, new RowHandler() {
			@Override
			public boolean handleRow(ResultSet rs) throws SQLException {
				SynchEntityRef entity = new SynchEntityRef();
				entity.setEntityId((UUID) rs.getObject(1));
				entity.setTypeFromTableName(rs.getString(2));
				result.add(entity);
				return true;
			}
		});
		return result;
	}

	@Override
	public void clearPending() throws Exception {
		H2Database database = (H2Database) ServiceRegistry.getDataManager();
		PreparedStatement st = database.getConnection().prepareStatement("truncate table deleted_entities");
		database.update(st);
	}
}
