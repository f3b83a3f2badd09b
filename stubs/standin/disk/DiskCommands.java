/* Stand-in for the network disk (a device, not rebuilt): its TCP port (10246), one request per
 * connection, framed as the app frames it (big-endian, @StructField order):
 *   request  = version, type, reserve (ints), userId[16], challenge[16], length (int), content[length]
 *     0x200 = login (ReqLoginDevicePackage, no content), 0x300 = JSON command (CommonTcpReqPackage)
 *   reply    = version, type, reserve, status, length (ints), content[length], then the disk closes
 *     0x201 = login reply, status 0 ok / 3 unknown account / 4 wrong password, 4 content bytes
 *     0x301 = JSON reply {"RSP_TYPE":REQ_TYPE,"RSP_CODE":0 ok,...} with the keys the app reads.
 * Every command is checked like a login; a failed check answers {"RSP_CODE":3|4}. */
package standin.disk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Each connection carries one request: handle reads the whole frame, asks DiskState.check about
 * userId and challenge, and closes the socket on every path, whether it answered or not. A
 * successful login adds the caller's IP to state.clients, which REQ 11 lists and REQ 4 clears.
 * JSON commands run in command while holding the lock on state, the same lock DiskFtp takes to
 * read the account. A JSON reply's frame status is always 0, and a failed check is reported only
 * through RSP_CODE.
 */
class DiskCommands extends DiskService {

    private static final int TYPE_LOGIN = 0x200;
    private static final int TYPE_LOGIN_REPLY = 0x201;
    private static final int TYPE_JSON = 0x300;
    private static final int TYPE_JSON_REPLY = 0x301;

    private final DiskState state;
    private final DiskFiles files;

    DiskCommands(InetAddress address, int port, DiskState state, DiskFiles files) throws IOException {
        super(address, port);
        this.state = state;
        this.files = files;
    }

