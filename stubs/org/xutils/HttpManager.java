/* Stand-in for xutils' HttpManager (the library is not served): GET and POST requests, either
 * asynchronous with a callback on the main thread or synchronous; see org.xutils.http.HttpTask. */
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;

public class HttpManager {

    HttpManager() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return HttpTask.start("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return HttpTask.start("POST", params, callback);
    }

    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return HttpTask.sync("GET", params, resultType);
    }

    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return HttpTask.sync("POST", params, resultType);
    }
}
