/*
 * Shows the signed-in cloud user's account page: portrait, name and a masked phone number, with
 * entries to edit the profile, manage or bind devices, bind an SSO account, switch device or log
 * out. On creation it fills the user views first. It then reads the application's current device
 * to decide which device entries to show. When isPeergine is false, it also sends a TCP query
 * whose reply can hide the bind entry. onViewClicked routes every tap, and onActivityResult
 * refreshes the page when the edit or bind screens return OK.
 */
package net.belnelix.magicdisc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.litesuits.android.log.Log;

import java.util.ArrayList;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResBindingInfoEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LeanCloudTool;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

/**
 *  我的中心账户界面。
 */
public class MyAccountActivity extends BaseActivity {

    @BindView(R.id.tv_go_back)
    TextView tvGoBack;
    @BindView(R.id.iv_user_protrait)
    ImageView ivUserProtrait;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_phone_number)
    TextView tvUserPhoneNumber;
    @BindView(R.id.tv_alter_userinfo)
    TextView tvAlterUserinfo;
    @BindView(R.id.tv_my_devices)
    TextView tvMyDevices;
    @BindView(R.id.tv_bind_devices)
    TextView tvBindDevices;
    @BindView(R.id.tv_bind_sso)
    TextView tvBindSso;
    @BindView(R.id.btn_switch_device)
    Button btnSwitchDevice;
    @BindView(R.id.btn_exit_account)
    Button btnExitAccount;
    /**
     * Device taken from MDApplication; null means no device is selected, and then every device
     * entry is hidden. Its binder_stat is set to 1 here once a binding is known, either from the
     * query reply or from the bind screen.
     */
    private DevicesEntity deviceInfo;
    /**
     * Object id of the current user, filled by setNewPhoto and sent in the binding query, so
     * setNewPhoto has to run before bindinGo.
     */
    private String userObjectId;
    /**
     * Portrait URL of the current user; when it is empty or null, tapping the portrait shows a
     * dialog instead of the picture viewer.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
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
     * User views are filled first because bindinGo reads userObjectId, which only setNewPhoto
     * assigns.
     */
    private void initData() {
        setNewPhoto();

        deviceInfo = MDApplication.getDevicesEntity();
        if (null == deviceInfo) {
            btnSwitchDevice.setVisibility(View.GONE);
            tvBindDevices.setVisibility(View.GONE);
            tvMyDevices.setVisibility(View.GONE);
        } else {
            // The bind entry stays visible only for a device with binder_stat 0 and isPeergine
            // false, and even then it can still be hidden later by the query reply or a bind
            // result.
            if (deviceInfo.binder_stat != 0 || deviceInfo.isPeergine) {
                tvBindDevices.setVisibility(View.GONE);
            }

            if (!deviceInfo.isPeergine) {
                //只有通讯的时候才查询绑定是否有变更。
                bindinGo();
            }
        }
    }

    @OnClick({R.id.tv_go_back, R.id.iv_user_protrait, R.id.tv_user_phone_number, R.id.tv_alter_userinfo,
            R.id.tv_my_devices, R.id.tv_bind_devices, R.id.tv_bind_sso,
            R.id.btn_switch_device, R.id.btn_exit_account})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_go_back:
                finish();
                break;
            case R.id.iv_user_protrait:
                // The single URL is wrapped in a list under the key "imgs" because
                // ShowPictureActivity is given a list of images.
                if (TextUtils.isEmpty(url)) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.no_set_avatar));
                } else {
                    Intent intent = new Intent(this, ShowPictureActivity.class);
                    ArrayList<String> lastImgs = new ArrayList<>();
                    lastImgs.add(url);
                    intent.putExtra("imgs", lastImgs);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_phone_number:
                // The tag holds the full number only when setNewPhoto found one longer than six
                // characters; without it the tap does nothing.
                if (null == tvUserPhoneNumber.getTag()) {
                    return;
                }
                String phone = (String) tvUserPhoneNumber.getTag();
                String text = tvUserPhoneNumber.getText().toString();
                // Toggles between the full and masked number. For example, with tag "13812345678",
                // a label showing exactly that text is masked using "138" and "5678", and any
                // other label text is replaced by the full number.
                if (text.equals(phone)) { //要隐藏
                    String phoneHint = KTools.getStr8Res2(this, R.string.hide_phone_number_show, phone.substring(0, 3), phone.substring(phone.length() - 4));
                    tvUserPhoneNumber.setText(phoneHint);
                } else {
                    tvUserPhoneNumber.setText(phone);
                }
                break;
            case R.id.tv_alter_userinfo:
                // Request code 198 is matched in onActivityResult to reload the portrait and name
                // after the edit screen returns OK.
                startActivityForResult(new Intent(this, MyInfoEditActivity.class), 198);
                break;
            case R.id.tv_my_devices:
                startActivity(new Intent(this, MyBindDevicesActivity.class));
                break;
            case R.id.tv_bind_devices:
                // Request code 199 is matched in onActivityResult to hide the bind entry on
                // success; the value 273 is passed under the key "fromActicity".
                Intent intent = new Intent(this, BindingDeviceActivity.class);
                intent.putExtra("fromActicity", 273);
                startActivityForResult(intent, 199);
                break;
            case R.id.tv_bind_sso:
                startActivity(new Intent(this, BindSSOAccountActivity.class));
                break;
            case R.id.btn_switch_device:
                // Runs only after the user confirms: it stops the tunnel, asks AppManager to
                // finish activities, then opens the device search screen.
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_switch_device), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PGTunnelStartTool.tunnelStop();
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(MyAccountActivity.this, SearchDevicesActivity.class));
                    }
                });
                break;
            case R.id.btn_exit_account:
                // After confirmation, the cloud session is logged out before the tunnel is stopped
                // and the app returns to the splash screen.
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_quit_login_user), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AVUser.logOut();
                        PGTunnelStartTool.tunnelStop();
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(MyAccountActivity.this, SplashActivity.class);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful bind has the same effect as a nonzero BINDER_STAT in the query reply:
        // binder_stat becomes 1 and the bind entry is hidden.
        if (199 == requestCode && Activity.RESULT_OK == resultCode) {
            deviceInfo.binder_stat = 1;
            tvBindDevices.setVisibility(View.GONE);
        }else if (198 == requestCode && Activity.RESULT_OK == resultCode) {
            //刷新图片。
            setNewPhoto();
        }
    }

    /**
     * With no current user it returns early, which leaves userObjectId and url unchanged and the
     * name and phone views untouched.
     */
    private void setNewPhoto() {
        AVUser currentUser = AVUser.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        userObjectId = currentUser.getObjectId();
        url = LeanCloudTool.getUserPortrait(this, currentUser);
        GlideTool.showRoundPortrait(this, url, ivUserProtrait, R.drawable.icon_portrait_zhanghao);
        tvUserName.setText(currentUser.getUsername());
        String phone = currentUser.getMobilePhoneNumber();
        // Requiring more than six characters keeps both substrings in range, so the first three
        // and the last four characters never overlap. The full number is kept in the tag for the
        // tap-to-reveal toggle.
        if (!TextUtils.isEmpty(phone) && phone.length() > 6) {
            tvUserPhoneNumber.setTag(phone);
            String phoneHint = KTools.getStr8Res2(this, R.string.hide_phone_number_show, phone.substring(0, 3), phone.substring(phone.length() - 4));
            tvUserPhoneNumber.setText(phoneHint);
        }
    }

    private void bindinGo() {
        // Builds the JSON by concatenation. With id "abc" the body is
        // {"REQ_TYPE":25,"OBJECT_ID":"abc"}, and a null id is written as the text null.
        String body = "{\"REQ_TYPE\":" + 25 + ",\"OBJECT_ID\":\"" + userObjectId + "\"}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, body);
        CommonJsonTCPTool.request2(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object responseObj) {
                // A null response is ignored, and responses of any other type are only logged.
                if (null != responseObj) {
                    CommonTCPResPackage response = (CommonTCPResPackage) responseObj;
                    if (response.type == 0x00000301) {
                        // The content bytes, limited by response.length, are decoded with the
                        // platform default charset and then parsed as JSON into the binding
                        // entity.
                        String info = new String(KTools.copyOfRange(response.content, response.length));
                        ResBindingInfoEntity entity = JSON.parseObject(info, ResBindingInfoEntity.class);
                        // A nonzero BINDER_STAT marks the device as bound. The view change is
                        // posted through runOnUiThread, so it happens on the UI thread whichever
                        // thread delivers the response.
                        if (entity.getBINDER_STAT() != 0) {
                            MyAccountActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceInfo.binder_stat = 1;
                                    tvBindDevices.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        Log.i("type != 0x00000301");
                    }
                }
            }
        });
    }
}
