/* Stand-in for the network disk (a device, not rebuilt): its two web ports, one request per
 * connection. Paths are the disk's absolute paths, %-decoded as UTF-8 (raw UTF-8 works too), "//"
 * tolerated.
 * - Port 80 (prefix "/usb"): GET/HEAD /usb/<path> of a file, with Range, for thumbnails, pictures,
 *   music, video and web pages (FileEntity.fileAbsolutePath).
 * - Port 8088 (no prefix): GET/HEAD /<path> with Range (downloads, resumed by xUtils), and
 *   multipart POST to a folder /<dir>/ (HttpUpDownLoadFileTool):
 *     fields get_filesize + file=<name>  -> {"SIZE":<bytes of <dir>/<name>, 0 if none>}
 *     field do_add + file part, header offsize -> <dir>/<file name> keeps its first offsize bytes
 *       and gets the part appended (offsize 0 = the whole file).
 *   Option rate (bytes per second, 0 = no limit): the disk's link speed for these bodies. */
package standin.disk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DiskHttp extends DiskService {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    private final File disk;
    private final String prefix;
    private final boolean transfers;
    private final long rate;

    DiskHttp(InetAddress address, int port, File disk, String prefix, boolean transfers, long rate) throws IOException {
        super(address, port);
        this.disk = disk;
        this.prefix = prefix;
        this.transfers = transfers;
        this.rate = rate;
    }

    @Override
    void handle(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            int a = line == null ? -1 : line.indexOf(' ');
            int b = line == null ? -1 : line.lastIndexOf(' ');
            if (a < 0) {
                return;
            }
            String method = line.substring(0, a);
            String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String path = decode(target.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("\\?.*$", ""));
            File f = path.startsWith(prefix + "/") ? DiskFiles.resolve(disk, path.substring(prefix.length())) : null;
            if (f == null) {
                send(out, 404, "text/plain", "not found");
            } else if (method.equals("GET") || method.equals("HEAD")) {
                get(out, f, headers.get("range"), method.equals("HEAD"));
            } else if (method.equals("POST") && transfers) {
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                }
                post(in, out, f, headers);
            } else {
                send(out, 405, "text/plain", "method not allowed");
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    private void get(OutputStream out, File f, String range, boolean head) throws IOException {
        if (!f.isFile()) {
            send(out, 404, "text/plain", "not found");
            return;
        }
        long total = f.length();
        long from = 0;
        long to = total - 1;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, total - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            if (from >= total || from > to) {
                head(out, 416, "text/plain", 0, "Content-Range: bytes */" + total + "\r\n");
                return;
            }
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        boolean partial = m != null && m.matches();
        head(out, partial ? 206 : 200, type == null ? "application/octet-stream" : type, to - from + 1,
                "Accept-Ranges: bytes\r\n" + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + total + "\r\n" : ""));
        if (!head) {
            try (FileInputStream file = new FileInputStream(f)) {
                file.getChannel().position(from);
                byte[] buf = new byte[65536];
                long left = to - from + 1;
                long started = System.currentTimeMillis();
                for (int n; left > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                    out.write(buf, 0, n);
                    pace(started, to - from + 1 - left + n);
                }
            }
        }
        out.flush();
    }

    private void post(InputStream in, OutputStream out, File dir, Map<String, String> headers) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(headers.get("content-type")));
        if (!dir.isDirectory() || !bm.find()) {
            send(out, 400, "text/plain", "bad request");
            return;
        }
        Path body = Files.createTempFile("disk-standin", ".post");
        try (FileChannel ch = FileChannel.open(body, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            copyBody(in, headers, Files.newOutputStream(body));
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlfDelim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new HashMap<>();
            String fileName = null;
            long fileStart = 0;
            long fileLength = 0;
            int pos = indexOf(buf, delim, 0);
            while (pos >= 0 && pos + delim.length + 2 <= buf.limit()
                    && !(buf.get(pos + delim.length) == '-' && buf.get(pos + delim.length + 1) == '-')) {
                int partHead = pos + delim.length + 2;
                int dataStart = indexOf(buf, headEnd, partHead);
                int dataEnd = dataStart < 0 ? -1 : indexOf(buf, crlfDelim, dataStart + 4);
                if (dataEnd < 0) {
                    break;
                }
                String name = null;
                String file = null;
                Matcher pm = PARAM.matcher(text(buf, partHead, dataStart));
                while (pm.find()) {
                    if (pm.group(1).equals("name")) {
                        name = pm.group(2);
                    } else {
                        file = pm.group(2);
                    }
                }
                if (file != null && "file".equals(name)) {
                    fileName = new File(file.replace('\\', '/')).getName();
                    fileStart = dataStart + 4;
                    fileLength = dataEnd - fileStart;
                } else if (name != null) {
                    fields.put(name, text(buf, dataStart + 4, dataEnd));
                }
                pos = dataEnd + 2;
            }
            if (fields.containsKey("get_filesize") && fields.containsKey("file")) {
                File f = DiskFiles.resolve(dir, fields.get("file"));
                send(out, 200, "application/json", "{\"SIZE\":" + (f != null && f.isFile() ? f.length() : 0) + "}");
            } else if (fileName != null && !fileName.isEmpty() && !fileName.equals("..")) {
                long offsize = Long.parseLong(headers.containsKey("offsize") ? headers.get("offsize") : "0");
                File f = new File(dir, fileName);
                if (offsize > 0 && (!f.isFile() || f.length() < offsize)) {
                    send(out, 409, "text/plain", "offsize beyond the file");
                    return;
                }
                try (RandomAccessFile target = new RandomAccessFile(f, "rw")) {
                    target.setLength(offsize);
                    FileChannel to = target.getChannel().position(offsize);
                    for (long done = 0; done < fileLength; ) {
                        done += ch.transferTo(fileStart + done, fileLength - done, to);
                    }
                }
                send(out, 200, "application/json", "{\"RSP_CODE\":0,\"SIZE\":" + f.length() + "}");
            } else {
                send(out, 400, "text/plain", "bad request");
            }
        } finally {
            Files.deleteIfExists(body);
        }
    }

    /** The request body (Content-Length or chunked) into out, which is then closed. */
    private void copyBody(InputStream in, Map<String, String> headers, OutputStream out) throws IOException {
        try {
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (long n = Long.parseLong(readLine(in).split(";")[0].trim(), 16); n > 0;
                        n = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) {
                    copy(in, out, n);
                    readLine(in);
                }
                for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                    // Trailers are not used.
                }
            } else if (headers.containsKey("content-length")) {
                copy(in, out, Long.parseLong(headers.get("content-length")));
            }
        } finally {
            out.close();
        }
    }

    private void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[65536];
        long started = System.currentTimeMillis();
        for (long done = 0; done < n; ) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n - done));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, r);
            done += r;
            pace(started, done);
        }
    }

    /** Holds back until done bytes since started fit the rate. */
    private void pace(long started, long done) throws IOException {
        long wait = rate <= 0 ? 0 : done * 1000 / rate - (System.currentTimeMillis() - started);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static int indexOf(MappedByteBuffer buf, byte[] what, int from) {
        outer:
        for (int i = from; i <= buf.limit() - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (buf.get(i + j) != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(MappedByteBuffer buf, int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = 0; i < b.length; i++) {
            b[i] = buf.get(from + i);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** %XX decoded to bytes, read as UTF-8; the request line was read byte for byte. */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // A lone '%' stays as it is.
                }
            }
            b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.size() == 0 ? null : b.toString("ISO-8859-1");
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        head(out, code, type, b.length, "");
        out.write(b);
        out.flush();
    }

    private static void head(OutputStream out, int code, String type, long length, String extra) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found" : "Error";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\n" + extra + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }
}
