/*
 * Shared JDBC plumbing for the entity DAOs. It takes its connection from the H2Database registered
 * as the data manager, runs prepared statements and turns each result row into an entity. Reading
 * is column-driven: buildMappers asks the RowReader for one ColumnBinding per result column label,
 * then readRow or readRows applies those bindings in column order. Write helpers bind SqlBuilder
 * parameters from the item and pass the statement to the helper's insert, update or delete. The
 * query methods close their statement in a finally block, logging a failed close rather than
 * throwing it.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> implements RowReader<T> {

    public abstract T newEntity();

    public abstract List<T> newList();

    protected H2Database getHelper() {
        return (H2Database) ServiceRegistry.getDataManager();
    }

    protected Connection getConnection() {
        return getHelper().getConnection();
    }

    /**
     * A fresh entity is created for every row and filled by the reader. The loop runs until rows
     * run out or readRow returns false, so with several rows the result is the last entity read,
     * and it is null when there are no rows.
     */
    protected T queryOne(PreparedStatement statement, RowReader<T> rowReader) throws Exception {
        T result = null;
        try {
            ResultSet rows = statement.executeQuery();
            List<ColumnBinding> mappers = buildMappers(rows, rowReader);
            while (rows.next()) {
                result = newEntity();
                if (!rowReader.readRow(rows, mappers, result))
                    break;
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

    /**
     * Prepares the statement from query.toSql() but binds no parameters, so it only suits builders
     * to which no values were appended.
     */
    protected List<T> queryList(SqlBuilder query, RowReader<T> rowReader) throws Exception {
        return queryAll(getConnection().prepareStatement(query.toSql()), rowReader);
    }

    /**
     * Rows are appended to the list from newList until rows run out or readRows returns false; an
     * empty result gives an empty list, not null.
     */
    protected List<T> queryAll(PreparedStatement statement, RowReader<T> rowReader) throws Exception {
        List<T> result = newList();
        try {
            ResultSet rows = statement.executeQuery();
            List<ColumnBinding> mappers = buildMappers(rows, rowReader);
            while (rows.next()) {
                if (!rowReader.readRows(rows, mappers, result))
                    break;
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

    /**
     * Reads only the first column of the first row. No row gives null, while a SQL NULL gives 0,
     * because that is what ResultSet.getInt returns for it.
     */
    protected Integer queryInt(PreparedStatement statement) throws Exception {
        Integer result = null;
        try {
            ResultSet rows = statement.executeQuery();
            if (rows.next()) {
                result = rows.getInt(1);
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

    protected String queryString(PreparedStatement statement) throws Exception {
        String result = null;
        try {
            ResultSet rows = statement.executeQuery();
            if (rows.next()) {
                result = rows.getString(1);
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

    /**
     * The parameters are bound in the order they were appended to the builder; the int comes
     * straight from the helper's insert.
     */
    protected int insertRow(T item, SqlBuilder query) throws Exception {
        PreparedStatement st = getConnection().prepareStatement(query.toString());
        query.bindParameters(st, item);
        return getHelper().insert(st);
    }

    protected void updateRow(T item, SqlBuilder query) throws Exception {
        PreparedStatement st = getConnection().prepareStatement(query.toString());
        query.bindParameters(st, item);
        getHelper().update(st);
    }

    protected int deleteRow(T item, SqlBuilder query) throws Exception {
        PreparedStatement st = getConnection().prepareStatement(query.toString());
        query.bindParameters(st, item);
        return getHelper().delete(st);
    }

    /**
     * Mapper i reads column i + 1, so this depends on buildMappers returning one binding per
     * column in result set order.
     */
    @Override
    public boolean readRows(ResultSet rows, List<ColumnBinding> columnMappers, List<T> result) throws Exception {
        T item = newEntity();
        for (int i = 0; i < columnMappers.size(); i++) {
            ColumnBinding mapper = columnMappers.get(i);
            mapper.readValue(rows, i + 1 /* index is 1 based */, item);
        }
        result.add(item);
        return true;
    }

    @Override
    public boolean readRow(ResultSet rows, List<ColumnBinding> columnMappers, T item) throws Exception {
        for (int i = 0; i < columnMappers.size(); i++) {
            ColumnBinding columnMapper = columnMappers.get(i);
            columnMapper.readValue(rows, i + 1 /* index is 1 based */, item);
        }
        return true;
    }

    /**
     * Builds one binding per column, in column order, using the label the driver reports for each
     * column. Position in the list is what readRow and readRows later use as the column index.
     */
    protected List<ColumnBinding> buildMappers(ResultSet rows, RowReader<T> rowReader) throws Exception {
        ResultSetMetaData meta = rows.getMetaData();
        int nbrColumn = meta.getColumnCount();
        List<ColumnBinding> columnMappers = new ArrayList<ColumnBinding>(nbrColumn);
        ColumnBinding mapper;
        for (int i = 0; i < nbrColumn; i++) {
            mapper = rowReader.columnMapper(meta.getColumnLabel(i + 1));
            columnMappers.add(mapper);
        }
        return columnMappers;
    }

    /**
     * Runs literal SQL on a plain Statement and hands every row to the handler; handleRow's
     * boolean result is not consulted.
     */
    protected void queryEach(String sql, RowHandler rowReader) throws Exception {
        Statement st = null;
        try {
            st = getHelper().getConnection().createStatement();
            ResultSet rows = st.executeQuery(sql);
            while (rows.next()) {
                rowReader.handleRow(rows);
            }
        }
        finally {
            try {
                st.close();
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }
    }

    /**
     * The table name is concatenated into the SQL. The row is matched by SYNCH_ENTITY_ID, gets
     * both server stamps from the item and has its local change flag reset to 0; for example,
     * "TAGS" updates the tag whose entity id equals item.getEntityId().
     */
    protected void updateServerStampsIn(String tableName, SyncedEntity item) throws Exception {
        String sql = "update " + tableName + " SET SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=?, "
                + "LOCAL_CHANGE_SINCE_LAST_SYNCH=0 where SYNCH_ENTITY_ID=?";
        PreparedStatement statement = getConnection().prepareStatement(sql);
        statement.setLong(1, item.getInsertedOn());
        statement.setLong(2, item.getUpdatedOn());
        statement.setObject(3, item.getEntityId());
        getHelper().update(statement);
    }
}
