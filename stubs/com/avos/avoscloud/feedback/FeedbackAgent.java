/* Stand-in for LeanCloud's feedback FeedbackAgent (the real SDK and its feedback service are not
 * served): the current user's feedback thread is kept in the LeanCloud stand-in's store, one row of
 * class "Feedback" a message ("user": the user's objectId, "content": the text), in the order sent.
 * startDefaultThreadActivity opens ThreadActivity, a plain screen to read and send them; sync reads
 * the thread and logs how many messages it holds. */
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class FeedbackAgent {
    static final String FEEDBACK = "Feedback";
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sync() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        thread(user).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                Log.i("FeedbackAgent", e == null ? "sync: " + list.size() + " message(s)" : "sync: " + e.getMessage());
            }
        });
    }

    public void startDefaultThreadActivity() {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The user's messages, oldest first. */
    static AVQuery<AVObject> thread(AVUser user) {
        return new AVQuery<AVObject>(FEEDBACK).whereEqualTo("user", user.getObjectId());
    }
}
