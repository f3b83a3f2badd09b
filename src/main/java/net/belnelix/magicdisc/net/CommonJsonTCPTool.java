/*
 * Builds binary request packets that wrap a JSON body and exchanges them with a device over a new
 * TCP connection for each request. getTcpReqPackage fills the header around the JSON bytes,
 * JavaStruct packs it, the reply is read until the device closes the stream, and it is unpacked
 * into a CommonTCPResPackage. request and request2 run this on a background executor and report
 * through TCPRequestListener, showing a dialog on failure, while synctcpReqMD does it on the
 * calling thread and returns the package or null. Every request goes to useIP on port 10246 unless
 * the device is marked isPeergine, in which case the peer entity's local IP and port are used.
 */
package net.belnelix.magicdisc.net;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.litesuits.android.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.PeergineConnEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.ChallegeUtils;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;

import struct.JavaStruct;

public class CommonJsonTCPTool {
    //组装包
    public static CommonTcpReqPackage getTcpReqPackage(DevicesEntity deviceInfo, String reqJson) {
        // Default packet type 0x300, whose reply createFolder2MD expects to carry type 0x301.
        return getTcpReqPackage(deviceInfo, reqJson, 0x300);
    }

    public static CommonTcpReqPackage getTcpReqPackage(DevicesEntity deviceInfo, String reqJson, int type) {
        final String deviceAccount = deviceInfo.deviceAccount;
        final String devicePWD = deviceInfo.devicePWD;
        byte[] challenge = deviceInfo.challenge;
        // A stored challenge is used as-is; otherwise one is derived from account and password and
        // copied into a zeroed 16-byte array, so a shorter result is zero-padded and a longer one
        // makes arraycopy throw.
        if (deviceInfo.challenge == null) {
            challenge = new byte[16];
            byte[] _challenge = ChallegeUtils.getChallege(deviceAccount, devicePWD);
            System.arraycopy(_challenge, 0, challenge, 0, _challenge.length);
        }

        // Account bytes use the platform default charset and go into a zero-padded 16-byte userId,
        // e.g. "abc" fills bytes 0 to 2 and leaves 13 zeros, while an account over 16 bytes throws
        // IndexOutOfBoundsException.
        final int _len = deviceAccount.getBytes().length;
        byte[] userId = new byte[16];
        System.arraycopy(deviceAccount.getBytes(), 0, userId, 0, _len);

        CommonTcpReqPackage ctrp = new CommonTcpReqPackage();
        ctrp.version = 0;
        ctrp.type = type;
        ctrp.reserve = 0;//为按4字节对齐
        ctrp.userId = userId;//16字节
        ctrp.challenge = challenge;//16字节
        final byte[] _content = reqJson.getBytes();
        // Length counts encoded bytes, not characters, so JSON with non-ASCII text gives a length
        // larger than the string's character count.
        ctrp.length = _content.length;//4字节
        ctrp.content = _content;//json消息内容
        return ctrp;
    }

    /**
     * Result arrives only through the listener; isAlert[0] decides whether an error dialog may
     * appear and defaults to true when no flags are passed.
     */
    public static void request(final DevicesEntity deviceInfo, final Object params, final TCPRequestListener listener, final boolean... isAlert){
        LiteGoTool.execute(new ReqDataRunnable(deviceInfo,params,listener,isAlert));
    }
    /**
     * Same as request but returns the Future, so the caller can wait on or cancel the exchange.
     */
    public static Future<?> request2(final DevicesEntity deviceInfo, final Object params, final TCPRequestListener listener, final boolean... isAlert){
        return LiteGoTool.cachedExecute2(new ReqDataRunnable(deviceInfo,params,listener,isAlert));
    }
    /**
     * Carries one request into the worker thread; params goes straight to JavaStruct.pack, so it
     * must be an object JavaStruct can pack.
     */
    private static class ReqDataRunnable implements Runnable{
        private final DevicesEntity deviceInfo;
        private final Object params;
        private final TCPRequestListener listener;
        private final boolean[] isAlert;

        private ReqDataRunnable(DevicesEntity deviceInfo, Object params, TCPRequestListener listener, boolean... isAlert) {
            this.deviceInfo = deviceInfo;
            this.params = params;
            this.listener = listener;
            this.isAlert = isAlert;
        }

