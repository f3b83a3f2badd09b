/*
 * Runs the device-discovery screen. Each resume starts a UDP search and a background poller that
 * moves found devices from MDApplication into the list, putting remote devices (those with a
 * tunnel ID) first and checking whether each is online through the native tunnel. A second
 * background loop, started from initData for a signed-in user, keeps trying to bring up the local
 * tunnel service. Tapping a row logs into the device with the entity's own account or one stored
 * under its MAC. The result returns as a LoginDevice2Event that picks the next screen. The flags
 * isRecursive and isExit stop the two loops, futureHashMap tracks pending online checks by MAC,
 * and isWifiChange pauses checks after a Wi-Fi switch.
 */
package net.belnelix.magicdisc.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;
import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Network;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.peergine.tunnel.android.pgJniTunnel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.PeergineConnEntity;
import net.belnelix.magicdisc.evententity.LoginDevice2Event;
import net.belnelix.magicdisc.evententity.WIFIChangeEvent;
import net.belnelix.magicdisc.net.PGTunnelConnTool;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.net.TCPLoginDevice;
import net.belnelix.magicdisc.net.UDPSearchDevices;
import net.belnelix.magicdisc.receiver.NetWorkChangeReceiver;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.PreferencesTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDevicesActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener {

    private CommonAdapter commonAdapter;
    private ArrayList<DevicesEntity> devicesEntities;
    /**
     * Ends the tunnel-start loop once set. That loop sets it on success or after 20 tries, and
     * onDestroy sets it on teardown; nothing clears it again.
     */
    private boolean isExit;
    /**
     * Starting values only. initData replaces all three with random values, and checkOnline
     * overwrites them with each port it finds or picks, so the next device's search starts from
     * the last port used.
     */
    private int httpPort = 10100;
    private int http2Port = 20100;
    private int socketPort = 30100;
    /**
     * Times of the last three logo taps, oldest first, used by onClick to detect a quick triple
     * tap.
     */
    private long[] mHits = new long[3];
    /**
     * Diagnostic text built up during the session: user name, local ID, tunnel state and the
     * devices found online. A triple tap on the logo shows it.
     */
    private StringBuffer hitStr = new StringBuffer();
    /**
     * isYunGoAPP is set only when a login uses the entity's own account, and onDestroy then leaves
     * the tunnel running. isWifiChange stays true for 12 seconds after a Wi-Fi switch event, and
     * lttIsOnline skips checks while it is set.
     */
    private boolean isYunGoAPP, isWifiChange;
    /**
     * When true, the polling loop in addDev2List exits. onPause sets it, and onResume clears it
     * before starting a new loop.
     */
    private AtomicBoolean isRecursive;
    /**
     * Pending online checks keyed by dev_mac. The UI thread adds entries in lttIsOnline, and the
     * worker removes them at the end of checkOnline.
     */
    private HashMap<String, Future<?>> futureHashMap;
    /**
     * Read from the current user's "jylPGID" field. It starts the local tunnel and is the local
     * half of the key for stored connection rows.
     */
    private String sLocalDevID;
    @BindView(R.id.progressBar3)
    ProgressBar progressBar3;
    @BindView(R.id.searchDevices_Search)
    Button searchDevicesSearch;
    @BindView(R.id.searchDevices_ListView)
    ListView searchDevicesListView;
    @BindView(R.id.tv_connection_wifi)
    TextView tvConnectionWifi;
    @BindView(R.id.md_logo)
    FrameLayout mdLogo;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_skip_search)
    TextView tvSkipSearch;
    @BindView(R.id.iv_scanning)
    ImageView ivScanning;

    /**
     * Posted 12 seconds after a Wi-Fi switch event. Clearing the flag lets lttIsOnline start
     * checks again.
     */
    private Runnable pgTunnel = new Runnable() {
        @Override
        public void run() {
            isWifiChange = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_devices);
        ButterKnife.bind(this);
        // Registered before initData, so login and Wi-Fi events reach this screen for its whole
        // life; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initData();
        permissionsNeeds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every return to this screen.
        MDApplication.isOkShared = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search starts first. The flag is then cleared so the new poller does not exit at its
        // first check, whereas the poller from before the last pause saw it set.
        searchDevices();
        isRecursive.set(false);
        addDev2List();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poller sees this after its current 120 ms sleep and exits.
        isRecursive.set(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tunnel-start loop if it is still retrying. The tunnel itself is stopped only
        // when the last tap did not log in through the entity's own account.
        isExit = true;
        MDApplication.clearDevicesList();
        if (!isYunGoAPP) {
            PGTunnelStartTool.tunnelStop();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Seeds the three port counters with random values. checkOnline searches upward from them
        // when the tunnel reports no existing port.
        isRecursive = new AtomicBoolean();
        httpPort = KTools.buildRandom(10100, 15000);
        http2Port = KTools.buildRandom(20100, 25000);
        socketPort = KTools.buildRandom(30100, 35000);
        futureHashMap = new HashMap<>();

        // Without a signed-in user, the account icon is hidden and no tunnel is started, but the
        // list is still built below.
        AVUser user = AVUser.getCurrentUser();
        if (null != user) {
            int loginType = PreferencesTool.getInt("login_type", -1);
            // Password login (type 0) with no stored password forces logout. The return skips
            // tunnel start, and the dialog sends the user back to the splash screen. The list is
            // set up first, as onResume searches into it.
            if (loginType == 0 && TextUtils.isEmpty(PreferencesTool.getString("LeanCloudPWD", null))) {
                initListView();
                AVUser.logOut();
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.current_login_expired), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getAppManager().finishAllActivity();
                        Intent it = new Intent(SearchDevicesActivity.this, SplashActivity.class);
                        startActivity(it);
                    }
                });
                return;
            }
            sLocalDevID = user.getString("jylPGID");
            /**
             * start pgt
             */
            starPGTunnel();
            // Diagnostics for the triple-tap dialog. substring(7) requires sLocalDevID to have at
            // least seven characters.
            hitStr.append("uname:" + user.getUsername());
            hitStr.append("\nlID:" + sLocalDevID.substring(7));

            // A token on the user record that differs from the saved one shows a dialog that logs
            // out and returns to SplashActivity. A null token on the record skips this check. By
            // then the tunnel loop is already running.
            String loginToken = user.getString("loginToken");
            String myLoginToken = PreferencesTool.getString("loginToken", "");
            if (loginToken != null && !myLoginToken.equals(loginToken)) {
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.md_login_other_phone)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AVUser.logOut();
                                AppManager.getAppManager().finishAllActivity();
                                Intent it = new Intent(SearchDevicesActivity.this, SplashActivity.class);
                                startActivity(it);
                            }
                        });
            }
        } else {
            ivUser.setVisibility(View.INVISIBLE);
        }
        initListView();
        // A long press on the logo shares the log file; see onLongClick.
        mdLogo.setOnLongClickListener(this);
    }

    /**
     * Polls every 3.6 seconds. Each round the tunnel is not up, it asks PGTunnelStartTool to start
     * it. After 20 failed rounds, about 72 seconds of sleeps, it gives up. Success or giving up
     * both set isExit, so the loop never runs twice.
     */
    private void starPGTunnel() {
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                int mCount = 0;
                while (true) {
                    if (isExit) {
                        break;
                    }
                    // Sleeping first leaves time for an earlier start call, so the first status
                    // check happens 3.6 seconds in.
                    SystemClock.sleep(3600);
                    if (PGTunnelStartTool.getTunnelStatus()) {
                        isExit = true;
                        Log.i("本地服务已启动，跳出循环");
                        break;
                    } else {
                        Log.i("本地服务未启动~");
                        /**
                         * 启动本地 peergine 服务
                         */
                        PGTunnelStartTool.getInstance(sLocalDevID).start();
                        if (++mCount >= 20) {
                            /**
                             * 尝试20次仍未启动则停止
                             */
                            isExit = true;
                        }
                    }
                }
            }
        });
    }

    private void searchDevices() {
        // A visible spinner means a search began less than 6.6 seconds ago. The debounce below
        // uses the same 6.6 second window.
        if (progressBar3.getVisibility() == View.VISIBLE) {
            return;
        }
        if (KTools.preventDoubleClick2(6600)) {
            // 防止快速点击
            return;
        }
        progressBar3.setVisibility(View.VISIBLE);
        // The spinner hides itself after 6.6 seconds whatever the search returns, so it alone
        // marks the search window.
        MDApplication.getAPPHandler().postDelayed(() -> progressBar3.setVisibility(View.INVISIBLE), 6600);
        // Saves the current SSID in the receiver's static field before each search.
        NetWorkChangeReceiver.connWIFIName = KTools.getConnWifiSSID(getApplicationContext());
        // Clears the selected device and the list before asking for replies, so only devices that
        // answer this search are shown.
        MDApplication.setDevicesEntity(null);
        devicesEntities.clear();
        commonAdapter.notifyDataSetChanged();
        if (Network.isWifiConnected(this)) {
            tvConnectionWifi.setText(KTools.getStr8Res2(this, R.string.connected_network_text, KTools.getConnWifiSSID(this)));
        } else {
            tvConnectionWifi.setText(null);
        }
        UDPSearchDevices.reqDevices(false);
    }

    /**
     * Polls MDApplication every 120 ms until isRecursive is set. A null result means no device
     * this round, and the loop sleeps again. Each device found is merged into the list on the UI
     * thread.
     */
    public void addDev2List() {
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    SystemClock.sleep(120);
                    if (isRecursive.get()) {
                        break;
                    }
                    final DevicesEntity temp_entity = MDApplication.addOrRmDevice(null);
                    if (temp_entity == null) {
                        continue;
                    }
                    // The list is read and changed on the UI thread alone, so a new search's clear
                    // or a second result for the same MAC is seen before the next one is placed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first row with the same MAC decides what happens. Same
                            // tunnel ID, both empty or equal: a duplicate, dropped. Row remote and
                            // new one empty: the row is replaced. Row empty and new one remote:
                            // ok2replace is set but irepeat stays -1, so the new entry is dropped.
                            // No MAC match: the entry is added.
                            int irepeat = -1;
                            boolean repeat = false;
                            boolean ok2replace = false;
                            for (int k = 0, size = devicesEntities.size(); k < size; k++) {
                                final DevicesEntity entity = devicesEntities.get(k);
                                if (entity.dev_mac.equals(temp_entity.dev_mac)) {
                                    if (TextUtils.equals(entity.dev_ltid, temp_entity.dev_ltid)) {
                                        // repeat
                                        irepeat = -1;
                                        repeat = true;
                                    } else {
                                        // old->blank
                                        if (TextUtils.isEmpty(temp_entity.dev_ltid)) {
                                            irepeat = k;
                                        }
                                        ok2replace = true;
                                    }
                                    break;
                                }
                            }
                            if (!repeat) {
                                if (ok2replace) {
                                    if (irepeat != -1) {
                                        // Example: row 0 is remote (MAC M, ID X) and a reply for M
                                        // with no ID arrives; k = 0, so row 0 is removed and the
                                        // new entry is appended at the end.
                                        final int itemp = irepeat;
                                        // Already on the UI thread, so runOnUiThread runs this at
                                        // once, and index itemp still points at the matched row.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                devicesEntities.remove(itemp);
                                                devicesEntities.add(temp_entity);
                                                commonAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Local-network devices go to the end. Remote ones go
                                            // to the front and get an online check.
                                            if (TextUtils.isEmpty(temp_entity.dev_ltid)) {
                                                devicesEntities.add(temp_entity);
                                            } else {
                                                devicesEntities.add(0, temp_entity);
                                                lttIsOnline(temp_entity);
                                            }
                                            commonAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查远程设备是否在线
     *
     * @param entity devices entity
     */
    private void lttIsOnline(final DevicesEntity entity) {
        // Records the tunnel state and device for the diagnostic dialog. substring(7) requires
        // dev_ltid to have at least seven characters.
        boolean tunnelStart = PGTunnelStartTool.getTunnelStatus();
        hitStr.append("\ntunnelStart:" + tunnelStart);
        hitStr.append("\ndevID:" + entity.dev_ltid.substring(7));
        hitStr.append("\ndevMac:" + entity.dev_mac);
        if (isWifiChange || !tunnelStart) {
            // peergine服务重启中或未启动
            return;
        }
        // At most one pending check per MAC; the entry is removed at the end of checkOnline
        // or when the task skips the check.
        if (futureHashMap.containsKey(entity.dev_mac)) {
            // 同一设备正在检查中
            return;
        }
        Future<?> future = LiteGoTool.cachedExecute2(new Runnable() {
            @Override
            public void run() {
                // A nonzero StatusGet result skips the check and only frees the MAC slot, so a
                // later listing can try again.
                pgJniTunnel.OutStatus outStatus = new pgJniTunnel.OutStatus();
                if (pgJniTunnel.StatusGet(0, outStatus) == 0) {
                } else {
                    Log.i("网络切换，本地服务重连启动中~");
                    // Posted, so it runs after the put below, letting the same MAC be checked again.
                    runOnUiThread(() -> futureHashMap.remove(entity.dev_mac));
                    return;
                }
                checkOnline(entity);
            }
        });
        // Registered right after submission under the device MAC. It blocks a second check until
        // checkOnline or the skip path removes it.
        futureHashMap.put(entity.dev_mac, future);
    }

    /**
     * Synchronized on the activity, so checks for different devices run one at a time. That keeps
     * two checks from reading and advancing the shared port fields at once.
     */
    private synchronized void checkOnline(final DevicesEntity entity) {
        // A stored row for this local ID and peer is reused with its saved ports, and the three
        // port queries below are skipped.
        List<PeergineConnEntity> connEntities = LiteOrmTool.query(new QueryBuilder<>(PeergineConnEntity.class)
                .whereEquals("sLocalDevID", sLocalDevID).whereAppendAnd().whereEquals("sPeerID", entity.dev_ltid));
        PeergineConnEntity connEntity = null;
        boolean isInsert = false;
        if (connEntities != null && !connEntities.isEmpty()) {
            connEntity = connEntities.get(0);
        }
        if (connEntity == null) {
            int ret;
            String sHttpClientAddr;
            // Check http client port
            pgJniTunnel.OutClientAddr sOutHttpClientAddr = new pgJniTunnel.OutClientAddr();
            ret = pgJniTunnel.ConnectQuery(entity.dev_ltid, 0, 0, "127.0.0.1:80", sOutHttpClientAddr);
            sHttpClientAddr = sOutHttpClientAddr.sClientAddr;
            Log.i("查询返回端口= " + ret + ",sHttpAddr=" + sHttpClientAddr);
            if (ret == 0) {
                httpPort = Integer.parseInt(sHttpClientAddr.substring(sHttpClientAddr.indexOf(':') + 1));
                if (!KTools.isAvailableLocalPort(httpPort)){
                    PeergineConnEntity ltt = new PeergineConnEntity();
                    ltt.sPeerID = entity.dev_ltid;
                    ltt.sHttpClientPort = httpPort;
                    new PGTunnelConnTool(ltt).deleteHttp();
                    httpPort = checkLocalPort(httpPort);
                }
            } else {
                // No mapping: checkLocalPort starts above the current counter. For example, 12000
                // returns 12001 if that port is free.
                httpPort = checkLocalPort(httpPort);
            }

            // Check http2 client port
            pgJniTunnel.OutClientAddr sOutHttp2ClientAddr = new pgJniTunnel.OutClientAddr();
            // Same steps as the HTTP port, for the second target and the http2Port counter.
            ret = pgJniTunnel.ConnectQuery(entity.dev_ltid, 0, 0, "127.0.0.1:8088", sOutHttp2ClientAddr);
            String sHttp2ClientAddr = sOutHttp2ClientAddr.sClientAddr;
            Log.i("查询返回端口= " + ret + ",sHttp2Addr=" + sHttp2ClientAddr);
            if (ret == 0) {
                http2Port = Integer.parseInt(sHttp2ClientAddr.substring(sHttp2ClientAddr.indexOf(':') + 1));
                if (!KTools.isAvailableLocalPort(http2Port)){
                    PeergineConnEntity ltt = new PeergineConnEntity();
                    ltt.sPeerID = entity.dev_ltid;
                    ltt.sHttp2ClientPort = http2Port;
                    new PGTunnelConnTool(ltt).deleteHttp2();
                    http2Port = checkLocalPort(http2Port);
                }
            } else {
                http2Port = checkLocalPort(http2Port);
            }

            // Check socket client port
            pgJniTunnel.OutClientAddr sOutSocketClientAddr = new pgJniTunnel.OutClientAddr();
            // Same steps again, for the socket target and the socketPort counter.
            ret = pgJniTunnel.ConnectQuery(entity.dev_ltid, 0, 0, "127.0.0.1:10246", sOutSocketClientAddr);
            String sSocketClientAddr = sOutSocketClientAddr.sClientAddr;
            Log.i("查询返回端口= " + ret + ",sSocketAddr=" + sSocketClientAddr);
            if (ret == 0) {
                socketPort = Integer.parseInt(sSocketClientAddr.substring(sSocketClientAddr.indexOf(':') + 1));
                if (!KTools.isAvailableLocalPort(socketPort)){
                    PeergineConnEntity ltt = new PeergineConnEntity();
                    ltt.sPeerID = entity.dev_ltid;
                    ltt.sSocketClientPort = socketPort;
                    new PGTunnelConnTool(ltt).deleteSocket();
                    socketPort = checkLocalPort(socketPort);
                }
            } else {
                socketPort = checkLocalPort(socketPort);
            }

            Log.i("使用端口：httpPort= " + httpPort + "，http2Port=" + http2Port + "，socketPort=" + socketPort);
            // A new row with the three chosen ports. It is stored only after a successful
            // connection, so a failed peer leaves nothing in the database.
            connEntity = new PeergineConnEntity();
            connEntity.sPeerID = entity.dev_ltid;
            connEntity.sHttpClientPort = httpPort;
            connEntity.sHttp2ClientPort = http2Port;
            connEntity.sSocketClientPort = socketPort;
            connEntity.sLocalDevID = sLocalDevID;
            isInsert = true;
        }
        PGTunnelConnTool connTool = new PGTunnelConnTool(connEntity);
        // A true result from conn() marks the device reachable. The entity keeps connTool for its
        // HTTP IP and for the teardown in onBackPressed, and the row redraws with the online icon.
        if (new PGTunnelConnTool(connEntity).conn()) {
            hitStr.append("\ndevOnline:" + entity.dev_ltid.substring(7));
            entity.isPeergine = true;
            entity.useIP = connTool.getHttpIp();
            entity.pgConnTool = connTool;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("ltt devs online dev_ltid= " + entity.dev_ltid);
                    commonAdapter.notifyDataSetChanged();
                }
            });
            if (isInsert) {
                LiteOrmTool.insert(connEntity);
            }
        }
        // Removed whether the device came online or not, so a later listing of the same MAC can
        // check it again.
        futureHashMap.remove(entity.dev_mac);
    }

    /**
     * Returns the first locally available port strictly above the argument, logging each busy one.
     * There is no upper bound on the search.
     */
    private int checkLocalPort(int port) {
        while (true) {
            ++port;
            if (KTools.isAvailableLocalPort(port)) {
                return port;
            } else {
                Log.i("端口占用：httpPort=" + port);
            }

        }
    }

    private void initListView() {
        devicesEntities = new ArrayList<>();
        commonAdapter = new CommonAdapter<DevicesEntity>(this, R.layout.devices_item_layout, devicesEntities) {
            @Override
            protected void convert(ViewHolder holder, DevicesEntity entity, int position) {
                // There are three kinds of row: no tunnel ID means a local-network device;
                // otherwise a shared or an own remote device, whose icon shows whether the tunnel
                // connection succeeded.
                if (TextUtils.isEmpty(entity.dev_ltid)) {
                    // 本地网络设备
                    holder.setText(R.id.tv_dev_region, KTools.getStr8Res(SearchDevicesActivity.this, R.string.local_area_network));
                    holder.setImageResource(R.id.device_cloud_icon, R.drawable.ic_tap_and_play);
                } else {
                    if (entity.isShareDevice) {
                        // peergine 共享设备
                        holder.setText(R.id.tv_dev_region, KTools.getStr8Res(SearchDevicesActivity.this, R.string.share_device_text));
                        if (entity.isPeergine) {
                            holder.setImageResource(R.id.device_cloud_icon, R.drawable.ic_screen_share);
                        } else {
                            holder.setImageResource(R.id.device_cloud_icon, R.drawable.ic_stop_screen_share);
                        }
                    } else {
                        holder.setText(R.id.tv_dev_region, KTools.getStr8Res(SearchDevicesActivity.this, R.string.remote_text_md));
                        if (entity.isPeergine) {
                            holder.setImageResource(R.id.device_cloud_icon, R.drawable.ic_cloud);
                        } else {
                            holder.setImageResource(R.id.device_cloud_icon, R.drawable.ic_cloud_off);
                        }
                    }
                }
                holder.setText(R.id.device_item_deviceAdr, KTools.getStr8Res2(SearchDevicesActivity.this, R.string.mac_addrss_search, entity.dev_mac));
                holder.setText(R.id.device_item_deviceName, KTools.getStr8Res2(SearchDevicesActivity.this, R.string.md_name_host_text, entity.host_name));
                // The device-type icon is set apart from the region icon chosen above.
                if (entity.isMagicDisc) {
                    holder.setImageResource(R.id.device_item_icon, R.drawable.device_icon_modie);
                } else {
                    holder.setImageResource(R.id.device_item_icon, R.drawable.device_icon_dukaqi);
                }
            }
        };
        searchDevicesListView.setAdapter(commonAdapter);
        searchDevicesListView.setOnItemClickListener(this);
        searchDevicesListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tears down tunnel connections for remote rows that came online. This runs on a worker so
        // the back press does not wait.
        LiteGoTool.cachedExecute(() -> {
            for (DevicesEntity entity : devicesEntities) {
                if (entity != null && !TextUtils.isEmpty(entity.dev_ltid)) {
                    if (entity.isPeergine) {
                        if (entity.pgConnTool != null) {
                            entity.pgConnTool.delete();
                        }
                    }
                }
            }
        });
        // Exits the app 2.6 seconds later on a separate worker, with no wait for the teardown task
        // above.
        LiteGoTool.cachedExecute(() -> {
            SystemClock.sleep(2600);
            AppManager.getAppManager().appExit(SearchDevicesActivity.this);
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows dev_name in a toast when it differs from host_name. Returning false otherwise
        // leaves the long press unconsumed.
        DevicesEntity entity = devicesEntities.get(position);
        if (!entity.dev_name.equals(entity.host_name)) {
            KTools.showToastorLong(this, KTools.getStr8Res2(this, R.string.ssid_wifi_text, entity.dev_name));
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (KTools.preventDoubleClick()) {
            return;
        }
        /**
         * write permissions
         */
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            alertPermissions(KTools.getStr8Res(this, R.string.no_read_write_ex_storage));
            return;
        }
        DevicesEntity entity = devicesEntities.get(position);
        // Reset on every tap. localDeviceGo sets it only on the path that uses the entity's own
        // account.
        isYunGoAPP = false;
        if (TextUtils.isEmpty(entity.dev_ltid)) {
            localDeviceGo(entity);
        } else {
            // Remote rows can be opened only after checkOnline marked them reachable.
            if (entity.isPeergine) {
                localDeviceGo(entity);
            } else {
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.remote_device_no_line));
            }
        }
    }

    private void localDeviceGo(DevicesEntity entity) {
        KTools.showFlowerProgress(this);
        // A reachable remote entity with its own account and password logs in with them directly.
        // Anything else looks for credentials stored under its MAC.
        if (entity.isPeergine && !TextUtils.isEmpty(entity.deviceAccount) && !TextUtils.isEmpty(entity.devicePWD)) {
            // login account from remote
            TCPLoginDevice.login(entity.deviceAccount, entity.devicePWD, entity, true);
            isYunGoAPP = true;
        } else {
            boolean found = false;
            QueryBuilder qb = new QueryBuilder<DevicesEntity>(DevicesEntity.class).whereEquals("dev_mac", entity.dev_mac);
            List<DevicesEntity> devicesEntityList = LiteOrmTool.query(qb);
            if (devicesEntityList != null && !devicesEntityList.isEmpty()) {
                // The first stored row with the same MAC supplies the credentials, and it becomes
                // the app's current device before the login.
                for (DevicesEntity devicesEntity : devicesEntityList) {
                    if (entity.dev_mac.equals(devicesEntity.dev_mac)) {
                        MDApplication.setDevicesEntity(devicesEntity);
                        TCPLoginDevice.login(devicesEntity.deviceAccount, devicesEntity.devicePWD, entity, true);
                        found = true;
                        break;
                    }
                }
            }
            // No stored credentials: the spinner closes and LoginDeviceActivity opens with this
            // entity saved as the current device.
            if (!found) {
                KTools.dissmissFlowerPregress();
                /**save a entity for login*/
                MDApplication.setDevicesEntity(entity);
                Intent it = new Intent(this, LoginDeviceActivity.class);
                startActivity(it);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginDeviceEvent(LoginDevice2Event event) {
        if (event.entity != null) {
            int flag = event.flag;
            DevicesEntity entity = event.entity;
            KTools.dissmissFlowerPregress();
            MDApplication.setDevicesEntity(entity);
            // Flag 0 moves on. An unbound device reached over the local network goes to binding;
            // any other goes to MainActivity after the share check. This screen then finishes. Any
            // other flag shows a toast and opens LoginDeviceActivity, and this screen stays.
            if (flag == 0) {
                Intent miniIt = new Intent();
                if (entity.binder_stat == 0 && !entity.isPeergine) {
                    miniIt.setClass(SearchDevicesActivity.this, BindingDeviceActivity.class);
                } else {
                    miniIt.setClass(SearchDevicesActivity.this, MainActivity.class);
                    MDApplication.checkIsShare(entity);
                }
                startActivity(miniIt);
                finish();
            } else {
                KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.save_user_login_faile));
                Intent it = new Intent(this, LoginDeviceActivity.class);
                startActivity(it);
            }
        }
    }

    @OnClick({R.id.searchDevices_Search, R.id.tv_skip_search, R.id.iv_user, R.id.iv_scanning, R.id.md_logo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchDevices_Search:
                searchDevices();
                break;
            case R.id.tv_skip_search:
                // Opens MainActivity with no device selected, and this screen stays in the back
                // stack.
                MDApplication.setDevicesEntity(null);
                Intent intent1 = new Intent(SearchDevicesActivity.this, MainActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_user:
                Intent intent2 = new Intent(SearchDevicesActivity.this, MyAccountActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_scanning:
                Intent intent = new Intent(SearchDevicesActivity.this, TwocodeScanActivity.class);
                startActivity(intent);
                break;
            case R.id.md_logo:
                // Shifts the three tap times left and adds the newest. Example: taps at 1000, 1200
                // and 1400 ms give {1000, 1200, 1400}, and 1000 >= 1400 - 600 = 800, so the dialog
                // shows. A slower third tap fails the test.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 600)) {
                    KTools.showDialog(this, hitStr.toString());
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Shares "log.log" from the external storage root through a chooser. Returning true
        // consumes the long press, so it does not also count as a logo tap.
        File file = new File(Environment.getExternalStorageDirectory(), "log.log");
        if (file.exists()) {
            try {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                send.setType("text/plain");
                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(send, KTools.getStr8Res(this, R.string.md_app_logs_title)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.not_crash_log_file));
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWIFIChangeEvent(WIFIChangeEvent event) {
        // Only flag 0 counts. Removing the pending callback first restarts the 12 second pause, so
        // events at 0 and 5 seconds keep checks paused until 17 seconds, unless the debounce drops
        // the second.
        if (event.flag == 0) {
            if (KTools.preventDoubleClick()) {
                return;
            }
            isWifiChange = true;
            MDApplication.getAPPHandler().removeCallbacks(pgTunnel);
            MDApplication.getAPPHandler().postDelayed(pgTunnel, 12000L);
            KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.wifi_switched));
        }
    }

    private void permissionsNeeds() {
        // Runtime permissions apply from API 23; earlier versions grant them at install.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // The explanation dialog appears only on a first run without write permission. first_run
        // is cleared right away, before the user answers, so it is not shown again. If write is
        // already granted on first run, the flag stays true and the check repeats on later
        // launches.
        boolean firstRun = PreferencesTool.getBoolean("first_run", true);
        if (firstRun) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                KTools.showDialog2(this, KTools.getStr8Res(this, R.string.must_explain_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] str = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.PROCESS_OUTGOING_CALLS,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.GET_ACCOUNTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CAMERA,
                        };
                        // The request asks for the whole list at once, with request code 109.
                        ActivityCompat.requestPermissions(SearchDevicesActivity.this, str, 109);
                    }
                });
                PreferencesTool.put("first_run", false);
            }
        }
    }

    /**
     * The dialog's button opens this app's details page in system settings, using request code
     * 199.
     */
    private void alertPermissions(String why) {
        KTools.showDialog(this, why, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(settingsIntent, 199);
            }
        });
    }

}
