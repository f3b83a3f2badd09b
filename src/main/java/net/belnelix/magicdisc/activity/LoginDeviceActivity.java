/*
 * Lets the user sign in to a device chosen earlier with a name and password, and acts on the
 * outcome reported back through EventBus. onCreate binds the views, registers for events and loads
 * the device from MDApplication; if no device is stored, the screen closes at once. A login button
 * tap or the Done key on the password field validates the input, shows a progress indicator and
 * passes the credentials to TCPLoginDevice. The result arrives later as a LoginDeviceEvent on the
 * main thread. Success stores the device, opens the next screen and refreshes the local database,
 * and for some devices the cloud record; known failure codes show a dialog.
 */
package net.belnelix.magicdisc.activity;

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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.litesuits.android.log.Log;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.evententity.LoginDeviceEvent;
import net.belnelix.magicdisc.net.TCPLoginDevice;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.view.ClearableEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDeviceActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.tv_go_back)
    TextView tvGoBack;
    @BindView(R.id.login_userName)
    ClearableEditText loginUserName;
    @BindView(R.id.login_password)
    ClearableEditText loginPassword;
    @BindView(R.id.login_loginBtn)
    Button loginLoginBtn;
    /**
     * Taken from MDApplication in initData; it must be non-null for a login to start, since the
     * screen closes otherwise.
     */
    private DevicesEntity deviceInfo;
    private String name, pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so login results are delivered only while
        // the activity exists, including when initData finishes it early.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        if (deviceInfo == null) {
            KTools.showToastorLong(this, "device Info is null！");
            finish();
            return;
        }
        // Puts the cursor at the end of any text already present in each field.
        loginUserName.setSelection(loginUserName.getText().length());
        loginPassword.setSelection(loginPassword.getText().length());
        // Lets the IME Done key on the password field start the login; see onEditorAction.
        loginPassword.setOnEditorActionListener(this);
    }

    @OnClick({R.id.tv_go_back, R.id.login_loginBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_back:
                finish();
                break;
            case R.id.login_loginBtn:
                loginDevice();
                break;
        }
    }

    /**
     * Validates the input and starts the login. At the first failed check it marks that field with
     * an error, focuses it and returns without any network work.
     */
    private void loginDevice() {
        // Reset errors.
        loginUserName.setError(null);
        loginPassword.setError(null);
        // Both values are trimmed, so a name made only of spaces counts as empty.
        name = loginUserName.getText().toString().trim();
        pwd = loginPassword.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            loginUserName.setError(KTools.getStr8Res(this, R.string.device_name_no_empty));
            loginUserName.requestFocus();
            return;
        }
        // The length limit is checked before emptiness, both on trimmed text: a 17 character
        // password is rejected here, while an empty one passes this check and is caught by the
        // next.
        if (pwd.length() > 16) {
            loginPassword.setError(KTools.getStr8Res(this, R.string.device_name_than_16));
            loginPassword.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            loginPassword.setError(KTools.getStr8Res(this, R.string.pwd_no_empty));
            loginPassword.requestFocus();
            return;
        }
        KTools.showFlowerProgress(this);
        // No result is returned here; it comes back asynchronously as a LoginDeviceEvent handled
        // in onMessageEvent, which also dismisses the progress shown above.
        TCPLoginDevice.login(name, pwd, deviceInfo, false);
    }

    /**
     * Delivered on the main thread so it can update the UI directly. An event without an entity is
     * ignored entirely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginDeviceEvent event) {
        if (event.entity == null) {
            return;
        }
        int flag = event.flag;
        final DevicesEntity entity = event.entity;
        String msg = null;
        // Flag 0 means success. Flags 3, 4, -1, -2 and -3 each map to a message string; any other
        // value leaves msg null, so only the progress indicator is dismissed.
        if (flag == 0) {
            MDApplication.setDevicesEntity(entity);
            // 如果绑定状态为未绑定,并且不为中介上的记录，则去绑定界面
            boolean b = entity.binder_stat == 0 && !entity.isPeergine;
            Intent intent = new Intent();
            if (b) {
                intent.setClass(this, BindingDeviceActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
                // 检测设备是否为分享的设备
                MDApplication.checkIsShare(entity);
            }
            startActivity(intent);
            // 更新一下中介上的设备名称密码
            if (entity.isPeergine)
                updateCloudInfo(entity.objectId, entity.deviceAccount, entity.devicePWD);
            // 更新数据库保存的设备信息
            LiteGoTool.cachedExecute(new Runnable() {
                @Override
                public void run() {
                    List<DevicesEntity> list = LiteOrmTool.query(new QueryBuilder<DevicesEntity>(DevicesEntity.class)
                            .whereEquals("dev_mac", entity.dev_mac));
                    if (list != null && !list.isEmpty())
                        for (DevicesEntity devicesEntity : list)
                            LiteOrmTool.delete(devicesEntity);
                    LiteOrmTool.insert(entity);
                }
            });
            // 关闭 Search Vc
            AppManager.getAppManager().finishActivity(SearchDevicesActivity.class);
            // 关闭自己
            finish();
        } else if (flag == 3) {
            msg = KTools.getStr8Res(this, R.string.device_name_no_exist);
        } else if (flag == 4) {
            msg = KTools.getStr8Res(this, R.string.device_login_pwd_error);
        } else if (flag == -1) {
            msg = KTools.getStr8Res(this, R.string.device_login_failure_nostatus);
        } else if (flag == -2) {
            msg = KTools.getStr8Res(this, R.string.device_login_timeout);
        } else if (flag == -3) {
            msg = KTools.getStr8Res(this, R.string.device_login_exception);
        }
        // Runs for success and for every failure flag; on success finish has already been
        // requested, but this line still executes.
        KTools.dissmissFlowerPregress();
        if (!TextUtils.isEmpty(msg))
            KTools.showDialog(this, msg);
    }

    /**
     * Updates only the deviceAccount and devicePWD columns of the DevicesTable row identified by
     * objectId, without fetching the row first. The result is only logged, so a failed save leaves
     * the cloud copy unchanged with no retry or message to the user.
     */
    private void updateCloudInfo(String objectId, final String deviceAccount, final String devicePwd) {
        AVObject todo = AVObject.createWithoutData("DevicesTable", objectId);
        todo.put("deviceAccount", deviceAccount);
        todo.put("devicePWD", devicePwd);
        todo.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Log.i("更新云端设备名称密码成功~");
                } else {
                    e.printStackTrace();
                    Log.i("更新云端设备名称密码失败，请稍后重试！");
                }
            }
        });
    }

    /**
     * Returning true consumes the Done action so it is not handled a second time; any other action
     * returns false and keeps its default behavior.
     */
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            loginDevice();
            return true;
        }
        return false;
    }
}
