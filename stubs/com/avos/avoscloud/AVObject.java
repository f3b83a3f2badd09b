/* Stand-in for LeanCloud's AVObject (the real SDK is not served): a row of a class in the local store
 * (see CloudStore). put marks a field changed; a save writes only the changed fields (a partial update
 * of an existing row, or a new row with a new 24-hex objectId). Values keep their type (String,
 * Integer, Boolean, Date, AVFile, maps). */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {
    final String className;
    volatile String objectId;
    final Map<String, Object> fields = Collections.synchronizedMap(new HashMap<String, Object>());
    final Set<String> dirty = Collections.synchronizedSet(new HashSet<String>());

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = CloudStore.newObject(className);
        object.objectId = objectId;
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        dirty.add(key);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = fields.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = fields.get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        final AVException e = save();
        if (callback != null) {
            CloudStore.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(e);
                }
            });
        }
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(final DeleteCallback callback) {
        if (objectId != null) {
            CloudStore.delete(className, objectId);
        }
        if (callback != null) {
            CloudStore.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }

    public AVObject fetch() throws AVException {
        JSONObject row = CloudStore.row(className, objectId);
        if (row == null) {
            throw notFound();
        }
        load(row);
        return this;
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        AVException error = null;
        try {
            fetch();
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? AVObject.this : null, e);
            }
        });
    }

    /* ---------- stand-in internals ---------- */

    static AVException notFound() {
        return new AVException(101, "Object not found.");
    }

    /** Replaces the fields with a stored row (a _User row's password hash stays out). */
    void load(JSONObject row) {
        objectId = row.getString("objectId");
        synchronized (fields) {
            fields.clear();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                if (!"objectId".equals(entry.getKey()) && !"password".equals(entry.getKey())) {
                    fields.put(entry.getKey(), CloudStore.decode(entry.getValue()));
                }
            }
        }
        dirty.clear();
    }

    /** The changed fields, encoded for the store. */
    JSONObject changes() {
        JSONObject changes = new JSONObject(true);
        synchronized (fields) {
            synchronized (dirty) {
                for (String key : dirty) {
                    changes.put(key, CloudStore.encode(fields.get(key)));
                }
            }
        }
        return changes;
    }

    /** Writes the changed fields: a new row when there is no objectId yet, else a merge (101 if the row is gone). */
    AVException save() {
        JSONObject changes = changes();
        if (objectId == null) {
            objectId = CloudStore.insert(className, changes);
        } else if (!CloudStore.update(className, objectId, changes)) {
            return notFound();
        }
        dirty.clear();
        return null;
    }
}
