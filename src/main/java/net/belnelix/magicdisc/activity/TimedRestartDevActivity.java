/*
 * Shows and changes a device's scheduled restart setting over the project's JSON-over-TCP channel.
 * On create, the layout is bound and initData takes the current device from MDApplication, then
 * sends a type 35 request whose reply fills the switch and a 24-hour time picker. Pressing the
 * restart button sends a type 36 request built from the switch and the picker, and on success the
 * screen closes after the user confirms. Each request shows a progress indicator that the reply
 * handler dismisses on the UI thread.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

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
import net.belnelix.magicdisc.entity.Res35RestartStatusEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;

public class TimedRestartDevActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    @BindView(R.id.deviceSettingsActivity_back)
    TextView deviceSettingsActivityBack;
    @BindView(R.id.switch_restart)
    Switch switchRestart;
    @BindView(R.id.timePicker)
    TimePicker timePicker;
    @BindView(R.id.timed_restart_button)
    Button timedRestartButton;
    /**
     * Device both requests go to; it is read once in initData and reused for the set request.
     */
    private DevicesEntity deviceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timed_restart);
        // Binding must come before initData, which touches timePicker and switchRestart and would
        // fail on unbound null fields.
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
        timePicker.setIs24HourView(true);
        // The listener is attached before the status reply arrives, but onCheckedChanged does
        // nothing, so the later setChecked from the reply triggers no extra work.
        switchRestart.setOnCheckedChangeListener(this);
        getTimedRestartStatus();
    }

    private void getTimedRestartStatus() {
        KTools.showFlowerProgress(this);
        // Fixed request body asking for the current schedule; the reply is parsed for TICK_EN,
        // TICK_HOUR and TICK_MIN.
        String content = "{\"REQ_TYPE\":35}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, content);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                // The callback is not assumed to run on the main thread, so all dialog and widget
                // work is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Only a package with this type code is decoded; any other type is
                            // logged and reported as a failed read.
                            if (ctcprp.type == 0x00000301) {
                                // The body text comes from the package's content bytes cut to its
                                // length and decoded with the platform default charset.
                                String jsonStr = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                if (!TextUtils.isEmpty(jsonStr) ) {
                                    // An empty JSON object means the firmware does not support this request
                                    if(jsonStr.equals("{\n}")){
                                        KTools.showDialog2(TimedRestartDevActivity.this,KTools.getStr8Res(TimedRestartDevActivity.this,R.string.this_function_new_version_firmware),new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                        // Returning here keeps the empty object from being parsed
                                        // into an entity with default values that would overwrite
                                        // the widgets.
                                        return;
                                    }
                                    Res35RestartStatusEntity entity = JSON.parseObject(jsonStr, Res35RestartStatusEntity.class);
                                    // Only a TICK_EN of exactly 1 checks the switch; 0 or any
                                    // other value leaves it unchecked.
                                    boolean status = entity.getTICK_EN() == 1;
                                    // The switch and the button are enabled only on this
                                    // successful path, so a failed read leaves their enabled state
                                    // as the layout set it.
                                    switchRestart.setEnabled(true);
                                    switchRestart.setChecked(status);
                                    timedRestartButton.setEnabled(true);
                                    int hour = entity.getTICK_HOUR();
                                    int min = entity.getTICK_MIN();
                                    // Hour and minute are applied directly; with the 24-hour view
                                    // a TICK_HOUR of 23 shows as 23, not 11 PM.
                                    timePicker.setCurrentHour(hour);
                                    timePicker.setCurrentMinute(min);
                                } else {
                                    KTools.showDialog(TimedRestartDevActivity.this, KTools.getStr8Res(TimedRestartDevActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(TimedRestartDevActivity.this,KTools.getStr8Res(TimedRestartDevActivity.this,R.string.get_timing_restart_faile));
                            }

                        } else {
                            KTools.showDialog(TimedRestartDevActivity.this,KTools.getStr8Res(TimedRestartDevActivity.this,R.string.timing_status_null));
                        }
                    }
                });
            }
        });
    }

    @OnClick({R.id.deviceSettingsActivity_back, R.id.timed_restart_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.deviceSettingsActivity_back:
                finish();
                break;
            case R.id.timed_restart_button:
                setTimedRestart();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void setTimedRestart() {
        // Reads the widget state at click time, so whatever the user changed after the status load
        // is what gets sent.
        int status = switchRestart.isChecked() ? 1 : 0;
        Integer hour = timePicker.getCurrentHour();
        Integer min = timePicker.getCurrentMinute();
        KTools.showFlowerProgress(this);
        // The JSON is built by string concatenation with unpadded numbers. With the switch on and
        // 3:05 picked, the body is {"REQ_TYPE":36,"TICK_EN":1,"TICK_HOUR":3,"TICK_MIN":5}.
        String postData = "{\"REQ_TYPE\":36" +
                ",\"TICK_EN\":" + status +
                ",\"TICK_HOUR\":" + hour +
                ",\"TICK_MIN\":" + min + "}";

        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, postData);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            if (ctcprp.type == 0x00000301) {
                                String jsonStr = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    // Only RSP_CODE decides the outcome: 0 shows the success
                                    // dialog, any other value shows the failure dialog and leaves
                                    // the screen open.
                                    ResBaseJsonEntity entity = JSON.parseObject(jsonStr, ResBaseJsonEntity.class);
                                    int rspCode = entity.getRSP_CODE();
                                    if (rspCode == 0) {
                                        // The success dialog's button finishes the activity and
                                        // returns to the previous screen.
                                        KTools.showDialog2(TimedRestartDevActivity.this, KTools.getStr8Res(TimedRestartDevActivity.this, R.string.set_timing_restart_suc), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                    } else {
                                        KTools.showDialog(TimedRestartDevActivity.this, KTools.getStr8Res(TimedRestartDevActivity.this, R.string.set_timing_md_faile));
                                    }
                                } else {
                                    KTools.showDialog(TimedRestartDevActivity.this, KTools.getStr8Res(TimedRestartDevActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(TimedRestartDevActivity.this,KTools.getStr8Res(TimedRestartDevActivity.this,R.string.set_timing_error));
                            }
                        }
                    }
                });
            }
        });


    }
}
