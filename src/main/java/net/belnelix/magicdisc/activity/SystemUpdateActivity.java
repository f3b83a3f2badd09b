/*
 * Compares the firmware version on the connected device with the newest published one, and asks
 * the device to upgrade. The two answers arrive separately on the UI thread: the server version
 * comes from the launching intent or an HTTP fetch through parseUpdateData, and the device version
 * comes from a TCP query in upStatus. Each answer fills its field and label and then calls
 * jueduan, which compares them once both are nonzero. After the device accepts an upgrade, two
 * timed tasks on the app handler show a power tip and then a done dialog, and onDestroy removes
 * them.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;

import java.io.Serializable;
import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.RSPQueryUpdateEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.entity.UpdateEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.HttpTool;
import net.belnelix.magicdisc.tools.KTools;

/**
 * 系统版本更新
 */
public class SystemUpdateActivity extends BaseActivity {
    @BindView(R.id.systemUpdateActivity_back)
    TextView systemUpdateActivityBack;
    @BindView(R.id.systemUpdateActivity_updateText)
    TextView systemUpdateActivityUpdateText;
    @BindView(R.id.systemUpdateActivity_currentVersion)
    TextView sysUpdateCurrentVersion;
    @BindView(R.id.systemUpdateActivity_newVersion)
    TextView sysUpdateNewVersion;
    @BindView(R.id.systemUpdateActivity_updateButton)
    Button systemUpdateActivityUpdateButton;
    @BindView(R.id.tv_set_online_type)
    TextView tvSetOnlineType;

