/* Stand-in for the network disk (a device, not rebuilt): a plain server that speaks the disk's
 * protocol, as the app's code speaks it, over a folder of this machine that serves as its disk,
 * on a loopback address only (127.0.0.1 unless option addr names another 127.x address).
 *   UDP 10245 search (DiskSearch), TCP 10246 login + JSON commands (DiskCommands),
 *   HTTP 80 /usb/... and 8088 transfers (DiskHttp), FTP 21 (DiskFtp); state in DiskState,
 *   storage in DiskFiles.
 * Command line: java standin.disk.DiskStandIn <disk folder> <account> <password> [key=value ...]
 *   keys: addr, udp, tcp, http, http2, ftp (ports; -1 = off, 0 = any free one), page (list page
 *   size, default 50), rate (bytes per second of the 8088 transfers, default no limit), and the
 *   DiskState keys (host, ssid, mac, pid, fw, bound, autobind, share, qq).
 * In-process: new DiskStandIn(folder, account, password[, options]), set the port fields, start(),
 * stop(); start() writes the ports actually bound back into the fields. */
package standin.disk;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskStandIn {

    public String address;
    public int udpPort;
    public int tcpPort;
    public int httpPort;
    public int http2Port;
    public int ftpPort;
    /** Bytes per second of the 8088 transfers, 0 = no limit. */
    public int rate;
    public final DiskState state;

    private final DiskFiles files;
    private final List<Closeable> running = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();
    private DiskFtp ftp;

    public DiskStandIn(File folder, String account, String password) {
        this(folder, account, password, new HashMap<String, String>());
    }

    public DiskStandIn(File folder, String account, String password, Map<String, String> options) {
        state = new DiskState(account, password, options);
        files = new DiskFiles(folder.toPath().toAbsolutePath().normalize().toFile(), port(options, "page", 50));
        address = options.containsKey("addr") ? options.get("addr") : "127.0.0.1";
        udpPort = port(options, "udp", 10245);
        tcpPort = port(options, "tcp", 10246);
        httpPort = port(options, "http", 80);
        http2Port = port(options, "http2", 8088);
        ftpPort = port(options, "ftp", 21);
        rate = port(options, "rate", 0);
    }

    public synchronized void start() throws IOException {
        InetAddress addr = InetAddress.getByName(address);
        if (!addr.isLoopbackAddress()) {
            throw new IOException("the disk stand-in listens on loopback addresses only: " + address);
        }
        if (!files.disk.isDirectory()) {
            throw new IOException("no such folder: " + files.disk);
        }
        try {
            if (udpPort >= 0) {
                DiskSearch search = new DiskSearch(addr, udpPort, state);
                running.add(search.socket);
                udpPort = search.socket.getLocalPort();
                listeners.add(daemon(search));
            }
            if (tcpPort >= 0) {
                DiskCommands commands = new DiskCommands(addr, tcpPort, state, files);
                running.add(commands.server);
                tcpPort = commands.server.getLocalPort();
                listeners.add(daemon(commands));
            }
            if (httpPort >= 0) {
                DiskHttp http = new DiskHttp(addr, httpPort, files.disk, "/usb", false, 0);
                running.add(http.server);
                httpPort = http.server.getLocalPort();
                listeners.add(daemon(http));
            }
            if (http2Port >= 0) {
                DiskHttp http2 = new DiskHttp(addr, http2Port, files.disk, "", true, rate);
                running.add(http2.server);
                http2Port = http2.server.getLocalPort();
                listeners.add(daemon(http2));
            }
            if (ftpPort >= 0) {
                ftp = new DiskFtp(addr, ftpPort, files.disk, state);
                ftpPort = ftp.port;
            }
        } catch (Exception e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public synchronized void stop() {
        for (Closeable c : running) {
            try {
                c.close();
            } catch (IOException e) {
                // Closing anyway.
            }
        }
        running.clear();
        // A port is free again only once the thread blocked on it (accept, receive) has returned.
        for (Thread t : listeners) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listeners.clear();
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    /** The user presses the disk's bind button (PBC): a pending REQ 26 bind can now complete. */
    public void pressBindButton() {
        synchronized (state) {
            state.bindPressed = true;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: DiskStandIn <disk folder> <account> <password> [key=value ...]");
            System.exit(2);
        }
        Map<String, String> options = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            options.put(args[i].substring(0, Math.max(eq, 0)), args[i].substring(eq + 1));
        }
        final DiskStandIn disk = new DiskStandIn(new File(args[0]), args[1], args[2], options);
        disk.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                disk.stop();
            }
        });
        System.out.println("disk stand-in on " + disk.address + ": udp " + disk.udpPort + ", tcp " + disk.tcpPort
                + ", http " + disk.httpPort + ", http2 " + disk.http2Port + ", ftp " + disk.ftpPort);
        Thread.currentThread().join();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "disk-standin");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static int port(Map<String, String> options, String key, int def) {
        return options.containsKey(key) ? Integer.parseInt(options.get(key)) : def;
    }
}