    @Override
    void handle(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readInt();
            int type = in.readInt();
            in.readInt();
            byte[] userId = new byte[16];
            byte[] challenge = new byte[16];
            in.readFully(userId);
            in.readFully(challenge);
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            int status = state.check(userId, challenge);
            if (type == TYPE_LOGIN) {
                if (status == DiskState.LOGIN_OK) {
                    synchronized (state) {
                        state.clients.add(socket.getInetAddress().getHostAddress());
                    }
                }
                reply(socket, TYPE_LOGIN_REPLY, status, new byte[4]);
            } else if (type == TYPE_JSON) {
                JSONObject req = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
                int reqType = req.getIntValue("REQ_TYPE");
                JSONObject res;
                if (status != DiskState.LOGIN_OK) {
                    res = new JSONObject();
                    res.put("RSP_CODE", status);
                } else {
                    res = command(reqType, req);
                }
                res.put("RSP_TYPE", reqType);
                reply(socket, TYPE_JSON_REPLY, 0, res.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // A broken request gets no answer; the app reports its own timeout or error.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    private static void reply(Socket socket, int type, int status, byte[] content) throws IOException {
        // 20 bytes hold the five header ints (version, type, reserve, status, length), so an empty
        // content gives a 20-byte reply.
        ByteBuffer b = ByteBuffer.allocate(20 + content.length);
        b.putInt(0).putInt(type).putInt(0).putInt(status).putInt(content.length).put(content);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write(b.array());
        out.flush();
    }

    /** One REQ_TYPE; the reply gets RSP_TYPE added by the caller. */
    private JSONObject command(int reqType, JSONObject req) {
        synchronized (state) {
            JSONObject res = new JSONObject();
            res.put("RSP_CODE", 0);
            int perview = req.containsKey("USER_PERVIEW") ? req.getIntValue("USER_PERVIEW") : 1;
            File root = files.userRoot(perview, state.shareBase);
            switch (reqType) {
                case 1: {
                    JSONArray parts = files.partitions();
                    res.put("USB_STAT", 0);
                    res.put("MOUNTED", parts.isEmpty() ? 0 : 1);
                    res.put("PART_SIZE", parts.size());
                    res.put("PART_INFO", parts);
                    break;
                }
                case 2: {
                    String name = req.getString("HOST_NAME");
                    if (fits(name, 63)) {
                        state.hostName = name;
                    } else {
                        res.put("RSP_CODE", 1);
                    }
                    break;
                }
                case 3:
                    state.reset();
                    break;
                case 4:
                    state.bindPending = false;
                    state.bindPressed = false;
                    state.clients.clear();
                    break;
                case 5:
                    res.put("VERSION", state.fwVersion);
                    break;
                case 6:
                    state.upgradeVersion = req.getIntValue("NEW_VERSION");
                    break;
                case 8: {
                    String account = req.getString("USER_NAME");
                    String password = req.getString("PASS_WORD");
                    // The login packet has 16 bytes for the account.
                    if (fits(account, 16) && fits(password, 16)) {
                        state.account = account;
                        state.password = password;
                    } else {
                        res.put("RSP_CODE", 1);
                    }
                    break;
                }
                case 9:
                    res.put("WIFI_EN", state.wifiEn);
                    res.put("CHANNEL", state.channel);
                    res.put("HIDE_SSID", state.hideSsid);
                    res.put("ENCRYP_EN", state.encrypEn);
                    res.put("SSID", state.ssid);
                    res.put("PASSWORD", state.wifiPassword);
                    break;
                case 10:
                    if (fits(req.getString("SSID"), 32)) {
                        state.wifiEn = req.getIntValue("WIFI_EN");
                        state.channel = req.getIntValue("CHANNEL");
                        state.hideSsid = req.getIntValue("HIDE_SSID");
                        state.encrypEn = req.getIntValue("ENCRYP_EN");
                        state.ssid = req.getString("SSID");
                        state.wifiPassword = req.getString("PASSWORD");
                    } else {
                        res.put("RSP_CODE", 1);
                    }
                    break;
                case 11: {
                    JSONArray list = new JSONArray();
                    for (String ip : state.clients) {
                        JSONObject c = new JSONObject();
                        c.put("HOST_NAME", "");
                        c.put("MAC", "");
                        c.put("IP", ip);
                        list.add(c);
                    }
                    res.put("CLIENT_SIZE", list.size());
                    res.put("CLIENTS_LISTS", list);
                    break;
                }
                case 12:
                    res.put("WAN_TYPE", state.wanType);
                    res.put("WAN_CFG", state.wanCfg);
                    break;
                case 13: {
                    boolean fixed = state.wanType == 1;
                    JSONObject cfg = state.wanCfg;
                    res.put("WAN_TYPE", state.wanType);
                    res.put("IP", fixed ? cfg.getString("IP") : server.getInetAddress().getHostAddress());
                    res.put("MASK", fixed ? cfg.getString("MASK") : "255.0.0.0");
                    res.put("GATEWAY", fixed ? cfg.getString("GATEWAY") : "");
                    res.put("DNS1", fixed ? cfg.getString("DNS1") : "");
                    res.put("DNS2", fixed ? cfg.getString("DNS2") : "");
                    // The regex puts a colon after every pair of characters except the last pair,
                    // so "a1b2c3" becomes "a1:b2:c3".
                    res.put("MAC", state.macHex().replaceAll("(..)(?!$)", "$1:"));
                    res.put("ONLINE", 1);
                    break;
                }
                case 14: {
                    JSONObject cfg = req.getJSONObject("WAN_CFG");
                    state.wanType = req.getIntValue("WAN_TYPE");
                    state.wanCfg = cfg == null ? new JSONObject() : cfg;
                    break;
                }
                case 15:
                    res.put("APCLI_LISTS", new ArrayList<>(state.accessPoints));
                    break;
                case 16:
                    res.put("URL", state.qqUrl);
                    break;
                case 17:
                    return files.find(root, "/", req.getIntValue("ITEM_TYPE"), null, req.getIntValue("PAGING"));
                case 18:
                    return files.find(root, req.getString("PARENT_DIR"), -1, req.getString("NAME"), req.getIntValue("PAGING"));
                case 31:
                    return files.find(root, "/", req.getIntValue("ITEM_TYPE"), req.getString("NAME"), req.getIntValue("PAGING"));
                case 19: {
                    String host = req.getString("HOST_NAME");
                    String path = root != null && fits(host, 255) ? files.backupDir(root, host) : null;
                    res.put("PATH", path);
                    res.put("RSP_CODE", path == null ? 1 : 0);
                    break;
                }
                case 20:
                    return files.list(root, req.getString("PARENT_DIR"), req.getIntValue("PAGING"));
                case 21:
                    res.put("RSP_CODE", files.mkdir(root, req.getString("PARENT_DIR"), req.getString("DIR_NAME")));
                    break;
                case 22:
                    res.put("RSP_CODE", files.delete(root, req.getJSONArray("SELECTED_INFO")));
                    break;
                case 23:
                    res.put("RSP_CODE", files.rename(root, req.getString("PARENT_DIR"), req.getString("OLD_NAME"), req.getString("NEW_NAME")));
                    break;
                case 24:
                    res.put("RSP_CODE", files.move(root, req.getJSONArray("SELECTED_INFO"), req.getString("TARGET_DIR")));
                    break;
                case 25:
                    res.put("BINDER_STAT", state.bindState());
                    res.put("OBJECT_ID", state.binderObjectId);
                    res.put("DEV_MAC", state.macHex());
                    res.put("DEV_LTID", state.ltid);
                    res.put("DEV_PID", state.pid);
                    res.put("DEV_MID", state.mid);
                    res.put("DEV_NAME", state.hostName);
                    break;
                case 26:
                    if (state.binderStat != 0) {
                        res.put("RSP_CODE", -1);
                        res.put("RSP_MSG", "bound already");
                    } else {
                        state.bindPending = true;
                        state.bindPressed = state.autoBind;
                        state.binderNick = req.getString("BINDER_NICK");
                        state.binderObjectId = req.getString("OBJECT_ID");
                    }
                    break;
                case 27:
                    // REQ 26 sets bindPending and copies autoBind into bindPressed. REQ 27 binds
                    // only when both flags are set. If it does not bind and the disk is already
                    // bound, the reply is still 0; if the disk is unbound, the reply is 1.
                    if (state.bindPending && state.bindPressed) {
                        state.binderStat = 1;
                        state.bindPending = false;
                    } else if (state.binderStat == 0) {
                        res.put("RSP_CODE", 1);
                    }
                    break;
                case 28:
                    state.bindPending = false;
                    state.bindPressed = false;
                    break;
                case 29: {
                    String user = req.getString("OBJECT_ID");
                    if (state.binderStat != 0 && (state.binderObjectId == null || state.binderObjectId.equals(user))) {
                        state.binderStat = 0;
                        state.binderObjectId = null;
                        state.binderNick = null;
                    } else {
                        res.put("RSP_CODE", 1);
                    }
                    break;
                }
                case 34:
                    res.put("BASE_PATH", perview == 1 ? "/" : state.shareBase);
                    break;
                case 35:
                    res.put("TICK_EN", state.tickEn);
                    res.put("TICK_HOUR", state.tickHour);
                    res.put("TICK_MIN", state.tickMin);
                    break;
                case 36:
                    state.tickEn = req.getIntValue("TICK_EN");
                    state.tickHour = req.getIntValue("TICK_HOUR");
                    state.tickMin = req.getIntValue("TICK_MIN");
                    break;
                default:
                    res.put("RSP_CODE", 1);
                    break;
            }
            return res;
        }
    }

    private static boolean fits(String s, int maxBytes) {
        // Limits count UTF-8 bytes, not characters. A six-character CJK account takes 18 bytes and
        // is refused by the 16-byte limit. Null and empty strings are refused as well.
        return s != null && !s.isEmpty() && s.getBytes(StandardCharsets.UTF_8).length <= maxBytes;
    }
}
