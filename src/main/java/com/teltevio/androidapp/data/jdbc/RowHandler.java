/*
 * Callback that BaseDao.queryEach invokes once per result row.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowHandler {

    public boolean handleRow(ResultSet rows) throws SQLException;

}
