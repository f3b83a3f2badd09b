/* Stand-in for UMeng's WXCallbackActivity (the real SDK and WeChat are not served): WeChat would open
 * this screen with its answer; nothing calls back here, so it closes at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
