/*
 * Shows a "more features" page for the device held by MDApplication: phone storage and Wi-Fi name,
 * the device's type, address and storage use, and a grid of feature entries that open other
 * activities. Each time the page becomes visible with a device present, it sends up to two TCP
 * requests through CommonJsonTCPTool.request2: REQ_TYPE 1 for partition info and REQ_TYPE 11 for
 * connected clients. Their callbacks parse the JSON reply and post a DevicePartinfoEvent whose
 * flag tells onMessageEvent, on the main thread, which view to update. The EventBus registration
 * made in onCreateView is undone in onDestroyView, and the grid is rebuilt by initData whenever
 * flag 6 arrives.
 */
package net.belnelix.magicdisc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Network;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import net.belnelix.magicdisc.BaseFragment;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.ConnectionDevicesActivity;
import net.belnelix.magicdisc.activity.DeviceSettingsActivity;
import net.belnelix.magicdisc.activity.DeviceStorageActivity;
import net.belnelix.magicdisc.activity.PhoneBackupActivity;
import net.belnelix.magicdisc.activity.QQThingsActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.SettingsActivity;
import net.belnelix.magicdisc.activity.ShareDeviceManageActivity;
import net.belnelix.magicdisc.activity.TwocodeScanActivity;
import net.belnelix.magicdisc.activity.WANSettingsActivity;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResConnDevicesEntity;
import net.belnelix.magicdisc.entity.ResDevicePartinfoEntity;
import net.belnelix.magicdisc.entity.SettingItemEntity;
import net.belnelix.magicdisc.evententity.DevicePartinfoEvent;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreOptionsFragment extends BaseFragment {

    @BindView(R.id.iv_title_settings)
    ImageView ivTitleSettings;
    Unbinder unbinder;
    @BindView(R.id.device_info_icon)
    ImageView deviceInfoIcon;
    @BindView(R.id.device_info_title)
    TextView deviceInfoTitle;
    @BindView(R.id.device_info_size)
    TextView deviceInfoSize;
    @BindView(R.id.device_info_ProgressBar)
    ProgressBar deviceInfoProgressBar;
    @BindView(R.id.info_WIFIName)
    TextView infoWIFIName;
    @BindView(R.id.info_deviceType)
    TextView infoDeviceType;
    @BindView(R.id.info_deviceAdrr)
    TextView infoDeviceAdrr;
    @BindView(R.id.info_deviceSize)
    TextView infoDeviceSize;
    @BindView(R.id.gv_set_icon)
    GridView gvSetIcon;
    @BindView(R.id.tv_title_text)
    TextView tvTitleText;
    @BindView(R.id.tv_go_back)
    TextView tvGoBack;
    /**
     * False until the first visible pass has sent its requests. While false, reqDevicePartInfo
     * shows the progress spinner and both requests pass true as the last argument of request2.
     */
    private boolean isInited;
    private List<SettingItemEntity> settingsItems;
    private CommonAdapter<SettingItemEntity> adapter;
    /**
     * Kept so setUserVisibleHint starts a new request only when the previous one is absent or
     * finished, not while it is still pending.
     */
    private Future<?> futureDevicePartInfo, futureDevices;
    /**
     * Latest connected-clients reply, set by onMessageEvent flag 2 and sent as an extra to
     * ConnectionDevicesActivity; it is null if the item is tapped before a reply arrives.
     */
    private ResConnDevicesEntity devicesEntity;
    /**
     * Latest partition reply, set by onMessageEvent flag 1 and sent as an extra to
     * DeviceStorageActivity; it is null until that reply arrives.
     */
    private ResDevicePartinfoEntity partinfoEntity;
    /**
     * Assigned only in onCreate. When null, the title settings icon is hidden, no grid is built
     * and setUserVisibleHint sends no requests.
     */
    private DevicesEntity deviceInfo;

    public static MoreOptionsFragment newInstance() {
        MoreOptionsFragment fragment = new MoreOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so the null check in onViewCreated and setUserVisibleHint sees the value
        // from fragment creation.
        deviceInfo = MDApplication.getDevicesEntity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pager_more_options, container, false);
        // Binding here is paired with unbinder.unbind() in onDestroyView, so a recreated view
        // binds again.
        unbinder = ButterKnife.bind(this, view);
        // Registered per view and unregistered in onDestroyView, so a view that is destroyed and
        // recreated does not register twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitleText.setText(KTools.getStr8Res(acontext, R.string.more_features));
        //设置默认显示
        infoDeviceType.setText(KTools.getStr8Res(acontext, R.string.device_type_text));
        infoDeviceAdrr.setText(KTools.getStr8Res(acontext, R.string.device_mac_text));
        // Phone capacity comes from getMemoryInfo on the internal storage path and is shown as
        // "used/total".
        infoDeviceSize.setText(KTools.getStr8Res2(acontext, R.string.phone_capacity_text,getMemoryInfo(StroagesTool.getInternalPath())));
        if (Network.isWifiConnected(getActivity())) {
            // Android reports the SSID wrapped in double quotes, so they are removed before
            // display.
            infoWIFIName.setText(KTools.getStr8Res2(acontext, R.string.wirless_name_text,
                    KTools.getConnWifiSSID(getActivity()).replace("\"", "")));
        } else {
            infoWIFIName.setText(KTools.getStr8Res(acontext, R.string.wirless_name_4g));
        }

        // With no device the method returns early, leaving the type and address labels at their
        // defaults and the grid empty.
        if (deviceInfo == null) {
            ivTitleSettings.setVisibility(View.INVISIBLE);
            return;
        }else {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called while the fragment is not yet attached, so nothing is
        // requested until an activity exists.
        if (getActivity() != null) {
            if (isVisibleToUser && deviceInfo != null) {
                //请求设备内存信息
                if (futureDevicePartInfo == null || futureDevicePartInfo.isDone()) {
                    reqDevicePartInfo();
                }
                //请求已接入设备信息
                if ((futureDevices == null || futureDevices.isDone()) && !deviceInfo.isShareDevice) {
                    reqDevices();
                }
                // Flips only after the first requests have been sent, so just those requests get
                // the spinner and the true flag.
                if (!isInited) {
                    isInited = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the host name back in the title on each resume, replacing the "more features" text
        // set in onViewCreated.
        if (tvTitleText != null && deviceInfo != null){
            tvTitleText.setText(deviceInfo.host_name);
        }
    }

    /**
     * Builds the grid entries in display order. For a non-shared device: device access, network,
     * device settings, phone backup, storage, then QQ for dev_pid 1 or 3, share when
     * MDApplication.isOkShared, and QR scan last. A shared device gets only backup, the optional
     * share item and QR scan. For example, a non-shared dev_pid 1 with sharing enabled yields 8
     * items.
     */
    private void initData() {
        // Reused on later calls so the adapter rebuilt below sees a fresh list without duplicate
        // entries.
        if (settingsItems == null) {
            settingsItems = new ArrayList<>();
        } else {
            settingsItems.clear();
        }

        if (!deviceInfo.isShareDevice) {
            settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.line_device), R.drawable.more_btn_deviceaccess));
            settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.net_setting), R.drawable.more_btn_wifi));
            settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.md_setting_text), R.drawable.more_btn_set));
        }
        settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.phone_backup), R.drawable.more_btn_albumbackup1));
        if (!deviceInfo.isShareDevice) {
            settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.device_storage), R.drawable.more_btn_storage));
        }

        tvTitleText.setText(deviceInfo.host_name);
        // dev_pid 1 and 3 share an icon but get different type and title strings; 2 is the
        // wireless card; any other value keeps the default texts.
        if (deviceInfo.dev_pid == 1 || deviceInfo.dev_pid == 3) {
            //MD1&MD2&MD3
            deviceInfoIcon.setImageResource(R.drawable.more_icon_modie);
            if (deviceInfo.dev_pid == 1){
                infoDeviceType.setText(KTools.getStr8Res(acontext, R.string.deivie_tpye_md1));
                deviceInfoTitle.setText(KTools.getStr8Res(acontext, R.string.md_1_text));
            }else {
                infoDeviceType.setText(KTools.getStr8Res(acontext, R.string.device_type_md2));
                deviceInfoTitle.setText(KTools.getStr8Res(acontext, R.string.md2_text));
            }

            if (!deviceInfo.isShareDevice) {
                settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.qq_physical_access), R.drawable.more_btn_qq));
            }
        } else if (deviceInfo.dev_pid == 2) {
            //无线卡
            deviceInfoIcon.setImageResource(R.drawable.more_icon_wuxianzhongzhuan);
            infoDeviceType.setText(KTools.getStr8Res(acontext, R.string.device_type_card));
            deviceInfoTitle.setText(KTools.getStr8Res(acontext, R.string.wirless_card));
        }
        if (MDApplication.isOkShared) {
            settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.device_share), R.drawable.more_btn_share));
        }
        settingsItems.add(new SettingItemEntity(KTools.getStr8Res(acontext, R.string.scan_qr_code), R.drawable.more_btn_code));
        // Colons are stripped from the MAC, so "AA:BB:CC:DD:EE:FF" is shown as "AABBCCDDEEFF".
        infoDeviceAdrr.setText(KTools.getStr8Res2(acontext, R.string.device_address_format, deviceInfo.dev_mac.replaceAll(":", "")));
        // A new adapter is created on every initData call, so flag 6 fully replaces the grid
        // contents.
        initGridView();
    }

    private void initGridView() {
        // Binds each item's icon, title and badge, and picks which border lines to draw from the
        // item's position.
        adapter = new CommonAdapter<SettingItemEntity>(getContext(), R.layout.item_grid_view_more_setting, settingsItems) {
            @Override
            protected void convert(ViewHolder holder, SettingItemEntity item, int position) {
                //设置线的样式
                View view_line_top = holder.getView(R.id.view_line_top);
                View view_line_right = holder.getView(R.id.view_line_right);
                View view_line_bottom = holder.getView(R.id.view_line_bottom);
                View view_line_left = holder.getView(R.id.view_line_left);

                // Positions 6 and up, the third row in a three-column grid, draw only a right line
                // and no bottom line.
                if (position > 5) {//最后一行
                    view_line_top.setVisibility(View.INVISIBLE);
                    view_line_right.setVisibility(View.VISIBLE);
                    view_line_bottom.setVisibility(View.INVISIBLE);
                    view_line_left.setVisibility(View.INVISIBLE);
                }else {
                    // For positions 0–5 the column decides the lines: columns 0 and 1 draw right
                    // and bottom, column 2 only bottom. Position 4 gives 4 % 3 = 1, so right and
                    // bottom; position 5 gives 2, so bottom only.
                    switch (position % 3) {
                        case 0:
                        case 1:
                            view_line_top.setVisibility(View.INVISIBLE);
                            view_line_right.setVisibility(View.VISIBLE);
                            view_line_bottom.setVisibility(View.VISIBLE);
                            view_line_left.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            view_line_top.setVisibility(View.INVISIBLE);
                            view_line_right.setVisibility(View.INVISIBLE);
                            view_line_bottom.setVisibility(View.VISIBLE);
                            view_line_left.setVisibility(View.INVISIBLE);
                            break;
                    }
                }

                holder.setImageResource(R.id.gridView_item_icon, item.rID);
                holder.setText(R.id.gridView_item_title, item.title);
                // The badge appears only for a positive count and is capped in text: 3 shows "3",
                // 12 shows "9+".
                if (item.msgNum > 0) {
                    holder.setVisible(R.id.rtv_msg_tip, true);
                    holder.setText(R.id.rtv_msg_tip, item.msgNum > 9 ? "9+" : String.valueOf(item.msgNum));
                }else {
                    holder.setVisible(R.id.rtv_msg_tip, false);
                }
            }
        };

        gvSetIcon.setAdapter(adapter);
        gvSetIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatching on the icon resource rather than the position keeps each tap
                // correct, because the list's order and length change with device type and
                // sharing.
                switch (settingsItems.get(position).rID) {
                    case R.drawable.more_btn_albumbackup1:
                        //手机备份
                        Intent intentP = new Intent(getActivity(), PhoneBackupActivity.class);
                        startActivity(intentP);
                        break;
                    case R.drawable.more_btn_deviceaccess:
                        //手机接入
                        Intent intent2 = new Intent(getActivity(), ConnectionDevicesActivity.class);
                        intent2.putExtra("devicesEntity", devicesEntity);
                        startActivity(intent2);
                        break;
                    case R.drawable.more_btn_storage:
                        //设备存储
                        Intent intent3 = new Intent(getActivity(), DeviceStorageActivity.class);
                        intent3.putExtra("partinfoEntity", partinfoEntity);
                        startActivity(intent3);
                        break;
                    case R.drawable.more_btn_wifi:
                        //网络设置
                        startActivity(new Intent(getActivity(), WANSettingsActivity.class));
                        break;
                    case R.drawable.more_btn_set:
                        // 设备设置
                        Intent intent = new Intent(getActivity(), DeviceSettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.more_btn_code:
                        // 二维码扫描
                        startActivity(new Intent(getActivity(), TwocodeScanActivity.class));
                        break;
                    case R.drawable.more_btn_qq:
                        // QQ物理访问
                        Intent intent4 = new Intent(getActivity(), QQThingsActivity.class);
                        startActivity(intent4);
                        break;
                    case R.drawable.more_btn_share:
                        // 设备共享
                        Intent intent6 = new Intent(getActivity(), ShareDeviceManageActivity.class);
                        // The share manager receives the device's objectId as "devId".
                        intent6.putExtra("devId", deviceInfo.objectId);
                        startActivity(intent6);
                        break;
                }
            }
        });
    }

    /**
     * 获取已接入
     */
    private void reqDevices() {
        // Asks the device for its connected clients with REQ_TYPE 11; the last request2 argument
        // is true only for the first visible pass.
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":11}");
        futureDevices = CommonJsonTCPTool.request2(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object object) {
                if (object != null) {
                    final CommonTCPResPackage resPackage = (CommonTCPResPackage) object;
                    // 0x00000301
                    if (resPackage.type == 769) {
                        // The payload is cut to resPackage.length bytes and decoded with the
                        // platform default charset.
                        String content = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                        if (!TextUtils.isEmpty(content)) {
                            ResConnDevicesEntity resConnDevicesEntity = JSON.parseObject(content, ResConnDevicesEntity.class);
                            // Flag 2 carries the parsed client list to onMessageEvent, which runs
                            // on the main thread; 239 marks an empty payload and 238 a null
                            // response.
                            DevicePartinfoEvent event = new DevicePartinfoEvent(2);
                            event.obj = resConnDevicesEntity;
                            EventBus.getDefault().post(event);
                        } else {
                            EventBus.getDefault().post(new DevicePartinfoEvent(239));
                        }
                    } else {
                        Log.i("" + "11 type != 0x00000301");
                    }
                } else {
                    Log.i("" + "响应发生异常！");
                    EventBus.getDefault().post(new DevicePartinfoEvent(238));
                }
            }
        }, !isInited);
    }

    /**
     * 请求设备内存信息
     */
    private void reqDevicePartInfo() {
        // The spinner is shown only before the first visit and is dismissed by onMessageEvent on
        // any event flag.
        if (!isInited) {
            KTools.showFlowerProgress(getActivity());
        }
        // Asks the device for partition and USB state with REQ_TYPE 1, with the same first-visit
        // flag as reqDevices.
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":1}");
        futureDevicePartInfo = CommonJsonTCPTool.request2(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object object) {
                if (object != null) {
                    final CommonTCPResPackage resPackage = (CommonTCPResPackage) object;
                    // 0x00000301
                    if (resPackage.type == 769) {
                        String content = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                        if (!TextUtils.isEmpty(content)) {
                            ResDevicePartinfoEntity devicePartinfoEntity = JSON.parseObject(content, ResDevicePartinfoEntity.class);
                            // RSP_CODE 0 means success and posts flag 1 with the entity; any other
                            // code posts 254.
                            if (devicePartinfoEntity.getRSP_CODE() == 0) {
                                DevicePartinfoEvent event = new DevicePartinfoEvent(1);
                                event.obj = devicePartinfoEntity;
                                EventBus.getDefault().post(event);
                            } else {
                                EventBus.getDefault().post(new DevicePartinfoEvent(254));
                            }
                        } else {
                            EventBus.getDefault().post(new DevicePartinfoEvent(239));
                        }
                    } else {
                        Log.i("" + "1 type != 0x00000301 " + resPackage.type);
                        // Unlike reqDevices, a wrong reply type here posts 238, so the spinner is
                        // still dismissed.
                        EventBus.getDefault().post(new DevicePartinfoEvent(238));
                    }
                } else {
                    Log.i("" + "响应发生异常！");
                    EventBus.getDefault().post(new DevicePartinfoEvent(238));
                }
            }
        }, !isInited);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the subscription here stops replies that arrive after the view is gone from
        // touching unbound views.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * MAIN thread mode delivers events posted from the TCP callbacks on the UI thread. Every
     * event, known flag or not, first dismisses the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DevicePartinfoEvent event) {
        KTools.dissmissFlowerPregress();
        switch (event.flag) {
            case 1://获取内存
                ResDevicePartinfoEntity resDevicePartinfoEntity = (ResDevicePartinfoEntity) event.obj;
                this.partinfoEntity = resDevicePartinfoEntity;
                // USB_STAT is saved to preferences; a value of 1 also shows the memory-limit
                // dialog.
                PreferencesTool.put("USB_STAT", resDevicePartinfoEntity.getUSB_STAT());
                if (resDevicePartinfoEntity.getUSB_STAT() == 1) {
                    KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.due_to_limit_memory));
                }
                // Used and total sizes are summed over all partitions only when MOUNTED is 1.
                // Values up to 1024 are shown with "MB"; larger ones are divided by 1024 with
                // integer division and shown with "GB". For USED 1536 and TOTAL 4096: "1GB" and
                // "4GB", useProgress = round(37.5) = 38, remaining 62. A TOTAL of 0 gives NaN,
                // which Math.round turns into 0.
                if (resDevicePartinfoEntity.getMOUNTED() == 1) {
                    int USED = 0;
                    int TOTAL = 0;
                    for (ResDevicePartinfoEntity.PARTINFOBean partinfoBean : resDevicePartinfoEntity.getPART_INFO()) {
                        USED += partinfoBean.getUSED();
                        TOTAL += partinfoBean.getTOTAL();
                    }

                    String Sys_Used = USED > 1024 ? (USED / 1024) + "GB" : USED + "MB";
                    String Sys_TOTAL = TOTAL > 1024 ? (TOTAL / 1024) + "GB" : TOTAL + "MB";
                    //计算使用百分比
                    int useProgress = Math.round((USED * 1f / TOTAL) * 100);

                    deviceInfoSize.setText(KTools.getStr8Res2(acontext, R.string.capacity_remaining, Sys_Used, Sys_TOTAL, 100 - useProgress));
                    deviceInfoProgressBar.setProgress(useProgress);
                }
                break;

            case 2://获取在线成员数量
                // The client count goes into item 0, which is the device-access entry for
                // non-shared devices, the only case in which reqDevices is sent.
                devicesEntity = (ResConnDevicesEntity) event.obj;
                if (devicesEntity != null) {
                   int member = devicesEntity.getCLIENT_SIZE();
                    settingsItems.get(0).msgNum = member;
                    adapter.notifyDataSetChanged();
                }
                break;

            // Flag 6 reruns initData, which refreshes the header, the device texts and the grid.
            case 6:
                //更新Title视图
                initData();
                break;
            case 238:
                // 请求接口，响应发生异常！
                Log.i("" + "请求接口，响应发生异常！");
                break;
            case 239:
                // 请求接口，返回Json content==null
                Log.i("" + "请求接口，返回Json content==null");
                break;
            case 254:
                // 请求接口，返回RSP_CODE != 0
                Log.i("" + "请求接口，返回RSP_CODE == 0");
                break;
            default:
                break;
        }
    }

    /**
     * 返回存储的已用/总容量
     */
    private String getMemoryInfo(File file) {
        String memoryInfo;
        StatFs statFs = new StatFs(file.getPath());

        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        long availaBlock = statFs.getAvailableBlocks();

        long totalSize = blockCount * blockSize;
        String total = Formatter.formatFileSize(getContext(), totalSize);
        memoryInfo = Formatter.formatFileSize(getContext(), totalSize - availaBlock * blockSize) + "/" + total;
        return memoryInfo;
    }

    @OnClick({R.id.iv_title_settings, R.id.tv_go_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_title_settings:
                getActivity().startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.tv_go_back:
                // Going back asks for confirmation first, then finishes this activity and opens
                // SearchDevicesActivity only if AppManager does not report one already running.
                KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.go_to_search_dev_page), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                        if(AppManager.getAppManager().isExist(SearchDevicesActivity.class)){
                            return;
                        }
                        getActivity().startActivity(new Intent(getActivity(), SearchDevicesActivity.class));
                    }
                });
                break;
        }
    }
}
