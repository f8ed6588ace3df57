/*
 * Collects SQL text together with one ColumnBinding for each placeholder, kept in the same order.
 * bindParameters later sets parameter i + 1 from the i-th binding, so text and values must be
 * appended in the order the placeholders appear.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.PreparedStatement;
import java.util.ArrayList;

public class SqlBuilder {

    StringBuilder sql;
    ArrayList<ColumnBinding> parameters;

    public SqlBuilder() {
        sql = new StringBuilder();
        parameters = new ArrayList<ColumnBinding>();
    }

    public SqlBuilder(String str) {
        this();
        sql.append(str);
    }

    public SqlBuilder appendText(String text) {
        sql.append(text);
        return this;
    }

    public SqlBuilder appendValue(ColumnBinding fieldMapper) {
        return appendMapper(fieldMapper, true);
    }

    public SqlBuilder appendLastValue(ColumnBinding fieldMapper) {
        return appendMapper(fieldMapper, false);
    }

    /**
     * appendValue writes "?, " and appendLastValue writes a bare "?"; for example,
     * appendValue(a).appendLastValue(b) yields "?, ?" with bindings a then b.
     */
    private SqlBuilder appendMapper(ColumnBinding fieldMapper, boolean goOn) {
        if (goOn)
            sql.append("?, ");
        else
            sql.append("?");
        parameters.add(fieldMapper);
        return this;
    }

    public String toSql() {
        return sql.toString();
    }

    @Override
    public String toString() {
        return toSql();
    }

    /**
     * The same item is passed to every binding, which reads its own property from it.
     */
    public void bindParameters(PreparedStatement st, Object item) throws Exception {
        for (int i = 0; i < parameters.size(); i++) {
            ColumnBinding mapper = parameters.get(i);
            mapper.bindValue(st, i + 1, item);
        }
    }
}
