/*
 * Scans QR codes from the camera or from a picked gallery image, and sends each decoded string
 * either into a device-sharing request or into a generic prompt. The camera runs between onStart
 * and onStop, and spotting starts in onResume. onScanQRCodeSuccess stops spotting, and alerts
 * shown through tipAlert or the generic dialog's copy and cancel buttons start it again. A share
 * code is decrypted and rejected if it names an own device or is stale; existing share rows are
 * then counted, addShareDevOper creates or reactivates this user's row, and sendPushMsg notifies
 * the device owner. When no current device is set, initData starts a UDP search whose results
 * reach devicesEntities through onSearchDeviceEvent, and the own-device check reads that list.
 */
package net.belnelix.magicdisc.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SendCallback;
import com.litesuits.android.log.Log;
import com.litesuits.common.utils.ClipboardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.adapter.LocalOpenFileAlertAdapter;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ShareDeviceEntity;
import net.belnelix.magicdisc.evententity.SearchDeviceEvent;
import net.belnelix.magicdisc.net.UDPSearchDevices;
import net.belnelix.magicdisc.tools.ChallegeUtils;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：二维码扫描界面
 */

public class TwocodeScanActivity extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.wIFISettingsActivity_back)
    TextView wIFISettingsActivityBack;
    @BindView(R.id.layou_title)
    RelativeLayout layouTitle;
    @BindView(R.id.zxingview)
    ZXingView mQRCodeView;
    @BindView(R.id.open_flashlight)
    TextView openFlashlight;
    @BindView(R.id.choose_qrcde_from_gallery)
    TextView chooseQrcdeFromGallery;
    private ArrayList<DevicesEntity> devicesEntities;
    /**
     * Request code passed by pickPicture's chooser; onActivityResult decodes the picked image only
     * when this code comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    /**
     * Current device read once in initData; null starts the UDP search and makes the own-device
     * check use devicesEntities instead of this single entry.
     */
    private DevicesEntity deviceInfo;
    /**
     * Logged-in user cached once; when null, every scan goes to the generic text dialog, which
     * also keeps addShareDevOper from running without a user.
     */
    private AVUser avUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twocode_scan);
        ButterKnife.bind(this);
        // Registered before initData starts the UDP search so onSearchDeviceEvent can receive its
        // results; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Camera and scan frame are started on every onStart and released in onStop, so they
        // follow visibility rather than creation.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mQRCodeView.startSpot();

    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
        // Empties the shared device list that the UDP search fills and onSearchDeviceEvent copies
        // from.
        MDApplication.clearDevicesList();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void
    initData() {
        mQRCodeView.setDelegate(this);
        deviceInfo = MDApplication.getDevicesEntity();
        avUser = AVUser.getCurrentUser();
        if (deviceInfo == null) {
            // Created only in this branch, which is the only case in which the scan handler loops
            // over it.
            devicesEntities = new ArrayList<>();
            UDPSearchDevices.reqDevices(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchDeviceEvent(SearchDeviceEvent searchDeviceEvent) {
        int flag = searchDeviceEvent.flag;
        if (flag == 1) {
            // A flag of 1 appends the whole current MDApplication.devicesLists, so each such event
            // appends the full list again.
            devicesEntities.addAll(MDApplication.devicesLists);
        } else if (flag == -1) {
            // A flag of -1 only shows a toast; any other flag value is ignored.
            KTools.showToastorShort(this, KTools.getStr8Res(this,R.string.get_device_error2));
        }
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        Log.i("TWCode= " + result);
        // Spotting is stopped so the same code is not reported again while a dialog is open;
        // tipAlert and the dialog buttons restart it.
        vibrate();
        mQRCodeView.stopSpot();
        
        // The share flow needs both a logged-in user and the fixed prefix; anything else goes to
        // the generic dialog below.
        if (avUser != null && result.startsWith("http://t.cn/R9mzqoe?")) {
            // The text after the prefix is the ciphertext handed to aesDecrypt.
            String content = result.substring("http://t.cn/R9mzqoe?".length());
            try {
                String decrypt = ChallegeUtils.aesDecrypt(content);
                Log.i("decrypt= " + decrypt);
                // More than 30 characters are required: a 24-character object id followed by at
                // least 7 timestamp characters, for example 24 + 13 = 37.
                if (decrypt == null || decrypt.length() <= 30) {
                    
                    tipAlert(KTools.getStr8Res2(this,R.string.incorrect_data_decode,decrypt));
                    return;
                }
                // The first 24 characters are the device object id; the rest is the timestamp.
                final String devObjID = decrypt.substring(0, 24);
                // Without a current device, the id is checked only against own devices the UDP
                // search has already reported into devicesEntities. With a current device, only
                // that device is compared (unless it is shared with this user).
                if (deviceInfo == null) {
                    for (DevicesEntity deviceEntity : devicesEntities) {
                        if (!deviceEntity.isShareDevice && devObjID.equals(deviceEntity.objectId)) {
                            tipAlert(KTools.getStr8Res(this,R.string.not_add_mime_device));
                            return;
                        }
                    }
                } else {
                    if (!deviceInfo.isShareDevice && devObjID.equals(deviceInfo.objectId)) {
                        tipAlert(KTools.getStr8Res(this,R.string.not_add_mime_device));
                        return;
                    }
                }
                final String strTime = decrypt.substring(24);
                // A non-numeric suffix throws NumberFormatException, which the catch below reports
                // as an undecodable code.
                long timeInSecond = Long.parseLong(strTime);
                long current = System.currentTimeMillis();
                // The stamp is compared with currentTimeMillis, so it is read as epoch
                // milliseconds and must lie in the past and be less than 1,800,000 ms (30 minutes)
                // old; with current 1,000,000,000,000 and stamp 999,999,000,000 the difference is
                // 1,000,000 and the code is accepted.
                if (timeInSecond < current && current - timeInSecond < 1800000) {

                    Log.i("devObjID：" + devObjID + "strTime：" + strTime);
                    KTools.showProgressDialog(this, KTools.getStr8Res(this, R.string.adding_share_dev), true);
                    // Counts every share row that already exists for this device, whatever its
                    // user or status.
                    AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
                    query.whereEqualTo("DeviceObjID", devObjID);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            KTools.dismissProgress();
                            if (e == null) {
                                // Fewer than 5 rows lets the request proceed, so 4 existing rows
                                // pass; at 5 or more, the limit message is shown with 5 as its
                                // argument.
                                if (list.size() < 5) {
                                    addShareDevOper(devObjID);
                                } else {
                                    tipAlert(KTools.getStr8Res2(TwocodeScanActivity.this, R.string.share_max_limit_tip, 5));

                                }
                            } else {
                                e.printStackTrace();
                                // Any query failure is reported as the device not existing, with
                                // the id filled in.
                                tipAlert(KTools.getStr8Res2(TwocodeScanActivity.this, R.string.share_dev_not_exist, devObjID));
                            }
                        }
                    });
                } else
                    tipAlert(KTools.getStr8Res(this, R.string.dev_share_qrcode_expired));

            } catch (Exception e) {
                e.printStackTrace();
                tipAlert(KTools.getStr8Res(this, R.string.not_decode_qrcode));
            }
        } else {

            // Generic path: shows the raw text, and its copy button puts the text on the clipboard
            // and resumes scanning.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(KTools.getStr8Res(this,R.string.prompt_text))
                    .setMessage(result)
                    .setPositiveButton(KTools.getStr8Res(this,R.string.copy_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mQRCodeView.startSpot();
                            ClipboardUtil.copyToClipboard(TwocodeScanActivity.this, result);
                            KTools.showToastorShort(TwocodeScanActivity.this,KTools.getStr8Res(TwocodeScanActivity.this,R.string.copy_ok_text));
                        }
                    });
            // Only strings that match WEB_URL get the open button, which starts WebViewActivity
            // with the text in the IETM extra; this button does not restart spotting.
            if (Patterns.WEB_URL.matcher(result).matches()) {
                builder.setNeutralButton(KTools.getStr8Res(this,R.string.open_www_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TwocodeScanActivity.this, WebViewActivity.class);
                        intent.putExtra("TITLE", "WebView");
                        intent.putExtra("IETM", result);
                        startActivity(intent);
                    }
                });
            }
            // Cancel resumes spotting, and setCancelable(false) forces one of the buttons, so back
            // cannot close the dialog and leave scanning stopped.
            builder.setNegativeButton(KTools.getStr8Res(this,R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mQRCodeView.startSpot();
                }
            }).setCancelable(false).create().show();
        }
    }

    /**
     * Looks up this user's existing share row for the device with an AND of two queries, then acts
     * on its applyStatus; with no row, it saves a new one.
     */
    private void
    addShareDevOper(final String devObjID) {
        //查询用户和设备是否已经存在邀请关系
        AVQuery<AVObject> query1 = new AVQuery<>("ShareDevces");
        // avUser is non-null here because onScanQRCodeSuccess only reaches this path with a user.
        query1.whereEqualTo("UserObjectId", avUser.getObjectId());
        AVQuery<AVObject> query2 = new AVQuery<>("ShareDevces");
        query2.whereEqualTo("DeviceObjID", devObjID);
        AVQuery<AVObject> andQuery = AVQuery.and(Arrays.asList(query1, query2));
        andQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects != null && !avObjects.isEmpty()) {
                        // Only the first matching row is examined, even if several exist.
                        AVObject avObject = avObjects.get(0);
                        int applyStatus = avObject.getInt("applyStatus");
                        // Statuses 2, 0 and 1 only show their messages through tipAlert; any value
                        // outside 0 to 3 shows nothing and leaves spotting stopped.
                        if (applyStatus == 2) {
                            tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.alreay_add_blacklist));
                        } else if (applyStatus == 0) {
                            tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.already_exist_shared));

                        } else if (applyStatus == 1) {
                            tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.applyed_wait_text));

                        } else if (applyStatus == 3) {
                            // Status 3 is reset to 1 with a fresh applyTime; only after the save
                            // succeeds is the owner pushed and the finishing dialog shown.
                            avObject.put("applyStatus", 1);
                            avObject.put("applyTime", new Date());
                            avObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {

                                        sendPushMsg(devObjID);
                                        KTools.showDialog2(TwocodeScanActivity.this,
                                                KTools.getStr8Res(TwocodeScanActivity.this,R.string.apply_suc_wait_by_text),
                                                new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming the success dialog closes the scanner
                                                // instead of resuming spotting.
                                                finish();
                                            }
                                        });
                                    } else {
                                        e.printStackTrace();
                                        tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.apply_add_error));

                                    }
                                }
                            });
                        }
                    } else {
                        // No row yet: ShareDeviceEntity builds a new record from the user id,
                        // device id and username, and the same push-and-finish sequence follows a
                        // successful save.
                        ShareDeviceEntity shareDeviceEntity =
                                new ShareDeviceEntity(avUser.getObjectId(), devObjID, avUser.getUsername());
                        AVObject sAvObject = shareDeviceEntity.getSAvObject();
                        sAvObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    //通知设备拥有者
                                    sendPushMsg(devObjID);
                                    KTools.showDialog2(TwocodeScanActivity.this,
                                            KTools.getStr8Res(TwocodeScanActivity.this,R.string.apply_suc_wait_by_text),
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });

                                } else {
                                    e.printStackTrace();
                                    tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.apply_add_error));
                                }

                            }
                        });
                    }
                } else {
                    e.printStackTrace();
                    // The lookup failed, so no row is created or changed.
                    tipAlert(KTools.getStr8Res(TwocodeScanActivity.this, R.string.get_authori_faile));
                }
            }
        });

    }

    /**
     * Chains three background steps: the device row gives the owner's user id, the user record
     * gives its pushinstallationId, and a push targeted at that installation is sent; any failure
     * only logs or returns.
     */
    private void sendPushMsg(final String devObjID) {
        //根据设备id获取人id
        AVQuery<AVObject> query = new AVQuery<>("DevicesTable");
        query.getInBackground(devObjID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    String userID = avObject.getString("UserObjectId");
                    // An empty or missing owner id ends the chain without any push.
                    if (!TextUtils.isEmpty(userID)) {
                        AVQuery<AVObject> query1 = new AVQuery<>("_User");
                        query1.getInBackground(userID, new GetCallback<AVObject>() {
                            @Override
                            public void done(AVObject avObject, AVException e) {
                                if (e != null || avObject == null) {
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                // The push query matches installations whose installationId equals
                                // the value stored on the owner's user record.
                                final String pushId = avObject.getString("pushinstallationId");
                                try {
                                    AVPush push = new AVPush();
                                    AVQuery<AVInstallation> query = AVInstallation.getQuery();
                                    query.whereEqualTo("installationId", pushId);
                                    push.setQuery(query);
                                    JSONObject object = new JSONObject();
                                    // Payload fields action, devId and msgType 201 are read by the
                                    // receiving side of the push.
                                    object.put("action", "com.pushmagicdisc.action");
                                    object.put("devId", devObjID);
                                    object.put("msgType", 201);
                                    push.setData(object);
                                    // Restricts delivery to Android installations.
                                    push.setPushToAndroid(true);
                                    push.sendInBackground(new SendCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                Log.i("发送推送成功，" + pushId);
                                            } else {
                                                Log.i("发送推送失败，" + e.getMessage());
                                            }
                                        }
                                    });

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        });
                    }


                } else {
                    Log.i("获取设备记录失败，" + e.getMessage());
                }
            }
        });
    }

    /**
     * Single-button alert used for every share-flow error and notice; its button restarts spotting
     * after the user acknowledges the message.
     */
    private void tipAlert(String msg) {
        KTools.showDialog2(this,msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mQRCodeView.startSpot();
            }
        });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("打开相机出错");
        // Shows a dialog only; spotting and the camera are not retried.
        KTools.showDialog(this,KTools.getStr8Res(this,R.string.open_camera_error));
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms on each decoded code, including codes decoded from gallery images.
        vibrator.vibrate(200);

    }

    @OnClick({R.id.wIFISettingsActivity_back, R.id.open_flashlight,R.id.choose_qrcde_from_gallery})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wIFISettingsActivity_back:
                finish();
                break;
            case R.id.open_flashlight:
                TextView textView = (TextView) view;
                String openStr = textView.getText().toString();
                // The flashlight state is read from the button's own label: the open_flash text
                // means the light is off, and each tap swaps the label.
                if (KTools.getStr8Res(this,R.string.open_flash).equals(openStr)) {
                    mQRCodeView.openFlashlight();
                    textView.setText(KTools.getStr8Res(this,R.string.close_flash_text));
                } else {
                    mQRCodeView.closeFlashlight();
                    textView.setText(KTools.getStr8Res(this,R.string.open_flash));
                }

                break;
            case R.id.choose_qrcde_from_gallery:
                pickPicture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan frame is redrawn after any returned activity, including cancelled picks and
        // other request codes.
        mQRCodeView.showScanRect();
        if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY && resultCode == RESULT_OK) {
            // A RESULT_OK return is assumed to carry the image URI in data.
            final Uri selectedImage =data.getData();
            KTools.showProgressDialog(this,KTools.getStr8Res(this,R.string.parsing_text));
            // Loading and decoding the bitmap runs on the LiteGoTool executor, off the main
            // thread; the outcome is posted back with runOnUiThread because it touches dialogs and
            // views.
            LiteGoTool.cachedExecute(new Runnable() {

                @Override
                public void run() {
                    try {
                                final String qrcode=
                                        QRCodeDecoder.syncDecodeQRCode(MediaStore.Images.Media.getBitmap
                                                (TwocodeScanActivity.this.getContentResolver(), selectedImage));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dismissProgress();
                                // An empty decode result means no QR code was found in the image.
                                if (TextUtils.isEmpty(qrcode)) {
                                KTools.showToastorShort(TwocodeScanActivity.this,KTools.getStr8Res(TwocodeScanActivity.this,R.string.not_read_qrcod));
                                } else {
                                    // Gallery results go through the same handler as camera scans:
                                    // vibration, stopped spotting, and the share or generic path.
                                    onScanQRCodeSuccess(qrcode);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dismissProgress();
                                // Covers failures both in loading the bitmap and in decoding it.
                                KTools.showToastorShort(TwocodeScanActivity.this,KTools.getStr8Res(TwocodeScanActivity.this,R.string.parse_qrcode_exception));
                            }
                        });
                    }
                }
            });
        }
    }
    private void pickPicture() {

        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        //得到所有可以打开图片的程序
        final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(photoPickerIntent, 0);
        View view = LayoutInflater.from(this).inflate(R.layout.open_local_file_alert_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_open_file);
        listView.setAdapter(new LocalOpenFileAlertAdapter(this, resolveInfos));
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        //点击事件得到选择的某个图片打开程序，再掉用打开图片的api
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The list position indexes resolveInfos directly, which relies on the adapter
                // showing entries in the same order.
                ResolveInfo resolveInfo = resolveInfos.get(position);
                //获取该应用的包名
                String packageName = resolveInfo.activityInfo.packageName;
                //获取该应用中的Activity名
                String activityName = resolveInfo.activityInfo.name;
                //设置ComponentName参数1:packageName参数2:Activity路径
                ComponentName cn = new ComponentName(packageName, activityName);
                // A fresh intent copies the picker's action and type and adds the explicit
                // component, so no system chooser appears.
                Intent intent = new Intent(photoPickerIntent.getAction());
                //赋值ComponentName
                intent.setComponent(cn);
                intent.setType(photoPickerIntent.getType());
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
            }
        });
        dialog.show();
    }
}
