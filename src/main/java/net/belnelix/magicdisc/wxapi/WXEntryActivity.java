package net.belnelix.magicdisc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享必要的activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
