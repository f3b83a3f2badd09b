/* Part of the stand-in for litesuits-orm (the library is not served): how an entity class maps to a
 * SQLite table. Every non-static field not marked @Ignore is a column (named by @Column, else the
 * field name) whose type is a number, boolean, String, enum, Date, byte[] or another Serializable
 * value; other fields are not stored. */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    final String name;
    final Field key;
    final boolean autoKey;
    final List<Field> columns = new ArrayList<>();
    private final Class<?> type;

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        // Without @Table, the table is named here by the class's simple name. The library uses the
        // full class name with its dots turned into underscores, so rows it stored under that name
        // are not seen here, and a new, empty table is made instead.
        name = table != null ? table.value() : type.getSimpleName();
        Field keyField = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    keyField = f;
                }
            }
        }
        // A class with no @PrimaryKey field is accepted here and gets a table without a key, and
        // update and delete then return -1. The library refuses such a class and throws.
        key = keyField;
        autoKey = key != null && key.getAnnotation(PrimaryKey.class).value() == AssignType.AUTO_INCREMENT;
    }

    static TableInfo of(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    static String column(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null ? column.value() : f.getName();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == byte[].class || Serializable.class.isAssignableFrom(t)) {
            return "BLOB";
        }
        return null;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(column(f))).append(' ').append(sqlType(f.getType()));
            if (f == key) {
                sql.append(autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (f.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        return sql.append(')').toString();
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** The value as a bound SQL parameter, written the way values() stores it. */
    static String arg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    ContentValues values(Object entity, boolean withKey) throws IllegalAccessException, IOException {
        ContentValues cv = new ContentValues();
        for (Field f : columns) {
            if (f == key && !withKey) {
                continue;
            }
            String col = quote(column(f));
            Object v = f.get(entity);
            if (v == null) {
                cv.putNull(col);
            } else if (v instanceof Boolean) {
                cv.put(col, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(col, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(col, ((Number) v).longValue());
            } else if (v instanceof String) {
                cv.put(col, (String) v);
            } else if (v instanceof Enum) {
                cv.put(col, ((Enum<?>) v).name());
            } else if (v instanceof Date) {
                cv.put(col, ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                cv.put(col, (byte[]) v);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(v);
                out.close();
                cv.put(col, bytes.toByteArray());
            }
        }
        return cv;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object read(Cursor cursor) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Field f : columns) {
            int i = cursor.getColumnIndex(column(f));
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (t == short.class || t == Short.class) {
                f.set(entity, cursor.getShort(i));
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) cursor.getInt(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, cursor.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else if (t == double.class || t == Double.class) {
                f.set(entity, cursor.getDouble(i));
            } else if (t == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (t.isEnum()) {
                f.set(entity, Enum.valueOf((Class<Enum>) t, cursor.getString(i)));
            } else if (Date.class.isAssignableFrom(t)) {
                f.set(entity, new Date(cursor.getLong(i)));
            } else if (t == byte[].class) {
                f.set(entity, cursor.getBlob(i));
            } else {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(i)));
                f.set(entity, in.readObject());
                in.close();
            }
        }
        return entity;
    }

    /** Sets an auto-increment key to the row id the database gave. */
    void setKey(Object entity, long rowId) throws IllegalAccessException {
        Class<?> t = key.getType();
        if (t == int.class || t == Integer.class) {
            key.set(entity, (int) rowId);
        } else if (t == long.class || t == Long.class) {
            key.set(entity, rowId);
        }
    }
}
