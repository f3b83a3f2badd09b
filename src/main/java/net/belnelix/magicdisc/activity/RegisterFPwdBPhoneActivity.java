/*
 * Collects a phone number, sends an SMS verification code to it, and then does one of four things
 * depending on the mode in the launching intent: registers a new account, resets a forgotten
 * password, binds a phone number to the logged-in user, or replaces that user's number. The send
 * button runs sendSMS. It validates the number and hands off to registerRequestSMS or
 * findPWDRequestSMS. After a successful send, smsCountDownTime marks the code as sent and locks
 * the send button for 60 seconds. The confirm button, or the keyboard's Done action on the code
 * field, runs register. It refuses to continue until a code has been sent, rechecks the number,
 * and calls registerSubmit, findPWDWriteNewPWD or bindingPhone. The mode field rfc and the two
 * phone number fields are shared by all these callbacks.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.litesuits.android.log.Log;

import java.util.UUID;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.CryptLib;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.MD5;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.view.ClearableEditText;

/**
 * (rfc)注册新用户（register1） 或  忘记密码（findPW1） 或 绑定新手机号码（CheckPhone）输入手机号码界面
 */
public class RegisterFPwdBPhoneActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher{

    @BindView(R.id.tv_go_back)TextView tvGoBack;
    @BindView(R.id.tv_title_text)TextView tvTitleText;

    @BindView(R.id.et_phone_number)ClearableEditText etPhoneNumber;
    @BindView(R.id.btn_send_security_code)Button btnSendSecurityCode;

    @BindView(R.id.ll_pwd_container)LinearLayout llPwdContainer;
    @BindView(R.id.tv_pwd_title)TextView tvPwdTitle;
    @BindView(R.id.et_security_code)ClearableEditText etSecurityCode;
    @BindView(R.id.et_password)ClearableEditText etPassword;

    @BindView(R.id.btn_register)Button btnRegister;

    /**
     * Mode read from the intent, defaulting to 0 when absent. 0 registers, 1 resets a forgotten
     * password, 2 binds a number and 3 replaces the current user's number. findPWDRequestSMS can
     * switch it from 1 to 0 at runtime.
     */
    private int rfc; //注册新用户（register1） 或  忘记密码（findPW1） 或 绑定新手机号码（CheckPhone）输入手机号码界面
    /**
     * Set to true only by smsCountDownTime after a send succeeds, and never reset, so it stays
     * true after the countdown ends.
     */
    private boolean isSendSMS;//标识是否已经点击过发送验证码
    /**
     * The number the last send was attempted for. register compares the field's current text
     * against it so a code cannot be submitted for a different number.
     */
    private String phoneNumber0;//存放发起发送验证码的手机号码
    /**
     * The number read when the confirm step runs; the verification and save calls use this one.
     */
    private String phoneNumber;
    /**
     * In mode 3 this holds the stored hash of the login password, written by registerSubmit as
     * CryptLib.md5 of the password. sendSMS compares the typed password against it before sending
     * a code.
     */
    private String leanCloudPWD; //保存md5加密后密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fpwd_bphone);

