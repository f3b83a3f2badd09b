/* Stand-in for the Peergine tunnel's pgJniTunnel (the native peer-to-peer library is not served,
 * and its relay service is not rebuilt). Start reads the config file it is handed (an error when it
 * can't) and marks the tunnel running, Stop ends it; the relay configuration is kept but never
 * contacted. ConnectAdd opens the client address on this machine
 * and relays every connection to it over TCP to the peer's listen address, also on this machine:
 * the "peer" is whatever listens there, e.g. a disk stand-in on 127.0.0.1:10246, :80 and :8088.
 * -Dtunnel.peer.host=<address> sends the relayed traffic to that host instead, with the same port.
 * Return values: 0 = done, anything else = error. */
package com.peergine.tunnel.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class pgJniTunnel {

    private static final int ERR_NOT_RUNNING = 1;
    private static final int ERR_BAD_ADDR = 2;
    private static final int ERR_NO_CONNECT = 3;
    private static final int ERR_BIND = 4;
    private static final int ERR_NO_CFG = 5;

    public static class OutStatus {
    }

    public static class OutVersion {
        public String sVersion = "";
    }

    public static class OutComment {
        public String sComment = "";
    }

    public static class OutClientAddr {
        public String sClientAddr = "";
    }

    private static boolean running;
    private static String sCfgParam = "";
    private static String sCfgFile = "";
    private static String sSysInfo = "";
    /* key: peer ID, type, encryption and listen address */
    private static final Map<String, Relay> relays = new HashMap<>();

    public static synchronized int SetCfgParam(String sParam) {
        sCfgParam = sParam;
        return 0;
    }

    public static synchronized int Start(String sCfgPath, String sInfo) {
        try {
            sCfgFile = new String(Files.readAllBytes(Paths.get(sCfgPath)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return ERR_NO_CFG;
        }
        sSysInfo = sInfo;
        running = true;
        return 0;
    }

    public static synchronized int Stop() {
        for (Relay relay : relays.values()) {
            relay.close();
        }
        relays.clear();
        running = false;
        return 0;
    }

    public static synchronized int StatusGet(int iItem, OutStatus outStatus) {
        return running ? 0 : ERR_NOT_RUNNING;
    }

    public static synchronized int VersionGet(OutVersion outVersion) {
        outVersion.sVersion = "local stand-in 1.0";
        return 0;
    }

    public static synchronized int CommentGet(OutComment outComment) {
        if (!running) {
            return ERR_NOT_RUNNING;
        }
        outComment.sComment = sSysInfo + ", config file " + sCfgFile.length() + " chars, relay config " + sCfgParam.length() + " chars, " + relays.size() + " connect(s)";
        return 0;
    }

    public static synchronized int ConnectAdd(String sSess, String sPeerID, int iType, int iEncrypt, String sListenAddr, String sClientAddr, OutClientAddr outClientAddr) {
        if (!running) {
            return ERR_NOT_RUNNING;
        }
        String key = key(sPeerID, iType, iEncrypt, sListenAddr);
        Relay relay = relays.get(key);
        if (relay == null) {
            InetSocketAddress client = parse(sClientAddr);
            InetSocketAddress listen = parse(sListenAddr);
            if (client == null || listen == null) {
                return ERR_BAD_ADDR;
            }
            String peerHost = System.getProperty("tunnel.peer.host", listen.getHostString());
            try {
                relay = new Relay(client, new InetSocketAddress(peerHost, listen.getPort()));
            } catch (IOException e) {
                return ERR_BIND;
            }
            relays.put(key, relay);
        }
        outClientAddr.sClientAddr = relay.clientAddr;
        return 0;
    }

    public static synchronized int ConnectQuery(String sPeerID, int iType, int iEncrypt, String sListenAddr, OutClientAddr outClientAddr) {
        if (!running) {
            return ERR_NOT_RUNNING;
        }
        Relay relay = relays.get(key(sPeerID, iType, iEncrypt, sListenAddr));
        if (relay == null) {
            return ERR_NO_CONNECT;
        }
        outClientAddr.sClientAddr = relay.clientAddr;
        return 0;
    }

    public static synchronized int ConnectDelete(String sSess, String sPeerID, int iType, int iEncrypt, String sListenAddr, String sClientAddr) {
        if (!running) {
            return ERR_NOT_RUNNING;
        }
        Relay relay = relays.remove(key(sPeerID, iType, iEncrypt, sListenAddr));
        if (relay == null) {
            return ERR_NO_CONNECT;
        }
        relay.close();
        return 0;
    }

    private static String key(String sPeerID, int iType, int iEncrypt, String sListenAddr) {
        return sPeerID + "|" + iType + "|" + iEncrypt + "|" + sListenAddr;
    }

    /* "host:port" -> address, null when it is not one */
    private static InetSocketAddress parse(String addr) {
        int i = addr == null ? -1 : addr.lastIndexOf(':');
        if (i <= 0) {
            return null;
        }
        try {
            return new InetSocketAddress(addr.substring(0, i), Integer.parseInt(addr.substring(i + 1)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Listens on the client address and joins each connection to a new one to the peer address,
     * copying both ways. When one side stops sending, the other side's output is shut down, so
     * reading until end of stream works through the relay.
     */
    private static class Relay implements Runnable {
        final String clientAddr;
        private final ServerSocket server;
        private final InetSocketAddress peer;

        Relay(InetSocketAddress client, InetSocketAddress peer) throws IOException {
            this.peer = peer;
            server = new ServerSocket();
            server.bind(client);
            clientAddr = client.getHostString() + ":" + server.getLocalPort();
            Thread t = new Thread(this, "pgTunnel relay " + clientAddr + " -> " + peer);
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            while (!server.isClosed()) {
                final Socket a;
                try {
                    a = server.accept();
                } catch (IOException e) {
                    return;
                }
                Socket b = new Socket();
                try {
                    b.connect(peer, 10000);
                } catch (IOException e) {
                    // The peer is not there: the client sees its connection closed.
                    closeQuietly(a);
                    closeQuietly(b);
                    continue;
                }
                AtomicInteger open = new AtomicInteger(2);
                pump(a, b, open);
                pump(b, a, open);
            }
        }

        void close() {
            closeQuietly(server);
        }

        private static void pump(final Socket from, final Socket to, final AtomicInteger open) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[16 * 1024];
                    boolean clean = true;
                    try {
                        InputStream in = from.getInputStream();
                        OutputStream out = to.getOutputStream();
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                        to.shutdownOutput();
                    } catch (IOException e) {
                        clean = false;
                    }
                    // Both ways done, or one broke: drop both ends.
                    if (open.decrementAndGet() == 0 || !clean) {
                        closeQuietly(from);
                        closeQuietly(to);
                    }
                }
            }, "pgTunnel pump");
            t.setDaemon(true);
            t.start();
        }

        private static void closeQuietly(java.io.Closeable c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
