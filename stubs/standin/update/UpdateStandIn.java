/* Stand-in for the vendor's update and help web servers (www.vendor.example, www.update-host.example,
 * www.firmware.example, www.helpdocs.example: not to be had here): a plain HTTP server that answers
 * GET/HEAD /<path> with the file <root>/<Host header>/<path>, 404 when there is none. The files kept
 * in files/ next to this source are the servers' files: the app-update JSON, the firmware
 * version(_en).txt of each model, the help index helperhtml(_en).txt and its pages, both languages,
 * and a placeholder APK. .txt and .json files are kept in UTF-8 and sent in GBK, the charset the app
 * reads them in (HttpTool). Every request is noted in requests ("<host> <path>").
 * The app's URLs name the hosts on port 80; the disk stand-in holds 127.0.0.1:80, so this one binds
 * 127.0.0.3:80 and the file hosts (next to this source) maps the four names there. A JVM takes it
 * with -Djdk.net.hosts.file=stubs/standin/update/hosts (the pom sets it for the tests).
 * Start it from the project folder (as root, for port 80): java stubs/standin/update/UpdateStandIn.java
 * (optional arguments: [files folder [address [port]]], default stubs/standin/update/files 127.0.0.3 80).
 * In-process: new UpdateStandIn(root), address/port fields, start(), stop(). */
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class UpdateStandIn {

    /** The servers' files as kept in the project. */
    public static final File FILES = new File("stubs/standin/update/files");

    public final File root;
    public String address = "127.0.0.3";
    public int port = 80;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    public UpdateStandIn(File root) {
        this.root = root;
    }

    public synchronized void start() throws IOException {
        InetAddress addr = InetAddress.getByName(address);
        if (!addr.isLoopbackAddress()) {
            throw new IOException("the update stand-in listens on loopback addresses only: " + address);
        }
        server = HttpServer.create(new InetSocketAddress(addr, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "update-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            requests.add(host + " " + path);
            File hostDir = new File(root, host).getCanonicalFile();
            File file = new File(hostDir, path).getCanonicalFile();
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (!get && !"HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!file.toPath().startsWith(hostDir.toPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            String type;
            if (name.endsWith(".txt") || name.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).getBytes("GBK");
                type = "text/plain; charset=GBK";
            } else if (name.endsWith(".html")) {
                type = "text/html; charset=UTF-8";
            } else if (name.endsWith(".apk")) {
                type = "application/vnd.android.package-archive";
            } else {
                type = "application/octet-stream";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, get ? body.length : -1);
            if (get) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        final UpdateStandIn standIn = new UpdateStandIn(args.length > 0 ? new File(args[0]) : FILES);
        if (args.length > 1) {
            standIn.address = args[1];
        }
        if (args.length > 2) {
            standIn.port = Integer.parseInt(args[2]);
        }
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("update stand-in on " + standIn.address + ":" + standIn.port + ", files " + standIn.root);
        Thread.currentThread().join();
    }
}
