/*
 * Reads the data-source version from the config row whose CONF_KEY is VERSION, using the BaseDao
 * query helpers. Those helpers call back newEntity and columnMapper to build a ConfigRow and fill
 * in its CONF_VALUE. The text is parsed as an integer, with the one dotted value 1.7.1 mapped to
 * 171.
 */
package com.teltevio.androidapp.data.jdbc;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.data.VersionSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class VersionDao extends BaseDao implements VersionSource {

	public static class ConfigRow {
		public String value;
	}
	
	private ColumnBinding valueMapper = new ColumnBinding() {
		@Override
		public void readValue(ResultSet rs, int columnNdx, Object into) throws Exception {
			ConfigRow row = (ConfigRow) into;
			row.value = rs.getString(columnNdx);
		}
		@Override
		public String getColumnName() {
			return "CONF_VALUE";
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object source) throws Exception {
			// The source must be a String, or the cast fails.
			st.setString(columnNdx, (String)source);
		}
	};
	
	@Override
	public Object newEntity() {
		return createConfigRow();
	}	
	
	/**
	 * Read the configuration value for the version parameter. The value 1.7.1 is read as 171.
	 */
	@Override
	public int readVersion() throws Exception {
		PreparedStatement st = getConnection().prepareStatement("select CONF_VALUE from config where CONF_KEY=?") ;
		st.setString(1, "VERSION");
		ConfigRow row = (ConfigRow) queryOne( st, this );
		// Any other value must be a plain integer: "180" gives 180, while "1.8" throws
		// NumberFormatException.
		return (StringUtils.equals(row.value, "1.7.1")) ? 171 : Integer.parseInt(row.value);
	}

	@Override
	public List<ConfigRow> newList() {
		return new ArrayList<ConfigRow>();
	}


	public ConfigRow createConfigRow() { 
		return new ConfigRow();
	}
	
	
	@Override
	public ColumnBinding columnMapper(String columnName) {
		// Only CONF_VALUE is mapped; other columns get null.
		return (StringUtils.equals(columnName, "CONF_VALUE")) ? valueMapper : null;
	}
	
}
