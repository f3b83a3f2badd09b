/*
 * Device settings screen: each row opens another settings screen, while the reset and reboot rows
 * first ask for confirmation and then send a JSON request to the device through CommonJsonTCPTool.
 * onCreate inflates the layout and binds the views, then initData reads the shared device entity
 * from MDApplication, which both requests reuse. resettMD and rebootMD follow the same path: call
 * KTools.showFlowerProgress, send the request, then on the UI thread check the response type, the
 * body and RSP_CODE. Each failed check shows a dialog; on success, after a 60-second wait, a
 * dialog offers to clear the activity stack and return to device search.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;

public class DeviceSettingsActivity extends BaseActivity {

    @BindView(R.id.deviceSettingsActivity_back)
    TextView deviceSettingsActivityBack;
    @BindView(R.id.DevicesSettingsActivity_deviceAccount)
    LinearLayout DevicesSettingsActivityDeviceAccount;
    @BindView(R.id.DevicesSettingsActivity_loginAccount)
    LinearLayout DevicesSettingsActivityLoginAccount;
    @BindView(R.id.DevicesSettingsActivity_restoreSettings)
    LinearLayout DevicesSettingsActivityRestoreSettings;
    @BindView(R.id.DevicesSettingsActivity_rebootSettings)
    LinearLayout DevicesSettingsActivityRebootSettings;
    @BindView(R.id.DevicesSettings_restart)
    LinearLayout DevicesSettingsRestart;
    /**
     * Device entity taken from MDApplication in initData; every TCP request on this screen is
     * addressed with it, and it is set during onCreate before any row can be tapped.
     */
    private DevicesEntity deviceInfo;
    @BindView(R.id.DevicesSettingsActivity_systemUpdate)
    LinearLayout DevicesSettingsActivitySystemUpdate;
    @BindView(R.id.settingsActivity_networkSetting)
    LinearLayout settingsActivityNetworkSetting;
    @BindView(R.id.settingsActivity_WIFISettings)
    LinearLayout settingsActivityWIFISettings;
    @BindView(R.id.settingsActivity_wan)
    LinearLayout settingsActivityWan;
    @BindView(R.id.view_line_restart)
    View viewLineRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicesettings_layout);
        // ButterKnife.bind must follow setContentView so the views exist, and must run before
        // initData, which changes the visibility of bound views.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {

        // Read once per creation; if MDApplication holds no entity at this point, the dev_pid
        // check below throws a NullPointerException.
        deviceInfo = MDApplication.getDevicesEntity();
        // devices with pid 2 get no timed restart entry
        if (deviceInfo.dev_pid == 0x02) {
            // The row and its divider line are hidden together, so the divider never shows without
            // its row.
            DevicesSettingsRestart.setVisibility(View.GONE);
            viewLineRestart.setVisibility(View.GONE);
        }

    }

    /**
     * One handler serves all ten clickable rows wired up by the binding class; it branches on the
     * clicked view's id.
     */
    @OnClick({R.id.deviceSettingsActivity_back, R.id.DevicesSettingsActivity_deviceAccount, R.id.DevicesSettingsActivity_restoreSettings, R.id.DevicesSettingsActivity_systemUpdate
            , R.id.DevicesSettingsActivity_loginAccount, R.id.DevicesSettingsActivity_rebootSettings, R.id.DevicesSettings_restart, R.id.settingsActivity_WIFISettings
            , R.id.settingsActivity_networkSetting, R.id.settingsActivity_wan
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.deviceSettingsActivity_back:
                finish();
                break;
            case R.id.settingsActivity_WIFISettings:
                startActivity(new Intent(DeviceSettingsActivity.this, WIFISettingsActivity.class));
                break;
            case R.id.settingsActivity_networkSetting:
                startActivity(new Intent(DeviceSettingsActivity.this, NetworkInformationActivity.class));
                break;
            case R.id.settingsActivity_wan:
                startActivity(new Intent(DeviceSettingsActivity.this, WANSettingsActivity.class));
                break;
            case R.id.DevicesSettingsActivity_deviceAccount:
                startActivity(new Intent(DeviceSettingsActivity.this, DeviceNameActivity.class));
                break;
            case R.id.DevicesSettingsActivity_loginAccount:
                startActivity(new Intent(DeviceSettingsActivity.this, AccountSettingsActivity.class));
                break;
            case R.id.DevicesSettings_restart:
                startActivity(new Intent(DeviceSettingsActivity.this, TimedRestartDevActivity.class));
                break;
            case R.id.DevicesSettingsActivity_systemUpdate:
                Intent intent = new Intent(this, SystemUpdateActivity.class);
                // Only this entry adds an extra: "fromSetting" set to true, for
                // SystemUpdateActivity to read.
                intent.putExtra("fromSetting", true);
                startActivity(intent);
                break;
            case R.id.DevicesSettingsActivity_restoreSettings:
                // Restore does not run directly: resettMD is called only from the dialog's click
                // callback, and that callback does not look at which button index was passed.
                KTools.showDialog(DeviceSettingsActivity.this
                        , KTools.getStr8Res(DeviceSettingsActivity.this, R.string.reset_title)
                        , KTools.getStr8Res(DeviceSettingsActivity.this, R.string.sure_reset_device_tip)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resettMD();

                            }
                        });
                break;
            case R.id.DevicesSettingsActivity_rebootSettings:
                // Same confirm-then-act flow as restore, ending in rebootMD instead.
                KTools.showDialog(DeviceSettingsActivity.this
                        , KTools.getStr8Res(DeviceSettingsActivity.this, R.string.restart_device_title)
                        , KTools.getStr8Res(DeviceSettingsActivity.this, R.string.sure_restart_device_tip)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rebootMD();

                            }
                        });
                break;
        }
    }

    /**
     * Sends a request with REQ_TYPE 3 to the current device and handles the reply in three checks:
     * packet type 0x00000301, a non-empty body, then RSP_CODE 0. Each failed check shows its own
     * dialog, except a null reply, which only dismisses the progress.
     */
    public void resettMD() {
        KTools.showFlowerProgress(DeviceSettingsActivity.this);
        // CommonJsonTCPTool wraps the JSON body into a package addressed to deviceInfo; rebootMD
        // differs at this step only by sending REQ_TYPE 4.
        CommonTcpReqPackage cTrp = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":3}");
        CommonJsonTCPTool.request(deviceInfo, cTrp, new CommonJsonTCPTool.TCPRequestListener() {

            @Override
            public void response(final Object resObj) {
                // All UI work is posted with runOnUiThread, so it runs on the main thread
                // whichever thread calls response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first, so every outcome below, a null reply included, clears
                        // the progress started before the request.
                        KTools.dissmissFlowerPregress();
                        if (resObj == null) {
                            return;
                        }
                        CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                        if (ctcprp.type == 0x00000301) {
                            // Only the first ctcprp.length bytes of content become text, so any
                            // bytes past the reported length are never parsed as JSON.
                            String contentStr = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                            if (!(TextUtils.isEmpty(contentStr))) {
                                // fastjson maps the body onto ResBaseJsonEntity; a body that is
                                // not valid JSON makes parseObject throw here, inside the UI
                                // runnable.
                                ResBaseJsonEntity resObjc = JSON.parseObject(contentStr, ResBaseJsonEntity.class);
                                // RSP_CODE 0 is the only value treated as success; any other code
                                // shows the reset_failure_0 dialog.
                                if (resObjc.getRSP_CODE() == 0) {
                                    // Progress is shown again here, and nothing on this path
                                    // dismisses it before the delayed dialog appears.
                                    KTools.showFlowerProgress(DeviceSettingsActivity.this);
                                    KTools.showToastorLong(DeviceSettingsActivity.this,
                                            KTools.getStr8Res(DeviceSettingsActivity.this, R.string.request_success_reset_tip));
                                    // The follow-up dialog is posted on the application handler
                                    // 60000 ms, that is 60 seconds, later; until then the toast is
                                    // the only new message.
                                    MDApplication.getAPPHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.showDialog2(DeviceSettingsActivity.this,
                                                    KTools.getStr8Res(DeviceSettingsActivity.this,
                                                            R.string.device_reseting_tip), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The stack is cleared through AppManager before
                                                            // SearchDevicesActivity starts, so the search screen
                                                            // is launched after the clear-out rather than being
                                                            // caught in it.
                                                            AppManager.getAppManager().finishAllActivity();
                                                            startActivity(new Intent(
                                                                    DeviceSettingsActivity.this, SearchDevicesActivity.class));
                                                        }
                                                    });
                                        }
                                    }, 60000);

                                } else {
                                    KTools.showDialog(DeviceSettingsActivity.this,
                                            KTools.getStr8Res(DeviceSettingsActivity.this, R.string.reset_failure_0 ));
                                }
                            } else {
                                KTools.showDialog(DeviceSettingsActivity.this,
                                        KTools.getStr8Res(DeviceSettingsActivity.this, R.string.request_interface_return_null));
                            }

                        } else {
                            // A reply of any other type is logged and reported with
                            // reset_error_301, and its body is not parsed.
                            Log.i("type != 0x00000301");
                            KTools.showDialog(DeviceSettingsActivity.this
                                    , KTools.getStr8Res(DeviceSettingsActivity.this, R.string.reset_error_301));
                        }
                    }
                });
            }

        });
    }


    /**
     * Reboot counterpart of resettMD, with the same steps and checks but REQ_TYPE 4 and restart
     * strings. The two reply handlers are written out separately, so a change to one is not picked
     * up by the other.
     */
    public void rebootMD() {
        KTools.showFlowerProgress(DeviceSettingsActivity.this);
        CommonTcpReqPackage cTrp = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":4}");
        CommonJsonTCPTool.request(deviceInfo, cTrp, new CommonJsonTCPTool.TCPRequestListener() {


            @Override
            public void response(final Object resObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj == null) {
                            return;
                        }
                        CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                        // Reboot accepts the same packet type 0x00000301 as reset.
                        if (ctcprp.type == 0x00000301) {
                            String contentStr = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                            if (!(TextUtils.isEmpty(contentStr))) {
                                ResBaseJsonEntity resObjc = JSON.parseObject(contentStr, ResBaseJsonEntity.class);
                                if (resObjc.getRSP_CODE() == 0) {
                                    KTools.showFlowerProgress(DeviceSettingsActivity.this);
                                    KTools.showToastorLong(DeviceSettingsActivity.this,
                                            KTools.getStr8Res(DeviceSettingsActivity.this, R.string.requeset_success_restarting));
                                    // Same 60-second wait as reset before the dialog that offers
                                    // to go back to device search.
                                    MDApplication.getAPPHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.showDialog2(DeviceSettingsActivity.this,
                                                    KTools.getStr8Res(DeviceSettingsActivity.this, R.string.device_restarting)
                                                    , new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            AppManager.getAppManager().finishAllActivity();
                                                            startActivity(new Intent(
                                                                    DeviceSettingsActivity.this, SearchDevicesActivity.class));
                                                        }
                                                    });
                                        }
                                    }, 60000);

                                } else {
                                    KTools.showDialog(DeviceSettingsActivity.this,
                                            KTools.getStr8Res(DeviceSettingsActivity.this, R.string.restart_failure_0));
                                }
                            } else {
                                KTools.showDialog(DeviceSettingsActivity.this,
                                        KTools.getStr8Res(DeviceSettingsActivity.this, R.string.request_interface_return_null));
                            }
                        } else {
                            Log.i("type != 0x00000301");
                            KTools.showDialog(DeviceSettingsActivity.this,
                                    KTools.getStr8Res(DeviceSettingsActivity.this, R.string.resetart_error_301));
                        }
                    }
                });
            }

        });
    }

}
