/* Stand-in for LeanCloud's feedback FeedbackAgent (the real SDK and its feedback service are not
 * served): there is no feedback thread to sync or show, so both calls only log. */
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.i("FeedbackAgent", "sync: no feedback service in the stand-in");
    }

    public void startDefaultThreadActivity() {
        Log.i("FeedbackAgent", "startDefaultThreadActivity: no feedback service in the stand-in");
    }
}
