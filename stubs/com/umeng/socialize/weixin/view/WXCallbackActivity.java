/* Stand-in for UMeng's WXCallbackActivity (the real SDK and WeChat are not served): the stand-in
 * WeChat opens this screen with its answer; it hands the answer to UMShareAPI and closes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI.get(this).onWeixinAnswer();
        finish();
    }
}
