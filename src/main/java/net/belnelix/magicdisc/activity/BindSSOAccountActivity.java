/*
 * Shows which external sign-in accounts (WeChat, QQ, Weibo) and which phone number are linked to
 * the current AVUser, and lets the user change them. initData reads the stored login type and the
 * user's authData to mark each row selected. Tapping an unselected platform row starts UMShareAPI
 * authorization, whose callbacks (onStart, onComplete, onError, onCancel) end in
 * AVUser.associateWithAuthData. Tapping a selected row asks for confirmation and calls logoutSSO.
 * WeChat link results travel through EventBus back into onMessageEvent, so the activity stays
 * registered from onCreate to onDestroy, and each row's selected state is what the click handlers
 * read to choose between linking and unlinking.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.litesuits.android.log.Log;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.evententity.WechatEvent;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.PreferencesTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own UMAuthListener, so each authorization started from onViewClicked reports back
 * through the four listener methods at the end of the class.
 */
public class BindSSOAccountActivity extends BaseActivity implements UMAuthListener {

    @BindView(R.id.tv_my_weixin)
    TextView tvMyWeixin;
    @BindView(R.id.tv_my_qq)
    TextView tvMyQq;
    @BindView(R.id.tv_my_weibo)
    TextView tvMyWeibo;
    @BindView(R.id.tv_my_phone)
    TextView tvMyPhone;
    @BindView(R.id.tv_go_back)
    TextView tvGoBack;
    @BindView(R.id.tv_title_text)
    TextView tvTitleText;
    /**
     * Read from preferences under "login_type", where -1 means nothing is stored; values 1, 2 and
     * 3 lock the Weibo, QQ and WeChat rows respectively in onViewClicked.
     */
    private int loginType;
    /**
     * Set by initData; the QQ and Weibo save callback in onComplete reads its phone number for the
     * success tip.
     */
    private AVUser avUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ssoaccount);
        // Views must be bound before initData runs, because initData sets their selected state.
        ButterKnife.bind(this);

        // Registered before any link can start, so the WeChat result posted from onComplete's save
        // callback reaches onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the share SDK's hold on this activity once the activity is going away.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the bundle on so the share SDK's own state is saved alongside the activity's.
        UMShareAPI.get( this ).onSaveInstanceState(outState);
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WechatEvent event) {
        // ThreadMode.MAIN delivers on the main thread, so views can be touched here even when the
        // post comes from a network callback; flags other than 5 and 3 are ignored.
        switch (event.flag) {
            case 5:
                KTools.dissmissFlowerPregress();
                tvMyWeixin.setSelected(true);
                KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.wechat_binding_success));
                break;
            case 3:
                KTools.dissmissFlowerPregress();
                // event.obj is cast to the AVException from the link attempt; code 137 chooses the
                // plain failure text, while any other code or a null obj chooses the restart-app
                // text.
                if (event.obj != null && 137 == ((AVException) event.obj).getCode()) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.wechat_binding_failure));
                } else {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.wechat_binding_failure_restart_app));
                }
                break;
        }
    }

    private void initData() {
        loginType = PreferencesTool.getInt("login_type", -1);
        if (loginType == -1) {
            // With no known login type the tunnel is stopped, and the dialog button logs out,
            // calls finishAllActivity and opens SplashActivity; the early return skips reading the
            // user.
            PGTunnelStartTool.tunnelStop();
            KTools.showDialog2(this, KTools.getStr8Res(this, R.string.login_type_abnomrmal), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AVUser.logOut();
                    AppManager.getAppManager().finishAllActivity();
                    Intent loginIntent = new Intent(BindSSOAccountActivity.this, SplashActivity.class);
                    startActivity(loginIntent);
                }
            });
            return;
        }

        avUser = AVUser.getCurrentUser();
        // A selected phone row later makes onViewClicked offer rebinding (mode 3) instead of first
        // binding (mode 2).
        if (!TextUtils.isEmpty(avUser.getMobilePhoneNumber())) {
            tvMyPhone.setSelected(true);
        }
        // A platform counts as linked when authData has an entry keyed "weibo", "weixin" or "qq".
        Object authData = avUser.get("authData");
        if (authData != null) {
            if (isLinked(authData, "weibo")) {
                tvMyWeibo.setSelected(true);
            }
            if (isLinked(authData, "weixin")) {
                tvMyWeixin.setSelected(true);
            }
            if (isLinked(authData, "qq")) {
                tvMyQq.setSelected(true);
            }
        }
    }

    /**
     * A Map is tested by key; any other object falls back to searching its toString text, so text
     * such as {qq=...} contains "qq" and counts as linked.
     */
    private boolean isLinked(Object authData, String platform) {
        if (authData instanceof Map) {
            return ((Map<?, ?>) authData).containsKey(platform);
        }
        return authData.toString().contains(platform);
    }

    @OnClick({R.id.tv_go_back, R.id.tv_my_phone, R.id.tv_my_qq, R.id.tv_my_weibo, R.id.tv_my_weixin})
    public void onViewClicked(View view) {
        // All five clickable views reach this method through the debounced listeners set up by the
        // view binding.
        switch (view.getId()) {
            case R.id.tv_go_back:
                finish();

                break;
            case R.id.tv_my_phone:
                // If already bound, the user confirms first and the phone screen opens with mode
                // 3; otherwise it opens directly with mode 2. Both use request code 199, which
                // onActivityResult matches to mark the row selected.
                if (tvMyPhone.isSelected()) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.binding_new_phone), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BindSSOAccountActivity.this, RegisterFPwdBPhoneActivity.class);
                            intent.putExtra("register1findPW1CheckPhone", 3);
                            startActivityForResult(intent, 199);
                        }
                    });
                } else {
                    Intent intent2 = new Intent(BindSSOAccountActivity.this, RegisterFPwdBPhoneActivity.class);
                    intent2.putExtra("register1findPW1CheckPhone", 2);
                    startActivityForResult(intent2, 199);
                }

                break;
            case R.id.tv_my_qq:
                // The platform the user signed in with can be neither unlinked nor relinked here,
                // so loginType 2 stops the QQ row before any toggle.
                if (loginType == 2) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.curr_qq_login));
                    return;
                }


                // Selected means linked, so the user confirms and then unlinks through logoutSSO;
                // otherwise authorization starts and reports to this activity's listener methods.
                if (tvMyQq.isSelected()) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.cancel_qq_bind), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutSSO(SHARE_MEDIA.QQ, tvMyQq);
                        }
                    });
                } else {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                }

                break;
            case R.id.tv_my_weibo:
                // Same lock as the QQ row, applied when loginType is 1.
                if (loginType == 1) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.curr_sina_login));
                    return;
                }


                if (tvMyWeibo.isSelected()) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.cancel_sina_bind), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutSSO(SHARE_MEDIA.SINA, tvMyWeibo);
                        }
                    });
                } else {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                }

                break;
            case R.id.tv_my_weixin:
                // Same lock, applied when loginType is 3.
                if (loginType == 3) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.curr_wechat_login));
                    return;
                }

                if (tvMyWeixin.isSelected()) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.cancel_bind_wechat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutSSO(SHARE_MEDIA.WEIXIN, tvMyWeixin);
                        }
                    });
                } else {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                }

                break;

        }
    }

    /**
     * Shows progress and maps the share platform to the authData key that initData checks
     * ("weixin", "qq" or "weibo") and to its display name, then removes that key from the current
     * user. The callback hides progress and clears the row's selection only on success, so the
     * next tap offers linking again.
     */
    private void logoutSSO(SHARE_MEDIA sMedia, final TextView textView) {

        KTools.showFlowerProgress(this);
        String platform = null;
        final String strTip;
        switch (sMedia) {
            case WEIXIN:
                platform = "weixin";
                strTip = KTools.getStr8Res(this, R.string.sso_wechat);
                break;
            case QQ:
                platform = "qq";
                strTip = KTools.getStr8Res(this, R.string.sso_qq);
                break;
            case SINA:
                platform = "weibo";
                strTip = KTools.getStr8Res(this, R.string.sso_sina);
                break;
            default:
                strTip = null;
                break;
        }

        AVUser.dissociateAuthData(AVUser.getCurrentUser(), platform, new SaveCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (e == null) {
                    textView.setSelected(false);
                    KTools.showToastorLong(BindSSOAccountActivity.this, KTools.getStr8Res2(BindSSOAccountActivity.this, R.string.cancel_bind_success, strTip));
                } else {
                    KTools.showToastorLong(BindSSOAccountActivity.this, KTools.getStr8Res2(BindSSOAccountActivity.this, R.string.cancel_bind_faluire, strTip));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both phone flows use request code 199, and RESULT_OK marks the phone as bound. Every
        // result is still forwarded to the share SDK, which needs the platform's reply to finish
        // an authorization started by getPlatformInfo.
        if (requestCode == 199 && resultCode == RESULT_OK) {
            tvMyPhone.setSelected(true);
        }
        UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

        Log.i("开始授权");
        // This progress indicator is hidden again in onError, in onCancel, or in the save callback
        // built in onComplete.
        KTools.showFlowerProgress(this);

    }

    @Override
    public void onComplete(final SHARE_MEDIA share_media, int i, Map<String, String> stringStringMap) {

        Log.i("第三方登录成功了");
        // Builds the link from the returned map: accessToken, expiration and an id (openid for
        // WeChat, uid for QQ and Weibo), stored under the same key names that initData checks.
        AVUser.AVThirdPartyUserAuth authData = null;
        TextView textView = tvMyQq;
        String ssoName = "QQ";
        switch (share_media) {
            case WEIXIN:
                ssoName = KTools.getStr8Res(this, R.string.sso_wechat);
                authData = new AVUser.AVThirdPartyUserAuth(stringStringMap.get("accessToken"), String.valueOf(stringStringMap.get("expiration")), "weixin", stringStringMap.get("openid"));
                textView = tvMyWeixin;
                break;
            case QQ:
                ssoName = KTools.getStr8Res(this, R.string.sso_qq);
                authData = new AVUser.AVThirdPartyUserAuth(stringStringMap.get("accessToken"), String.valueOf(stringStringMap.get("expiration")), "qq", stringStringMap.get("uid"));
                textView = tvMyQq;
                break;
            case SINA:
                ssoName = KTools.getStr8Res(this, R.string.sso_sina);
                authData = new AVUser.AVThirdPartyUserAuth(stringStringMap.get("accessToken"), String.valueOf(stringStringMap.get("expiration")), "weibo", stringStringMap.get("uid"));
                textView = tvMyWeibo;
                break;
        }
        final String finalStrUserType = ssoName;
        final TextView finalTextView = textView;
        SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    // WeChat's outcome is shown by onMessageEvent.
                    EventBus.getDefault().post(new WechatEvent(e == null ? WechatEvent.WECHATLOGINSUC : WechatEvent.WECHATFAILURE, e));
                    return;
                }
                // For QQ and Weibo, success selects the row and shows a tip built from the user's
                // phone number and the platform name. Failure code 137 and other codes pick
                // different dialog texts, and only the latter includes the server message.
                if (e == null) {
                    finalTextView.setSelected(true);
                    String strTip = KTools.getStr8Res2(BindSSOAccountActivity.this, R.string.sso_1_tip, avUser.getMobilePhoneNumber(), finalStrUserType);
                    KTools.showToastorLong(BindSSOAccountActivity.this, strTip);
                } else {
                    e.printStackTrace();
                    if (e.getCode() == 137) {
                        String strTip = KTools.getStr8Res2(BindSSOAccountActivity.this, R.string.sso_2_tip, finalStrUserType, finalStrUserType);
                        KTools.showDialog(BindSSOAccountActivity.this, strTip);
                    } else {
                        String strTip = KTools.getStr8Res2(BindSSOAccountActivity.this, R.string.sso_3_tip, finalStrUserType, e.getMessage());
                        KTools.showDialog(BindSSOAccountActivity.this, strTip);
                    }
                }
            }
        };

        // The result arrives in saveCallback above, and the progress shown in onStart stays up
        // until then.
        AVUser.associateWithAuthData(AVUser.getCurrentUser(), authData, saveCallback);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        KTools.dissmissFlowerPregress();
        // The literal "QQ" is the name used for any platform the switch does not list.
        String strTip = "QQ";
        switch (share_media) {
            case WEIXIN:
                strTip = KTools.getStr8Res(this, R.string.sso_wechat);
                break;
            case QQ:
                strTip = KTools.getStr8Res(this, R.string.sso_qq);
                break;
            case SINA:
                strTip = KTools.getStr8Res(this, R.string.sso_sina);
                break;
        }
        String str8Res2 = KTools.getStr8Res2(this, R.string.sso_login_failure, strTip, throwable.getMessage());
        KTools.showToastorShort(this, str8Res2);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

        KTools.dissmissFlowerPregress();
        // Cancellation only hides progress and shows a toast naming the platform, leaving every
        // row unchanged.
        String strTip = "QQ";
        switch (share_media) {
            case WEIXIN:
                strTip = KTools.getStr8Res(this, R.string.sso_wechat);
                break;
            case QQ:
                strTip = KTools.getStr8Res(this, R.string.sso_qq);
                break;
            case SINA:
                strTip = KTools.getStr8Res(this, R.string.sso_sina);
                break;
        }
        String str8Res2 = KTools.getStr8Res2(this, R.string.sso_authorization_cancel, strTip);
        KTools.showToastorShort(this, str8Res2);
    }
}
