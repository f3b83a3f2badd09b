/*
 * Logs in to a device over a TCP socket and reports the outcome through EventBus. login() first
 * builds the fixed-size request and stores the credentials and challenge on the DevicesEntity, all
 * on the caller's thread. It then connects, sends the packed request, reads a 24-byte reply and
 * passes it to resOperater on a background thread. resOperater turns the reply into a result code
 * and posts it. That code is 0 on success, 3 or 4 for the matching statuses, -1 for any other
 * status, -2 for an unexpected reply type and -3 for any exception. A LoginDevice2Event is posted
 * when isSubDevice is true, otherwise a LoginDeviceEvent.
 */
package net.belnelix.magicdisc.net;

import com.litesuits.android.log.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.PeergineConnEntity;
import net.belnelix.magicdisc.entity.ReqLoginDevicePackage;
import net.belnelix.magicdisc.entity.ResLoginDevicePackage;
import net.belnelix.magicdisc.evententity.LoginDevice2Event;
import net.belnelix.magicdisc.evententity.LoginDeviceEvent;
import net.belnelix.magicdisc.tools.ChallegeUtils;
import net.belnelix.magicdisc.tools.LiteGoTool;

import org.greenrobot.eventbus.EventBus;

import struct.JavaStruct;
import struct.StructException;

/**
 * usage:  设备登录
 */

public class TCPLoginDevice {
    public static void login(String account, String password, final DevicesEntity deviceInfo, final boolean isSubDevice) {
        //帐户名
        int nameLen = account.getBytes().length;
        //得到用户Id
        final byte[] userId = new byte[16];
        // The account, encoded with the platform default charset, must fit in 16 bytes: "alice"
        // fills bytes 0–4 and leaves 11 zeros, while a longer name throws on the caller's thread
        // before any event is posted.
        System.arraycopy(account.getBytes(), 0, userId, 0, nameLen);
        //认证码
        byte[] challegeBuffer = new byte[16];
        byte[] challege = ChallegeUtils.getChallege(account, password);
        // Same rule for the challenge: it is zero-padded to 16 bytes and must not be longer.
        System.arraycopy(challege, 0, challegeBuffer, 0, challege.length);
        final ReqLoginDevicePackage reqPackage = new ReqLoginDevicePackage();
        reqPackage.version = 0;
        reqPackage.type = 0x00000200;
        reqPackage.reserve = 0;
        reqPackage.userId = userId;
        reqPackage.challenge = challegeBuffer;
        reqPackage.length = 0;
        // These fields are set before the task runs, so they stay on deviceInfo even when the
        // login later fails.
        deviceInfo.deviceAccount = account;
        deviceInfo.devicePWD = password;
        deviceInfo.challenge = challegeBuffer;

        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                SocketChannel clientChannel = null;
                try {
                    clientChannel = SocketChannel.open();
                    //获取socket连接
                    clientChannel.socket().setReuseAddress(true);
                    // This timeout applies to the reads made through the socket's InputStream
                    // below; it does not bound the blocking channel writes.
                    clientChannel.socket().setSoTimeout(20000);
                    String useIP = deviceInfo.useIP;
                    int port = 10246;
                    // Through the tunnel, the connection goes to the local endpoint taken from the
                    // device's pgConnTool instead of useIP and the fixed port.
                    if (deviceInfo.isPeergine) { //peergine穿透
                        PeergineConnEntity peerginEntity = deviceInfo.pgConnTool.getPeerginEntity();
                        useIP = peerginEntity.sLocalIP;
                        port = peerginEntity.sSocketClientPort;
                    }
                    clientChannel.connect(new InetSocketAddress(useIP, port));

                    //发送请求数据包
                    byte[] writeString = JavaStruct.pack(reqPackage);

                    ByteBuffer writbuffer = ByteBuffer.allocate(writeString.length);
                    writbuffer.put(writeString);
                    ((Buffer) writbuffer).flip();
                    // A single write may send only part of the buffer, so the loop repeats until
                    // every packed byte has gone out.
                    while (writbuffer.hasRemaining()) {
                        clientChannel.write(writbuffer);
                    }

                    //从socket读取返回数据
                    ByteBuffer buffer = ByteBuffer.allocate(24);
                    // Reads through the socket stream so the socket timeout applies, until the
                    // 24-byte buffer is full or the peer closes, when read returns -1.
                    InputStream in = clientChannel.socket().getInputStream();
                    int n;
                    while (buffer.hasRemaining() && (n = in.read(buffer.array(), buffer.position(), buffer.remaining())) > 0) {
                        ((Buffer) buffer).position(buffer.position() + n);
                    }
                    ((Buffer) buffer).flip();
                    // array() returns the whole 24-byte backing array regardless of flip(), so a
                    // short reply reaches resOperater padded with zeros.
                    byte[] data = buffer.array();
                    Log.i("length= " + data.length + Arrays.toString(data));

                    //解析返回信息
                    resOperater(data, deviceInfo, isSubDevice);
                } catch (Exception e) {
                    // Connection, I/O and unpack errors, including a read timeout, all end here
                    // and are reported as -3.
                    e.printStackTrace();
                    Log.i("登录失败，发生异常！" + e.getMessage());
                    if (isSubDevice) {
                        EventBus.getDefault().post(new LoginDevice2Event(-3, deviceInfo));
                    } else {
                        EventBus.getDefault().post(new LoginDeviceEvent(-3, deviceInfo));
                    }
                } finally {
                    try {
                        // Runs on every path, so the socket is closed after both successful and
                        // failed attempts.
                        if (clientChannel != null)
                            clientChannel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void resOperater(byte[] bytes, DevicesEntity deviceInfo, boolean isSubDevice) throws StructException {
        // Any StructException thrown while unpacking propagates to login's catch block and becomes
        // a -3 event.
        ResLoginDevicePackage resPackage = new ResLoginDevicePackage(bytes.length);
        JavaStruct.unpack(resPackage, bytes);
        // Only this reply type is parsed for a status; any other type, including an all-zero
        // reply, posts -2.
        if (resPackage.type == 0x00000201) {
            //用户登录
            if (resPackage.status == 0) {
                Log.i("登录成功！");
                if (isSubDevice) {
                    EventBus.getDefault().post(new LoginDevice2Event(0, deviceInfo));
                } else {
                    EventBus.getDefault().post(new LoginDeviceEvent(0, deviceInfo));
                }
            } else if (resPackage.status == 3) {
                Log.i("用户不存在！");
                if (isSubDevice) {
                    EventBus.getDefault().post(new LoginDevice2Event(3, deviceInfo));
                } else {
                    EventBus.getDefault().post(new LoginDeviceEvent(3, deviceInfo));
                }
            } else if (resPackage.status == 4) {
                Log.i("登录密码错误！");
                if (isSubDevice) {
                    EventBus.getDefault().post(new LoginDevice2Event(4, deviceInfo));
                } else {
                    EventBus.getDefault().post(new LoginDeviceEvent(4, deviceInfo));
                }
            } else {
                Log.i("登录失败！其他错误status= " + resPackage.status);
                if (isSubDevice) {
                    EventBus.getDefault().post(new LoginDevice2Event(-1, deviceInfo));
                } else {
                    EventBus.getDefault().post(new LoginDeviceEvent(-1, deviceInfo));
                }
            }
        } else {
            Log.i("type != 0x00000201！");
            if (isSubDevice) {
                EventBus.getDefault().post(new LoginDevice2Event(-2, deviceInfo));
            } else {
                EventBus.getDefault().post(new LoginDeviceEvent(-2, deviceInfo));
            }
        }
    }
}