        // Views must be bound before initData, because initData writes to them right away.
        ButterKnife.bind(this);
        initData();
    }

    /**
     * Prefills the number when the caller passed one, placing the cursor at its end. It then
     * adjusts the title, hints and button text for the mode and hooks the code field's editor and
     * text listeners.
     */
    private void initData(){
        String number = getIntent().getStringExtra("phoneNumber");
        if(!TextUtils.isEmpty(number)){
            etPhoneNumber.setText(number);
            etPhoneNumber.setSelection(number.length());
        }

        rfc = getIntent().getIntExtra("register1findPW1CheckPhone", 0);
        if(rfc == 0){
            Log.i("注册新用户~");
        }else if(rfc == 1){
            tvTitleText.setText(KTools.getStr8Res(this, R.string.forget_pwd));
            // Modes 1 and 2 hide the code and password container until a code has been sent
            // successfully; the send callbacks make it visible again.
            llPwdContainer.setVisibility(View.GONE);
            etPassword.setHint(KTools.getStr8Res(this, R.string.input_new_login_pwd));
            btnRegister.setText(KTools.getStr8Res(this, R.string.ok_text_text));
        }else if(rfc == 2){
            tvTitleText.setText(KTools.getStr8Res(this, R.string.binding_phone_number));
            llPwdContainer.setVisibility(View.GONE);
            btnRegister.setText(KTools.getStr8Res(this, R.string.binding_text));
        }else if(rfc == 3){
            // Read only in mode 3. If nothing is stored, it stays null and sendSMS skips the
            // password comparison.
            leanCloudPWD = PreferencesTool.getString("LeanCloudPWD", null);
            tvTitleText.setText(KTools.getStr8Res(this, R.string.replace_phone_number));
            etPhoneNumber.setHint(KTools.getStr8Res(this, R.string.input_new_phone_number));
            etPassword.setHint(KTools.getStr8Res(this, R.string.input_login_pwd));
            btnRegister.setText(KTools.getStr8Res(this, R.string.binding_text));
        }
        etSecurityCode.setOnEditorActionListener(this);
        etSecurityCode.addTextChangedListener(this);
    }

    /**
     * Pressing Done on the code field submits the form just like the confirm button. Returning
     * true consumes the action, so the keyboard does not also run its default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            register();
            return true;
        }
        return false;
    }

    @OnClick({R.id.tv_go_back,
              R.id.btn_send_security_code,
              R.id.btn_register
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_back:
                finish();
                break;
            case R.id.btn_send_security_code:
                sendSMS();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    /*发送验证码*/
    private void sendSMS() {
        // Clears earlier errors so that only the failure from this attempt is shown. The number is
        // trimmed and stored in phoneNumber0 before any check runs.
        etPhoneNumber.setError(null);
        etPassword.setError(null);
        phoneNumber0 = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber0)) {
            etPhoneNumber.setError(KTools.getStr8Res(this, R.string.phone_number_no_empty));
            etPhoneNumber.requestFocus();
            return;
        }
        if (!AVUtils.checkMobilePhoneNumber(phoneNumber0)) {
            etPhoneNumber.setError(KTools.getStr8Res(this, R.string.phone_number_incorrect));
            etPhoneNumber.requestFocus();
            return;
        }
        // Modes 0, 2 and 3 all go through registerRequestSMS, which first checks whether the
        // number is already registered. Mode 1 uses the password-reset SMS request instead.
        if(rfc == 0){
            registerRequestSMS();
        }
        else if(rfc == 1){
            findPWDRequestSMS();
        }
        else if(rfc == 2){
            registerRequestSMS();
        }
        else if(rfc == 3){
            // Requires a logged-in user. Entering the number the account already has is rejected
            // before any request is made.
            if(phoneNumber0.equals(AVUser.getCurrentUser().getMobilePhoneNumber())){
                etPhoneNumber.setError(KTools.getStr8Res(this, R.string.input_new_phone_number2));
                etPhoneNumber.requestFocus();
                return;
            }
            String password = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                etPassword.setError(KTools.getStr8Res(this, R.string.login_pwd_no_empty));
                etPassword.requestFocus();
                return;
            }
            // The typed password is hashed the same way registerSubmit stored it. For example,
            // typing the old password produces a matching hash and the check passes. With no
            // stored hash, any non-empty password passes.
            if(leanCloudPWD!=null && !leanCloudPWD.equals(CryptLib.md5(password))){
                etPassword.setError(KTools.getStr8Res(this, R.string.login_pwd_incorrect));
                etPassword.requestFocus();
                return;
            }
            registerRequestSMS();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Attached only to the security code field in initData, so the confirm button is enabled
     * exactly while that field has text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            btnRegister.setEnabled(false);
        } else if (!btnRegister.isEnabled()) {
            btnRegister.setEnabled(true);
        }
    }

    /*点击注册、确定、绑定手机号码 的按钮*/
    private void register() {
        // Nothing can be submitted until smsCountDownTime has run at least once, which happens
        // only after a send succeeded.
        if (!isSendSMS) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.first_send_verification_code));
            return;
        }
        etPassword.setError(null);
        etSecurityCode.setError(null);
        etPhoneNumber.setError(null);
        //判断手机号码
        phoneNumber = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            etPhoneNumber.setError(KTools.getStr8Res(this, R.string.phone_number_no_empty));
            etPhoneNumber.requestFocus();
            return;
        }
        if (!AVUtils.checkMobilePhoneNumber(phoneNumber)) {
            etPhoneNumber.setError(KTools.getStr8Res(this, R.string.phone_number_failure));
            etPhoneNumber.requestFocus();
            return;
        }
        // The number must equal the one the code was sent to. For example, sending to one number
        // and then editing a digit stops here with a mismatch error.
        if(!phoneNumber.equals(phoneNumber0)){
            etPhoneNumber.setError(KTools.getStr8Res(this, R.string.two_phone_number_not_match));
            etPhoneNumber.requestFocus();
            return;
        }
        // 验证验证码
        String securityCode = etSecurityCode.getText().toString().trim();
        if (TextUtils.isEmpty(securityCode)) {
            etSecurityCode.setError(KTools.getStr8Res(this, R.string.verification_code_no_empty));
            etSecurityCode.requestFocus();
            return;
        }
        // The code must be exactly six digits. For example, 12345 and 12a456 both fail.
        if (!securityCode.matches("\\d{6}")) {
            etSecurityCode.setError(KTools.getStr8Res(this, R.string.verification_code_must_number));
            etSecurityCode.requestFocus();
            return;
        }
        //判断密码
        String password = etPassword.getText().toString().trim();
        // Mode 3 skips the password rules, because sendSMS already checked the password against
        // the stored hash and bindingPhone does not change the password in that mode.
        if(rfc!=3){
            if (TextUtils.isEmpty(password)) {
                etPassword.setError(KTools.getStr8Res(this, R.string.pwd_no_empty));
                etPassword.requestFocus();
                return;
            }
            // The password must be 6 to 16 characters of letters, digits or underscore. For
            // example, abc_12 passes, while abc-12 and abc12 fail.
            if (!password.matches("\\w{6,16}")) {
                etPassword.setError(KTools.getStr8Res(this, R.string.pwd_no_less_6_and_than_16));
                etPassword.requestFocus();
                return;
            }
        }
        // The progress indicator shown here is dismissed in the callbacks of whichever request
        // follows.
        KTools.showFlowerProgress(this);
        if(rfc == 0){
            registerSubmit(securityCode, password);
        }
        else if(rfc == 1){
            findPWDWriteNewPWD(securityCode, password);
        }
        else if(rfc == 2 || rfc==3){
            bindingPhone(securityCode, password);
        }
    }

    /*绑定手机号码*/
    private void bindingPhone(final String securityCode, final String password){
        // Verifies the code for phoneNumber first. Only on success does it update the current user
        // and save, so a wrong code leaves the account untouched.
        AVSMS.verifySMSCodeInBackground(securityCode, phoneNumber, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {                    // 验证成功
                    Log.e("验证码验证成功, user:" + phoneNumber);
                    // Requires a logged-in user. The change is applied to that user and saved in
                    // the background.
                    AVUser user = AVUser.getCurrentUser();
                    user.setMobilePhoneNumber(phoneNumber);
                    // In mode 2 the typed password also becomes the account password. Mode 3 keeps
                    // the existing one.
                    if(rfc!=3){
                        user.setPassword(password);
                    }
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            KTools.dissmissFlowerPregress();
                            if (e == null) {//绑定手机成功
                                // After replacing the number, the user is logged out and the
                                // tunnel is stopped. Confirming the dialog closes all activities
                                // and starts SplashActivity, so the user signs in again with the
                                // new number.
                                if(rfc==3){
                                    AVUser.logOut();
                                    PGTunnelStartTool.tunnelStop();
                                    KTools.showDialog2(RegisterFPwdBPhoneActivity.this,
                                            KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.replace_new_phone_login),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 肯定
                                                    AppManager.getAppManager().finishAllActivity();
                                                    Intent intent = new Intent(RegisterFPwdBPhoneActivity.this, SplashActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                }else{
                                    KTools.showToastorLong(RegisterFPwdBPhoneActivity.this, KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.binding_phone_success));
                                    // RESULT_OK tells the caller the binding succeeded before this
                                    // screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {//绑定手机失败
                                if (e.getCode() == 214) {//此手机号码已经在其他账号绑定过 （214 此手机号码已经存在了）
                                    KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                            KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.binding_faile_phone_already));
                                } else {
                                    e.printStackTrace();
                                    KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                            KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this,
                                                    R.string.phone_bind_faile_exception, e.getMessage()));
                                }
                            }
                        }
                    });

                } else {// 验证失败
                    KTools.dissmissFlowerPregress();
                    Log.e(e.getMessage());
                    KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                            KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.verification_code_incorrect));
                    etSecurityCode.requestFocus();
                }
            }
        });
    }

    /*找回密码，修改新密码*/
    private void findPWDWriteNewPWD(String code, String newPWD){
        // Sends the code together with the new password in one request. The server checks the code
        // itself, so there is no separate verification step here as in the other modes.
        AVUser.resetPasswordBySmsCodeInBackground(code, newPWD, new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (e == null) {
                    // 修改成功
                    KTools.showDialog2(RegisterFPwdBPhoneActivity.this,
                            KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.pwd_change_success),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    // Error code 603 gets its own message. Any other error shows the server's
                    // message inside a generic code-error text.
                    if (e.getCode() == 603) {
                        KTools.showToastorLong(RegisterFPwdBPhoneActivity.this,
                                KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.no_correct_verifi_code));
                    } else {
                        e.printStackTrace();
                        KTools.showToastorLong(RegisterFPwdBPhoneActivity.this,
                                KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this, R.string.verifi_code_error, e.getMessage()));
                    }
                }
            }
        });
    }

    /*找回密码时，发送验证码*/
    private void findPWDRequestSMS(){
        // Asks the server to send a password-reset code to phoneNumber0. On success it reveals the
        // code and password fields and starts the countdown.
        KTools.showFlowerProgress(this);
        AVUser.requestPasswordResetBySmsCodeInBackground(phoneNumber0, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (null == e) { //发送验证码成功
                    llPwdContainer.setVisibility(View.VISIBLE);
                    etSecurityCode.requestFocus();

                    btnSendSecurityCode.setEnabled(false);
                    smsCountDownTime();
                } else {
                    // Error code 213 offers to register instead. Confirming switches rfc to 0 and
                    // shows the registration title and the code and password fields, but no code
                    // has been sent yet, so the user must tap send again.
                    if(e.getCode() == 213){
                        KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.not_register_go_re),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rfc = 0;
                                        tvTitleText.setText(KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.register_text));
                                        llPwdContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                    else{//发送失败
                        e.printStackTrace();
                        KTools.showToastorLong(RegisterFPwdBPhoneActivity.this,
                                KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this,
                                        R.string.verifi_code_send_faile, e.getMessage()));
                    }
                }
            }
        });
    }

    /*发送短信后，开始60s倒计时*/
    private void smsCountDownTime(){
        // Setting the flag here ties it to a successful send, since both send paths call this only
        // on success.
        isSendSMS = true;
        // Runs for 60 seconds with one tick per second. The label shows the whole seconds left, so
        // 59,500 ms remaining displays 59.
        new CountDownTimer(60000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the activity is finishing, the timer cancels itself so it no longer touches
                // the views of a closing screen.
                if(isFinishing()){
                    cancel();
                }else{
                    btnSendSecurityCode.setText(KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this,
                            R.string.countdown_text, millisUntilFinished/1000));
                }
            }
            @Override
            public void onFinish() {
                if(isFinishing()){
                    return;
                }
                //计时结束后才重新开放发送短信的按钮
                etPhoneNumber.setEnabled(true);
                // Both the number field and the send button unlock only after the full countdown,
                // so a new code cannot be requested for 60 seconds.
                btnSendSecurityCode.setEnabled(true);
                btnSendSecurityCode.setText(KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.send_verification_code));
            }
        }.start();
    }

    /*注册时，1，看手机号码是否已经注册，2，没注册，则发送短信请求*/
    private void registerRequestSMS(){
        KTools.showFlowerProgress(this);
        // Probes whether the number is registered by logging in with a fixed password. A success
        // or error 210 means an account exists, and error 211 means none does. Only in the 211
        // case is a code actually sent.
        AVUser.loginByMobilePhoneNumberInBackground(phoneNumber0, "k", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // A login that succeeds still counts as registered, so the session it opened is
                // logged out straight away and no code is sent.
                if(null==e){//登陆成功，说明已经注册
                    if(AVUser.getCurrentUser() != null)
                        AVUser.logOut();
                }else{
                    e.printStackTrace();
                    if (e.getCode() == 211) { //211 找不到手机号码对应的用户
                        // Requests a generic SMS code for the unregistered number. register later
                        // checks this code through verifySMSCodeInBackground.
                        AVSMS.requestSMSCodeInBackground(phoneNumber0, null, new RequestMobileCodeCallback() {
                            @Override
                            public void done(AVException avException) { //发送短信
                                KTools.dissmissFlowerPregress();
                                if (null == avException) { //发送验证码成功
                                    llPwdContainer.setVisibility(View.VISIBLE);
                                    // This path locks the number field until the countdown ends,
                                    // so the number the code went to cannot be edited.
                                    etPhoneNumber.setEnabled(false);
                                    etSecurityCode.requestFocus();

                                    btnSendSecurityCode.setEnabled(false);
                                    smsCountDownTime();
                                } else {//发送验证码失败
                                    avException.printStackTrace();
                                    KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                            KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this,
                                                    R.string.verifi_code_send_faile, avException.getMessage()));
                                }
                            }
                        });
                    }
                    else if (e.getCode() == 210) { //210 用户名和密码不匹配，说明已注册
                        KTools.dissmissFlowerPregress();
                        // For registration, an existing account sends the number back to the
                        // caller with RESULT_OK and closes this screen. For binding or replacing,
                        // it only reports that the number is taken.
                        if(rfc == 0){
                            KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                    KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.already_registr_go_login),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("phoneNumber", phoneNumber0);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                        }else if(rfc == 2 || rfc==3){
                            KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                    KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.phone_already_registr));
                        }
                    }
                    else{ //除211、210外的其他错误
                        KTools.dissmissFlowerPregress();
                        e.printStackTrace();
                        KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                KTools.getStr8Res2(RegisterFPwdBPhoneActivity.this,
                                        R.string.verifi_code_send_faile, e.getMessage()));
                    }
                }
            }
        });
    }

    /*进行注册*/
    private void registerSubmit(String smsCode, String password){
        // Verifies the code for phoneNumber. Only after that succeeds does it build and sign up
        // the new account, using the number as both username and mobile number.
        AVSMS.verifySMSCodeInBackground(smsCode, phoneNumber, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) { // 验证成功
                    Log.e("验证码验证成功, user:" + phoneNumber);
                    AVUser user = new AVUser();
                    user.setUsername(phoneNumber);
                    user.setPassword(password);
                    user.setMobilePhoneNumber(phoneNumber);

                    // The ID is the prefix followed by the MD5 of a random UUID, so each sign-up
                    // gets a new value.
                    String pgID = "JYL_PG_" + MD5.md5(UUID.randomUUID().toString());
                    user.put("jylPGID", pgID);
                    // The token is the prefix followed by the milliseconds since boot. For
                    // example, an uptime of 123456 gives jyl123456.
                    String loginToken = "jyl" + SystemClock.uptimeMillis();
                    user.put("loginToken", loginToken);

                    //注册来源系统
                    user.put("addSys", "Android");
                    // 性别未知（2 保密），与第三方登录一样；不写则读作 0（女）
                    user.put("sex", 2);

                    //注册时把loginToken保存到本地
                    PreferencesTool.put("loginToken", loginToken);
                    // The token was already written to preferences before this request, so it is
                    // stored whether or not the sign-up succeeds.
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(AVException e) {
                            if (null == e) {//注册成功（注册成功，就登陆成功了）
                                KTools.dissmissFlowerPregress();
                                Intent intent = new Intent(RegisterFPwdBPhoneActivity.this,
                                        SearchDevicesActivity.class);
                                startActivity(intent);
                                // The activity has finished but is still running this callback, so
                                // the writes to preferences below still take effect.
                                PreferencesTool.put("phoneNumber", phoneNumber);//成功登陆后，保存手机号码到本地
                                setResult(RESULT_OK);
                                finish();
                                // Stores the password hash that mode 3 later reads from
                                // preferences and compares against. Login type 0 is also written.
                                PreferencesTool.put("LeanCloudPWD", CryptLib.md5(password));
                                PreferencesTool.put("login_type", 0);
                            } else {//注册失败
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                                        KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.registr_faile_text));
                            }
                        }
                    });

                } else {// 验证失败
                    KTools.dissmissFlowerPregress();
                    Log.e("验证码验证失败：" + e.getMessage());
                    KTools.showDialog(RegisterFPwdBPhoneActivity.this,
                            KTools.getStr8Res(RegisterFPwdBPhoneActivity.this, R.string.input_verifi_code_error));
                    etSecurityCode.requestFocus();
                }
            }
        });
    }

}
