/*
 * Runs the device-binding flow. After the user confirms a dialog, it sends TCP request 26 to the
 * device kept in MDApplication, then polls that device with request 25 every two seconds while a
 * 60-second countdown runs. Once the device reports itself bound, it copies the device's ids into
 * deviceInfo and replaces any DevicesTable row with the same Dev_ltid in AVOS cloud storage with a
 * new row. It then tells the device with request 27. Each TCP or cloud outcome becomes a
 * BindDeviceEvent flag posted on EventBus, and onBindDeviceEvent handles it on the main thread by
 * showing a dialog or logging. The volatile bindingCancel flag is shared by the timer, the poll
 * loop, the buttons and the success path, and setting it halts further ticks and polling.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.litesuits.android.log.Log;

import java.util.Date;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResBindingEntity;
import net.belnelix.magicdisc.entity.ResBindingInfoEntity;
import net.belnelix.magicdisc.evententity.BindDeviceEvent;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定设备。
 */
public class BindingDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to 60 in initData, so one progress step equals one second of the 60000 ms countdown.
     */
    private int PBCMAX;//Pbc的最大值。
    /**
     * Written from button clicks, timer callbacks and TCP callbacks; volatile makes a write on one
     * thread visible to reads on another.
     */
    private volatile boolean bindingCancel;
    /**
     * Total countdown length in milliseconds; the timer ticks once per 1000 ms.
     */
    private final long CONTDOWNMAX = 60000;
    private CountDownTimer ctTimer;
    /**
     * Number of poll rounds that found the device still unbound; bindinGo posts the timeout event
     * when it reaches 30.
     */
    private int cs = 0;
    private DevicesEntity deviceInfo;
    /**
     * ObjectId of the logged-in AVUser; it is sent in request 26 and stored as UserObjectId on the
     * cloud row.
     */
    private String userObjectId;
    /**
     * Value of the "fromActicity" intent extra, or -1 when absent; 273 makes every exit finish
     * back to the caller instead of opening MainActivity.
     */
    private int fromAccountActicity;

    @BindView(R.id.tv_go_back)
    TextView tvGoBack;

    @BindView(R.id.iv_bind_device_logo)
    ImageView ivBindDeviceLogo;

    @BindView(R.id.tv_bind_timeout)
    TextView tvBindTimeout;

    @BindView(R.id.btn_skip)
    TextView btnSkip;

    @BindView(R.id.pgb_pbc)
    ProgressBar pgbPbc;

    /**
     * The timer is built here but only started in requestBindState, after the device accepts
     * request 26; by then ButterKnife has bound the views its callbacks touch.
     */
    public BindingDeviceActivity() {
        ctTimer = new CountDownTimer(CONTDOWNMAX, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick stops later ticks and onFinish, so after a cancel
                // or a success the display keeps its last value.
                if (bindingCancel) {
                    this.cancel();
                } else {
                    tvBindTimeout.setText(millisUntilFinished / 1000 + "s");
                    // Seconds left drive both the label and the bar, e.g. 45000 ms left shows
                    // "45s" and progress 45 of 60.
                    pgbPbc.setProgress((int) (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Skipped once binding was cancelled or succeeded, so no timeout dialog follows
                // those outcomes.
                if (!bindingCancel) {
                    tvBindTimeout.setText("0s");
                    pgbPbc.setProgress(PBCMAX);
                    EventBus.getDefault().post(new BindDeviceEvent(3));
                    // Marks the flow ended so a poll round still in flight stops instead of
                    // sending another request.
                    bindingCancel = true;
                }
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events posted after the activity is
        // destroyed are not delivered to it.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Must be set before requestBindState sets the bar's maximum and starts the timer.
        PBCMAX = 60;
        fromAccountActicity = getIntent().getIntExtra("fromActicity", -1);
        // Requires a logged-in user; with none, getCurrentUser() returns null and this line
        // throws.
        userObjectId = AVUser.getCurrentUser().getObjectId();
        // The device to bind is read from MDApplication and must be non-null here, since
        // isMagicDisc is read next.
        deviceInfo = MDApplication.getDevicesEntity();//拿到用于绑定的设备
        if (!deviceInfo.isMagicDisc) {//如果不是魔碟则更改图片。
            ivBindDeviceLogo.setImageResource(R.drawable.picture_binding_2);
        }
        // Nothing is sent to the device until the user confirms this dialog.
        bindingAlert();
        if (fromAccountActicity == 273) {
            btnSkip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 提示即将绑定设备行为。
     */
    private void bindingAlert() {
        // The positive button starts request 26. The negative button returns to the caller when it
        // is 273, otherwise it opens MainActivity.
        KTools.showDialog(this, KTools.getStr8Res(this, R.string.this_device_not_binding),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestBindState();//确认后开始验证设备可绑定状态
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
    }

    /**
     * 请求绑定。
     */
    private void requestBindState() {
        // Clearing the flag re-enables timer ticks and polling for this attempt.
        bindingCancel = false;
        String BINDER_NICK = AVUser.getCurrentUser().getUsername();
        // Request 26 carries the user's nickname and objectId so the device can record who binds
        // it.
        String content = "{\"REQ_TYPE\":26," + "\"BINDER_NICK\":\"" + BINDER_NICK + "\"," + "\"OBJECT_ID\":" + "\"" + userObjectId + "\"}";//准备要发送的主体内容Json；用户ID是用户对应于服务器表中的objectId
        CommonTcpReqPackage commonTcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, content);
        CommonJsonTCPTool.request(deviceInfo, commonTcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object object) {
                if (object != null) {//如果object不为null
                    CommonTCPResPackage crp = (CommonTCPResPackage) object;
                    // Each TCP reply in this class is checked the same way: a null reply posts
                    // 238, a type other than 0x0301 posts 255 and an empty body posts 239. The
                    // handler only logs all three.
                    if (crp.type == 0x0301) {//如果响应的type=0x00000301
                        // Only the first crp.length bytes of the buffer are decoded, using the
                        // platform default charset on the next line.
                        byte[] realContent = KTools.copyOfRange(crp.content, crp.length);
                        String strContent = new String(realContent);//获取实际内容
                        if (!TextUtils.isEmpty(strContent)) {//实际内容不为空
                            ResBindingEntity res = JSON.parseObject(strContent, ResBindingEntity.class);// 将json串转为JSON对象
                            if (res.getRSP_CODE() == -1) {//如果该设备已被绑定。
                                EventBus.getDefault().post(new BindDeviceEvent(1));
                            } else {
                                // Any RSP_CODE other than -1 starts polling and the countdown
                                // together; polling runs through callbacks, so the bar and timer
                                // are set up right after the first request is sent.
                                bindinGo();
                                pgbPbc.setMax(PBCMAX);
                                pgbPbc.setProgress(PBCMAX);
                                ctTimer.start();//启动自动取消倒计时器
                            }
                        } else {
                            EventBus.getDefault().post(new BindDeviceEvent(239));
                        }
                    } else {
                        Log.i("type != 0x00000301");
                        EventBus.getDefault().post(new BindDeviceEvent(255));
                    }
                } else {
                    EventBus.getDefault().post(new BindDeviceEvent(238));
                }
            }
        });

    }

    /**
     * 绑定状态检测。
     */
    private void bindinGo() {
        String strContentReq;//准备要发送的主体内容Json字符串
        strContentReq = "{\"REQ_TYPE\":25}";//请求检测绑定状态
        CommonTcpReqPackage commonTcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, strContentReq);
        // Each round sends request 25. Its callback then finishes binding, or sleeps 2 s and sends
        // the next round, or stops, so rounds run one after another and never overlap.
        CommonJsonTCPTool.request(deviceInfo, commonTcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object object) {
                if (object != null) {//如果object不为null
                    CommonTCPResPackage crp = (CommonTCPResPackage) object;
                    if (crp.type == 0x0301) {//如果响应的type=0x00000301
                        byte[] realContent = KTools.copyOfRange(crp.content, crp.length);
                        String strContent = new String(realContent);//获取实际内容
                        Log.i("cs= "+cs+";content= "+strContent);
                        if (!TextUtils.isEmpty(strContent)) {//实际内容不为空
                            ResBindingInfoEntity res = JSON.parseObject(strContent, ResBindingInfoEntity.class);// 将json串转为JSON对象
                            // Any nonzero BINDER_STAT counts as bound.
                            if (res.getBINDER_STAT() != 0) {//如果已绑定成功
                                //将新的json内容更新到deviceInfo中
                                deviceInfo.dev_ltid = res.getDEV_LTID();
                                deviceInfo.dev_pid = res.getDEV_PID();
                                deviceInfo.dev_mid = res.getDEV_MID();
                                deviceInfo.host_name = res.getDEV_NAME();
                                // The binding time is taken from the phone's clock when the bound
                                // state is first seen.
                                deviceInfo.binder_time = new Date();
                                deviceInfo.userObjectId = userObjectId;//将deviceInfo中的用户ID补登上。
                                bind2Server();//拿着更新后的deviceInfo跟更新服务器表。
                            } else {//如果未绑定
                                // When cancelled, polling ends silently without posting any event.
                                if (!bindingCancel) {//只要没有取消就继续验证绑定状态
                                    cs++;
                                    // cs counts unbound answers: rounds 1 to 29 each sleep and
                                    // retry, and the 30th unbound answer posts event 3 instead.
                                    if (cs == 30) {//如果轮询次数达到预设值。
                                        EventBus.getDefault().post(new BindDeviceEvent(3));//绑定超时。
                                    } else {
                                        // Blocks the thread running this callback for two seconds
                                        // before the next round.
                                        SystemClock.sleep(2000);//睡两秒
                                        bindinGo();//递归自己。
                                    }

                                }
                            }
                        } else {
                            EventBus.getDefault().post(new BindDeviceEvent(239));
                        }
                    } else {
                        Log.i("type != 0x00000301");
                        EventBus.getDefault().post(new BindDeviceEvent(255));
                    }
                } else {
                    EventBus.getDefault().post(new BindDeviceEvent(238));
                }
            }
        });
    }

    /**
     * 将绑定信息上传至服务器。
     */
    private void bind2Server() {
        AVQuery<AVObject> avQuery = new AVQuery<>("DevicesTable");// 创建查询对象，并指定查询类名
        // Looks up every existing row for this device's Dev_ltid so an earlier binder's record can
        // be replaced.
        avQuery.whereEqualTo("Dev_ltid", deviceInfo.dev_ltid);//查询dev_ltid等于deviceInfo.dev_ltid的所有对象
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {//查询无异常
                    if (list == null||list.isEmpty()) {//这个直接可以上传
                        toBinding();
                    } else {//这个有前任，要将前任信息删除后再上传。
                        for (AVObject avObject : list) {
                            // Deletions are started in the background and not awaited; the new row
                            // is saved right after they are started.
                            avObject.deleteInBackground();//删除前任信息
                        }
                        toBinding();
                    }
                } else {
                    // A failed lookup does not stop binding; the new row is saved without removing
                    // any earlier one.
                    toBinding();//直接上传
                }
            }
        });


    }

    private void toBinding() {
        AVObject bindingServerInfo = new AVObject("DevicesTable");
        // The MAC is stored without colons, e.g. "AA:BB:CC:11:22:33" becomes "AABBCC112233".
        bindingServerInfo.put("Dev_mac", deviceInfo.dev_mac.replace(":", ""));
        bindingServerInfo.put("UserObjectId", deviceInfo.userObjectId);
        bindingServerInfo.put("Dev_ltid", deviceInfo.dev_ltid);
        bindingServerInfo.put("Binder_Time", deviceInfo.binder_time);
        bindingServerInfo.put("Dev_Name", deviceInfo.host_name);
        // pid and mid are stored as strings, not numbers.
        bindingServerInfo.put("Dev_pid", String.valueOf(deviceInfo.dev_pid));
        bindingServerInfo.put("Dev_mid", String.valueOf(deviceInfo.dev_mid));
        bindingServerInfo.put("isMagicDisc", deviceInfo.isMagicDisc);
        bindingServerInfo.put("deviceAccount", deviceInfo.deviceAccount);
        bindingServerInfo.put("devicePWD", deviceInfo.devicePWD);
        bindingServerInfo.put("addSys", "Android");
        // The device is told to finish with request 27 only after the cloud save succeeds; a
        // failed save posts event 4 and the device is not notified.
        bindingServerInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // 绑定已写入云端，重新检查共享状态
                    MDApplication.checkIsShare(deviceInfo);
                    //上传完毕通知盒子端
                    String strContentReq;//准备要发送的主体内容Json字符串
                    strContentReq = "{\"REQ_TYPE\":27}";
                    CommonTcpReqPackage commonTcpReqPackage2 = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, strContentReq);
                    CommonJsonTCPTool.request(deviceInfo, commonTcpReqPackage2, new CommonJsonTCPTool.TCPRequestListener() {
                        @Override
                        public void response(Object object) {
                            if (object != null) {//如果object不为null
                                CommonTCPResPackage crp = (CommonTCPResPackage) object;
                                if (crp.type == 0x0301) {//如果响应的type=0x00000301
                                    byte[] realContent = KTools.copyOfRange(crp.content, crp.length);
                                    String strContent = new String(realContent);//获取实际内容
                                    if (!TextUtils.isEmpty(strContent)) {//实际内容不为空
                                        ResBindingEntity res = JSON.parseObject(strContent, ResBindingEntity.class);// 将json串转为JSON对象
                                        if (res.getRSP_CODE() == 0x0000) {//如果带绑定成功。
                                            // Setting the flag before posting makes the next timer
                                            // tick cancel the countdown, so no timeout dialog
                                            // appears after success.
                                            bindingCancel = true;//绑定成功点击不能返回。
                                            EventBus.getDefault().post(new BindDeviceEvent(5));
                                        } else {//如果带未绑定。
                                            // Any nonzero RSP_CODE counts as failure and shows the
                                            // request 27 failure dialog.
                                            EventBus.getDefault().post(new BindDeviceEvent(6));
                                        }
                                    } else {
                                        EventBus.getDefault().post(new BindDeviceEvent(239));
                                    }
                                } else {
                                    Log.i("type != 0x00000301");
                                    EventBus.getDefault().post(new BindDeviceEvent(255));
                                }
                            } else {
                                EventBus.getDefault().post(new BindDeviceEvent(238));
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                    // Event 4 shows the upload-failure dialog.
                    EventBus.getDefault().post(new BindDeviceEvent(4));
                }
            }
        });
    }

    /**
     * 请求取消绑定。
     */
    private void cancelBinding() {
        // Set first, so the timer and any pending poll round stop even if request 28 gets no
        // reply.
        bindingCancel = true;
        String strContentReq;//准备要发送的主体内容Json字符串
        strContentReq = "{\"REQ_TYPE\":28}";//请求取消检测绑定状态
        CommonTcpReqPackage commonTcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, strContentReq);
        // Sent with request2 rather than request; the outcomes (7 or 8) are only logged.
        CommonJsonTCPTool.request2(deviceInfo, commonTcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object object) {
                if (object != null) {//如果object不为null
                    CommonTCPResPackage crp = (CommonTCPResPackage) object;
                    if (crp.type == 0x0301) {//如果响应的type=0x00000301
                        byte[] realContent = KTools.copyOfRange(crp.content, crp.length);
                        String strContent = new String(realContent);//获取实际内容
                        if (!TextUtils.isEmpty(strContent)) {//实际内容不为空
                            ResBindingEntity res = JSON.parseObject(strContent, ResBindingEntity.class);// 将json串转为JSON对象
                            if (res.getRSP_CODE() == 0x0000) {//如果取消绑定成功。
                                EventBus.getDefault().post(new BindDeviceEvent(7));
                            } else {
                                EventBus.getDefault().post(new BindDeviceEvent(8));
                            }
                        } else {
                            EventBus.getDefault().post(new BindDeviceEvent(239));
                        }
                    } else {
                        Log.i("type != 0x00000301");
                        EventBus.getDefault().post(new BindDeviceEvent(255));
                    }
                } else {
                    EventBus.getDefault().post(new BindDeviceEvent(238));
                }
            }
        });
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the dialogs can be shown
     * directly. Flags 1, 3, 4, 5 and 6 show a dialog whose button leaves the screen; the rest only
     * log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindDeviceEvent(BindDeviceEvent bindDeviceEvent) {
        switch (bindDeviceEvent.flag) {
            case 1:
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.request_this_device_binded), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
                break;
            case 2:
                Log.i("请求26，此设备还未被绑定！");
                break;
            case 3:
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.binding_timeout_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
                break;
            case 4:
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.upload_binding_info_failure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
                break;
            case 5:
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.binding_success_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            // The only exit that sets RESULT_OK; every other return to the caller
                            // leaves the result at its default.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
                break;
            case 6:
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.binding_27_failure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromAccountActicity == 273) {
                            finish();
                        } else {
                            goSkipBind();
                        }
                    }
                });
                break;
            case 7:
                Log.i("取消绑定状态成功！");
                break;
            case 8:
                Log.i("取消绑定状态失败！");
                break;
            case 238:
                Log.i("请求接口，响应发生异常！");
                break;
            case 239:
                Log.i("请求接口，返回Json content==null");
                break;
            case 255:
                Log.i("请求接口，type != 0x00000301");
                break;
        }

    }

    /**
     * tv_bind_timeout is wired to this handler but has no case, so a click on it does nothing.
     */
    @OnClick({R.id.tv_go_back, R.id.btn_skip, R.id.tv_bind_timeout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_back:
                bindingCancel = true;
                //停止绑定线程。
                cancelBinding();
                // The activity closes without waiting for the reply to request 28.
                finish();
                break;
            case R.id.btn_skip:
                //告诉盒子取消线程。
                cancelBinding();
                goSkipBind();
                break;
        }
    }

    /**
     * Opens MainActivity and closes this screen, so this screen is not kept on the back stack.
     */
    private void goSkipBind() {
        Intent intent = new Intent(BindingDeviceActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The empty body ignores the system Back key; the screen is left only through its buttons or a
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