    /**
     * Filled from the REQ_TYPE 5 reply; 0 means the device version has not arrived yet.
     */
    private int currentVersionDev; //当前版本 设备返回
    /**
     * Decoded from the update entity; 0 means the server version has not arrived yet.
     */
    private int newVersionSer; // 服务器返回的 解析过的最新版本
    /**
     * Set the first time jueduan compares the versions, so its result dialog shows only once.
     */
    private boolean iso;
    private DevicesEntity deviceInfo;
    /**
     * Held in fields so onDestroy can remove these delayed tasks from the application handler.
     */
    private Runnable dispowerTipTask;
    private Runnable upgradeDoneTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_update);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        // The tasks sit on the application's handler, which outlives this screen, so they are
        // removed here before they can show dialogs on a closed activity.
        MDApplication.getAPPHandler().removeCallbacks(dispowerTipTask);
        MDApplication.getAPPHandler().removeCallbacks(upgradeDoneTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        // Without a device entity there is nothing to query, so the screen shows a toast and
        // closes at once.
        if (deviceInfo == null) {
            KTools.showToastorShort(this, "devive entity is null!");
            finish();
            return;
        }
        //任意按键关闭进度框
        KTools.showFlowerProgress(this, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        // When opened from settings, the link to WAN settings is hidden.
        if (getIntent().getBooleanExtra("fromSetting", false)) {
            tvSetOnlineType.setVisibility(View.INVISIBLE);
        }
        Serializable serializable = getIntent().getSerializableExtra("updateEntity");
        // A caller that already holds the update info passes it in and skips the HTTP fetch; the
        // device query below runs in either case.
        if (serializable != null) {
            UpdateEntity updateEntity = (UpdateEntity) serializable;
            parseUpdateData(updateEntity);
        } else {//网络请求获取 版本更新内容
            requestUpdateInfo();
        }
        //请求设备版本号
        upStatus();
    }

    /**
     * 请求获取 版本更新内容
     */
    private void requestUpdateInfo() {
        String productCode = "ZXT_NS_200";
        // dev_pid 1, 2 and 3 each pick their own product code; any other value keeps the default,
        // which matches pid 2.
        switch (deviceInfo.dev_pid) {
            case 1: productCode = "ZXT_NS_100"; break;
            case 2: productCode = "ZXT_NS_200"; break;
            case 3: productCode = "ZXT_NS_300"; break;
        }
        String language = Locale.getDefault().getLanguage();
        String version_url = "http://www.firmware.example/MagicDisc_bin/" + productCode + "/version.txt";
        // Locale.CHINA's language is zh, so any Chinese default locale gets the Chinese file and
        // every other language gets the English one.
        if (!language.equals(Locale.CHINA.getLanguage())) {
            version_url = "http://www.firmware.example/MagicDisc_bin/" + productCode + "/version_en.txt";
        }
        HttpTool.get(version_url, new HttpTool.ResponseListener() {
            @Override
            public void onResponse(final String res) {
                // The HTTP callback is moved to the UI thread because it updates views and the
                // version fields that upStatus also reads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is closed here only if the device version already arrived;
                        // otherwise it waits for upStatus.
                        if (currentVersionDev != 0) {
                            KTools.dissmissFlowerPregress();
                        }
                        // A null body counts as a failed fetch: the spinner closes, an error
                        // dialog shows, the new-version label gets the tip text and the update
                        // button is disabled.
                        if (res != null) {
                            UpdateEntity updateEntity = JSON.parseObject(res, UpdateEntity.class);
                            parseUpdateData(updateEntity);
                        } else {
                            KTools.dissmissFlowerPregress();
                            KTools.showDialog(SystemUpdateActivity.this,
                                    KTools.getStr8Res(SystemUpdateActivity.this, R.string.get_new_firmware_faile));
                            sysUpdateNewVersion.setText(KTools.getStr8Res(SystemUpdateActivity.this, R.string.msg_tip_zero));
                            systemUpdateActivityUpdateButton.setText(KTools.getStr8Res(SystemUpdateActivity.this, R.string.unable_conn_network));
                            systemUpdateActivityUpdateButton.setEnabled(false);
                        }
                    }
                });

            }
        });
    }

    /**
     * 解析版本更新内容
     */
    private void parseUpdateData(UpdateEntity updateEntity) {
        // Integer.decode accepts decimal, 0x or # hex, and octal with a leading zero; text it
        // cannot parse throws NumberFormatException, which is not caught here.
        newVersionSer = Integer.decode(updateEntity.getVersion()); //int最大值2147483647  16进制(0x0000 0000 ~ 0x7FFF FFFF) 10进制(0 ~ 2147483647)
        // Each hex digit becomes one dotted part: version 0x123 (291) gives hex 123 and the label
        // 1.2.3, while 0 gives just 0.
        String hexStr = Integer.toHexString(newVersionSer);
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < hexStr.length(); i++) {
                sb.append(hexStr.substring(i, i + 1)).append(".");
            }
            // Removes the dot left after the last digit.
            sb = sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to 0 if the loop failed and left the builder empty, so the label is never
        // blank.
        if (sb.length() == 0) sb.append("0");
        sysUpdateNewVersion.setText(sb.toString());
        systemUpdateActivityUpdateText.setText(updateEntity.getUpdate_log());
        jueduan();
    }

    // 两个版本号都取得后只比较一次
    private synchronized void jueduan() {
        // Called after each version arrives, but it acts only when both are nonzero and only the
        // first time. Being synchronized and guarded by iso, two arrivals can't both run the
        // comparison.
        if (iso)
            return;
        if (newVersionSer != 0 && currentVersionDev != 0) {
            iso = true;
            // A plain int compare: device 0x120 (288) against server 0x123 (291) is older and
            // opens the upgrade prompt; an equal or higher device version disables the button.
            if (currentVersionDev < newVersionSer) {
                KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.new_firmware_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update();
                    }
                });
            } else {
                systemUpdateActivityUpdateButton.setText(KTools.getStr8Res(SystemUpdateActivity.this, R.string.firmware_already_newer));
                systemUpdateActivityUpdateButton.setEnabled(false);
            }
            KTools.dissmissFlowerPregress();
        }
    }

    /***
     * 请求设备系统版本
     */
    public void upStatus() {
        // REQ_TYPE 5 asks the device for its firmware version, and the reply JSON carries VERSION.
        String reqJson = "{\"REQ_TYPE\":5}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);
        CommonJsonTCPTool.request2(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is closed here only if the server version already arrived.
                        if (newVersionSer != 0) {
                            KTools.dissmissFlowerPregress();
                        }
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Only a reply of type 0x00000301 is read; its content, cut to length
                            // by copyOfRange, is turned into text with the platform default
                            // charset.
                            if (ctcprp.type == 0x00000301) {
                                String jsonRSPQueryUpdate = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                if (!TextUtils.isEmpty(jsonRSPQueryUpdate)) {
                                    RSPQueryUpdateEntity rspQueryUpdateEntity = JSON.parseObject(jsonRSPQueryUpdate, RSPQueryUpdateEntity.class);
                                    // Stored before the label is built so that jueduan sees it;
                                    // the label uses the same dotted-hex form, so 0x201 shows as
                                    // 2.0.1.
                                    currentVersionDev = rspQueryUpdateEntity.getVERSION();
                                    String hexStr = Integer.toHexString(rspQueryUpdateEntity.getVERSION());
                                    StringBuilder sb = new StringBuilder();
                                    try {
                                        for (int i = 0; i < hexStr.length(); i++) {
                                            sb.append(hexStr.substring(i, i + 1)).append(".");
                                        }
                                        sb = sb.deleteCharAt(sb.length() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (sb.length() == 0) sb.append("0");
                                    sysUpdateCurrentVersion.setText(sb.toString());
                                    jueduan();
                                } else {
                                    KTools.showDialog(SystemUpdateActivity.this,
                                            KTools.getStr8Res(SystemUpdateActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(SystemUpdateActivity.this,
                                        KTools.getStr8Res(SystemUpdateActivity.this, R.string.request_type_no_301));
                            }
                        } else {
                            // A null reply is only logged; the spinner stays open unless the
                            // server version already closed it.
                            Log.i("响应发生异常！");
                        }
                    }
                });
            }
        });
    }

    @OnClick({R.id.systemUpdateActivity_back, R.id.systemUpdateActivity_updateButton,R.id.tv_set_online_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.systemUpdateActivity_back:
                finish();
                break;
            case R.id.systemUpdateActivity_updateButton:
                // The labels are compared as text first, so equal dotted strings report the newest
                // version without checking the numbers.
                String curr_version = sysUpdateCurrentVersion.getText().toString().trim();//当前版本
                String new_version = sysUpdateNewVersion.getText().toString().trim();//最新版本
                if (curr_version.equals(new_version)) {
                    KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.curr_is_last_ver));
                    break;
                }
                // An empty label or 0 means the server version is unknown. Otherwise the numbers
                // decide, and only a strictly newer server version leads to the power-off warning
                // and then to update.
                if (TextUtils.isEmpty(new_version) || new_version.equals("0")) {
                    KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.can_t_update_check_network));
                } else if (newVersionSer <= currentVersionDev) {
                    KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.not_new_version));
                } else {
                    KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.update_not_dispower), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            update();
                        }
                    });
                }
                break;
            case R.id.tv_set_online_type:
                Intent intent = new Intent(this, WANSettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void update() {
        KTools.showFlowerProgress(SystemUpdateActivity.this);
        // NEW_VERSION is sent as the decimal int, so 0x123 is sent as
        // {"REQ_TYPE":6,"NEW_VERSION":291}.
        String reqJson = "{\"REQ_TYPE\":6,\"NEW_VERSION\":" + newVersionSer + "}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Same reply type check as in upStatus; RSP_CODE 0 means the device
                            // accepted the upgrade.
                            if (ctcprp.type == 0x00000301) {
                                String jsonRspBaseJson = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                ResBaseJsonEntity resBaseJsonEntity = JSON.parseObject(jsonRspBaseJson, ResBaseJsonEntity.class);
                                if (resBaseJsonEntity != null && resBaseJsonEntity.getRSP_CODE() == 0) {
                                    // The assignment inside the argument stores the Runnable so
                                    // onDestroy can cancel it; the power tip shows 6 s after the
                                    // device accepts.
                                    MDApplication.getAPPHandler().postDelayed(dispowerTipTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.showDialog(SystemUpdateActivity.this,
                                                    KTools.getStr8Res(SystemUpdateActivity.this, R.string.updating_dispower_tip));
                                        }
                                    }, 1000 * 6);
                                    // After 110 s the spinner closes and a dialog appears whose
                                    // button calls finishAllActivity and then opens device search.
                                    MDApplication.getAPPHandler().postDelayed(upgradeDoneTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.dissmissFlowerPregress();
                                            KTools.showDialog2(SystemUpdateActivity.this,
                                                    KTools.getStr8Res(SystemUpdateActivity.this, R.string.upgrade_done),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            AppManager.getAppManager().finishAllActivity();
                                                            startActivity(new Intent(SystemUpdateActivity.this, SearchDevicesActivity.class));
                                                        }
                                                    });

                                        }
                                    }, 1000 * 110);
                                } else {
                                    // Each failure path closes the spinner before showing its own
                                    // error dialog.
                                    KTools.dissmissFlowerPregress();
                                    KTools.showDialog(SystemUpdateActivity.this, KTools.getStr8Res(SystemUpdateActivity.this, R.string.res_rspcode_0));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(SystemUpdateActivity.this,
                                        KTools.getStr8Res(SystemUpdateActivity.this, R.string.request_type_no_301));
                            }
                        } else {
                            Log.i("响应发生异常！");
                            KTools.dissmissFlowerPregress();
                            KTools.showDialog(SystemUpdateActivity.this,
                                    KTools.getStr8Res(SystemUpdateActivity.this, R.string.reqest_upgrade_exception));
                        }
                    }
                });
            }
        });
    }
}
