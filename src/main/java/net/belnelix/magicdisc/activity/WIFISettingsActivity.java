/*
 * Loads the Wi-Fi settings of the current device, lets the user edit them and sends them back.
 * initData asks for them with request type 9. The reply fills three switches, the SSID and
 * password fields and the channel spinner, and the loaded SSID and password are kept as the
 * fields' tags. The settings button, or the keyboard's done action on the password field, runs
 * goChange. goChange rejects empty, unchanged or too-short input and otherwise calls setting,
 * which sends request type 10. A successful save finishes all activities and opens
 * SearchDevicesActivity.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.RSPWIFIEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.view.ClearableEditText;

/**
 * WIFI参数设定
 */

public class WIFISettingsActivity extends BaseActivity implements TextView.OnEditorActionListener {
    @BindView(R.id.wIFISettingsActivity_back)
    TextView wIFISettingsActivityBack;
    @BindView(R.id.wifiSettingsActivity_WIFIName_switch)
    Switch wifiSettingsActivityWIFINameSwitch;
    @BindView(R.id.wifiSettingsActivity_WIFIName)
    RelativeLayout wifiSettingsActivityWIFIName;
    @BindView(R.id.wifiSettingsActivity_WIFIName_Edit)
    ClearableEditText wifiSettingsActivityWIFINameEdit;
    @BindView(R.id.wifiSettingsActivity_WIFIPassword_Edit)
    ClearableEditText wifiSettingsActivityWIFIPasswordEdit;
    @BindView(R.id.wifiSettingsActivity_WIFIChannel)
    Spinner wifiSettingsActivityWIFIChannel;
    @BindView(R.id.wifiSettingsActivity_WIFIencryption_switch)
    Switch wifiSettingsActivityWIFIencryptionSwitch;
    @BindView(R.id.wifiSettingsActivity_settingsButton)
    Button wifiSettingsActivitySettingsButton;
    /**
     * Null until a reply is parsed, and in that case goChange skips its no-change check.
     */
    private RSPWIFIEntity rspwifiEntity;
    private DevicesEntity deviceInfo;
    @BindView(R.id.wifiSettingsActivity_WIFIHide_switch)
    Switch wifiSettingsActivityWIFIHideSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);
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

    /**
     * For dev_pid 2 the row bound as wifiSettingsActivityWIFIName is hidden, but goChange still
     * reads and sends its switch state. The done-action listener is set only on the password
     * field.
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        if (deviceInfo.dev_pid == 2)
            wifiSettingsActivityWIFIName.setVisibility(View.GONE);

        getWifiInfo();
        wifiSettingsActivityWIFIPasswordEdit.setOnEditorActionListener(this);
    }

    /**
     * Only reply type 769 with a nonempty body is parsed. Other types show a dialog, and a null
     * reply is only logged. The progress indicator is dismissed before these checks, so it closes
     * on every outcome that reaches the callback.
     */
    private void getWifiInfo() {
        KTools.showFlowerProgress(this);
        String json = "{\"REQ_TYPE\":9}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, json);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                WIFISettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            if (ctcprp.type == 769) {
                                byte[] content = KTools.copyOfRange(ctcprp.content, ctcprp.length);
                                String json = new String(content);
                                if (!TextUtils.isEmpty(json)) {
                                    rspwifiEntity = JSON.parseObject(json, RSPWIFIEntity.class);
                                    // Each switch is set only for 0 or 1; any other value leaves
                                    // the switch as it was.
                                    if (rspwifiEntity.getWIFI_EN() == 0)
                                        wifiSettingsActivityWIFINameSwitch.setChecked(false);
                                    else if (rspwifiEntity.getWIFI_EN() == 1)
                                        wifiSettingsActivityWIFINameSwitch.setChecked(true);

                                    if (rspwifiEntity.getHIDE_SSID() == 0)
                                        wifiSettingsActivityWIFIHideSwitch.setChecked(false);
                                    else if (rspwifiEntity.getHIDE_SSID() == 1)
                                        wifiSettingsActivityWIFIHideSwitch.setChecked(true);

                                    if (rspwifiEntity.getENCRYP_EN() == 0)
                                        wifiSettingsActivityWIFIencryptionSwitch.setChecked(false);
                                    else if (rspwifiEntity.getENCRYP_EN() == 1)
                                        wifiSettingsActivityWIFIencryptionSwitch.setChecked(true);

                                    wifiSettingsActivityWIFINameEdit.setText(rspwifiEntity.getSSID());
                                    // The tags keep the loaded values, so goChange can tell
                                    // whether the user edited the text.
                                    wifiSettingsActivityWIFINameEdit.setTag(rspwifiEntity.getSSID());

                                    wifiSettingsActivityWIFIPasswordEdit.setText(rspwifiEntity.getPASSWORD());
                                    wifiSettingsActivityWIFIPasswordEdit.setTag(rspwifiEntity.getPASSWORD());

                                    // CHANNEL is used directly as the spinner position; for
                                    // example, CHANNEL 6 selects the seventh entry. goChange
                                    // compares the two the same way, and setting sends the
                                    // position back as CHANNEL.
                                    wifiSettingsActivityWIFIChannel.setSelection(rspwifiEntity.getCHANNEL());
                                } else {
                                    KTools.showDialog(WIFISettingsActivity.this, KTools.getStr8Res(WIFISettingsActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(WIFISettingsActivity.this, KTools.getStr8Res(WIFISettingsActivity.this, R.string.request_type_no_301));
                            }
                        } else {
                            Log.i("响应发生异常！");
                        }
                    }
                });
            }
        });
    }


    @OnClick({R.id.wIFISettingsActivity_back, R.id.wifiSettingsActivity_settingsButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wIFISettingsActivity_back:
                finish();
                break;
            case R.id.wifiSettingsActivity_settingsButton:
                goChange();
                break;
        }
    }

    private void goChange() {
        // Both fields are trimmed first, so spaces at either end neither count toward the length
        // limits nor reach the device.
        String ssid = wifiSettingsActivityWIFINameEdit.getText().toString().trim();
        String pwd = wifiSettingsActivityWIFIPasswordEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            //设置与读取到的完全相同时不保存
            int wifi_en = wifiSettingsActivityWIFINameSwitch.isChecked() ? 1 : 0;
            int hide_ssid = wifiSettingsActivityWIFIHideSwitch.isChecked() ? 1 : 0;
            int encryp_en = wifiSettingsActivityWIFIencryptionSwitch.isChecked() ? 1 : 0;
            int spinner_channel_selected_position = wifiSettingsActivityWIFIChannel.getSelectedItemPosition();
            // The no-change case is checked before the length rules, so an unchanged short SSID
            // gets the no-change message. The comparison matches the trimmed input against the
            // untrimmed tags. After it, lengths are counted in chars after trimming: an SSID of
            // "home" (4) fails the first check, and a 7-char password fails the second.
            if (rspwifiEntity != null && rspwifiEntity.getWIFI_EN() == wifi_en && rspwifiEntity.getHIDE_SSID() == hide_ssid && rspwifiEntity.getENCRYP_EN() == encryp_en && rspwifiEntity.getCHANNEL() == spinner_channel_selected_position &&
                    ssid.equals(wifiSettingsActivityWIFINameEdit.getTag()) && pwd.equals(wifiSettingsActivityWIFIPasswordEdit.getTag())) {
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.no_change_no_save));
            } else if (ssid.length() < 6) {
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.wifi_ssid_less_6));
            } else if (pwd.length() < 8) {
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.wifi_pwd_less_8));
            } else {
                // Reads the switches and spinner again; they hold the same states that were read
                // for the no-change check.
                int selected = wifiSettingsActivityWIFIChannel.getSelectedItemPosition();
                int wifi_nem = wifiSettingsActivityWIFINameSwitch.isChecked() ? 1 : 0;
                int hideSSID = wifiSettingsActivityWIFIHideSwitch.isChecked() ? 1 : 0;
                int encryp = wifiSettingsActivityWIFIencryptionSwitch.isChecked() ? 1 : 0;

                setting(wifi_nem, selected, ssid, hideSSID, encryp, pwd);
            }

        } else {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.widi_ssid_pwd_must_fill));
        }
    }

    /**
     * ssid is final because the success dialog, created inside the callback, shows it. A reply
     * counts as success only when RSP_CODE is 0; any other code shows an error dialog. The
     * progress indicator is closed at the start of every callback.
     */
    private void setting(int wifi_nem, int selected, final String ssid, int hideSSID, int encryp, String pwd) {
        KTools.showFlowerProgress(this);
        // SSID和密码以JSON字符串形式转义写入
        String json = "{\"REQ_TYPE\":10,\"WIFI_EN\":" + wifi_nem + ",\"CHANNEL\":" + selected + ",\"SSID\":" + JSON.toJSONString(ssid) + "," +
                "\"HIDE_SSID\":" + hideSSID + ",\"ENCRYP_EN\":" + encryp + ",\"PASSWORD\":" + JSON.toJSONString(pwd) + "}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, json);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                WIFISettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            if (ctcprp.type == 769) {
                                byte[] content = KTools.copyOfRange(ctcprp.content, ctcprp.length);
                                String json = new String(content);
                                if (!TextUtils.isEmpty(json)) {
                                    ResBaseJsonEntity baseJsonEntity = JSON.parseObject(json, ResBaseJsonEntity.class);
                                    if (baseJsonEntity.getRSP_CODE() != 0) {
                                        KTools.showDialog(WIFISettingsActivity.this, KTools.getStr8Res(WIFISettingsActivity.this, R.string.res_rsp_code_no_0));
                                    } else {
                                        // The dialog's button finishes all activities through
                                        // AppManager and then starts SearchDevicesActivity from
                                        // this activity.
                                        KTools.showDialog2(WIFISettingsActivity.this, KTools.getStr8Res2(WIFISettingsActivity.this, R.string.wifi_ssid_change_success, ssid), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //回到开始页面
                                                AppManager.getAppManager().finishAllActivity();
                                                startActivity(new Intent(WIFISettingsActivity.this, SearchDevicesActivity.class));
                                            }
                                        });
                                    }
                                } else {
                                    KTools.showDialog(WIFISettingsActivity.this, KTools.getStr8Res(WIFISettingsActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(WIFISettingsActivity.this, KTools.getStr8Res(WIFISettingsActivity.this, R.string.request_type_no_301));
                            }
                        } else {
                            Log.i("响应发生异常！");
                        }
                    }
                });
            }
        });
    }


    /**
     * Only the done action runs goChange, and it returns true so the event counts as handled.
     * Other actions return false and keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (i) {
            case EditorInfo.IME_ACTION_DONE:// 输入法的完成按钮
                goChange();
                return true;
            default:
                return false;
        }
    }
}
