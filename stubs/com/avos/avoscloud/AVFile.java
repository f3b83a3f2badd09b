/* Stand-in for LeanCloud's AVFile (the real SDK is not served): saving copies the bytes into the
 * local store (<filesDir>/avoscloud/files/<objectId>_<name>); getUrl then gives that file as a
 * file:// URL, which Glide and ImageView load. Stored as a field value it keeps name and URL. */
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AVFile {
    final String name;
    String url;
    String objectId;
    private File localFile;

    AVFile(String name, String url, String objectId) {
        this.name = name;
        this.url = url;
        this.objectId = objectId;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absolutePath) throws FileNotFoundException {
        File file = new File(absolutePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absolutePath);
        }
        AVFile avFile = new AVFile(name, null, null);
        avFile.localFile = file;
        return avFile;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        if (url == null) {
            try {
                String id = CloudStore.newId();
                url = "file://" + CloudStore.saveFile(id, name, localFile).getAbsolutePath();
                objectId = id;
            } catch (IOException e) {
                error = new AVException(-1, e.toString());
            }
        }
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public String getUrl() {
        return url;
    }
}
