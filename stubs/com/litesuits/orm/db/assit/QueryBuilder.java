/* Stand-in for litesuits-orm's QueryBuilder (the library is not served): collects a WHERE clause of
 * "column=?" terms joined by AND, their values as parameters, and an ORDER BY; the stand-in LiteOrm
 * runs it. */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.append(column).append("=?");
        whereArgs.add(value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.append(" AND ");
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(column).append(" DESC");
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The WHERE clause without the keyword, or "" when there is none. */
    public String getWhere() {
        return where.toString();
    }

    public List<Object> getWhereArgs() {
        return whereArgs;
    }

    /** The ORDER BY clause without the keyword, or "" when there is none. */
    public String getOrderBy() {
        return orderBy.toString();
    }
}
