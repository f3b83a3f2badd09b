/* Stand-in for LeanCloud's AVQuery (the real SDK is not served): equality conditions (and and() of
 * them) over a class of the local store (see CloudStore), an empty list when nothing matches. The only
 * CQL understood is the statement the app sends, "delete from <Class> where objectId=?" with one
 * parameter; anything else gives 300. */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AVQuery<T extends AVObject> {
    private static final Pattern CQL_DELETE =
            Pattern.compile("delete\\s+from\\s+(\\w+)\\s+where\\s+objectId\\s*=\\s*\\?", Pattern.CASE_INSENSITIVE);

    private final String className;
    private final List<Map.Entry<String, Object>> where = new ArrayList<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        where.add(new AbstractMap.SimpleEntry<>(key, value));
        return this;
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> q : queries) {
            query.where.addAll(q.where);
        }
        return query;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<T> list = new ArrayList<>();
        // All matches come back at once, with no cap; the real server returns at most 100 results
        // unless a limit is set.
        for (JSONObject row : CloudStore.find(className, where)) {
            T object = (T) CloudStore.newObject(className);
            object.load(row);
            list.add(object);
        }
        return list;
    }

    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        try {
            // The find runs at once on the calling thread and only done is posted to the main
            // thread; the real SDK runs the query in the background.
            found = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> list = found;
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        JSONObject row = CloudStore.row(className, objectId);
        T found = null;
        if (row != null) {
            found = (T) CloudStore.newObject(className);
            found.load(row);
        }
        final T object = found;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(object, object == null ? AVObject.notFound() : null);
            }
        });
    }

    /**
     * Only that one delete statement runs, against the local store; the real SDK sends any CQL to
     * the server, selects included.
     */
    public static void doCloudQueryInBackground(String cql, final CloudQueryCallback<AVCloudQueryResult> callback, Object... params) {
        Matcher delete = CQL_DELETE.matcher(cql.trim());
        final AVException e;
        if (delete.matches() && params.length == 1) {
            CloudStore.delete(delete.group(1), String.valueOf(params[0]));
            e = null;
        } else {
            e = new AVException(300, "CQL not supported by the stand-in: " + cql);
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? new AVCloudQueryResult() : null, e);
            }
        });
    }
}
