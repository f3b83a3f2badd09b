/* Stand-in for the LeanCloud service behind the SDK (neither is served): a small local store in the
 * app's files. Layout under <filesDir>/avoscloud/:
 *   <className>.json  one JSON object per class: objectId -> row (the row also holds "objectId");
 *                     Date values are {"__type":"Date","iso":...}, AVFile values are
 *                     {"__type":"File","objectId":...,"name":...,"url":...}; _User rows keep a
 *                     SHA-256 "password" hash
 *   currentUser       objectId of the logged-in user (absent when nobody is logged in)
 *   files/            bytes of saved AVFiles, one file "<objectId>_<name>" each
 * Callbacks of the *InBackground calls are posted to the main looper, as the real SDK does. */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class CloudStore {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, JSONObject> tables = new HashMap<>();
    private static File dir;

    private CloudStore() {
    }

    static synchronized void init(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "avoscloud");
        new File(dir, "files").mkdirs();
        // A new start reads every class again from the files.
        tables.clear();
    }

    static synchronized boolean ready() {
        return dir != null;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static AVObject newObject(String className) {
        if ("_User".equals(className)) {
            return new AVUser();
        }
        if ("_Installation".equals(className)) {
            return new AVInstallation();
        }
        return new AVObject(className);
    }

    /* ---------- rows ---------- */

    private static JSONObject table(String className) {
        JSONObject table = tables.get(className);
        if (table == null) {
            File file = new File(dir, className + ".json");
            table = file.exists() ? JSON.parseObject(read(file), Feature.OrderedField) : null;
            if (table == null) {
                table = new JSONObject(true);
            }
            tables.put(className, table);
        }
        return table;
    }

    private static void write(String className) {
        writeText(new File(dir, className + ".json"), JSON.toJSONString(table(className)));
    }

    static synchronized JSONObject row(String className, String objectId) {
        JSONObject row = objectId == null ? null : table(className).getJSONObject(objectId);
        return row == null ? null : copy(row);
    }

    /** Rows whose every condition key equals the condition value, in insertion order. */
    static synchronized List<JSONObject> find(String className, List<Map.Entry<String, Object>> where) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object value : table(className).values()) {
            JSONObject row = (JSONObject) value;
            boolean match = true;
            for (Map.Entry<String, Object> condition : where) {
                if (!same(row.get(condition.getKey()), encode(condition.getValue()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    static synchronized JSONObject first(String className, String key, Object value) {
        List<Map.Entry<String, Object>> where = new ArrayList<>();
        where.add(new AbstractMap.SimpleEntry<>(key, value));
        List<JSONObject> rows = find(className, where);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** True when a row other than exceptId holds value under key. */
    static synchronized boolean taken(String className, String key, Object value, String exceptId) {
        for (Object row : table(className).values()) {
            JSONObject r = (JSONObject) row;
            if (same(r.get(key), encode(value)) && !r.getString("objectId").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<JSONObject> all(String className) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object row : table(className).values()) {
            rows.add(copy((JSONObject) row));
        }
        return rows;
    }

    /** Rows handed out are copies, so readers on other threads never see a row change under them. */
    private static JSONObject copy(JSONObject row) {
        return new JSONObject(new LinkedHashMap<>(row));
    }

    /**
     * A row gets only objectId and the given fields; the service also stamps createdAt and
     * updatedAt on objects, which no row here has.
     */
    static synchronized String insert(String className, JSONObject fields) {
        String objectId = newId();
        JSONObject row = new JSONObject(true);
        row.put("objectId", objectId);
        row.putAll(fields);
        table(className).put(objectId, row);
        write(className);
        return objectId;
    }

    /** Merges fields into an existing row; false when there is no such row. */
    static synchronized boolean update(String className, String objectId, JSONObject fields) {
        JSONObject row = objectId == null ? null : table(className).getJSONObject(objectId);
        if (row == null) {
            return false;
        }
        row.putAll(fields);
        write(className);
        return true;
    }

    static synchronized void delete(String className, String objectId) {
        if (table(className).remove(objectId) != null) {
            write(className);
        }
    }

    /* ---------- current user ---------- */

    static synchronized String currentUserId() {
        File file = new File(dir, "currentUser");
        return file.exists() ? read(file) : null;
    }

    static synchronized void setCurrentUserId(String objectId) {
        File file = new File(dir, "currentUser");
        if (objectId == null) {
            file.delete();
        } else {
            writeText(file, objectId);
        }
    }

    /* ---------- files ---------- */

    /** Copies the bytes of source into the store; returns the stored file. */
    static File saveFile(String objectId, String name, File source) throws IOException {
        File target = new File(new File(dir, "files"), objectId + "_" + name);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    /* ---------- typed values ---------- */

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Object encode(Object value) {
        if (value instanceof Date) {
            JSONObject date = new JSONObject(true);
            date.put("__type", "Date");
            date.put("iso", isoFormat().format((Date) value));
            return date;
        }
        if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            JSONObject json = new JSONObject(true);
            json.put("__type", "File");
            json.put("objectId", file.objectId);
            json.put("name", file.name);
            json.put("url", file.url);
            return json;
        }
        return value;
    }

    static Object decode(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if ("Date".equals(json.getString("__type"))) {
                try {
                    return isoFormat().parse(json.getString("iso"));
                } catch (ParseException e) {
                    return null;
                }
            }
            if ("File".equals(json.getString("__type"))) {
                return new AVFile(json.getString("name"), json.getString("url"), json.getString("objectId"));
            }
            return new JSONObject(new HashMap<>(json));
        }
        return value;
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static void writeText(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
