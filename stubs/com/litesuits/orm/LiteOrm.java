/* Stand-in for litesuits-orm's LiteOrm (the library is not served): a table store over
 * android.database.sqlite. A class's table is created from its fields (see TableInfo) on first use;
 * rows are inserted, updated and deleted by primary key, and queried through a QueryBuilder. Values
 * always go to SQLite as bound parameters. */
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.getApplicationContext(), dbName);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public SQLiteDatabase getReadableDatabase() {
        return database;
    }

    private TableInfo table(Class<?> type) {
        TableInfo info = TableInfo.of(type);
        synchronized (createdTables) {
            if (!createdTables.contains(info.name)) {
                // Only a missing table is created here: CREATE TABLE IF NOT EXISTS leaves an
                // existing table as it is. A field added to the class later therefore gets no
                // column, so inserts and updates that include it return -1 and reads leave it
                // unset. The library's LiteOrm adds missing columns to an existing table.
                String sql = info.createSql();
                log(sql);
                database.execSQL(sql);
                createdTables.add(info.name);
            }
        }
        return info;
    }

    private void log(String msg) {
        if (debugged) {
            Log.d(TAG, msg);
        }
    }

    public <T> ArrayList<T> query(Class<T> type) {
        return query(new QueryBuilder<>(type));
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        TableInfo info = table(builder.getQueryClass());
        String sql = "SELECT * FROM " + TableInfo.quote(info.name) + clauses(builder);
        log(sql + " " + builder.getWhereArgs());
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args(builder));
        try {
            while (cursor.moveToNext()) {
                list.add((T) info.read(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query " + info.name, e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> long queryCount(Class<T> type) {
        return queryCount(new QueryBuilder<>(type));
    }

    public <T> long queryCount(QueryBuilder<T> builder) {
        TableInfo info = table(builder.getQueryClass());
        String sql = "SELECT COUNT(*) FROM " + TableInfo.quote(info.name) + clauses(builder);
        log(sql + " " + builder.getWhereArgs());
        Cursor cursor = database.rawQuery(sql, args(builder));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String clauses(QueryBuilder<?> builder) {
        String sql = "";
        if (!builder.getWhere().isEmpty()) {
            sql += " WHERE " + builder.getWhere();
        }
        if (!builder.getOrderBy().isEmpty()) {
            sql += " ORDER BY " + builder.getOrderBy();
        }
        return sql;
    }

    private static String[] args(QueryBuilder<?> builder) {
        List<Object> values = builder.getWhereArgs();
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = TableInfo.arg(values.get(i));
        }
        return args;
    }

    /**
     * @return the new row id, or -1 when the row could not be written. An auto-increment key is
     * set on the entity.
     */
    public long insert(Object entity) {
        TableInfo info = table(entity.getClass());
        try {
            long rowId = database.insert(TableInfo.quote(info.name), null, info.values(entity, !info.autoKey));
            log("insert " + info.name + " -> " + rowId);
            if (rowId != -1 && info.autoKey) {
                info.setKey(entity, rowId);
            }
            return rowId;
        } catch (Exception e) {
            Log.e(TAG, "insert " + info.name, e);
            return -1;
        }
    }

    /**
     * @return the number of rows changed (the row with the entity's primary key), -1 on failure
     */
    public int update(Object entity) {
        TableInfo info = table(entity.getClass());
        if (info.key == null) {
            return -1;
        }
        try {
            int rows = database.update(TableInfo.quote(info.name), info.values(entity, false),
                    TableInfo.quote(TableInfo.column(info.key)) + "=?", new String[]{TableInfo.arg(info.key.get(entity))});
            log("update " + info.name + " -> " + rows);
            return rows;
        } catch (Exception e) {
            Log.e(TAG, "update " + info.name, e);
            return -1;
        }
    }

    /**
     * @return the number of rows deleted (the row with the entity's primary key), -1 on failure
     */
    public int delete(Object entity) {
        TableInfo info = table(entity.getClass());
        if (info.key == null) {
            return -1;
        }
        try {
            int rows = database.delete(TableInfo.quote(info.name),
                    TableInfo.quote(TableInfo.column(info.key)) + "=?", new String[]{TableInfo.arg(info.key.get(entity))});
            log("delete " + info.name + " -> " + rows);
            return rows;
        } catch (Exception e) {
            Log.e(TAG, "delete " + info.name, e);
            return -1;
        }
    }

    public boolean dropTable(String tableName) {
        synchronized (createdTables) {
            database.execSQL("DROP TABLE IF EXISTS " + TableInfo.quote(tableName));
            createdTables.remove(tableName);
        }
        return true;
    }
}
