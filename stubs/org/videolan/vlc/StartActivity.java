/* Stand-in for VLC's StartActivity, the entry of VLC's video player (the VLC app library is not
 * served, and a video renderer is not rebuilt here): a plain screen that shows which media it was
 * asked to play - the name and the Uri from the intent's data - instead of playing it. */
package org.videolan.vlc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String name = uri == null ? null : uri.getLastPathSegment();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFF000000);

        TextView nameView = new TextView(this);
        nameView.setTextColor(0xFFFFFFFF);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(name == null ? "" : name);
        root.addView(nameView);

        TextView uriView = new TextView(this);
        uriView.setTextColor(0xFFBBBBBB);
        uriView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        uriView.setGravity(Gravity.CENTER);
        uriView.setPadding(0, pad, 0, 0);
        uriView.setText(uri == null ? "" : uri.toString());
        root.addView(uriView);

        setContentView(root);
    }
}
