/* Stand-in for the network disk (a device, not rebuilt): its settings, credentials and binding
 * state, kept in memory only. reset() is the factory reset: every value goes back to what the
 * options gave at start. Options (key=value): host, ssid, mac (12 hex digits, separators
 * ignored), pid, fw (e.g. 0x0130), bound (0|1), autobind (1 = the bind button counts as pressed
 * as soon as a bind is asked for; 0 = a test calls DiskStandIn.pressBindButton()), share (the
 * share users' base folder, relative to the disk), qq (the URL REQ 16 reports). */
package standin.disk;

import com.alibaba.fastjson.JSONObject;

import net.belnelix.magicdisc.tools.ChallegeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiskState {

    /** Login status codes as TCPLoginDevice.resOperater reads them. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_NO_USER = 3;
    public static final int LOGIN_BAD_PASSWORD = 4;

    private final String startAccount;
    private final String startPassword;
    private final Map<String, String> options;

    public String account;
    public String password;
    public String hostName;
    public byte[] mac;
    public int mid = 0xFD01;
    public int pid;
    public int fwVersion;
    /** NEW_VERSION of the last REQ 6, 0 before any. */
    public int upgradeVersion;

    public int wifiEn;
    public int channel;
    public int hideSsid;
    public int encrypEn;
    public String ssid;
    public String wifiPassword;

    public int wanType;
    public JSONObject wanCfg;
    /** What REQ 15 reports; this stand-in has no radio, so it stays empty unless a test fills it. */
    public final List<JSONObject> accessPoints = new ArrayList<>();

    public int tickEn;
    public int tickHour;
    public int tickMin;

    public int binderStat;
    public String binderObjectId;
    public String binderNick;
    public boolean bindPending;
    public boolean bindPressed;
    public boolean autoBind;
    public String ltid;

    public String shareBase;
    public String qqUrl;
    /** Addresses that logged in since start or reboot (REQ 11). */
    public final Set<String> clients = new LinkedHashSet<>();

    public DiskState(String account, String password, Map<String, String> options) {
        this.startAccount = account;
        this.startPassword = password;
        this.options = options;
        reset();
    }

    public synchronized void reset() {
        account = startAccount;
        password = startPassword;
        hostName = option("host", "MagicDisc-StandIn");
        mac = hex(option("mac", "020000000001"));
        pid = Integer.decode(option("pid", "1"));
        fwVersion = Integer.decode(option("fw", "0x0130"));
        upgradeVersion = 0;
        wifiEn = 1;
        channel = 0;
        hideSsid = 0;
        encrypEn = 1;
        ssid = option("ssid", "MagicDisc_" + macHex().substring(8));
        wifiPassword = "12345678";
        wanType = 0;
        wanCfg = new JSONObject();
        accessPoints.clear();
        tickEn = 0;
        tickHour = 3;
        tickMin = 0;
        binderStat = Integer.parseInt(option("bound", "0"));
        binderObjectId = null;
        binderNick = null;
        bindPending = false;
        bindPressed = false;
        autoBind = !"0".equals(option("autobind", "1"));
        ltid = "JYL_PG_" + macHex();
        shareBase = option("share", "partition_1/Share");
        qqUrl = option("qq", "http://127.0.0.1/qq/" + macHex());
        clients.clear();
    }

    /** The status a login or a command gets for this user id and challenge (both 16 bytes). */
    public synchronized int check(byte[] userId, byte[] challenge) {
        if (!Arrays.equals(userId, pad16(account.getBytes(StandardCharsets.UTF_8)))) {
            return LOGIN_NO_USER;
        }
        if (!Arrays.equals(challenge, pad16(ChallegeUtils.getChallege(account, password)))) {
            return LOGIN_BAD_PASSWORD;
        }
        return LOGIN_OK;
    }

    /** BINDER_STAT as REQ 25 reports it: bound, or a bind asked for whose button was pressed. */
    public synchronized int bindState() {
        return binderStat != 0 || (bindPending && bindPressed) ? 1 : 0;
    }

    /** Upper-case hex, no separators, as DEV_MAC (the cloud's Dev_mac has no colons). */
    public String macHex() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private String option(String key, String def) {
        String v = options.get(key);
        return v == null ? def : v;
    }

    private static byte[] pad16(byte[] b) {
        return b.length > 16 ? b : Arrays.copyOf(b, 16);
    }

    private static byte[] hex(String s) {
        s = s.replaceAll("[^0-9A-Fa-f]", "");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
