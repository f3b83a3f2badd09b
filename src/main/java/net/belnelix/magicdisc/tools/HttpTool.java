/*
 * Offers three GET helpers: an asynchronous xUtils request that reports to the given callback, a
 * blocking xUtils request that returns the body or an empty string on any Throwable, and a raw
 * URLConnection read run on LiteGoTool's cached pool. The last one decodes the body as GBK and
 * passes it, or null on failure, to ResponseListener on the pool thread.
 */
package net.belnelix.magicdisc.tools;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.util.IOUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpTool {

    /**
     * get
     * @param url url地址
     * @param callback 返回值回调
     */
    public static void get(String url, Callback.CommonCallback<String> callback){

        RequestParams params = new RequestParams(url);

        x.http().get(params, callback);
    }

    public static String get(String url) {
        try {
            RequestParams params = new RequestParams(url);
            // Blocks the calling thread, and a failed request and an empty body both come back as
            // "".
            return x.http().getSync(params,String.class);
        }catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 获取url上的正文，按<code>GBK</code>读取，结果通过回调返回，失败时回调null
     * @param uri 地址
     * @param listener 结果回调
     */
    @Nullable
    public static void get(final String uri , final ResponseListener listener){
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                BufferedReader in = null;
                try {
                    URL url = new URL(uri);
                    URLConnection connection = url.openConnection();
                    // Twelve-second connect and read limits send a stalled server into the catch
                    // block, which reports null.
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(12000);
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GBK"));
                    String line;
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        // readLine drops line terminators, so each line is rejoined with "\n", and
                        // a non-empty body always ends in a newline.
                        data.append(line).append("\n");
                    }
                    listener.onResponse(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(null);
                } finally {
                    IOUtils.close(in);
                }
            }
        });
    }

    public interface ResponseListener{
        public void onResponse(String response);
    }
}
