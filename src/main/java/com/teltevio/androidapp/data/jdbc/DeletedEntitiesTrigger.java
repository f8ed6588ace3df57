/*
 * H2 trigger that copies the synch entity id of an old row, along with its table name, into
 * DELETED_ENTITIES.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class DeletedEntitiesTrigger extends TriggerAdapter {

	private String tableName;
	
	@Override
	public void init(Connection con, String schemaName, String triggerName, String tableName, boolean before, int type) throws SQLException {
		super.init(con, schemaName, triggerName, tableName, before, type);
		// fire receives only rows, so the table name is kept here for the second column.
		this.tableName = tableName;
	}
	
	@Override
	public void fire(Connection con, ResultSet oldRow, ResultSet newRow)
			throws SQLException {
		// getLong returns 0 for SQL NULL, so rows with no server insert time are skipped as well.
		if( oldRow.getLong("server_inserted_on")!=0L ) {
			Object entityId = oldRow.getObject("synch_entity_id");
			// Rows without an entity id are not recorded.
			if( entityId!=null ) {
				PreparedStatement st = con.prepareStatement("insert into DELETED_ENTITIES VALUES (?, ?)");
				st.setObject(1, entityId);
				st.setString(2, tableName);
				st.executeUpdate();
			}
		}
	}
}
