/*
 * Shows a device's network settings: on creation it takes the current device from MDApplication,
 * sends a TCP request with the JSON body {"REQ_TYPE":13} through CommonJsonTCPTool, and shows a
 * progress indicator until a reply comes. The reply is handled on the UI thread. There the
 * response type is checked, the body is parsed as JSON into ResNetworkEntity, and the bound text
 * views are filled with the WAN mode, addresses, MAC and online state. A wrong type or an empty
 * body shows an error dialog instead. The views must be bound before the request goes out, because
 * the reply writes into them.
 */
package net.belnelix.magicdisc.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import net.belnelix.magicdisc.entity.ResNetworkEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;

//网络信息
public class NetworkInformationActivity extends BaseActivity {
    @BindView(R.id.networkInformationActivity_back)
    TextView networkInformationActivityBack;
    @BindView(R.id.networkInformationActivity_connection)
    TextView networkInformationActivityConnection;
    @BindView(R.id.networkInformationActivity_repeat)
    TextView networkInformationActivityRepeat;
    @BindView(R.id.networkInformationActivity_ip)
    TextView networkInformationActivityIp;
    @BindView(R.id.networkInformationActivity_mask)
    TextView networkInformationActivityMask;
    @BindView(R.id.networkInformationActivity_gateway)
    TextView networkInformationActivityGateway;
    @BindView(R.id.networkInformationActivity_dns1)
    TextView networkInformationActivityDns1;
    @BindView(R.id.networkInformationActivity_dns2)
    TextView networkInformationActivityDns2;
    @BindView(R.id.networkInformationActivity_mac)
    TextView networkInformationActivityMac;

    /**
     * Device the request targets; read once in initData and passed both when building the request
     * package and when sending it.
     */
    private DevicesEntity deviceInfo;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_information);
        // Must follow setContentView so the ids resolve, and precede initData so the fields are
        // non-null when the reply fills them.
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
        getNetInfo();
    }


    /**
     * Bound to the back view; only closes the activity.
     */
    @OnClick(R.id.networkInformationActivity_back)
    public void onViewClicked() {
        finish();
    }

    //获取网络信息
    public void getNetInfo() {
        // Shown before sending and dismissed first thing in the UI-thread callback, so every reply
        // path clears it.
        KTools.showFlowerProgress(NetworkInformationActivity.this);
        CommonTcpReqPackage commonTcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":13}");
        CommonJsonTCPTool.request(deviceInfo, commonTcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object resObj) {
                // The reply updates views, which Android allows only on the main thread, hence the
                // hop through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        // A null reply only dismisses the progress indicator; fields keep their
                        // layout text and no dialog appears.
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Only type 0x00000301 is treated as carrying the network JSON; any
                            // other type is logged and reported with the request_type_no_301
                            // dialog.
                            if (ctcprp.type == 0x00000301) {
                                // Body bytes are taken from content using the packet's length
                                // field, then decoded with the platform default charset, as new
                                // String(byte[]) does.
                                String str = new String(KTools.copyOfRange(ctcprp.content,ctcprp.length));
                                if (!TextUtils.isEmpty(str)) {
                                    // fastjson maps the JSON keys onto ResNetworkEntity, which
                                    // supplies WAN_TYPE, IP, MASK, GATEWAY, DNS1, DNS2, MAC and
                                    // ONLINE below.
                                    ResNetworkEntity resNetworkEntity = JSON.parseObject(str, ResNetworkEntity
                                            .class);
                                    //网络类型
                                    String networkType = KTools.getStr8Res(NetworkInformationActivity.this, R.string
                                            .unknown_text);
                                    switch (resNetworkEntity.getWAN_TYPE()) {//WAN口模式
                                        case 1://静态模式
                                            networkType = KTools.getStr8Res(NetworkInformationActivity.this,
                                                    R.string.static_ip_text);
                                            break;
                                        case 2://拨号
                                            networkType = KTools.getStr8Res(NetworkInformationActivity.this, R.string
                                                    .ppoe_text);
                                            break;
                                        case 0://DHCP
                                            networkType = KTools.getStr8Res(NetworkInformationActivity.this, R.string
                                                    .dhcp_text);
                                            break;
                                        case 3://无线中继
                                            networkType = KTools.getStr8Res(NetworkInformationActivity.this,
                                                    R.string.wireless_relay_text);
                                            break;
                                    }
                                    // The view bound to networkInformationActivity_repeat receives
                                    // the WAN mode text.
                                    networkInformationActivityRepeat.setText(networkType);
                                    // Address values are shown exactly as received, with no
                                    // formatting or validation.
                                    networkInformationActivityIp.setText(resNetworkEntity.getIP());
                                    networkInformationActivityMask.setText(resNetworkEntity.getMASK());
                                    networkInformationActivityGateway.setText(resNetworkEntity.getGATEWAY());
                                    networkInformationActivityDns1.setText(resNetworkEntity.getDNS1());
                                    networkInformationActivityDns2.setText(resNetworkEntity.getDNS2());
                                    networkInformationActivityMac.setText(resNetworkEntity.getMAC());
                                    // ONLINE 0 maps to net_conn_text, 1 to connected_text, and any
                                    // other value, such as 2 or -1, to unknown_text.
                                    if (resNetworkEntity.getONLINE() == 0) {//未连接
                                        networkInformationActivityConnection.setText(KTools.getStr8Res
                                                (NetworkInformationActivity.this, R.string.net_conn_text));
                                    } else if (resNetworkEntity.getONLINE() == 1) {//已连接
                                        networkInformationActivityConnection.setText(KTools.getStr8Res
                                                (NetworkInformationActivity.this, R.string.connected_text));
                                    } else {
                                        networkInformationActivityConnection.setText(KTools.getStr8Res
                                                (NetworkInformationActivity.this, R.string.unknown_text));
                                    }
                                } else {
                                    // Reached when the decoded body is empty, for example when
                                    // length is 0.
                                    KTools.showDialog(NetworkInformationActivity.this, KTools.getStr8Res
                                            (NetworkInformationActivity.this, R.string
                                                    .request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(NetworkInformationActivity.this, KTools.getStr8Res
                                        (NetworkInformationActivity.this, R.string.request_type_no_301));
                            }
                        }

                    }
                });
            }
        });
    }
}
