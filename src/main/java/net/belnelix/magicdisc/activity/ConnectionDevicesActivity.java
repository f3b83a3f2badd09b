/*
 * Shows the client devices connected to the current device, using a ResConnDevicesEntity from the
 * launching intent when one is present and otherwise asking the device over TCP with REQ_TYPE 11.
 * The TCP listener never touches views; it turns each reply into DevicePartinfoEvent posts on
 * EventBus. onMessageEvent then handles those posts on the main thread: flag 3 builds the list,
 * 239 reports empty content and 136 dismisses the progress indicator. The activity registers with
 * EventBus in onCreate before init and unregisters in onDestroy, which brackets the window in
 * which replies can arrive. Tapping a row shows that client's IP in a toast.
 */
package net.belnelix.magicdisc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResConnDevicesEntity;
import net.belnelix.magicdisc.evententity.DevicePartinfoEvent;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionDevicesActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @BindView(R.id.connectionDevicesActivity_back)
    TextView connectionDevicesActivityBack;
    @BindView(R.id.connectionDevicesActivity_ListView)
    ListView devicesActivityListView;
    /**
     * Set either from the intent extra or from a flag-3 event; initListView dereferences it, so it
     * must be non-null whenever that method runs.
     */
    private ResConnDevicesEntity devicesEntity;
    /**
     * The list handed to the adapter, unless it is null; onItemClick indexes it by the tapped row
     * position.
     */
    private List<ResConnDevicesEntity.CLIENTSLISTSBean> clients_lists;
    private CommonAdapter commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_devices_layout);
        ButterKnife.bind(this);
        // Registration must come before init, because reqDevices posts its result events through
        // EventBus and posts made before registration would not reach this activity.
        EventBus.getDefault().register(this);
        init();

    }


    private void init() {
        // The extra key must match the name the launching code used; an absent extra gives null
        // and falls back to a network request.
        devicesEntity = (ResConnDevicesEntity) getIntent().getSerializableExtra("devicesEntity");
        if (devicesEntity != null) {
            initListView();
        } else {
            reqDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events that arrive after destruction from reaching this activity's
        // views.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DevicePartinfoEvent deviceEvent) {
        // Flag 136 arrives after each TCP reply, 3 carries the parsed entity in obj, and 239 means
        // the reply body was empty; any other flag is ignored.
        switch (deviceEvent.flag) {
            case 136:
                KTools.dissmissFlowerPregress();
                break;
            case 3:
                // The cast relies on flag-3 events carrying a ResConnDevicesEntity, as reqDevices
                // posts them.
                devicesEntity = (ResConnDevicesEntity) deviceEvent.obj;
                initListView();
                break;
            case 239:
                Log.i("请求接口，返回Json content==null");
                KTools.showDialog(this, KTools.getStr8Res(ConnectionDevicesActivity.this, R.string.request_interface_return_null));
                break;
        }
    }


    //请求在线设备
    private void reqDevices() {
        KTools.showFlowerProgress(this);
        final DevicesEntity deviceInfo = MDApplication.getDevicesEntity();
        // Fixed JSON body; REQ_TYPE 11 is the request whose reply is parsed as a connected-client
        // list below.
        String reqJson = "{\"REQ_TYPE\":11}";
        CommonTcpReqPackage reqTCPPack = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);
        CommonJsonTCPTool.request(deviceInfo, reqTCPPack, new CommonJsonTCPTool.TCPRequestListener() {

            @Override
            public void response(Object resObj) {
                // A null reply skips parsing but still falls through to the flag-136 post, so the
                // progress indicator is dismissed.
                if (resObj != null) {
                    CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                    switch (ctcprp.type) {
                        // Only packet type 0x301 is parsed; other types post nothing except the
                        // flag-136 event.
                        case 0x0000301:
                            // Decodes the bytes returned by KTools.copyOfRange for the packet's
                            // length field, using the platform default charset.
                            String content = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                            if (!TextUtils.isEmpty(content)) {
                                ResConnDevicesEntity entity = JSON.parseObject(content, ResConnDevicesEntity.class);
                                // Posted before the flag-136 event, so the list is built ahead of
                                // the progress dismissal.
                                DevicePartinfoEvent event = new DevicePartinfoEvent(3);
                                event.obj = entity;
                                EventBus.getDefault().post(event);
                            } else {
                                EventBus.getDefault().post(new DevicePartinfoEvent(239));
                            }
                            break;

                    }
                }
                // Posted unconditionally for each reply, whatever its type or content.
                EventBus.getDefault().post(new DevicePartinfoEvent(136));
            }
        });
    }

    //列表显示在线设备
    private void initListView() {
        // May be null if the JSON has no client list. The adapter then receives an empty list,
        // while the empty check below still receives the null value.
        clients_lists = devicesEntity.getCLIENTS_LISTS();
        // A null client list is replaced by a fresh empty list for the adapter; convert fills each
        // row's name, MAC and IP through formatted string resources.
        commonAdapter = new CommonAdapter<ResConnDevicesEntity.CLIENTSLISTSBean>(ConnectionDevicesActivity.this, R.layout.connectiondevicesactivity_list_item, clients_lists != null ? clients_lists : new ArrayList<ResConnDevicesEntity.CLIENTSLISTSBean>()) {
            @Override
            protected void convert(ViewHolder viewHolder, ResConnDevicesEntity.CLIENTSLISTSBean item, int position) {
                viewHolder.setText(R.id.connectionDevicesActivity_list_item_name, KTools.getStr8Res2(ConnectionDevicesActivity.this, R.string.zhu_ji_ming, item.getHOST_NAME()));
                viewHolder.setText(R.id.connectionDevicesActivity_list_item_mac, KTools.getStr8Res2(ConnectionDevicesActivity.this, R.string.zhu_ji_mac, item.getMAC()));
                viewHolder.setText(R.id.connectionDevicesActivity_list_item_ip, KTools.getStr8Res2(ConnectionDevicesActivity.this, R.string.zhu_ji_ip, item.getIP()));
            }
        };
        devicesActivityListView.setAdapter(commonAdapter);
        // Without this listener, row taps would not reach onItemClick.
        devicesActivityListView.setOnItemClickListener(this);
        if (clients_lists != null && clients_lists.isEmpty()) {
            KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.no_link_md_device));
        }
    }

    @OnClick(R.id.connectionDevicesActivity_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into clients_lists, the same list given to
        // the adapter when it was non-null.
        KTools.showToastorLong(this, clients_lists.get(position).getIP());
    }
}