        @Override
        public void run() {
            Socket socket = null;
            try {
                String useIP = deviceInfo.useIP;
                int devicePort = 10246;
                // Peergine devices replace both host and port with the values from their
                // connection entity.
                if (deviceInfo.isPeergine) {
                    PeergineConnEntity peerginEntity = deviceInfo.pgConnTool.getPeerginEntity();
                    useIP = peerginEntity.sLocalIP;
                    devicePort = peerginEntity.sSocketClientPort;
                }
                socket = new Socket(useIP, devicePort);
                // Each blocking read longer than 20 seconds throws SocketTimeoutException, which
                // is handled in the catch below.
                socket.setSoTimeout(20000);// 设置超时允许时间

                DataOutputStream streamReq = new DataOutputStream(socket.getOutputStream());
                //  映射struct
                byte[] byteContentTemp = JavaStruct.pack(params);
                // DataOutputStream转换成byte发送到socket
                streamReq.write(byteContentTemp);

                //  获取response
                // 返回内容,由于不知道response长度 buffer自动加长
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                DataInputStream input = new DataInputStream(socket.getInputStream());
                byte[] tempbuffer = new byte[1024];
                int temp = 0;
                // Reading stops only at end of stream, so the reply is complete only once the
                // device closes its side; a device that keeps the connection open ends in the
                // timeout path.
                while ((temp = input.read(tempbuffer)) != -1) {// 无内容时候会一直在这里等待（读取余下的内容）
                    received.write(tempbuffer, 0, temp);
                }
                socket.close();
                byte[] bResponse = received.toByteArray();
                // Response package is sized to the number of bytes actually received before
                // unpacking.
                CommonTCPResPackage ctcprp = new CommonTCPResPackage(bResponse.length);
                JavaStruct.unpack(ctcprp, bResponse);
                // On success the listener gets a CommonTCPResPackage, but failures deliver the
                // Integer 200 or null, so implementers must check what they receive.
                listener.response(ctcprp);
            } catch (final Exception e) {
                e.printStackTrace();
                Log.i("响应发生异常！");
                // With isAlert {true, false} a timeout reports 200 and shows no dialog; {true,
                // true}, other flag counts, or any non-timeout error report null instead.
                if (isAlert.length == 2 && (e instanceof SocketTimeoutException) && isAlert[0] && !isAlert[1]) {
                    listener.response(200);
                } else {
                    listener.response(null);
                    final Activity activity = AppManager.getAppManager().currentActivity();
                    // Dialogs are skipped when there is no current activity or it is finishing,
                    // and they are posted to the app handler because this code runs on a worker
                    // thread while dialogs must be shown on the main thread.
                    if ((isAlert.length > 0 ? isAlert[0] : true) && activity != null && !activity.isFinishing()) {
                        if (e instanceof SocketTimeoutException) {
                            MDApplication.getAPPHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_device_timeout_retry));
                                }
                            });
                        } else {
                            MDApplication.getAPPHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.res_occurred_exception, e.getMessage()));
                                }
                            });
                        }
                    }
                }
            } finally {
                // Covers exceptions thrown before the close inside try; closing an already closed
                // Socket has no effect.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives a CommonTCPResPackage, the Integer 200, or null, as set in ReqDataRunnable.
     */
    public interface TCPRequestListener {
        public void response(Object object);
    }


    public static void createFolder2MD(String mdHeadPath, String dirName, DevicesEntity deviceInfo){
        // Path and name go through JSON.toJSONString so they are quoted and escaped, while
        // sauthority is appended raw; e.g. "/a" and "b" give
        // {"REQ_TYPE":21,"PARENT_DIR":"/a","DIR_NAME":"b","USER_PERVIEW":...}.
        String _json = "{\"REQ_TYPE\":21,\"PARENT_DIR\":"+JSON.toJSONString(mdHeadPath)+",\"DIR_NAME\":"+JSON.toJSONString(dirName)+",\"USER_PERVIEW\":"+deviceInfo.sauthority+"}";
        // Blocks the calling thread for the whole exchange, up to 10 seconds per read, so it
        // belongs off the main thread.
        CommonTCPResPackage ctcprp = synctcpReqMD(getTcpReqPackage(deviceInfo, _json), deviceInfo);
        if (ctcprp != null && ctcprp.type == 0x301){
            // Only the first ctcprp.length bytes of content hold the JSON body, decoded with the
            // default charset.
            ResBaseJsonEntity ret_baseInfo = JSON.parseObject(new String(KTools.copyOfRange(ctcprp.content, ctcprp.length)), ResBaseJsonEntity.class);
            // Only RSP_CODE 0 counts as success; any other code or a null reply ends silently,
            // since the method returns nothing.
            if (ret_baseInfo != null && ret_baseInfo.getRSP_CODE() == 0) {
                Log.i("魔碟文件夹创建成功= " + mdHeadPath + "/" + dirName);
                // A folder named exactly "WechatQQ" has its full path saved under the key dev_mac
                // followed by "_weqq".
                if ("WechatQQ".equals(dirName)){
                    PreferencesTool.put(deviceInfo.dev_mac + "_weqq", mdHeadPath+"/"+dirName);
                }
            }
        }
    }
    /**
     * Blocking counterpart of ReqDataRunnable with a 10-second read timeout and no listener or
     * dialog, returning null on any exception, timeouts included.
     */
    public static CommonTCPResPackage synctcpReqMD(CommonTcpReqPackage ctrp, DevicesEntity deviceInfo){
        CommonTCPResPackage ctcprp = null;
        Socket client = null;
        try {
            String useIP = deviceInfo.useIP;
            int devicePort = 10246;
            if (deviceInfo.isPeergine) {
                PeergineConnEntity peerginEntity = deviceInfo.pgConnTool.getPeerginEntity();
                useIP = peerginEntity.sLocalIP;
                devicePort = peerginEntity.sSocketClientPort;
            }
            client = new Socket(useIP, devicePort);
            client.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            byte[] byteResult = JavaStruct.pack(ctrp);
            out.write(byteResult);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            DataInputStream input = new DataInputStream(client.getInputStream());
            byte[] tempbuffer = new byte[1024];
            int temp = 0;
            while ((temp = input.read(tempbuffer)) != -1) {
                received.write(tempbuffer, 0, temp);
            }
            client.close();
            byte[] bResponse = received.toByteArray();
            ctcprp = new CommonTCPResPackage(bResponse.length);
            JavaStruct.unpack(ctcprp, bResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the socket on the exception path; on success it repeats the close already
            // done inside try.
            IOUtils.close(client);
        }
        return ctcprp;
    }
}
