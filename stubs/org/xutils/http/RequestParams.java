/* Stand-in for xutils' RequestParams (the library is not served): the URL, headers and body of one
 * request, and where and how a download is saved. */
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    final String uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    /** name and value (String or File) pairs, in the order added */
    final List<Object[]> bodyParams = new ArrayList<>();
    boolean multipart;
    boolean autoResume;
    String saveFilePath;
    boolean cancelFast;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** A download continues an existing partial file at saveFilePath with a Range request. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** A download is always saved under saveFilePath as given; the stand-in never renames it. */
    public void setAutoRename(boolean autoRename) {
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** cancel() reports onCancelled at once instead of when the transfer has stopped. */
    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }
}
