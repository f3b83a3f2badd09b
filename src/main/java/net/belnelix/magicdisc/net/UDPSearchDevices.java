/*
 * Builds the app's device list from two sources: a UDP broadcast search on the local Wi‑Fi
 * network, and AVOS cloud queries for devices bound to or shared with the logged-in user.
 * reqDevices is the entry point and hands each source to LiteGoTool.cachedExecute as a Runnable.
 * Each device found becomes a DevicesEntity passed to MDApplication.addOrRmDevice; cloud devices
 * also go to addCloudDevice. Progress and failure are reported only through SearchDeviceEvent
 * codes on EventBus: 1 when the cloud requests are done, -1 on error, -2 when the user has no
 * devices of their own, and -3 when no shares are found. searchLocalDev stands apart and only
 * prints interface broadcast addresses.
 */
package net.belnelix.magicdisc.net;

import android.support.annotation.NonNull;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.entity.BasePackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResSearchDevicePackage;
import net.belnelix.magicdisc.evententity.SearchDeviceEvent;
import net.belnelix.magicdisc.tools.ByteUtils;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;

import org.greenrobot.eventbus.EventBus;

import struct.JavaStruct;

/**
 * 与设备之间交互搜索IP地址。
 */

public class UDPSearchDevices {

    /**
     * isWiFi true skips the LAN broadcast task, but the cloud task is queued either way. The two
     * Runnables are independent, so their devices can reach MDApplication in either order.
     */
    public static void reqDevices(boolean isWiFi) {
        if (!isWiFi) {
            //搜索局域网内设备
            LiteGoTool.cachedExecute(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked when the task runs, not when it is queued, and
                    // searchLocalDevices checks Wi‑Fi again itself.
                    if (Network.isWifiConnected(MDApplication.getAPPContext())) {
                        searchLocalDevices();
                    }
                }
            });
        }

        //请求云端设备表
            LiteGoTool.cachedExecute(new Runnable() {
                @Override
                public void run() {
                    if (Network.isAvailable(MDApplication.getAPPContext())) {
                        // Both queries call find() synchronously, so they run one after the other
                        // on this worker thread. Event 1 is posted after both return, even when
                        // one of them has already posted -1, -2 or -3.
                        requestCloudDevices();
                        requestShareDevices();
                        EventBus.getDefault().post(new SearchDeviceEvent(1));
                    }
                }
            });
    }

    /**
     * 请求云端设备列表
     */
    private static void requestCloudDevices() {
        // With no logged-in user this returns without posting any event, and the caller's event 1
        // still follows.
        AVUser currentUser = AVUser.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        String objectId = currentUser.getObjectId();

        AVQuery<AVObject> query = new AVQuery<>("DevicesTable");
        query.whereEqualTo("UserObjectId", objectId);
        try {
            List<AVObject> list = query.find();//同步查询到请求结果
            // An empty result posts -2 but does not stop requestShareDevices, which runs next.
            if (list!=null&&!list.isEmpty()) {
                for (AVObject object : list) {
                    // The try is per record. A Dev_pid or Dev_mid that is missing (parseInt(null))
                    // or not numeric throws NumberFormatException, and only that record is
                    // skipped.
                    try {
                        DevicesEntity dev = new DevicesEntity();
                        dev.objectId = object.getObjectId();
                        dev.userObjectId = object.getString("UserObjectId");
                        dev.dev_ltid = object.getString("Dev_ltid");
                        dev.binder_time = object.getDate("Binder_Time");
                        dev.dev_name = object.getString("Dev_Name");
                        // host_name copies the cloud name, so cloud entries show Dev_Name where
                        // LAN entries show the host name the device reports.
                        dev.host_name = dev.dev_name;
                        dev.dev_pid = Integer.parseInt(object.getString("Dev_pid"));
                        dev.dev_mid = Integer.parseInt(object.getString("Dev_mid"));
                        dev.dev_mac = object.getString("Dev_mac");
                        dev.dev_mac = macAddSemicolon(dev.dev_mac);
                        dev.isMagicDisc = object.getBoolean("isMagicDisc");
                        dev.deviceAccount = object.getString("deviceAccount");
                        dev.devicePWD = object.getString("devicePWD");
                        dev.sauthority = 1;//云端设备均是具有最高权限

                        // Cloud devices go through addOrRmDevice like LAN results and are also
                        // kept in the separate cloud list.
                        MDApplication.addOrRmDevice(dev);
                        MDApplication.addCloudDevice(dev);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                //未查询到 云端匹配的 设备
                EventBus.getDefault().post(new SearchDeviceEvent(-2));
            }

        } catch (AVException e) {
            // -1 is posted whatever the cause; the message check below only decides whether a
            // timeout is logged.
            e.printStackTrace();

            //连接超时
            if (e.getMessage().contains("UnknownHostException")||e.getMessage()
                    .contains("SocketTimeoutException")||e.getMessage().contains
                    ("ConnectException")) {
                Log.i("获取云端设备表请求超时。。。");
            }
            EventBus.getDefault().post(new SearchDeviceEvent(-1));
        }
    }

    /**
     * 请求共享设备
     */
    private static void requestShareDevices() {

        AVUser currentUser = AVUser.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        String objectId = currentUser.getObjectId();

        AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
        query.whereEqualTo("UserObjectId", objectId);
        AVQuery<AVObject> query1 = new AVQuery<>("ShareDevces");
        query1.whereEqualTo("applyStatus", 0);
        // A share row is returned only if it names the current user and its applyStatus is 0.
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(query, query1));

        try {
            List<AVObject> list = query2.find();
            if(list!=null&&!list.isEmpty()){
                for (AVObject object : list) {
                    // A share row holds only the shared device's DevicesTable id and the granted
                    // authority. The device fields come from a second fetch.
                    String deviceObjId = object.getString("DeviceObjID");
                    int authority = object.getInt("authority");
                    String shareObjId = object.getObjectId();
                    try {
                        // createWithoutData builds a reference by id and fetch() loads it
                        // synchronously, so each share costs one more round trip, made one after
                        // another.
                        AVObject object1 = AVObject.createWithoutData("DevicesTable", deviceObjId);
                        AVObject object2 = object1.fetch();

                        DevicesEntity dev = new DevicesEntity();
                        dev.objectId = object2.getObjectId();
                        dev.userObjectId = object2.getString("UserObjectId");
                        dev.dev_ltid = object2.getString("Dev_ltid");
                        dev.binder_time = object2.getDate("Binder_Time");
                        dev.dev_name = object2.getString("Dev_Name");
                        dev.host_name = dev.dev_name;
                        dev.dev_pid = Integer.parseInt(object2.getString("Dev_pid"));
                        dev.dev_mid = Integer.parseInt(object2.getString("Dev_mid"));
                        dev.dev_mac = object2.getString("Dev_mac");
                        dev.dev_mac = macAddSemicolon(dev.dev_mac);
                        dev.isMagicDisc = object2.getBoolean("isMagicDisc");
                        dev.deviceAccount = object2.getString("deviceAccount");
                        dev.devicePWD = object2.getString("devicePWD");
                        dev.isShareDevice = true;
                        dev.sauthority = authority;
                        dev.shareObjId = shareObjId;
                        // Shared devices keep the share's authority instead of 1; they go into
                        // the cloud list too (My disks lists them).
                        MDApplication.addOrRmDevice(dev);
                        MDApplication.addCloudDevice(dev);
                    } catch (AVException | NumberFormatException e) {
                        // A failed fetch or a bad number skips only this share, and the loop goes
                        // on.
                        e.printStackTrace();
                    }
                }
            }else {
                //未查询到 云端匹配的 设备
                EventBus.getDefault().post(new SearchDeviceEvent(-3));
            }

        } catch (AVException e) {
            // Only a failure of the outer find() posts -1 here; failures on single shares post
            // nothing.
            e.printStackTrace();
            EventBus.getDefault().post(new SearchDeviceEvent(-1));
        }

    }

    /**
     * Inserts a colon before every even index, then drops the leading one: "001A2B3C4D5E" becomes
     * ":00:1A:2B:3C:4D:5E" and then "00:1A:2B:3C:4D:5E". Input that already contains a colon is
     * returned unchanged. An odd length leaves a lone last char, so "ABC" gives "AB:C". An empty
     * string leaves nothing for deleteCharAt(0), which throws StringIndexOutOfBoundsException.
     */
    @NonNull
    private static String macAddSemicolon(String dev_mac) {
        int isNotExist = dev_mac.indexOf(':');

        if (isNotExist != -1) {
            return dev_mac;
        }

        StringBuilder sb = new StringBuilder();

        char[] digits = dev_mac.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            if (i % 2 == 0) {
                sb.append(':');
            }
            sb.append(digits[i]);
        }

        sb.deleteCharAt(0);

        return sb.toString();
    }

    /**
     * UDP广播方式搜索
     */
    private static void searchLocalDevices() {

        if (!Network.isWifiConnected(MDApplication.getAPPContext())) {
            return;
        }

        // The phone's own Wi‑Fi address is later compared as a string with each sender, so that
        // its own broadcast, if received back, is ignored.
        String MeWiFiAddress = KTools.getWiFiAddress(MDApplication.getAPPContext());
        DatagramSocket socket = null;
        try {
            // Binds local port 10245, the same as the default destination port. While one search
            // holds the port, a concurrent search fails to bind; that SocketException reaches the
            // outer catch and posts -1.
            socket = new DatagramSocket(10245);
            socket.setBroadcast(true);
            // Each receive() waits at most 6000 ms and the wait restarts with every packet, so the
            // search ends once 6 s pass with no reply.
            socket.setSoTimeout(6000);
            // The request is a BasePackage(0, 256) serialised by JavaStruct. Replies are accepted
            // below only by their type field, 257.
            BasePackage sendPackage = new BasePackage(0, 256);
            byte[] bytePackage = JavaStruct.pack(sendPackage);
            // -Dsearch.host and -Dsearch.port point the search at one machine, e.g. a disk stand-in.
            InetSocketAddress socketAddress = new InetSocketAddress(System.getProperty("search.host", "255.255.255.255"),
                    Integer.getInteger("search.port", 10245));
            DatagramPacket sendPacket = new DatagramPacket(bytePackage, bytePackage.length,
                    socketAddress);
            socket.send(sendPacket);

            try {
                // The loop has no exit of its own. It ends only when receive() throws, normally a
                // SocketTimeoutException, which is an IOException and is caught below.
                while (true) {
                    // A fresh 140-byte buffer is used for each reply; receive() cuts a longer
                    // datagram to 140 bytes.
                    byte[] receiveBytes = new byte[140];
                    DatagramPacket receivePacket = new DatagramPacket(receiveBytes, receiveBytes
                                    .length);
                    //receive()获取发送端的IP地址
                    socket.receive(receivePacket);
                    InetAddress address = receivePacket.getAddress();
                    String IPAddress = address.getHostAddress();
                    Log.i("no filter package= " + IPAddress + ":" + receivePacket.getPort() + ",MeWiFiAddress= " + MeWiFiAddress);
                    if (!IPAddress.equals(MeWiFiAddress)) {//过滤来自本机的包
                        // getData() returns the buffer passed in, so all 140 bytes are unpacked
                        // even for a shorter reply, and the unused tail stays zero.
                        receiveBytes = receivePacket.getData();
                        Log.i("magicdisc package= " + receivePacket.toString() + ";len= " +
                                receiveBytes.length + ";receiveBytes= " + Arrays.toString
                                (receiveBytes));
                        ResSearchDevicePackage rspackage = new ResSearchDevicePackage();
                        JavaStruct.unpack(rspackage, receiveBytes);
                        // Replies of any other type are dropped without notice.
                        if (rspackage.type == 257) {
                            DevicesEntity dev = new DevicesEntity();
                            dev.version = rspackage.version;
                            dev.type = rspackage.type;//消息包类型
                            dev.dev_mid = rspackage.mid;
                            dev.dev_pid = rspackage.pid;
                            dev.dev_mac = ByteUtils.byteArrayToHexString(rspackage.mac, 0, 6, false);
                            dev.dev_mac = macAddSemicolon(dev.dev_mac);
                            // Each four-byte address field becomes dotted text, one byte at a
                            // time, through ByteUtils.byteToInt.
                            dev.lan_ip = new StringBuffer().append(ByteUtils.byteToInt(new byte[]{rspackage.lan_ip[0]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_ip[1]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_ip[2]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_ip[3]}))
                                    .toString();
                            dev.wan_ip = new StringBuffer().append(ByteUtils.byteToInt(new byte[]{rspackage.wan_ip[0]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_ip[1]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_ip[2]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_ip[3]}))
                                    .toString();
                            dev.wan_mask = new StringBuffer().append(ByteUtils.byteToInt(new byte[]{rspackage.wan_mask[0]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_mask[1]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_mask[2]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.wan_mask[3]}))
                                    .toString();
                            dev.lan_mask = new StringBuffer().append(ByteUtils.byteToInt(new byte[]{rspackage.lan_mask[0]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_mask[1]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_mask[2]}))
                                    .append(".").append(ByteUtils.byteToInt(new byte[]{rspackage.lan_mask[3]}))
                                    .toString();
                            dev.fw_version = rspackage.fw_version;
                            // new String uses the platform default charset. trim() strips leading
                            // and trailing chars up to U+0020, which includes NUL padding in the
                            // fixed-size fields.
                            dev.dev_name = new String(rspackage.ssid).trim();//SSID
                            dev.host_name = new String(rspackage.host_name).trim();//HOST

                            //设备版本号为1，用户已登录，则设定绑定状态
                            if (rspackage.version == 1 && null != AVUser.getCurrentUser()) {
                                dev.binder_stat = rspackage.binder_stat;
                            } else {
                                //不筛选绑定状态
                                dev.binder_stat = -1;
                            }
                            //按厂商ID与产品ID判断是否为MagicDisc设备
                            dev.isMagicDisc = rspackage.mid == 0xfd01 && (rspackage.pid ==
                                            1 ||
                                    rspackage.pid == 3);
                            // useIP is the source address of the datagram, not the lan_ip the
                            // device reports about itself.
                            dev.useIP = IPAddress;
                            dev.sauthority = 1;
                            Log.i("dev_mac= " + dev.dev_mac + ",version= " + dev.version
                                    + ",useIP= " + dev.useIP + ",binder_stat=" + dev.binder_stat);
                            Log.i("============================================================" +
                                    "============================================================");
                            // Unlike cloud devices, LAN devices are not added to the cloud list.
                            MDApplication.addOrRmDevice(dev);
                        }
                    }
                }
            } catch (IOException e) {
                //接收超时或出错时结束搜索并关闭端口
                if (!socket.isClosed()) {
                    // When the search ends by timeout no event is posted, and the method just
                    // returns.
                    socket.close();
                }
            }

        } catch (Exception e) {
            // Reached for any other exception thrown from binding, packing, sending or unpacking a
            // reply.
            e.printStackTrace();
            // A failed send (or unpack) must free the port too, or every later search fails to bind it.
            if (socket != null) {
                socket.close();
            }
            EventBus.getDefault().post(new SearchDeviceEvent(-1));
        }
    }


    /**
     * For each interface that is up and not loopback, maps its broadcast address to its own
     * address and prints the map to standard output. Nothing is sent or returned.
     */
    public static void searchLocalDev() {
        HashMap<String, String> map = new HashMap<>();
        try {
            for (Enumeration<NetworkInterface> en =
                 NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.isLoopback() || !intf.isUp()) {
                    continue;
                }
                for (InterfaceAddress address : intf.getInterfaceAddresses()) {
                    java.net.InetAddress broadcast = address.getBroadcast();
                    // getBroadcast() is null for IPv6 addresses, so only IPv4 entries are kept.
                    if (broadcast == null) {
                        continue;
                    }
                    InetAddress inetAddress = address.getAddress();
                    String ipV4 = inetAddress.getHostAddress();
                    // Keyed by broadcast address, so for two addresses on the same subnet only the
                    // last one seen is kept.
                    map.put(broadcast.getHostAddress(), ipV4);
                }
            }
        } catch (SocketException ex) {
            // On failure the partial map built so far is still printed.
            ex.printStackTrace();
        }
        System.out.println(map);
    }
}
