/*
 * Lets the user change the device's hotspot account and password. The form is pre-filled from the
 * current device entity, and the stored password is kept as the old-password field's tag. The
 * button or the keyboard's done action runs changeAP, which checks the input in a fixed order,
 * stops at the first failure with a dialog, and then asks for confirmation. On confirmation
 * modifiAccountPWD sends a type-8 JSON request through CommonJsonTCPTool. On a success reply it
 * shows a dialog that closes all screens and returns to device search, pushes the new credentials
 * to the cloud record when the device has a dev_ltid, and deletes the device's local database rows
 * by MAC.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.litesuits.android.log.Log;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.view.ClearableEditText;

/**修改AP热点账号密码的界面*/
public class AccountSettingsActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.accountSettingsActivity_back)
    TextView accountSettingsActivityBack;
    @BindView(R.id.accountSettingsActivity_oldAccountUserName)
    TextView accountSettingsActivityOldAccountUserName;
    @BindView(R.id.accountSettingsActivity_oldAccountpassword)
    ClearableEditText accountSettingsActivityOldAccountpassword;
    @BindView(R.id.accountSettingsActivity_newAccountUserName)
    ClearableEditText accountSettingsActivityNewAccountUserName;
    @BindView(R.id.accountSettingsActivity_newAccountpassword)
    ClearableEditText accountSettingsActivityNewAccountpassword;
    @BindView(R.id.accountSettingsActivity_settingsButton)
    Button accountSettingsActivitySettingsButton;

    /**设备信息*/
    private DevicesEntity deviceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        ButterKnife.bind(this);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        accountSettingsActivityOldAccountUserName.setText(deviceInfo.deviceAccount);
        // The real password is stored as the tag, not shown; changeAP compares the typed old
        // password against it.
        accountSettingsActivityOldAccountpassword.setTag(deviceInfo.devicePWD);
        // Pressing done on the keyboard in the new-password field submits through onEditorAction.
        accountSettingsActivityNewAccountpassword.setOnEditorActionListener(this);
        accountSettingsActivityNewAccountUserName.setText(deviceInfo.deviceAccount);
    }


    @OnClick({R.id.accountSettingsActivity_back, R.id.accountSettingsActivity_settingsButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.accountSettingsActivity_back://返回
                finish();
                break;
            case R.id.accountSettingsActivity_settingsButton://修改密码
                changeAP();
                break;
        }
    }

    /**
     * 修改AP热点的账号或密码
     */
    private void changeAP() {
        // Both new values are trimmed, but the old password is compared exactly as typed.
        final String userName = accountSettingsActivityNewAccountUserName.getText().toString().trim();
        final String password = accountSettingsActivityNewAccountpassword.getText().toString().trim();
        String oldPassword = accountSettingsActivityOldAccountpassword.getText().toString();

        if(TextUtils.isEmpty(oldPassword)){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.login_pwd_not_empty));
            return;
        }

        // getTag returns an Object, and String.equals is true only when the tag is a String with
        // the same characters, so a device with no stored password (null tag) never passes.
        if(!oldPassword.equals(accountSettingsActivityOldAccountpassword.getTag())){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.input_pwd_incorrect));
            return;
        }

        // The emptiness check runs on trimmed text, so input made only of spaces counts as empty.
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_account_pwd_not_empty));
            return;
        }

        // The account must be 3 to 32 characters long; the length checks run before the pattern,
        // so a too-short or too-long name gets the length dialog first.
        if(userName.length() < 3){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_account_not_less_3));
            return;
        }

        if(userName.length() > 32){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_account_not_than_32));
            return;
        }

        // The first character must be a lowercase letter or an underscore, followed by one or more
        // lowercase letters, digits, underscores or hyphens. For example, ab_1 and _x-2 pass,
        // while Abc fails on the capital and 1ab fails on the leading digit.
        String regexUserName = "^([a-z]|_)([a-z]|\\d|_|-)+$";

        if(!userName.matches(regexUserName)){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_account_rule));
            return;
        }

        // After trimming, the password must be 5 to 16 characters long; which characters it uses
        // is not checked.
        if(password.length() < 5){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_pwd_not_less_5));
            return;
        }

        if(password.length() > 16){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_pwd_not_than_16));
            return;
        }

        // The request is refused only when both the account and the password are unchanged;
        // changing either one is enough.
        if(userName.equals(deviceInfo.deviceAccount) && password.equals(deviceInfo.devicePWD)){
            KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.new_account_pwd_same_old));
            return;
        }

        // The change is sent only after the user confirms in this dialog.
        KTools.showDialog(AccountSettingsActivity.this,KTools.getStr8Res(AccountSettingsActivity.this,R.string.confirm_change_ap_no_wifi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                modifiAccountPWD(userName,password);
            }
        });
    }

    /**
     * 修改设备的用户名和密码
     * @param userName 新用户名
     * @param password 新密码
     */
    public void modifiAccountPWD(final String userName, final String password) {

        // The progress indicator is dismissed at the start of the response runnable, before any
        // branch, so every outcome closes it.
        KTools.showFlowerProgress(AccountSettingsActivity.this);

        //{"REQ_TYPE":8,"USER_NAME":"","PASS_WORD":""}
        String jsonStr = "{\"REQ_TYPE\":8,\"USER_NAME\":\""+userName+"\",\"PASS_WORD\":"+JSON.toJSONString(password)+"}";

        // The password goes through JSON.toJSONString, which adds the quotes and escapes it. The
        // user name is inserted directly, and changeAP's pattern limits it to characters that need
        // no JSON escaping.
        CommonTcpReqPackage crp = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, jsonStr);

        CommonJsonTCPTool.request(deviceInfo, crp, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {

                // Dialogs and database work from the TCP reply are posted to the main thread.
                AccountSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        KTools.dissmissFlowerPregress();

                        if(resObj != null){
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Only reply type 0x00000301 is accepted. A null reply, another type,
                            // an empty body and a nonzero RSP_CODE each lead to their own error
                            // dialog.
                            if(ctcprp.type == 0x00000301){
                                // The body is the byte range KTools.copyOfRange returns for the
                                // reply's length, decoded with the platform default charset.
                                String resJson = new String(KTools.copyOfRange(ctcprp.content,ctcprp.length));
                                if(!TextUtils.isEmpty(resJson)){
                                    ResBaseJsonEntity resBaseJsonEntity = JSON.parseObject(resJson, ResBaseJsonEntity.class);
                                    if(resBaseJsonEntity.getRSP_CODE() == 0){
                                        // The cloud update and the local deletion below run as
                                        // soon as this dialog is requested, not when its button is
                                        // tapped.
                                        KTools.showDialog2(AccountSettingsActivity.this,
                                                KTools.getStr8Res(AccountSettingsActivity.this,
                                                        R.string.change_account_pwd_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //关闭所有界面，回到搜索设备界面
                                                        AppManager.getAppManager().finishAllActivity();
                                                        startActivity(new Intent(AccountSettingsActivity.this,SearchDevicesActivity.class));
                                                    }
                                                });

                                        //更新后，发送数据到云端
                                        if (!TextUtils.isEmpty(deviceInfo.dev_ltid)) {
                                            // dev_ltid only decides whether a cloud record is
                                            // updated; the record itself is addressed by objectId.
                                            updateCloudInfo(deviceInfo.objectId, userName, password);
                                        }

                                        //从本地数据库中查询设备数据，并删除
                                        List<DevicesEntity> des = LiteOrmTool.query(new QueryBuilder<>(DevicesEntity.class).whereEquals("dev_mac", deviceInfo.dev_mac));
                                        // Every row with this MAC is deleted, so duplicate rows
                                        // for the device are removed as well.
                                        if (des != null && !des.isEmpty()) {
                                            for (DevicesEntity de : des) {
                                                LiteOrmTool.delete(de);
                                            }
                                        }
                                    }else{
                                        KTools.showDialog(AccountSettingsActivity.this,
                                                KTools.getStr8Res(AccountSettingsActivity.this,R.string.res_rsp_code_no_0));
                                    }
                                }else{
                                    KTools.showDialog(AccountSettingsActivity.this,
                                            KTools.getStr8Res(AccountSettingsActivity.this,R.string.request_interface_return_null));
                                }
                            }else{
                                Log.i("type != 0x00000301");
                                KTools.showDialog(AccountSettingsActivity.this,
                                        KTools.getStr8Res(AccountSettingsActivity.this,R.string.request_type_no_301));
                            }
                        }else{
                            KTools.showDialog(AccountSettingsActivity.this,
                                    KTools.getStr8Res(AccountSettingsActivity.this,R.string.request_interface_return_null));
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新设备信息到云端
     * @param objectId 云端设备记录的id
     * @param userName 新用户名
     * @param pwd 新密码
     */
    private void updateCloudInfo(String objectId,String userName,String pwd){
        // createWithoutData refers to the existing DevicesTable row by id without fetching it, and
        // the two puts set the new credentials on that reference before the background save.
        AVObject avObject = AVObject.createWithoutData("DevicesTable", objectId);
        avObject.put("deviceAccount", userName);
        avObject.put("devicePWD", pwd);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The result is only logged: a failed cloud save is not retried and the user sees
                // nothing.
                if (e == null) {
                    Log.i("更新云端设备名称密码成功~");
                } else {
                    e.printStackTrace();
                    Log.i("更新云端设备名称密码失败，请稍后重试！");
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits and consumes the event; returning false for other actions
        // leaves them to the default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            changeAP();
            return true;
        }

        return false;
    }
}
