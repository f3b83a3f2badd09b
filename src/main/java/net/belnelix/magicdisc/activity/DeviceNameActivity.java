/*
 * Renames the current device. The screen shows the device's existing host_name and reads a new
 * name from the edit field. The setting button and the keyboard's Done action both go through
 * renamebutclick, which checks that the trimmed name is non-empty and at least 6 characters long
 * before renameDev sends a TCP request with REQ_TYPE 2. The reply is handled on the UI thread.
 * RSP_CODE 0 starts a background update of the matching "DevicesTable" cloud record, stores the
 * new name in deviceInfo and shows a dialog that closes the screen; other outcomes show error
 * dialogs.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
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
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.litesuits.android.log.Log;

import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.view.ClearableEditText;

/**
 * 修改设备名称
 */
public class DeviceNameActivity extends BaseActivity implements TextView.OnEditorActionListener {


    @BindView(R.id.deviceNameActivity_back)
    TextView deviceNameActivityBack;
    @BindView(R.id.deviceNameActivity_oldDeviceName)
    TextView deviceNameActivityOldDeviceName;
    @BindView(R.id.deviceNameActivity_newDeviceName)
    ClearableEditText deviceNameActivityNewDeviceName;
    @BindView(R.id.deviceNameActivity_settingButton)
    Button deviceNameActivitySettingButton;

    /**
     * Device entity from MDApplication; renameDev sends requests to it, and its host_name is
     * overwritten after a successful rename.
     */
    private DevicesEntity deviceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);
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
        // Dereferenced on the next line, so MDApplication must hold a device before this screen
        // opens.
        deviceInfo = MDApplication.getDevicesEntity();
        deviceNameActivityOldDeviceName.setText(deviceInfo.host_name);
        // Routes the keyboard action to onEditorAction, giving Done the same path as the button.
        deviceNameActivityNewDeviceName.setOnEditorActionListener(this);
    }


    @OnClick({R.id.deviceNameActivity_back, R.id.deviceNameActivity_settingButton})
    public void onViewClicked(View view) {
        // ButterKnife sends clicks from both bound ids here, and the switch separates them by view
        // id.
        switch (view.getId()) {
            case R.id.deviceNameActivity_back:
                finish();
                break;
            case R.id.deviceNameActivity_settingButton:
                renamebutclick();
                break;
        }
    }

    private void renamebutclick() {
        // Trimming means, for example, "  abc  " is checked and sent as "abc".
        final String newDeviceName = deviceNameActivityNewDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(newDeviceName)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.input_device_name));
            return;
        }
        // Length is counted after trimming: "abcde" (5) is rejected and "abcdef" (6) passes.
        if (newDeviceName.length() < 6) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.device_name_less6));
            return;
        }
        renameDev(newDeviceName);
    }

    private void renameDev(final String deviceName) {
        KTools.showFlowerProgress(this);
        // toJSONString quotes and escapes the name, so Office1 becomes
        // {"REQ_TYPE":2,"HOST_NAME":"Office1"}.
        String reqJson = "{\"REQ_TYPE\":2,\"HOST_NAME\":" + JSON.toJSONString(deviceName) + "}";
        final CommonTcpReqPackage reqTCPPack = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);
        CommonJsonTCPTool.request(deviceInfo, reqTCPPack, new CommonJsonTCPTool.TCPRequestListener() {

            @Override
            public void response(final Object resObj) {
                // Reply handling is moved to the UI thread because it shows dialogs and may finish
                // the activity, whatever thread delivers the reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        // A null reply only dismisses the progress indicator and shows no dialog.
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            switch (ctcprp.type) {
                                case 0x0000301:
                                    String content = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                    if (!TextUtils.isEmpty(content)) {
                                        ResBaseJsonEntity entity = JSON.parseObject(content, ResBaseJsonEntity.class);
                                        // RSP_CODE 0 means the device accepted the name; any other
                                        // code shows the failure dialog.
                                        if (entity.getRSP_CODE() == 0) {
                                            AVQuery<AVObject> query = new AVQuery<>("DevicesTable");
                                            // Colons are stripped before matching, so
                                            // "AA:BB:CC:DD:EE:FF" is looked up as "AABBCCDDEEFF".
                                            query.whereEqualTo("Dev_mac", deviceInfo.dev_mac.replaceAll(":", ""));
                                            // The cloud update runs in the background, and its
                                            // outcome does not change the success dialog shown
                                            // below.
                                            query.findInBackground(new FindCallback<AVObject>() {
                                                @Override
                                                public void done(List<AVObject> list, AVException e) {
                                                    if (e == null) {
                                                        if (list != null && !list.isEmpty()) {
                                                            // Only the first matching record is renamed; with no
                                                            // match, nothing is saved.
                                                            AVObject aVObject = list.get(0);
                                                            aVObject.put("Dev_Name", deviceName);
                                                            aVObject.saveInBackground();
                                                        }
                                                    }
                                                }
                                            });
                                            deviceInfo.host_name = deviceName;
                                            // Pressing the dialog button finishes the activity.
                                            KTools.showDialog2(DeviceNameActivity.this,
                                                    KTools.getStr8Res(DeviceNameActivity.this, R.string.device_name_change_success), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    });
                                        } else {
                                            KTools.showDialog(DeviceNameActivity.this,
                                                    KTools.getStr8Res(DeviceNameActivity.this,R.string.device_name_change_failure));
                                        }
                                    } else {
                                        KTools.showDialog(DeviceNameActivity.this,
                                                KTools.getStr8Res(DeviceNameActivity.this,R.string.request_interface_return_null));
                                    }
                                    break;
                                // Any packet type other than 0x301 is treated as a rename error.
                                default:
                                    Log.i("type != 0x00000301");
                                    KTools.showDialog(DeviceNameActivity.this,
                                            KTools.getStr8Res(DeviceNameActivity.this,R.string.change_device_name_error));
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed by returning true; other actions return false and keep
        // the default handling.
        switch (actionId) {
            //自己定义，找自己相应要用的。比如说我要用done，可以设置软键盘显示done
            case EditorInfo.IME_ACTION_DONE:
                renamebutclick();
                return true;
        }
        return false;
    }


}
