/*
 * Wraps one LiteOrm database, MagicDisc.db, held in a static field that getInstance creates on
 * first call. Every other helper reads that field, and if getInstance has not run yet it logs an
 * error and returns a fixed value instead of throwing: null for lists and the database, 0 for
 * counts, and -1 for insert, update and delete. So getInstance(context) must be called once before
 * any query or write.
 */
package net.belnelix.magicdisc.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.android.log.Log;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

/**
 * LiteOrm 工具类
 */

public class LiteOrmTool {

    /**
     * 单例模式
     */
    private static LiteOrm liteOrm;

    /**
     * 构造MagicDisc数据库
     *
     * @param context 上下文
     */
    private LiteOrmTool(Context context) {
        // The constructor sets the static field as a side effect, and getInstance throws away the
        // new LiteOrmTool object and keeps only this reference, with debug output switched on.
        liteOrm = LiteOrm.newSingleInstance(context, "MagicDisc.db");
        liteOrm.setDebugged(true);
    }

    /**
     * 获取sqlite实例
     *
     * @param context 上下文
     * @return liteOrm
     */
    public static synchronized LiteOrm getInstance(Context context) {
        // synchronized means two threads racing here create the database only once, and later
        // calls ignore the context they pass.
        if (liteOrm == null) {new LiteOrmTool(context);}

        return liteOrm;
    }

    public static <T> List<T> query(Class<T> tClass) {
        if (liteOrm != null) {
            return liteOrm.query(tClass);
        } else {
            Log.e("liteOrm is null！");
            return null;
        }
    }

    public static <T> List<T> query(QueryBuilder<T> tQueryBuilder) {
        if (liteOrm != null) {
            return liteOrm.query(tQueryBuilder);
        } else {
            Log.e("liteOrm is null！");
            return null;
        }
    }

    public static <T> long queryCount(Class<T> tClass) {
        if (liteOrm != null) {
            return liteOrm.queryCount(tClass);
        } else {
            Log.e("liteOrm is null！");
            return 0;
        }
    }

    public static <T> long queryCount(QueryBuilder<T> tQueryBuilder) {
        if (liteOrm != null) {
            return liteOrm.queryCount(tQueryBuilder);
        } else {
            Log.e("liteOrm is null！");
            return 0;
        }
    }

    /**
     * Returns null before getInstance has run and, unlike the other helpers, logs nothing.
     */
    public static LiteOrm getLiteOrm() {
        return liteOrm;
    }

    //=========================== 增删改 =============================

    /**
     * 获取本地数据库
     *
     */
    public static SQLiteDatabase getDatabase() {
        if (liteOrm != null) {
            return liteOrm.getReadableDatabase();
        } else {
            Log.e("liteOrm is null！");
            return null;
        }
    }


    /**
     * 增加数据
     *
     */
    public static long insert(Object tClass) {
        if (liteOrm != null) {
            return liteOrm.insert(tClass);
        } else {
            Log.e("liteOrm is null！");
            return -1;
        }
    }

    /**
     * 更新数据
     *
     */
    public static int update(Object tClass) {
        if (liteOrm != null) {
            return liteOrm.update(tClass);
        } else {
            Log.e("liteOrm is null！");
            return -1;
        }
    }

    /**
     * 删除数据
     *
     */
    public static int delete(Object tClass) {
        if (liteOrm != null) {
            return liteOrm.delete(tClass);
        } else {
            Log.e("liteOrm is null！");
            return -1;
        }
    }

    /**
     * 删除表格
     */
    public static void deleteTable(String tableName) {
        String sql;
        if (liteOrm != null) {
            // sqlite_master is checked with a bound parameter so dropTable runs only for an
            // existing table; for example, deleteTable("Foo") with no Foo table only logs and
            // returns.
            sql = "SELECT name FROM sqlite_master where type='table' and name=?";
            // String.valueOf turns a null tableName into the text "null" instead of binding a null
            // value.
            Cursor cursor = liteOrm.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tableName)});
            int count = cursor.getCount();
            // Only the row count is needed, so the cursor is closed before any drop.
            cursor.close();
            if (count > 0) {
                liteOrm.dropTable(tableName);
            } else {
                Log.d(tableName + "，表不存在");
            }
        } else {
            Log.e("liteOrm is null！");
        }
    }
}
