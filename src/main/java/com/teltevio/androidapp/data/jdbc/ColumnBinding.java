/*
 * Copies one named column of a record object in both directions: from a ResultSet column into the
 * record, and from the record into a PreparedStatement parameter, each at a caller-given index.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public interface ColumnBinding {
    String getColumnName();

    void bindValue(PreparedStatement st, int inColumn, Object record) throws Exception;
    void readValue(ResultSet rs, int inColumn, Object record) throws Exception;
}
