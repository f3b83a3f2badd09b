/* Stand-in for UMeng's UMShareAPI (the real SDK and the QQ / Weibo / WeChat sign-in services are not
 * served): getPlatformInfo answers at once with a stand-in identity for the platform asked, the same
 * every time (uid and openid "standin_<platform>", a new access token valid for 90 days, the screen
 * name "<PLATFORM> user", no gender and no icon), calling onStart and then onComplete on the main
 * thread. WeChat answers, as the real one does, by opening the app's <package>.wxapi.WXEntryActivity
 * (a WXCallbackActivity), which hands the answer on. release() drops answers not yet delivered. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** The action reported with a profile answer. */
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** WeChat's answer, waiting for WXCallbackActivity. */
    private Runnable weixinAnswer;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String id = "standin_" + platform.name().toLowerCase(Locale.US);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        data.put("expiration", String.valueOf(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
        data.put("name", platform.name() + " user");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        };
        if (platform == SHARE_MEDIA.WEIXIN) {
            weixinAnswer = answer;
            activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity"));
        } else {
            handler.post(answer);
        }
    }

    /** Called by WXCallbackActivity when WeChat has opened it with its answer. */
    public void onWeixinAnswer() {
        if (weixinAnswer != null) {
            handler.post(weixinAnswer);
            weixinAnswer = null;
        }
    }

    /** No platform activity returns a result here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Answers are delivered at once, so no state is pending across a recreation. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        weixinAnswer = null;
    }
}
