/* Stand-in for LeanCloud's AVPush (the real SDK and push service are not served): sending finds the
 * installations the query names in the local store and logs the message with their count (no push
 * channel exists here); the send itself succeeds, as the service accepts a push to no device. */
package com.avos.avoscloud;

import android.util.Log;

import org.json.JSONObject;

public class AVPush {
    private AVQuery<AVInstallation> query;
    private JSONObject data;

    public void setQuery(AVQuery<AVInstallation> query) {
        this.query = query;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** Every installation here is an Android one. */
    public void setPushToAndroid(boolean pushToAndroid) {
    }

    public void sendInBackground(final SendCallback callback) {
        AVException error = null;
        try {
            Log.i("AVPush", "push " + data + " to " + query.find().size() + " installation(s)");
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }
}
