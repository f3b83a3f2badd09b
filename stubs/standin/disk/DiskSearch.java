/* Stand-in for the network disk (a device, not rebuilt): answers the LAN search. The app sends an
 * 8-byte BasePackage (version 0, type 0x100) and reads a 140-byte ResSearchDevicePackage, both
 * packed big-endian in @StructField order (int 4 bytes, char 2, byte[] its length). The reply goes
 * to the request's source, so the app takes this socket's address as the disk's address. */
package standin.disk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class DiskSearch implements Runnable {

    private static final int TYPE_SEARCH = 0x100;
    private static final int TYPE_SEARCH_REPLY = 0x101;

    final DatagramSocket socket;
    private final DiskState state;

    DiskSearch(InetAddress address, int port, DiskState state) throws IOException {
        this.socket = new DatagramSocket(new InetSocketAddress(address, port));
        this.state = state;
    }

    @Override
    public void run() {
        byte[] buf = new byte[64];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                if (request.getLength() >= 8 && ByteBuffer.wrap(buf).getInt(4) == TYPE_SEARCH) {
                    byte[] reply = reply();
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // Closed by stop(), or one bad datagram: the loop condition decides.
            }
        }
    }

    /** ResSearchDevicePackage: version, type, mid, pid, mac[8], wan_ip, wan_mask, lan_ip, lan_mask,
     * fw_version, ssid[32], host_name[64], binder_stat. */
    private byte[] reply() {
        byte[] lan = socket.getLocalAddress().getAddress();
        synchronized (state) {
            ByteBuffer b = ByteBuffer.allocate(140);
            // Version 1: the app uses binder_stat only from version-1 replies.
            b.putInt(1);
            b.putInt(TYPE_SEARCH_REPLY);
            b.putChar((char) state.mid);
            b.putChar((char) state.pid);
            b.put(Arrays.copyOf(state.mac, 8));
            String wanIp = state.wanType == 1 ? state.wanCfg.getString("IP") : null;
            String wanMask = state.wanType == 1 ? state.wanCfg.getString("MASK") : null;
            b.put(ip(wanIp, lan));
            b.put(ip(wanMask, new byte[]{(byte) 255, 0, 0, 0}));
            b.put(lan);
            b.put(new byte[]{(byte) 255, 0, 0, 0});
            b.putInt(state.fwVersion);
            b.put(fixed(state.ssid, 32));
            b.put(fixed(state.hostName, 64));
            b.putInt(state.binderStat);
            return b.array();
        }
    }

    /** A dotted IPv4 text as 4 bytes, or def when it is missing or not one. */
    private static byte[] ip(String dotted, byte[] def) {
        if (dotted == null) {
            return def;
        }
        String[] parts = dotted.trim().split("\\.");
        if (parts.length != 4) {
            return def;
        }
        byte[] b = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                b[i] = (byte) Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return b;
    }

    /** NUL-padded (or cut) to len bytes, as the app trims new String(bytes). */
    private static byte[] fixed(String s, int len) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), len);
    }
}
