/* Stand-in for the feedback screen of LeanCloud's feedback part (the real SDK is not served): a plain
 * screen that lists the current user's messages (see FeedbackAgent) above a box and a Send button.
 * A sent message is saved in the LeanCloud stand-in's store and added to the list; an empty one is
 * not sent. */
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.List;

public class ThreadActivity extends Activity {
    private LinearLayout messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        input = new EditText(this);
        input.setHint("Feedback");
        root.addView(input);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);

        // Opened only for a signed-in user (the app checks before it calls the agent).
        FeedbackAgent.thread(AVUser.getCurrentUser()).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                for (AVObject message : list) {
                    show(message.getString("content"));
                }
            }
        });
    }

    private void send() {
        final String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        AVObject message = new AVObject(FeedbackAgent.FEEDBACK);
        message.put("user", AVUser.getCurrentUser().getObjectId());
        message.put("content", content);
        message.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    show(content);
                    input.setText("");
                }
            }
        });
    }

    private void show(String content) {
        TextView view = new TextView(this);
        view.setText(content);
        messages.addView(view);
    }
}
