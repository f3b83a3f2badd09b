/*
 * Logs a user in either with phone number and password, or through a QQ, Weibo or WeChat account
 * fetched by UMShareAPI. Both paths end in a LeanCloud AVUser login. On success the code writes a
 * fresh "loginToken" both to the user record and to preferences, records "login_type" (0 phone, 1
 * Sina, 2 QQ, 3 WeChat) and opens SearchDevicesActivity. Third-party login runs through this
 * activity's UMAuthListener callbacks: onStart shows a progress spinner, and onComplete, onError
 * or onCancel dismiss it. The register and forgot-password screens are started with request code
 * 199, and onActivityResult reads their result.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.litesuits.android.log.Log;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.CryptLib;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.MD5;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.view.ClearableEditText;

/**
 * 功能：M点云登录
 */
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener, UMAuthListener {
    /**
     * These fields are filled by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.et_phone_number)
    ClearableEditText etPhoneNumber;
    @BindView(R.id.et_password)
    ClearableEditText etPassword;
    @BindView(R.id.btn_phone_login)
    Button btnPhoneLogin;
    @BindView(R.id.tv_find_me_pwd)
    TextView tvFindMePwd;
    @BindView(R.id.tv_register_text)
    TextView tvRegisterText;
    @BindView(R.id.btn_skip_login)
    Button btnSkipLogin;
    @BindView(R.id.iv_sso_wechat)
    View ivSsoWechat;
    @BindView(R.id.iv_sso_qq)
    View ivSsoQq;
    @BindView(R.id.iv_sso_sina)
    View ivSsoSina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The share SDK's own state is saved with the activity's state. A pending third-party
        // authorization can then continue if the activity is recreated.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Pre-fills the last phone number that logged in successfully and puts the cursor after its
     * last digit. It also makes the keyboard's Done key on the password field run attemptLogin.
     */
    private void initData() {
        String phoneNumber = PreferencesTool.getString("phoneNumber", null);
        if (!TextUtils.isEmpty(phoneNumber)) {
            etPhoneNumber.setText(phoneNumber);
            etPhoneNumber.setSelection(phoneNumber.length());
        }
        etPassword.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        // Only the Done action is consumed. Returning false for any other action lets the default
        // handling run.
        if (id == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
            return true;
        }
        return false;
    }

    @OnClick({R.id.tv_go_back, R.id.tv_find_me_pwd, R.id.tv_register_text, R.id.btn_skip_login, R.id.btn_phone_login, R.id.iv_sso_wechat, R.id.iv_sso_qq, R.id.iv_sso_sina})
    public void onClick(View view) {
        // Read on every click so the register and forgot-password screens get whatever number is
        // currently typed.
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_go_back:
                finish();
                break;
            case R.id.btn_phone_login:
                attemptLogin();
                break;
            case R.id.tv_find_me_pwd:
                Intent findMePwdIntent = new Intent(LoginActivity.this, RegisterFPwdBPhoneActivity.class);
                // The extra "register1findPW1CheckPhone" is 1 here to ask for the forgot-password
                // flow. The register case below sends 0.
                findMePwdIntent.putExtra("register1findPW1CheckPhone", 1);
                findMePwdIntent.putExtra("phoneNumber", phoneNumber);
                startActivityForResult(findMePwdIntent, 199);
                break;
            case R.id.tv_register_text:
                Intent registerIntent = new Intent(LoginActivity.this, RegisterFPwdBPhoneActivity.class);
                registerIntent.putExtra("register1findPW1CheckPhone", 0);
                registerIntent.putExtra("phoneNumber", phoneNumber);
                startActivityForResult(registerIntent, 199);
                break;
            case R.id.btn_skip_login:
                KTools.showToastorShort(LoginActivity.this, KTools.getStr8Res(LoginActivity.this, R.string.skip_login_md));
                // Skipping login goes straight to device search and stores no token or login type.
                startActivity(new Intent(this, SearchDevicesActivity.class));
                finish();
                break;
            case R.id.iv_sso_wechat:
                // Each SSO icon asks the SDK for the platform's user info and passes this activity
                // as listener. The result then arrives in onStart followed by onComplete, onError
                // or onCancel.
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, LoginActivity.this);
                break;
            case R.id.iv_sso_qq:
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, LoginActivity.this);
                break;
            case R.id.iv_sso_sina:
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, LoginActivity.this);
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: phone empty, phone format, password empty, then password
     * pattern. Only the first failure gets an error mark and focus, so one message shows at a
     * time. Earlier errors are cleared first so a corrected field does not keep a stale mark.
     */
    private void attemptLogin() {
        etPhoneNumber.setError(null);
        etPassword.setError(null);
        final String phoneNumber = etPhoneNumber.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            etPhoneNumber.setError(KTools.getStr8Res(LoginActivity.this, R.string.phone_number_no_empty));
            etPhoneNumber.requestFocus();
        } else if (!AVUtils.checkMobilePhoneNumber(phoneNumber)) {
            etPhoneNumber.setError(KTools.getStr8Res(LoginActivity.this, R.string.phone_number_failure));
            etPhoneNumber.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            etPassword.setError(KTools.getStr8Res(LoginActivity.this, R.string.pwd_no_empty));
            etPassword.requestFocus();
        } else if (!password.matches("\\w{6,16}")) {
            etPassword.setError(KTools.getStr8Res(LoginActivity.this, R.string.pwd_no_less_6_and_than_16));
            etPassword.requestFocus();
        } else {
            // The spinner shown here is dismissed first thing in the login callback, whatever the
            // result.
            KTools.showFlowerProgress(LoginActivity.this);
            AVUser.loginByMobilePhoneNumberInBackground(phoneNumber, password, new LogInCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException e) {
                    KTools.dissmissFlowerPregress();
                    if (e == null) {
                        // 已经成功登录
                        avUser.put("addSys", "Android");
                        // The token is "jyl" followed by milliseconds since boot. For example, an
                        // uptime of 5234871 gives "jyl5234871". The same value goes to the server
                        // record and to local preferences.
                        String loginToken = "jyl" + SystemClock.uptimeMillis();
                        avUser.put("loginToken", loginToken);
                        avUser.saveInBackground();
                        PreferencesTool.put("loginToken", loginToken);

                        Intent intent = new Intent(LoginActivity.this, SearchDevicesActivity.class);
                        startActivity(intent);
                        // Stores an MD5 of the password and the phone number. The phone number
                        // pre-fills the field on the next launch through initData.
                        PreferencesTool.put("LeanCloudPWD", CryptLib.md5(password));
                        PreferencesTool.put("phoneNumber", phoneNumber);
                        LoginActivity.this.finish();
                        PreferencesTool.put("login_type", 0);
                    } else {
                        e.printStackTrace();
                        if (e.getCode() == 215) {
                            Log.i("手机号还未通过验证，点击确定前去验证！");
                        } else if (e.getCode() == 211) {
                            // Error 211 offers to open the register screen with the typed number,
                            // using the same request code 199 as the register link.
                            KTools.showDialog(LoginActivity.this, KTools.getStr8Res(LoginActivity.this, R.string.not_register_go_re), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(LoginActivity.this, RegisterFPwdBPhoneActivity.class);
                                    intent.putExtra("register1findPW1CheckPhone", 0);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    startActivityForResult(intent, 199);
                                }
                            });
                        } else if (e.getCode() == 210) {
                            Log.i("用户名和密码不匹配！");
                            KTools.showDialog(LoginActivity.this, KTools.getStr8Res(LoginActivity.this, R.string.user_name_or_pwd_error));
                        } else {
                            Log.i("登录失败" + e.getMessage());
                            // Any other error code shows the server's message inside the generic
                            // failure text.
                            KTools.showDialog(LoginActivity.this, KTools.getStr8Res2(LoginActivity.this, R.string.login_failure_text, e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return with data fills the phone field only if it is still empty, so a
        // number the user typed is kept. A successful return without data closes this screen.
        if (requestCode == 199 && resultCode == RESULT_OK) {
            if (data != null) {
                String phone = etPhoneNumber.getText().toString().trim();
                if (phone.length() == 0)
                    etPhoneNumber.setText(data.getStringExtra("phoneNumber"));
            } else {
                finish();
            }
        }
        // Always forwarded, whatever the request code, because the share SDK gets its
        // authorization results through this callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        Log.i("开始授权");
        // The spinner started here is dismissed by whichever of onComplete, onError or onCancel
        // follows.
        KTools.showFlowerProgress(this);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
        Log.i("第三方登录成功了");

        int login_type = -1;
        String provider = "QQ";
        AVUser.AVThirdPartyUserAuth authData = null;
        switch (platform) {
            case QQ:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_qq);
                authData = new AVUser.AVThirdPartyUserAuth(map.get("accessToken"), String.valueOf(map.get("expiration")), "qq", map.get("uid"));
                login_type = 2;
                break;
            case SINA:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_sina);
                authData = new AVUser.AVThirdPartyUserAuth(map.get("accessToken"), String.valueOf(map.get("expiration")), "weibo", map.get("uid"));
                login_type = 1;
                break;
            case WEIXIN:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_wechat);
                authData = new AVUser.AVThirdPartyUserAuth(map.get("accessToken"), String.valueOf(map.get("expiration")), "weixin", map.get("openid"));
                login_type = 3;
                break;
        }
        final String iconurl = map.get("iconurl");
        final String name = map.get("name");
        final String gender = map.get("gender");
        final String finalProvider = provider;
        final int finalLogin_type = login_type;
        AVUser.loginWithAuthData(authData, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                KTools.dissmissFlowerPregress();
                // 已经成功登录
                if (e == null) {

                    String jylPGID = avUser.getString("jylPGID");
                    final boolean newPGID = TextUtils.isEmpty(jylPGID);
                    // The old username is kept so it can be restored if the platform name is
                    // already taken.
                    final String oldUsername = avUser.getUsername();
                    if (newPGID) {
                        // 产生唯一ID标识
                        jylPGID = "JYL_PG_" + MD5.md5(UUID.randomUUID().toString());
                        avUser.put("jylPGID", jylPGID);
                        avUser.setUsername(name);
                        int intsex = 2;
                        if ("男".equals(gender))
                            intsex = 1;
                        else if ("女".equals(gender))
                            intsex = 0;
                        avUser.put("sex", intsex);
                    }
                    // A portrait is uploaded from the platform's icon URL only when the record has
                    // none, so an existing picture is never replaced.
                    if (avUser.getAVFile("userPortrait") == null)
                        upssoUserPortrait(avUser, iconurl);
                    avUser.put("addSys", "Android");
                    String loginToken = "jyl" + SystemClock.uptimeMillis();
                    avUser.put("loginToken", loginToken);
                    PreferencesTool.put("loginToken", loginToken);
                    avUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException ex) {
                            // For a first-time account whose platform name collides with an
                            // existing username, the save fails with USERNAME_TAKEN. The old
                            // username is then restored and the record is saved again.
                            if (ex != null && newPGID && ex.getCode() == AVException.USERNAME_TAKEN) {
                                avUser.setUsername(oldUsername);
                                avUser.saveInBackground();
                            }
                        }
                    });
                    // The tunnel is started with this user's jylPGID unless it is already running.
                    if (!PGTunnelStartTool.getTunnelStatus()) {
                        PGTunnelStartTool.getInstance(jylPGID).start();
                    }
                    // The screen moves on right away, without waiting for the background saves
                    // above to finish.
                    KTools.showToastorShort(LoginActivity.this, KTools.getStr8Res2(LoginActivity.this, R.string.sso_login_success, finalProvider));

                    Intent intent = new Intent(LoginActivity.this, SearchDevicesActivity.class);
                    startActivity(intent);
                    PreferencesTool.put("login_type", finalLogin_type);
                    LoginActivity.this.finish();
                } else {
                    e.printStackTrace();
                    KTools.showToastorLong(LoginActivity.this, KTools.getStr8Res2(LoginActivity.this, R.string.sso_login_failure, finalProvider, e.getMessage()));
                }
            }
        });
    }

    /**
     * Copies the platform avatar into the user's "userPortrait" on a background thread. This is
     * needed because Glide's get() blocks until the image is loaded. The bitmap is written as JPEG
     * at quality 100 to "sso.jpg" in the app's files directory, replacing any earlier file. That
     * file is uploaded as an AVFile, and only after a successful upload is the user record updated
     * and saved. Any exception is printed and the portrait is left unset.
     */
    private void upssoUserPortrait(final AVUser avUser, final String iconurl) {
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = Glide.with(MDApplication.getAPPContext()).load(iconurl).asBitmap().into(-1, -1).get();
                    File file = new File(MDApplication.getAPPContext().getFilesDir(), "sso.jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    if (file.exists()) {
                        final AVFile avFile = AVFile.withAbsoluteLocalPath(file.getName(), file.getPath());
                        avFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    avUser.put("userPortrait", avFile);
                                    avUser.saveInBackground();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        KTools.dissmissFlowerPregress();
        String provider = "QQ";
        switch (platform) {
            case QQ:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_qq);
                break;
            case SINA:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_sina);
                break;
            case WEIXIN:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_wechat);
                break;
        }
        KTools.showToastorShort(LoginActivity.this, KTools.getStr8Res2(LoginActivity.this, R.string.sso_login_failure, provider, t.getMessage()));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        KTools.dissmissFlowerPregress();
        String provider = "QQ";
        switch (platform) {
            case QQ:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_qq);
                break;
            case SINA:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_sina);
                break;
            case WEIXIN:
                provider = KTools.getStr8Res(LoginActivity.this, R.string.sso_wechat);
                break;
        }
        KTools.showToastorShort(LoginActivity.this, KTools.getStr8Res2(LoginActivity.this, R.string.sso_login_cancel, provider));
    }
}
