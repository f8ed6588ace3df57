/*
 * Row mapping contract used by BaseDao: resolve a binding for each column label, then fill a
 * single item or append new items to a list.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.ResultSet;
import java.util.List;

public interface RowReader<T> {

    public boolean readRow(ResultSet rows, List<ColumnBinding> columnMappers, T item ) throws Exception ;

    public boolean readRows(ResultSet rows, List<ColumnBinding> columnMappers, List<T> result ) throws Exception ;

    public ColumnBinding columnMapper(String name);

}
